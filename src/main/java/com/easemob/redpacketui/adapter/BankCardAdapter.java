/*
 * Shows the user's bank cards in a RecyclerView, each row with the bank name and card suffix, its
 * per-item and per-day quota, and a remove control. setData copies the list in, a click on remove
 * hands the card and its current row to the listener, and removeItem drops a row once the caller
 * decides to. Only removeItem takes a card out of the list.
 */
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketui.R;

import java.util.ArrayList;

/**
 * 我的银行卡列表，每张卡可点“解绑”
 */
public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.CardHolder> {
    private final Context context;
    /**
     * Owned by the adapter; only setData and removeItem change it.
     */
    private final ArrayList<BankInfo> cards = new ArrayList<>();
    private OnRemoveListener removeListener;

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    /** 复制一份，调用者自己的列表不受 removeItem 影响 */
    public void setData(ArrayList<BankInfo> bankInfos) {
        cards.clear();
        cards.addAll(bankInfos);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        cards.remove(position);
        notifyItemRemoved(position);
        // Also rebinds every row that shifted up: with four cards, removing row 1 leaves three and
        // rebinds rows 1 and 2.
        notifyItemRangeChanged(position, cards.size() - position);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.rp_bank_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        final BankInfo card = cards.get(position);
        holder.nameView.setText(String.format(context.getString(R.string.jd_pay), card.bankName, card.cardSuffix));
        holder.quotaView.setText(String.format(context.getString(R.string.bank_card_quota), card.quotaSingleItem, card.quotaSingleDay));
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    // The row is read at click time, not bind time, so it stays right after
                    // earlier rows are removed; it is RecyclerView.NO_POSITION (-1) while the row
                    // itself is being removed.
                    removeListener.onRemoveClick(card, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView quotaView;
        View removeView;

        CardHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_bank_card_name);
            quotaView = (TextView) itemView.findViewById(R.id.tv_bank_card_quota);
            removeView = itemView.findViewById(R.id.tv_bank_card_remove);
        }
    }

    public interface OnRemoveListener {
        void onRemoveClick(BankInfo bankInfo, int position);
    }
}
