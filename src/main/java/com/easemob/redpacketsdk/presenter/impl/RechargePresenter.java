/*
 * Handles a balance recharge: it stores the requested amount, fetches wallet data through
 * RechargeModel, and decides which dialog the view shows. The single-transaction remainder is
 * checked first. After that, an account without a bound card gets the add-card dialog, and an
 * account with cards gets either the no-usable-card tip or the recharge dialog with a default
 * card.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.RechargeModel;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.PayTypeInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RechargeContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

/**
 * 余额充值流程
 */

public class RechargePresenter extends BasePresenter<RechargeContract.View> implements RechargeContract.Presenter<RechargeContract.View>,
        RechargeModel.RechargeListener {
    private RechargeModel mRechargeModel;
    /**
     * Stored as text and parsed with Double.valueOf in onRechargeSuccess, so getRechargeInfo must
     * run first and a non-numeric amount throws there.
     */
    private String mRechargeAmount;

    public RechargePresenter() {
        mRechargeModel = new RechargeModel();
        mRechargeModel.setListener(this);
    }

    @Override
    public void getRechargeInfo(String amount) {
        mRechargeAmount = amount;
        mRechargeModel.getWallet();
    }

    @Override
    public void onRechargeSuccess(PayInfo payInfo) {
        double detectAmount = Double.valueOf(mRechargeAmount);
        ArrayList<PayTypeInfo> bankList = payInfo.bankInfoList;
        payInfo.isRecharge = true;
        //单笔剩余额度不足
        if (payInfo.singleRemain < detectAmount) {
            mView.showPayTipDialog(2, payInfo);
        } else {
            RedPacketInfo redPacketInfo = new RedPacketInfo();
            redPacketInfo.redPacketAmount = mRechargeAmount;

            if (!payInfo.isBindCard) {
                //未绑卡用户 ->去绑卡
                mView.showAddCardDialog(redPacketInfo, payInfo);
            } else {
                //已经绑卡
                ArrayList<PayTypeInfo> userBanks = new ArrayList<>();
                //初始化默认支付方式
                payInfo.payType = 1;
                // Index of the first card whose singleDayLimit covers the amount, or -1 if none
                // does. For example, an amount of 500 with limits 200, 1000 and 5000 marks the
                // first card unavailable, raises maxJdAvailable to 200 if it was lower, and picks
                // index 1.
                int defaultIndex = -1;
                for (int i = 0; i < bankList.size(); i++) {
                    PayTypeInfo bankInfo = bankList.get(i);
                    double bankLimit = Double.valueOf(bankInfo.singleDayLimit);
                    if (bankLimit < detectAmount) {
                        // maxJdAvailable ends as the largest limit among the cards that are too
                        // small, or keeps its prior value.
                        if (bankLimit > payInfo.maxJdAvailable) {
                            payInfo.maxJdAvailable = bankLimit;
                        }
                        bankInfo.jdAvailable = false;
                    } else {
                        //找到可用的银行卡
                        bankInfo.jdAvailable = true;
                        if (defaultIndex == -1) {
                            defaultIndex = i;
                        }
                    }
                    userBanks.add(bankInfo);
                }

                //更新银行卡可用状态
                payInfo.bankInfoList = userBanks;
                // A recharge offers bank cards only, so the other payment options are switched
                // off.
                payInfo.isAliPaySupported = false;
                payInfo.isChangeSupported = false;
                //所有银行卡均不可用
                if (defaultIndex == -1) {
                    mView.showPayTipDialog(0, payInfo);
                } else if (defaultIndex >= 0 && defaultIndex < bankList.size()) {
                    // The default card's phone, bank name, suffix and id become the preselected
                    // payment method shown in the recharge dialog.
                    payInfo.phoneNo = userBanks.get(defaultIndex).phoneNo;
                    payInfo.bankName = userBanks.get(defaultIndex).bankName;
                    payInfo.cardSuffix = userBanks.get(defaultIndex).cardSuffix;
                    payInfo.bankCardId = userBanks.get(defaultIndex).bankCardId;
                    mView.showRechargeDialog(redPacketInfo, payInfo);
                }
            }
        }
    }

    @Override
    public void onRechargeError(String bizErrCode, String bizErrMessage) {
        mView.onRechargeCardError(bizErrCode, bizErrMessage);
    }

    @Override
    public void detach(boolean destroy) {
        super.detach(destroy);
        mRechargeModel.release();
    }
}
