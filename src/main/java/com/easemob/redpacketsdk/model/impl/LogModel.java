/*
 * Uploads a caller-built JSON string as a log entry and reports the result to a LogListener unless
 * isViewDetached() is true. jsonString is sent as the body unchanged, so the caller must supply
 * valid JSON.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.UploadLogHelper;

public class LogModel extends BaseModel<LogModel.LogListener> {

    public void sendLog(String jsonString) {
        UploadLogHelper helper = new UploadLogHelper();
        helper.setCallback(new LogCallback());
        helper.sendPost("https://api.service.example/log", jsonString);
    }

    public class LogCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onLogError(code, message);
            }
        }

        /**
         * The server's reply is passed through to onLogSuccess unchanged.
         */
        void handleLog(String data) {
            if (!isViewDetached()) {
                view.onLogSuccess(data);
            }
        }

        @Override
        public void onSuccess(String data) {
            handleLog(data);
        }
    }

    public interface LogListener {
        void onLogSuccess(String result);

        void onLogError(String code, String message);
    }

}
