package com.valvanex.android.sale_help.dao;

import com.leaf.library.db.TemplateDAO;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.domain.ApplicationDomain;

/**
 * Rows of t_application, keyed by the String id.
 */
public class ApplicationDao extends TemplateDAO<ApplicationDomain, String> {

    public ApplicationDao() {
        super(ShUtil.getDbHelper());
    }
}
