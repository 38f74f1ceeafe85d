/*
 * Bridges Handler messages to typed request callbacks. handleMessage maps the message's what code
 * to a RequestEnum and its obj to a Response, then onCallback sends success to onSuccess and every
 * other code to onFail. Subclasses override these hooks; by default they toast the message, ignore
 * cancellations, and broadcast a session-timeout event when the user is not logged in.
 */
package com.valvanex.android.sale_help.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.constants.RequestEnum;

public class CommonCallback<T> implements Handler.Callback {
    private Context context;

    public CommonCallback(Context context) {
        this.context = context;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        RequestEnum request = RequestEnum.getUrlByAsyncId(msg.what);
        Response response = (Response) msg.obj;
        onCallback(request, response);
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage still
        // runs after this callback.
        return false;
    }

    public void onCallback(RequestEnum request, Response response) {
        switch (response.getCode()) {
        case Response.SUCCESS:
            // Unchecked cast: a body of another type only fails where the subclass uses it as T.
            onSuccess(request, response.getMsg(), (T) response.getBody());
            break;
        default:
            onFail(request, response);
            break;
        }
    }

    public void onSuccess(RequestEnum request, String msg, T body) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void onFail(RequestEnum request, Response response) {
        switch (response.getCode()) {
        case Response.CANCLED:
            return;
        case Response.ERROR_NOT_LOGIN:
            context.sendBroadcast(new Intent("com.valvanex.android.sale_help.EVENT_SESSION_TIMEOUT"));
            return;
        default:
            Toast.makeText(context, response.getMsg(), Toast.LENGTH_SHORT).show();
            return;
        }
    }

}
