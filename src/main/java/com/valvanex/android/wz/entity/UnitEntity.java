/*
 * The header entry for one unit in a building's room list: title holds the grid name and utilName
 * holds the unit's label.
 */
package com.valvanex.android.wz.entity;

public class UnitEntity {

    private String title;

    private String utilName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUtilName() {
        return utilName;
    }

    public void setUtilName(String utilName) {
        this.utilName = utilName;
    }
}
