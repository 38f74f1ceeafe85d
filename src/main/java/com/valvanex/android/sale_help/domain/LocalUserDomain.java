package com.valvanex.android.sale_help.domain;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Key;
import com.leaf.library.db.annotation.Table;

import java.util.Date;

/**
 * A user who signed in on this device.
 */
@Table(name = "t_local_user")
public class LocalUserDomain {
    /**
     * Filled by the database on insert; null on a new object.
     */
    @Key(autoIncrease = true)
    @Column
    private Integer id;
    @Column
    private String account;
    @Column
    private String password;
    /**
     * Null for an account without an alias; findLocalUserDomain matches that with "is null".
     */
    @Column
    private String staffAliasId;
    @Column
    private String showName;
    @Column
    private String userHead;
    /** The gesture password, or null. */
    @Column
    private String handPass;
    @Column
    private Integer logout;
    /**
     * getLastUser sorts by this field descending. In SQLite nulls sort last there, so a user
     * without a date is picked only when no other user has one.
     */
    @Column
    private Date lastLoginDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStaffAliasId() {
        return staffAliasId;
    }

    public void setStaffAliasId(String staffAliasId) {
        this.staffAliasId = staffAliasId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getHandPass() {
        return handPass;
    }

    public void setHandPass(String handPass) {
        this.handPass = handPass;
    }

    public void setLogout(Integer logout) {
        this.logout = logout;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }
}
