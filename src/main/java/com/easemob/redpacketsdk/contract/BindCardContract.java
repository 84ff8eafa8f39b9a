/*
 * Contract for the card binding screen. The presenter looks up the bank for a card number, fetches
 * real-name info, requests binding and applies a payment. The view receives the bank name and
 * expected card length, the holder's name and ID, a bill reference for the phone captcha step, the
 * applied BankInfo, or an error.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface BindCardContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getCardBin(String cardNo);

        void getRealNameInfo();

        void bindBankCard(BankInfo bankInfo);

        void applyPay(BankInfo bankInfo, String amount);
    }

    interface View {
        void showBankName(String bankName, int expectedLength);

        void onCardBinError(String code, String message);

        void showRealName(String realName, String idCard);

        void onRealNameInfoError(String code, String message);

        void toPhoneCaptcha(String billRef);

        void onBindCardError(String code, String message);

        void onApplyPaySuccess(BankInfo bankInfo);

        void onApplyPayError(String code, String message);
    }
}
