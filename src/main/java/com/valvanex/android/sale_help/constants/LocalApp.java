package com.valvanex.android.sale_help.constants;

import com.valvanex.android.sale_help.AzwActivity;
import com.valvanex.android.sale_help.ChangePwdActivity;
import com.valvanex.android.wz.HnaActivity;

/**
 * The app's own screens that a module of type 2 opens, by the module's name.
 */
public enum LocalApp {
    /**
     * Constant names are what a module's name is matched against, so renaming one breaks the
     * match.
     */
    AZW(AzwActivity.class),
    HNA(HnaActivity.class),
    CHANGE_PWD(ChangePwdActivity.class);

    private final Class<?> clsName;

    LocalApp(Class<?> clsName) {
        this.clsName = clsName;
    }

    public Class<?> getClsName() {
        return clsName;
    }
}
