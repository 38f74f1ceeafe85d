package com.valvanex.android.sale_help.entity;

import java.io.Serializable;

/**
 * One staff alias of an account, as the account lookup returns it.
 */
public class UserLoginEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String aliasName;
    private String staffAliasId;

    public String getAliasName() {
        return aliasName;
    }

    public String getStaffAliasId() {
        return staffAliasId;
    }

    /**
     * Anything that prints items with toString shows just the alias, not the id.
     */
    @Override
    public String toString() {
        return aliasName;
    }
}
