/*
 * Builds a PayInfo snapshot of the wallet from data: balance, whether a payment password exists,
 * several quota groups, supported payment channels, the allowed pay-mode list and the bound bank
 * cards as PayTypeInfo entries. Each quota group has a total, a remaining amount and a message.
 * Whether data is present decides success; "code" is read only on the error paths, and any thrown
 * exception becomes a generic error.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.PayTypeInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletRequest extends RPRequestHelper<PayInfo> {
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("PayInfoHelper", response.toString());
			try {
			    if (!response.isNull("data")) {
				PayInfo info = new PayInfo();
				ArrayList<PayTypeInfo> bankInfos = new ArrayList<PayTypeInfo>();
				JSONObject data = response.getJSONObject("data");
				if (data.length() > 0) {
				    // Amounts arrive as strings and are parsed with Double.valueOf, so "12.50"
				    // gives 12.5. A non-numeric string throws NumberFormatException, which the
				    // generic catch below turns into an error callback.
				    info.balance = Double.valueOf(data.getString("Balance"));
				    info.hasPwd = data.getBoolean("HasPayPwd");
				    JSONObject nopwdQuota = data.getJSONObject("NoPwdQuota");
				    info.total = Double.valueOf(nopwdQuota.getString("Total"));
				    info.remain = Double.valueOf(nopwdQuota.getString("Remain"));
				    info.message = nopwdQuota.getString("Message");
				    
				    JSONObject jdQuota = data.getJSONObject("JdQuota");
				    info.jdTotal = Double.valueOf(jdQuota.getString("Total"));
				    info.jdRemain = Double.valueOf(jdQuota.getString("Remain"));
				    info.jdMessage = jdQuota.getString("Message");
				    
				    JSONObject singleQuota = data.getJSONObject("SingleDayQuota");
				    info.singleTotal = Double.valueOf(singleQuota.getString("Total"));
				    info.singleRemain = Double.valueOf(singleQuota.getString("Remain"));
				    info.singleMessage = singleQuota.getString("Message");
				    
				    // "singleTransDayQuota" is optional, unlike the other quota objects, which are
				    // fetched with getJSONObject and throw if absent. When it is missing, the
				    // transfer fields keep their PayInfo defaults.
				    if (data.has("singleTransDayQuota"))
				    {
				        JSONObject transferQuota = data.getJSONObject("singleTransDayQuota");
					info.transferTotal = Double.valueOf(transferQuota.getString("Total"));
				        info.transferRemain = Double.valueOf(transferQuota.getString("Remain"));
		                    info.transferMessage = transferQuota.getString("Message");
				    }
				    
				    
				    JSONObject payModels = data.getJSONObject("PayModels");
				    info.isJdPaySupported = payModels.getBoolean("JdPay");
			            info.isAliPaySupported = payModels.getBoolean("AliPay");
			            info.isWxPaySupported = payModels.getBoolean("WxPay");
			            
			            // Alipay and WeChat totals and remainders stay strings and fall back to
			            // "10000" when absent. Alipay's "Message" is required, while WeChat's
			            // becomes an empty string when absent.
			            JSONObject aliQuota = data.getJSONObject("AlipayQuota");
			            info.aliPayTotal = aliQuota.optString("Total", "10000");
				    info.aliPayRemain = aliQuota.optString("Remain", "10000");
				    info.aliPayMessage = aliQuota.getString("Message");
			            
				    JSONObject wxQuota = data.getJSONObject("WxPayQuota");
				    info.wxPayTotal = wxQuota.optString("Total", "10000");
				    info.wxPayRemain = wxQuota.optString("Remain", "10000");                                    
				    info.wxPayMessage = wxQuota.optString("Message");
				    
				    JSONArray payArray = data.getJSONArray("PayModeList");
                                    // payModeList is always a new list, so callers get an empty
                                    // list rather than null when "PayModeList" is empty; the array
                                    // itself must be present.
                                    info.payModeList = new ArrayList<String>();
				    if (payArray.length() > 0)
				    {
				         for(int i = 0; i< payArray.length(); i++)
				         {
				             info.payModeList.add(payArray.getString(i));
				         }
				    }
				    
				    JSONArray bankCards = data.getJSONArray("BankCards");
				    if (bankCards.length() > 0)
				    {
				        // isBindCard is true exactly when "BankCards" has at least one element.
				        // bankInfoList is assigned in both branches and is empty when there are no
				        // cards.
				        info.isBindCard = true;
					    for(int i = 0; i< bankCards.length(); i++)
					    {
						JSONObject itemObject = (JSONObject) bankCards.get(i);
						PayTypeInfo bankInfo = new PayTypeInfo();
						bankInfo.payType = 1; // 银行卡的payType都为1
						bankInfo.bankName = itemObject.getString("BankName");
						bankInfo.cardSuffix = itemObject.getString("CardSuffix");
						bankInfo.phoneNo = itemObject.getString("Telephone");
						bankInfo.bankCardId = itemObject.getString("CardId");
						// The per-card limits come from the card's "JdQuotaSingleItem" and
						// "JdQuotaBalance" keys and are kept as strings.
						bankInfo.singleLimit = itemObject.getString("JdQuotaSingleItem");
						bankInfo.singleDayLimit = itemObject.getString("JdQuotaBalance");  
						bankInfos.add(bankInfo);  
					    }
				        } else {
				            info.isBindCard = false;
				        }
				    info.bankInfoList = bankInfos;
					notifySuccess(info);
				} else {
				    // If "code" is missing on this error path, getString throws and the catch
				    // reports the generic exception error instead.
				    notifyError(response.getString("code"), "data length is 0");
				}
			    } else {
				notifyError(response.getString("code"), response.getString("message"));
			    }
			} catch (Exception e) {
				e.printStackTrace();
			    notifyError("exception ", "exception error");
			}
		} else {
			notifyError("Response error msg: ", "response is null!");
		}
	}
}
