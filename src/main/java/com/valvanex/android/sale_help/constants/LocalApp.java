package com.valvanex.android.sale_help.constants;

/**
 * The app's own screens that a module of type 2 opens, by the module's name.
 */
public enum LocalApp {
    ;

    private final Class<?> clsName;

    LocalApp(Class<?> clsName) {
        this.clsName = clsName;
    }

    public Class<?> getClsName() {
        return clsName;
    }
}
