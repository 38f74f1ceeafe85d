/*
 * Static helpers that read module and application records through ModuleDao and ApplicationDao
 * with where clauses. They also keep each account's favourite module ids in the common
 * SharedPreferences, as one comma-joined string under "FAV_MODULE_" plus the account.
 * getFavModuleIds splits that string, saveFavModules toggles or overwrites it, removeFavModules
 * drops ids, and hasSetModules reports whether the key exists. Every preference method reads the
 * account from ShUtil.getNowUser(), so a current user must be set before they are called.
 */
package com.valvanex.android.sale_help.support;

import android.content.SharedPreferences;

import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.dao.ApplicationDao;
import com.valvanex.android.sale_help.dao.ModuleDao;
import com.valvanex.android.sale_help.domain.ApplicationDomain;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.domain.ModuleDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 功能模块本地数据与常用模块设置 (业务层)
 */
public class ApplicationSupport {

    /**
     * 获取个人界面模块列表
     *
     * @return 模块列表
     */
    public static List<ModuleDomain> getPersonalModules() {
        // 获取模块
        ModuleDao moduleDao = new ModuleDao();
        // Only the selection is given, so this returns every module whose show_type is non-zero.
        return moduleDao.find(null, "show_type != 0", null, null, null, null, null);
    }

    public static List<ModuleDomain> getNewModules() {
        // 获取模块
        ModuleDao moduleDao = new ModuleDao();
        // New modules are those flagged is_new = 1 that still have the normal show_type 0.
        return moduleDao.find(null, " is_new= 1 and show_type= 0", null, null, null, null, null);
    }

    public static List<ModuleDomain> getChildModules(String appId) {
        ModuleDao moduleDao = new ModuleDao();
        // appId is bound as a parameter rather than concatenated into the clause.
        return moduleDao.find(null, " parent_id= ? and show_type= 0 and type=0", new String[]{appId}, null, null, null, null);
    }

    public static ApplicationDomain getApp(String appId) {
        ApplicationDao appDao = new ApplicationDao();
        return appDao.get(appId);
    }

    public static ModuleDomain getModule(String moduleId) {
        ModuleDao moduleDao = new ModuleDao();
        return moduleDao.get(moduleId);
    }

    public static ModuleDomain getChangePassModule() {
        // PersonalSupport.saveIntoDb gives this id show type 1, so it appears in
        // getPersonalModules and not on the index page.
        return new ModuleDao().get("ZQ005003");
    }

    /**
     * saveIntoDb gives this id show type 2, with the same effect as above.
     */
    public static ModuleDomain getJsqhModule() {
        return new ModuleDao().get("ZQ005004");
    }

    /**
     * 获取首页显示的模块
     */
    public static List<ModuleDomain> getIndexModules() {
        ModuleDao moduleDao = new ModuleDao();
        // parent_id -1 marks top-level modules.
        return moduleDao.find(null, "parent_id= -1 and show_type=0", null, null, null, null, null);
    }

    public static List<ModuleDomain> getCommonUseModules() {
        List<ModuleDomain> datas = new ArrayList<>();
        List<String> set = getFavModuleIds();
        ModuleDao moduleDao = new ModuleDao();
        // Keeps the stored order. Ids whose module is no longer in the table are skipped, but they
        // stay in the preferences.
        for (String moduleId : set) {
            ModuleDomain module = moduleDao.get(moduleId);
            if (module != null)
                datas.add(module);
        }
        return datas;
    }

    /**
     * Returns a LinkedList so callers such as saveFavModules can add and remove entries;
     * Arrays.asList alone is fixed-size.
     */
    public static List<String> getFavModuleIds() {
        SharedPreferences sp = ShUtil.getCommonSp();
        List<String> set = new LinkedList<>();
        LocalUserDomain user = ShUtil.getNowUser();
        // Null means favourites were never saved for this account, which gives an empty list. A
        // stored empty string splits into one empty id.
        String favModules = sp.getString("FAV_MODULE_" + user.getAccount(), null);
        if (favModules != null) {
            String[] moduleIds = favModules.split(",");

            set.addAll(Arrays.asList(moduleIds));
        }
        return set;
    }

    /**
     * Toggles each id in changes against olds and stores the result. The passed list is modified
     * in place. Example: olds [A, B] with changes {B, C} becomes [A, C] and is stored as "A,C".
     */
    public static void saveFavModules(List<String> olds, Set<String> changes) {
        if (changes == null || changes.isEmpty())
            return;
        if (olds == null)
            olds = new LinkedList<String>();

        for (String change : changes) {
            if (olds.contains(change)) {
                // Since change is a String, this is remove(Object), which drops only the first
                // occurrence.
                olds.remove(change);
            } else {
                olds.add(change);
            }
        }

        String news = listToString(olds, ",");
        SharedPreferences sp = ShUtil.getCommonSp();
        LocalUserDomain user = ShUtil.getNowUser();
        // commit writes synchronously before returning.
        sp.edit().putString("FAV_MODULE_" + user.getAccount(), news).commit();
    }

    /**
     * Like saveFavModules(olds, changes), but ids in changes that are absent from olds are ignored
     * instead of added.
     */
    public static void removeFavModules(List<String> olds, Set<String> changes) {
        if (changes == null || changes.isEmpty())
            return;
        if (olds == null)
            olds = new LinkedList<String>();

        for (String change : changes) {
            if (olds.contains(change)) {
                olds.remove(change);
            }
        }

        String news = setToString(olds, ",");
        SharedPreferences sp = ShUtil.getCommonSp();
        LocalUserDomain user = ShUtil.getNowUser();
        sp.edit().putString("FAV_MODULE_" + user.getAccount(), news).commit();
    }

    /**
     * Overwrites the stored favourites with lefts in its order. A null list makes listToString
     * return null, and putString with null removes the key, so hasSetModules turns false again.
     */
    public static void saveFavModules(List<String> lefts) {
        SharedPreferences sp = ShUtil.getCommonSp();
        String leftStr = listToString(lefts, ",");
        LocalUserDomain user = ShUtil.getNowUser();
        sp.edit().putString("FAV_MODULE_" + user.getAccount(), leftStr).commit();
    }

    /**
     * True even when the stored list is empty; only a missing key counts as not set.
     */
    public static boolean hasSetModules() {
        SharedPreferences sp = ShUtil.getCommonSp();
        LocalUserDomain user = ShUtil.getNowUser();
        return sp.contains("FAV_MODULE_" + user.getAccount());
    }

    /**
     * Joins the elements' toString values. The counter i only suppresses the separator before the
     * first element: [A, B, C] gives "A,B,C", an empty list gives "", and a null list gives null.
     * A null separator falls back to ",".
     */
    private static String setToString(List<?> set, String split) {
        if (set != null) {
            StringBuilder strBuilder = new StringBuilder();
            int i = 0;
            if (split == null)
                split = ",";
            for (Object obj : set) {
                if (i != 0)
                    strBuilder.append(split);
                else
                    i++;
                strBuilder.append(obj.toString());
            }
            return strBuilder.toString();
        }
        return null;
    }

    /**
     * Same joining rules as setToString.
     */
    private static String listToString(List<?> set, String split) {
        if (set != null) {
            StringBuilder strBuilder = new StringBuilder();
            int i = 0;
            if (split == null)
                split = ",";
            for (Object obj : set) {
                if (i != 0)
                    strBuilder.append(split);
                else
                    i++;
                strBuilder.append(obj.toString());
            }
            return strBuilder.toString();
        }
        return null;
    }

}
