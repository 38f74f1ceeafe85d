package com.valvanex.android.sale_help.dao;

import com.leaf.library.db.TemplateDAO;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.domain.LocalUserDomain;

import java.util.List;

public class LocalUserDao extends TemplateDAO<LocalUserDomain, Integer> {

    public LocalUserDao() {
        super(ShUtil.getDbHelper());
    }

    /** The user who signed in last, or null. */
    public LocalUserDomain getLastUser() {
        // Newest last_login_date first, limited to one row. An empty table gives null.
        List<LocalUserDomain> users = find(null, null, null, null, null, "last_login_date desc", "1");
        return users.isEmpty() ? null : users.get(0);
    }

    /** The stored user with the same account and staff alias, or null. */
    public LocalUserDomain findLocalUserDomain(LocalUserDomain user) {
        String alias = user.getStaffAliasId();
        // A null alias needs "is null", because "= ?" never matches NULL in SQL.
        List<LocalUserDomain> users = alias == null
                ? find(null, "account = ? and staff_alias_id is null", new String[]{user.getAccount()}, null, null, null, null)
                : find(null, "account = ? and staff_alias_id = ?", new String[]{user.getAccount(), alias}, null, null, null, null);
        return users.isEmpty() ? null : users.get(0);
    }
}
