/*
 * Converts between request ids and server replies for BaseSupport: ids map to URLs through
 * RequestEnum, and a JSON reply becomes a Response of code, message and data.
 */
package com.valvanex.android.sale_help.common;

import com.leaf.library.util.JSONUtil;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.constants.RequestEnum;

import org.json.JSONObject;

public class ShReuqestListener implements BaseSupport.ReuqestListener {

    @Override
    public String getRequestUrl(int what) {
        RequestEnum requestEnum = RequestEnum.getUrlByAsyncId(what);
        return requestEnum.getUrl();
    }

    @Override
    public Response doCovert(JSONObject result, Class<?> bodyCls) {
        // A reply without code falls back to flag, and -1 remains when neither field is present.
        int code = JSONUtil.getInt(result, "code", -1);
        if (code == -1) {
            code = JSONUtil.getInt(result, "flag", -1);
        }

        String msg = JSONUtil.getString(result, "msg", "");
        Object data = JSONUtil.get(result, "data");

        // data is converted to bodyCls only on success with a class given; otherwise the raw JSON
        // value is kept.
        if (bodyCls != null) {
            switch (code) {
            case Response.SUCCESS:
                data = JSONUtil.doCovert(data, bodyCls);
                break;
            }
        }
        return new Response(code, msg, data);
    }

}
