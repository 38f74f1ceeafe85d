package com.valvanex.android.sale_help.dao;

import com.leaf.library.db.TemplateDAO;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.domain.ModuleDomain;

/**
 * Rows of t_module, keyed by the module's String id.
 */
public class ModuleDao extends TemplateDAO<ModuleDomain, String> {

    public ModuleDao() {
        super(ShUtil.getDbHelper());
    }
}
