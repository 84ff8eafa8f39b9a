/*
 * Each call here builds a fresh request object, sets its callback and sends it, so no state is
 * kept between calls and several requests may be in flight at once. Each callback forwards the
 * reply to the listener's matching success or error method, but only while isViewDetached() is
 * false, so a reply that arrives after detach is dropped silently. L is bound by PacketListener,
 * so a subclass can narrow it to its own listener type and still receive every callback declared
 * there.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.ChangeDeviceRequest;
import com.easemob.redpacketsdk.network.GenerateIdRequest;
import com.easemob.redpacketsdk.network.SendPacketRequest;
import com.easemob.redpacketsdk.network.StatusRequest;
import com.easemob.redpacketsdk.network.TransferIdHelper;
import com.easemob.redpacketsdk.network.TransferPacketHelper;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.util.HashMap;

/** Sending a packet or a transfer, shared by PwdPayModel and SendPacketModel. */
public class PacketModel<L extends PacketModel.PacketListener> extends BaseModel<L> {

    /**
     * Fetches a new packet ID with a GET; the ID string comes back through onGenerateIdSuccess, or
     * onGenerateIdError on failure.
     */
    public void generateId() {
        GenerateIdRequest request = new GenerateIdRequest();
        request.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String id) {
                if (!isViewDetached()) view.onGenerateIdSuccess(id);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onGenerateIdError(code, message);
            }
        });
        // Only a path is passed here; buildUrl produces the address that sendGet uses.
        request.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/id"));
    }

    /**
     * Posts the send request built from info; its outcome reaches the listener through
     * onSendPacketSuccess or onSendPacketError.
     */
    public void sendPacket(RedPacketInfo info) {
        SendPacketRequest request = new SendPacketRequest();
        request.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String id) {
                if (!isViewDetached()) view.onSendPacketSuccess(id);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onSendPacketError(code, message);
            }
        });
        // Eleven fields are posted, and totalCount is the only one passed through String.valueOf,
        // so a count of 5 goes out as "5". The password and bill reference come from info.payPwd
        // and info.tradeNo, so both need to be set on info before this call.
        request.sendPostParams(RequestBuilder.getInstance().buildUrl("/api/hongbao/send"), RequestBuilder.params(
                "ID", info.redPacketId, "Amount", info.redPacketAmount, "Count", String.valueOf(info.totalCount),
                "Message", info.redPacketGreeting, "Type", info.groupMoneyType, "ReceiverDuid", info.toUserId,
                "GroupId", info.toGroupId, "SenderNickname", info.fromNickName, "SenderAvatar", info.fromAvatarUrl,
                "PayPwd", info.payPwd, "BillRef", info.tradeNo));
    }

    /**
     * Builds its GET with the same buildPacketDetailRequest that PacketDetailModel uses, but
     * reports to onStatusSuccess and onStatusError instead; offset and length are passed through
     * unchanged.
     */
    public void getPacketStatus(String redPacketId, int offset, int length) {
        StatusRequest request = new StatusRequest();
        request.setCallback(new RPValueCallback<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                if (!isViewDetached()) view.onStatusSuccess(result);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onStatusError(code, message);
            }
        });
        request.sendGet(RequestBuilder.getInstance().buildPacketDetailRequest(redPacketId, offset, length));
    }

    /**
     * Fetches a transfer ID by GET; the ID goes to onGenerateTransferIdSuccess.
     */
    public void generateTransferId() {
        TransferIdHelper request = new TransferIdHelper();
        request.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String id) {
                if (!isViewDetached()) view.onGenerateTransferIdSuccess(id);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onGenerateTransferIdError(code, message);
            }
        });
        request.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/transfer/id"));
    }

    public void transfer(RedPacketInfo info) {
        TransferPacketHelper request = new TransferPacketHelper();
        request.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String dateTime) {
                if (!isViewDetached()) view.onTransferSuccess(dateTime);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onTransferError(code, message);
            }
        });
        // A transfer posts seven fields: it has no Count, Message, Type or GroupId, unlike
        // sendPacket. The success value is handed on as a date-time string.
        request.sendPostParams(RequestBuilder.getInstance().buildUrl("/api/hongbao/transfer"), RequestBuilder.params(
                "ID", info.redPacketId, "Amount", info.redPacketAmount, "ReceiverDuid", info.toUserId,
                "SenderNickname", info.fromNickName, "SenderAvatar", info.fromAvatarUrl,
                "PayPwd", info.payPwd, "BillRef", info.tradeNo));
    }

    public void changeDeviceRequest() {
        ChangeDeviceRequest request = new ChangeDeviceRequest();
        request.setCallback(new RPValueCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                if (!isViewDetached()) view.onSendSmsSuccess(result.get("billRef"), result.get("phoneNo"));
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onSendSmsError(code, message);
            }
        });
        // No parameters are posted. On success the map is read by the keys "billRef" and
        // "phoneNo"; a missing key makes HashMap.get return null, and that null is passed to
        // onSendSmsSuccess.
        request.sendPostParams(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/change-device-request"), null);
    }

    /**
     * Every request in this model has one success method and one error method here, and the error
     * methods all take the code and message from the failed request.
     */
    public interface PacketListener {
        void onGenerateIdSuccess(String redPacketId);

        void onGenerateIdError(String code, String message);

        void onSendPacketSuccess(String redPacketId);

        void onSendPacketError(String code, String message);

        void onStatusSuccess(HashMap<String, Object> result);

        void onStatusError(String code, String message);

        void onGenerateTransferIdSuccess(String transferId);

        void onGenerateTransferIdError(String code, String message);

        void onTransferSuccess(String dateTime);

        void onTransferError(String code, String message);

        void onSendSmsSuccess(String billRef, String phoneNo);

        void onSendSmsError(String code, String message);
    }
}
