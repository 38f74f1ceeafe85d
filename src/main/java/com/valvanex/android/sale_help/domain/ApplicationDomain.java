package com.valvanex.android.sale_help.domain;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Key;
import com.leaf.library.db.annotation.Table;

/**
 * An application shown on the home screen.
 */
@Table(name = "t_application")
public class ApplicationDomain {
    /**
     * The table's key; cname and icon have getters only.
     */
    @Key
    @Column
    private String id;
    @Column
    private String cname;
    @Column
    private String icon;

    public String getCname() {
        return cname;
    }

    public String getIcon() {
        return icon;
    }
}
