/*
 * Runs the login request off the calling thread through BaseSupport.doAsyncAction and posts the
 * Response back with sendAsyncActionMessage, under the request's async id. On success it finds or
 * creates the local user record matching the account and staff alias id and stores it through
 * ShUtil.updateNowUser. It then replaces the module table with the server's appList and seeds the
 * account's favourites on first login. getFile turns a Bitmap into a temporary JPEG file.
 */
package com.valvanex.android.sale_help.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.leaf.library.http.HttpHelper;
import com.leaf.library.util.JSONUtil;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.dao.ModuleDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.entity.StaffEntity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块调用OpenApi实现体 (业务层)
 */
public class PersonalSupport extends BaseSupport {

    public PersonalSupport(Context context, Handler handler) {
        super(context, handler);
    }

    public void asyncDoLogin(final RequestEnum request, final String account, final String password, final String checkCode, final String staffAliasId, final String clientType) {
        doAsyncAction(new Runnable() {

            @Override
            public void run() {
                Response response;
                try {
                    // The same async id serves as the URL id passed to executeRequest and as the
                    // id of the result message.
                    response = doLogin(request.obtainAsyncId(), account, password, checkCode, staffAliasId, clientType);
                    sendAsyncActionMessage(request.obtainAsyncId(), response);
                } catch (Exception e) {
                    // Any exception, including the RuntimeException thrown when saving the user
                    // fails, becomes a fail response, so the handler receives a message either
                    // way.
                    sendAsyncActionMessage(request.obtainAsyncId(), Response.fail(e));
                }
            }
        });
    }

    private Response doLogin(int urlId, String account, String password, String checkCode, String staffAliasId, String clientType) {
        // clientType defaults to "APP_V2" when it is null or empty.
        Response rsp = executeRequest(urlId, HttpHelper.createParams("j_username", account, "j_password", password, "j_captcha", checkCode, "j_client_type", TextUtils.isEmpty(clientType) ? "APP_V2" : clientType, "j_staffuid", staffAliasId), null, null, null);
        // Only a SUCCESS code changes local state; other responses are returned untouched.
        switch (rsp.getCode()) {
            case Response.SUCCESS:
                JSONObject json = (JSONObject) rsp.getBody();
                List<ModuleDomain> appList = JSONUtil.getList(json, "appList", ModuleDomain.class);
                StaffEntity staff = JSONUtil.getBean(json, "staff", StaffEntity.class);
                LocalUserDomain nowUser = null;
                LocalUserDao dao = new LocalUserDao();
                List<LocalUserDomain> localUsers = dao.find();
                // Reuses the first user whose account and staff alias id both match. If the last
                // element is reached without a match, a new record is made. Example: stored
                // (a,1),(a,2) with login (a,2) reuses the second; login (b,1) creates a new one at
                // i = 1.
                if (localUsers.size() > 0) {
                    for (int i = 0; i < localUsers.size(); i++) {
                        LocalUserDomain localUserDomain = localUsers.get(i);
                        String localAccount = localUserDomain.getAccount();
                        String localStaffAliasId = localUserDomain.getStaffAliasId();
                        if (localAccount.equals(account) && staffAliasId.equals(localStaffAliasId)) {
                            nowUser = localUserDomain;
                            break;
                        } else {
                            if (i == localUsers.size() - 1) {
                                nowUser = new LocalUserDomain();
                                break;
                            }
                        }
                    }
                } else {
                    nowUser = new LocalUserDomain();
                }
                // Without staff data, a reused user keeps its previous show name.
                if (staff != null)
                    nowUser.setShowName(staff.getStaffName());
                nowUser.setAccount(account);
                nowUser.setLogout(0);
                nowUser.setLastLoginDate(new Date());
                nowUser.setPassword(password);
                nowUser.setStaffAliasId(staffAliasId);
                // If this returns false, the exception below stops the method before the modules
                // are saved.
                boolean isSuccess = ShUtil.updateNowUser(nowUser);

                if (!isSuccess) {
                    throw new RuntimeException("登录失败");
                }

                // Runs after the user is stored; the favourite helpers it reaches key their
                // preferences on ShUtil.getNowUser()'s account.
                this.saveIntoDb(appList);
                break;
            default:
                break;
        }
        return rsp;
    }

    /**
     * Fully replaces the module table with the server list. A null list leaves the table
     * untouched.
     */
    private void saveIntoDb(List<ModuleDomain> appList) {
        if (appList != null) {
            ModuleDao moduleDao = new ModuleDao();
            moduleDao.deleteAll();
            List<String> commonUse = new ArrayList<>();
            for (ModuleDomain moduleDomain : appList) {
                // These fixed ids get non-zero show types, which moves them from the index queries
                // to getPersonalModules.
                if ("ZQ005003".equals(moduleDomain.getId()))
                    moduleDomain.setShowType(1);
                else if ("ZQ005004".equals(moduleDomain.getId()))
                    moduleDomain.setShowType(2);
                if (moduleDomain.getIs_common())
                    commonUse.add(moduleDomain.getId());
                moduleDao.insert(moduleDomain);
            }
            // Favourites are seeded from the server's common flags only when the account has none
            // stored, so later logins keep the user's own choices.
            if (!ApplicationSupport.hasSetModules())
                ApplicationSupport.saveFavModules(commonUse);
        }
    }


    public void asyncSetImg(final RequestEnum requestEnum, Bitmap b) {
        Map<String, File> file = new HashMap<>();
        File file1 = getFile(b);
        file.put("file", file1);
    }

    @SuppressWarnings("resource")
    private File getFile(Bitmap b) {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] buffer = baos.toByteArray();

            file = File.createTempFile("head", ".jpg");
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // bos must be closed before fos so its buffered bytes are flushed into the file; the
            // later fos close is then a repeat close.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return file;
    }
}
