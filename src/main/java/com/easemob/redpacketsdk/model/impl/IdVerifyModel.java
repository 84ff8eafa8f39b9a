/*
 * Sends two real-name requests to the server and passes their results to the listener held by
 * BaseModel. uploadIdPhotos posts the front and back images, and queryRealNameInfo fetches the
 * stored identity details. Each request gets its own callback, an inner class that reads the outer
 * model's listener and isDetached state, so results that arrive after detachment are dropped
 * without notice. The two flows do not depend on each other and can be called in any order.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.MultipartPostRequest;
import com.easemob.redpacketsdk.network.RealNameInfoRequest;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.utils.Base64;
import com.easemob.redpacketsdk.utils.GZipUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证逻辑
 */
public class IdVerifyModel extends BaseModel<IdVerifyModel.IdVerifyListener>{

    /**
     * Each image string goes through GZipUtil.compress and then Base64.encode before it is sent,
     * with the front image as pic_1 and the back as pic_2. A new request and callback are built on
     * every call, so two uploads do not share state.
     */
    public void uploadIdPhotos(String encodeFrontFile, String encodeBackFile) {
        MultipartPostRequest multipartRequest = new MultipartPostRequest();
        multipartRequest.setCallback(new VerifyIdCallback());
        Map<String, String> params = new HashMap<String, String>();
        String front = Base64.encode(GZipUtil.compress(encodeFrontFile));
        String back = Base64.encode(GZipUtil.compress(encodeBackFile));
        params.put("pic_1", front);
        params.put("pic_2", back);
        multipartRequest.sendPostParams("https://rpv2.service.example/api/hongbao/id-photo", params);
    }

    /**
     * 查询实名认证信息
     */
    public void queryRealNameInfo() {
        RealNameInfoRequest request = new RealNameInfoRequest();
        request.setCallback(new IdCardInfoCallback());
        request.sendGet("https://rpv2.service.example/api/hongbao/realname/info");
    }

    /**
     * Routes upload results to the verify-ID listener methods. Both branches check isDetached
     * first, so a detached model gets neither outcome.
     */
    private class VerifyIdCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String response) {
            if (!isDetached())
                listener.onVerifyIDSuccess(response);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            if (!isDetached())
                listener.onVerifyIDError(errorCode, errorMsg);
        }
    }

    /**
     * The result of the real-name query arrives as a BankInfo and is forwarded to the ID-card
     * listener methods, under the same detach guard.
     */
    private class IdCardInfoCallback implements RPValueCallback<BankInfo> {

        @Override
        public void onSuccess(BankInfo bankInfo) {
            if (!isDetached())
                listener.onIDCardInfoSuccess(bankInfo);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            if (!isDetached())
                listener.onIDCardInfoError(errorCode, errorMsg);
        }
    }

    public interface IdVerifyListener {
        void onVerifyIDSuccess(String response);
        void onVerifyIDError(String errorCode, String errorMsg);
        void onIDCardInfoSuccess(BankInfo bankInfo);
        void onIDCardInfoError(String errorCode, String errorMsg);
    }
}
