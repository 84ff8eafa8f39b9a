/*
 * Renders the pay-method choices, picking text, quota line, icon and enabled state for each row
 * from its payType. setPayTypeList keeps the caller's list itself, not a copy, and redraws every
 * row. Rows are only drawn here; the adapter sets no click handling of its own, and an unavailable
 * method shows through the enabled state of the row and its name.
 */
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.PayTypeInfo;
import com.easemob.redpacketui.R;

import java.util.ArrayList;

/**
 * 付款方式列表：零钱(0)、银行卡(1)、添加银行卡(2)、支付宝(3)、微信(4)；不可用的一行变灰
 */
public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayHolder> {
    private final Context context;
    /**
     * Starts empty so getItemCount works before any list is set.
     */
    private ArrayList<PayTypeInfo> payTypeList = new ArrayList<>();

    public PayTypeAdapter(Context context) {
        this.context = context;
    }

    public void setPayTypeList(ArrayList<PayTypeInfo> payTypeList) {
        this.payTypeList = payTypeList;
        notifyDataSetChanged();
    }

    @Override
    public PayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayHolder(LayoutInflater.from(context).inflate(R.layout.rp_pay_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PayHolder holder, int position) {
        PayTypeInfo info = payTypeList.get(position);
        String name;
        // Starts empty so rows without a quota, the balance and fallback rows, clear text left by
        // a recycled holder.
        String limit = "";
        boolean available;
        int icon;
        if (info.payType == 0) {
            // The balance is formatted into the my_change string; payType 1 likewise fills jd_pay
            // with bank name and card suffix.
            name = String.format(context.getString(R.string.my_change), info.changeBalance);
            available = info.changeAvailable;
            icon = R.drawable.rp_change_icon;
        } else if (info.payType == 1) {
            name = String.format(context.getString(R.string.jd_pay), info.bankName, info.cardSuffix);
            limit = String.format(context.getString(R.string.bank_card_quota), info.singleLimit, info.singleDayLimit);
            available = info.jdAvailable;
            icon = R.drawable.rp_jd_icon;
        } else if (info.payType == 3) {
            name = context.getString(R.string.ali_pay);
            limit = String.format(context.getString(R.string.bank_card_quota), info.singleLimit, info.singleDayLimit);
            available = info.aliPayAvailable;
            icon = R.drawable.rp_alipay_icon;
        } else if (info.payType == 4) {
            name = context.getString(R.string.wx_pay);
            limit = String.format(context.getString(R.string.bank_card_quota), info.singleLimit, info.singleDayLimit);
            available = info.wxPayAvailable;
            icon = R.drawable.rp_wxpay_icon;
        } else {
            name = context.getString(R.string.add_card_pay);
            available = true;
            icon = R.drawable.rp_jd_icon;
        }
        holder.iconView.setImageResource(icon);
        holder.nameView.setText(name);
        holder.limitView.setText(limit);
        // Set on every bind, since a recycled holder keeps the enabled state of the row it last
        // showed.
        holder.itemView.setEnabled(available);
        holder.nameView.setEnabled(available);
    }

    @Override
    public int getItemCount() {
        return payTypeList.size();
    }

    static class PayHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView limitView;

        PayHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_pay_type_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_pay_type_name);
            limitView = (TextView) itemView.findViewById(R.id.tv_pay_type_limit);
        }
    }
}
