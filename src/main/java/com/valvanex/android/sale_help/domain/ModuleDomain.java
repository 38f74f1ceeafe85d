package com.valvanex.android.sale_help.domain;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Key;
import com.leaf.library.db.annotation.Table;

/**
 * A module of the user's module list, as the server sends it. type: 0 native (or a page when it
 * has a url), 1 web page, 2 local screen (LocalApp by name), 3 app to download. showType: 0 on the
 * module screens, 1 change password, 2 account row.
 */
@Table(name = "t_module")
public class ModuleDomain {
    @Key
    @Column
    private String id;
    @Column
    private String name;
    @Column
    private String cname;
    @Column
    private String icon;
    @Column
    private String url;
    @Column
    private Integer type;
    @Column
    private String parent_id;
    /**
     * A new object defaults to 0, the module screens, until showType is set.
     */
    @Column
    private Integer showType = 0;
    /**
     * These flags start as false, not null, on a new object.
     */
    @Column
    private Boolean is_new = false;
    @Column
    private Boolean is_common = false;
    @Column
    private String package_name;
    @Column
    private String activity_name;
    /**
     * Keep the spelling as it is; the column takes this field's name.
     */
    @Column
    private String andriod_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCname() {
        return cname;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public Integer getType() {
        return type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setShowType(Integer showType) {
        this.showType = showType;
    }

    public Boolean getIs_common() {
        return is_common;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getAndriod_url() {
        return andriod_url;
    }
}
