package com.valvanex.android.sale_help.constants;

import com.valvanex.android.base.BaseSupport;

/**
 * The server's requests; each one's async id is what its answer's message carries.
 */
public enum RequestEnum implements BaseSupport.AsyncActionIdMaker {
    LOGIN("/j_spring_security_check"),
    LOGOUT("/j_spring_security_logout"),
    USERNAME_CHECK("/login/usernameCheck"),
    GET_VERIFICATIONCODE("/login/getVerificationCode"),
    TEST_UPDATE("/app/testUpdate"),
    WZ_QUERYORG("/wz/queryOrg"),
    WZ_QUERYBUILDING("/wz/queryBuilding"),
    WZ_QUERYROOM("/wz/queryRoom"),
    WZ_INSERTORUPDATEROOMINFO("/wz/insertOrUpdateRoomInfo"),
    CHANGE_PASSWORD("/personal/changePassword");

    /**
     * For example, LOGIN is 0x1000 and LOGOUT 0x1001. Ids follow declaration order, so reordering
     * or inserting constants changes them.
     */
    private static final int ID_BASE = 0x1000;
    private final String path;

    RequestEnum(String path) {
        this.path = path;
    }

    @Override
    public int obtainAsyncId() {
        return ID_BASE + ordinal();
    }

    public String getUrl() {
        return Configs.serverUrl() + path;
    }

    /** The request of an async id, or null. */
    public static RequestEnum getUrlByAsyncId(int asyncId) {
        // Ids below ID_BASE or past the last constant give null.
        int index = asyncId - ID_BASE;
        return index >= 0 && index < values().length ? values()[index] : null;
    }
}
