/*
 * Queries event data and event-dialog data through EventProxy, each with its own result type and
 * listener interface. Both methods follow one pattern: an empty payload fails locally with "获取失败"
 * and a null info object. Otherwise the proxy call parses into EventCallResult or
 * EventDialogCallResult, and a response code of 0 counts as success. Private helpers forward the
 * result only when a listener was given.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

/**
 * 查询活动
 */
public class GetEventController {

    private EventProxy proxy;

    public GetEventController() {
        proxy = new EventProxy();
    }

    public void getEvent(final Context mContext, String data, final GetEventCallback callback) {
        if (!TextUtils.isEmpty(data)) {
            proxy.getEvent(data, new HttpCallback() {
                @Override
                public void callback(int state, ResponseCluster result) {
                    boolean success = false;
                    String msg = "网络连接失败，请重试";
                    // The listener gets this empty EventInfo when the HTTP status fails or nothing
                    // was parsed, but null when the payload was empty, so callers have to handle
                    // both cases.
                    EventInfo eventInfo = new EventInfo();
                    if (NetUtils.isSuccessResponseCode(state)) {
                        EventCallResult response = (EventCallResult) result;
                        if (response != null && response.code == 0) {
                            success = true;
                        }
                        if (response != null) {
                            msg = response.msg;
                            // Any parsed body replaces the placeholder, even when its code is
                            // non-zero, so the listener sees whatever info the server sent
                            // alongside a failure flag.
                            eventInfo = response.eventInfo;
                        }
                    }
                    getCallBack(callback, success, msg, eventInfo);
                }
            }, mContext, EventCallResult.class);
        } else {
            getCallBack(callback, false, "获取失败", null);
        }
    }

    public void getEventDialog(final Context mContext, String data, final GetEventDialogCallback callback) {
        if (!TextUtils.isEmpty(data)) {
            proxy.getEventDialog(data, new HttpCallback() {
                @Override
                public void callback(int state, ResponseCluster result) {
                    boolean success = false;
                    String msg = "网络连接失败，请重试";
                    // The same placeholder rule as getEvent applies: an empty EventDialogInfo on a
                    // failed status or missing body, and null only for an empty payload.
                    EventDialogInfo eventDialogInfo = new EventDialogInfo();
                    if (NetUtils.isSuccessResponseCode(state)) {
                        EventDialogCallResult response = (EventDialogCallResult) result;
                        if (response != null && response.code == 0) {
                            success = true;
                        }
                        if (response != null) {
                            msg = response.msg;
                            eventDialogInfo = response.eventDialogInfo;
                        }
                    }
                    getDialogCallBack(callback, success, msg, eventDialogInfo);
                }
            }, mContext, EventDialogCallResult.class);
        } else {
            getDialogCallBack(callback, false, "获取失败", null);
        }
    }

    /**
     * 监听器
     */
    public interface GetEventCallback {
        void getResult(boolean isSuccess, String msg, EventInfo eventInfo);
    }

    /**
     * Kept separate from GetEventCallback, so a caller can listen for dialog results without
     * implementing the event method.
     */
    public interface GetEventDialogCallback {
        void getEventDialogResult(boolean isSuccess, String msg, EventDialogInfo eventDialogInfo);
    }

    private void getCallBack(GetEventCallback callback, boolean success, String msg, EventInfo eventInfo) {
        if (callback != null) {
            callback.getResult(success, msg, eventInfo);
        }
    }

    private void getDialogCallBack(GetEventDialogCallback callback, boolean success, String msg, EventDialogInfo eventDialogInfo) {
        if (callback != null) {
            callback.getEventDialogResult(success, msg, eventDialogInfo);
        }
    }
}
