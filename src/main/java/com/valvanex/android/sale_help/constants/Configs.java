package com.valvanex.android.sale_help.constants;

import com.valvanex.android.sale_help.domain.ApplicationDomain;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.domain.ModuleDomain;

public class Configs {
    /**
     * The app's server; the setting (system property) sale_help.server points it elsewhere.
     */
    public static String serverUrl() {
        // The property is read on every call, so a value set at run time applies to later
        // requests.
        return System.getProperty("sale_help.server", "http://203.0.113.10:8001/zqhelper");
    }

    /**
     * The server of the AZW pages; the setting sale_help.azw_server points it elsewhere.
     */
    public static String azwServerUrl() {
        return System.getProperty("sale_help.azw_server", "http://203.0.113.28:8001/zqhelper");
    }

    /** In the address of the page the server shows when the session has timed out. */
    public static final String SESSION_TIME_OUT = "sessionTimeout";

    /** In the address of the page the server shows when the account has signed in elsewhere. */
    public static final String SESSION_EXPIRED = "sessionExpired";

    /**
     * Each class listed here is a table of the database; a class left out has no table.
     */
    public static class DB {
        /** The tables of sale_help.db. */
        public static final Class<?>[] MODELS = {LocalUserDomain.class, ModuleDomain.class, ApplicationDomain.class};
    }
}
