/*
 * String constants SEARCH, RESULT and ROOM, each holding its own name.
 */
package com.valvanex.android.wz.constants;

public interface WzParams {

    String SEARCH = "SEARCH";
    String RESULT = "RESULT";
    String ROOM = "ROOM";
}
