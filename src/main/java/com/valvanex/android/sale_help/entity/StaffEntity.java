package com.valvanex.android.sale_help.entity;

/**
 * The signed-in staff member, as the login answer carries it.
 */
public class StaffEntity {
    /**
     * There is no setter, so nothing in this class fills staffName.
     */
    private String staffName;

    public String getStaffName() {
        return staffName;
    }
}
