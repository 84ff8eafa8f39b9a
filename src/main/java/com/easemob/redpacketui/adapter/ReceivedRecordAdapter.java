/*
 * Feeds a RecyclerView listing red packets the user has received: a summary header, one row per
 * packet, and a loading footer. Each RedPacketInfo's itemType picks the row kind (0 header, 1
 * packet row, 2 footer) through getItemViewType, onCreateViewHolder and onBindViewHolder. The
 * header's name and avatar come from the constructor, while its totals come from the header entry
 * in the list. Rows are appended, prepended or removed through methods that also notify the
 * RecyclerView.
 */
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.DateFormatUtil;

import java.util.ArrayList;

/**
 *  收到的记录 adapter
 */
public class ReceivedRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RedPacketInfo> items = new ArrayList<>();
    private Context context;
    /**
     * Never null or empty after construction: a null or empty title becomes "[unknown]".
     */
    private String title;
    /**
     * Used only by the header. An empty value means no avatar load is made there.
     */
    private String avatarUrl;

    public ReceivedRecordAdapter(Context context, String title, String avatarUrl) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        if (TextUtils.isEmpty(title)) {
            this.title = "[unknown]";
        } else {
            this.title = title;
        }
    }

    /**
     * Mixes sources: the name and avatar come from adapter fields, and the totals from the item at
     * this position. For example, totalMoney "12.50" shows as "￥12.50", and counts go through
     * String.valueOf.
     */
    private void bindHeaderHolder(HeaderViewHolder holder, int position) {
        RedPacketInfo item = items.get(position);
        holder.nameView.setText(title);
        holder.moneyView.setText(String.format("￥%s", item.totalMoney));
        holder.countView.setText(String.valueOf(item.totalCount));
        holder.bestCountView.setText(String.valueOf(item.bestCount));
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context).load(avatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into(holder.avatarView);
        }
    }


    private void bindItemHolder(ItemViewHolder holder, int position) {
        RedPacketInfo item = items.get(position);
        holder.timeView.setText(DateFormatUtil.formatDate(item.date));
        // The amount gets the 元 suffix, e.g. "1.20" shows as "1.20元".
        holder.amountView.setText(String.format("%s元", item.redPacketAmount));
        holder.nameView.setText(item.toNickName);
        // Same icon rule as the detail header: random, exclusive, or hidden for any other type.
        if (item.groupMoneyType.equals("rand")) {
            holder.randomIconView.setVisibility(View.VISIBLE);
            holder.randomIconView.setBackgroundResource(R.drawable.rp_random_icon);
        } else if (item.groupMoneyType.equals("member")) {
            holder.randomIconView.setVisibility(View.VISIBLE);
            holder.randomIconView.setBackgroundResource(R.drawable.rp_exclusive_icon);
        } else {
            holder.randomIconView.setVisibility(View.GONE);
        }

        holder.msgView.setText(item.moneyMessage);
        // An empty sender avatar URL becomes "none" in the item itself, so a load is still issued
        // and the placeholder/error drawable fills the view.
        if (TextUtils.isEmpty(item.fromAvatarUrl)) {
            item.fromAvatarUrl = "none";
        }
        Glide.with(context).load(item.fromAvatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context)).into(holder.avatarView);
    }


    /**
     * The int argument removes by position. A bad index throws before any notification, and
     * notifyItemRemoved lets later rows move up one place.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }


    public void appendItem(RedPacketInfo item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The parameter shadows the field, so this.items is required. The full refresh redraws every
     * row.
     */
    public void appendItems(ArrayList<RedPacketInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void prependItem(RedPacketInfo item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2, the loading footer, has nothing bound here.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            bindHeaderHolder(headerHolder, position);
        } else if (viewType == 1) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            bindItemHolder(itemHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_received_record_list_header, parent, false);
            holder = new HeaderViewHolder(inflate);
        } else if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_received_record_list_item, parent, false);
            holder = new ItemViewHolder(inflate);
        } else if (viewType == 2) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
            holder = new LoadingViewHolder(inflate);
        }
        return holder;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView countView;
        TextView moneyView;
        ImageView avatarView;
        TextView bestCountView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            countView = (TextView) itemView.findViewById(R.id.tv_received_count);
            moneyView = (TextView) itemView.findViewById(R.id.tv_received_money_amount);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            bestCountView = (TextView) itemView.findViewById(R.id.tv_best_count);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView amountView;
        TextView timeView;
        TextView msgView;
        ImageView avatarView;
        ImageView randomIconView;

        ItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_money_to_user);
            amountView = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            msgView = (TextView) itemView.findViewById(R.id.tv_item_money_msg);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_record_avatar_icon);
            randomIconView = (ImageView) itemView.findViewById(R.id.iv_random_icon);
        }
    }

    /**
     * Keeps a reference to the footer's message view; nothing in this adapter sets its text.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        TextView loadingMsgView;

        LoadingViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            loadingMsgView = (TextView) itemView.findViewById(R.id.tv_loading_msg);
        }
    }
}
