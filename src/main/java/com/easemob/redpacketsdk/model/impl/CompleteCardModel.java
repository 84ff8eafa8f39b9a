/*
 * Manages the bank details needed for withdrawal: city and branch lookups for a bank, the province
 * list, and posting completed card information. All three lookups share BankListCallback, so every
 * list arrives through onBankInfoSuccess. The callback alone does not say which request produced a
 * list, so a caller should track which lookup it issued. updateCardInfo posts the card's province,
 * city and branch and reports through CompleteCallback with no payload.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.BankBranchHelper;
import com.easemob.redpacketsdk.network.BankCityHelper;
import com.easemob.redpacketsdk.network.BankProvinceHelper;
import com.easemob.redpacketsdk.network.CompleteCardHelper;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class CompleteCardModel extends BaseModel<CompleteCardModel.WithdrawView> {

    /**
     * This posts a card info update (card ID, province, city, branch name and code); no amount is
     * sent.
     */
    public void updateCardInfo(WithdrawInfo info) {
        CompleteCardHelper helper = new CompleteCardHelper();
        helper.setCallback(new CompleteCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("CardId", info.bankCardId);
        params.put("Province", info.province);
        params.put("City", info.city);
        params.put("BankBranchName", info.branchName);
        params.put("BankBranchCode", info.branchCode);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/update-card-info", params);
    }

    /**
     * Fetches the city list for provinceNo; the result arrives through onBankInfoSuccess, the same
     * as the other lookups.
     */
    public void loadCities(String provinceNo) {
        BankCityHelper helper = new BankCityHelper();
        helper.setCallback(new BankListCallback());
        helper.sendGet(RequestBuilder.getInstance().buildCityRequest(provinceNo));
    }

    /**
     * Requests a branch list, handing all three arguments to RequestBuilder.
     */
    public void loadBranches(String bankCode, String cityCode, String bankName) {
        BankBranchHelper helper = new BankBranchHelper();
        helper.setCallback(new BankListCallback());
        helper.sendGet(RequestBuilder.getInstance().buildBankBranchRequest(bankCode, cityCode, bankName));
    }

    public void loadProvinces() {
        BankProvinceHelper helper = new BankProvinceHelper();
        helper.setCallback(new BankListCallback());
        helper.sendGet(RequestBuilder.getInstance().buildProvinceListRequest());
    }

    public class CompleteCallback implements RPValueCallback<String> {

        @Override
        public void onError(String errCode, String errMsg) {
            if (!isViewDetached()) {
                view.onCompleteError(errCode, errMsg);
            }
        }

        /**
         * The response body is ignored; success is signalled to the view with no payload.
         */
        void handleComplete(String data) {
            if (!isViewDetached()) {
                view.onCompleteSuccess();
            }
        }

        @Override
        public void onSuccess(String data) {
            handleComplete(data);
        }
    }

    /**
     * Shared by the city, branch and bank list requests, so a response from any of them goes to
     * the same two view methods.
     */
    public class BankListCallback implements RPValueCallback<ArrayList<BankInfo>> {

        @Override
        public void onError(String errCode, String errMsg) {
            if (!isViewDetached()) {
                view.onBankInfoError(errCode, errMsg);
            }
        }

        void handleBankList(ArrayList<BankInfo> data) {
            if (!isViewDetached()) {
                view.onBankInfoSuccess(data);
            }
        }

        @Override
        public void onSuccess(ArrayList<BankInfo> data) {
            handleBankList(data);
        }
    }

    public interface WithdrawView {
        void onCompleteSuccess();

        void onCompleteError(String code, String message);

        void onBankInfoSuccess(ArrayList<BankInfo> result);

        void onBankInfoError(String code, String message);
    }

}
