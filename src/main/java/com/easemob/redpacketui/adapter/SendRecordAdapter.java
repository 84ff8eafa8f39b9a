/*
 * Feeds a RecyclerView listing red packets the user has sent: a summary header, one row per
 * packet, and a loading footer. As in the other record list, each RedPacketInfo's itemType chooses
 * the layout (0 header, 1 packet row, 2 footer), and only types 0 and 1 are bound. The header
 * shows the name and avatar given to the constructor, with total money and count from the header
 * entry. Each packet row shows type, amount, time, message and a taken-of-total status. Rows are
 * appended, prepended or removed through methods that also notify the RecyclerView.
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
 *  发出的记录 adapter
 *
 */
public class SendRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RedPacketInfo> items = new ArrayList<>();
    private Context context;
    /**
     * A null or empty title is replaced by "[unknown]" so the header always has a name.
     */
    private String title;
    private String avatarUrl;

    public SendRecordAdapter(Context context, String title, String avatarUrl) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        if (TextUtils.isEmpty(title)) {
            this.title = "[unknown]";
        } else {
            this.title = title;
        }
    }

    /**
     * Shows total money with a ￥ prefix and the packet count. The avatar is loaded only when
     * avatarUrl is non-empty.
     */
    private void bindHeaderHolder(HeaderViewHolder holder, int position) {
        RedPacketInfo item = items.get(position);
        holder.nameView.setText(title);
        holder.amountView.setText(String.format("￥%s", item.totalMoney));
        holder.countView.setText(String.valueOf(item.totalCount));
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
        holder.amountView.setText(String.format("%s元", item.redPacketAmount));
        // The raw groupMoneyType string is written directly into the type column.
        holder.typeView.setText(item.groupMoneyType);
        holder.dealerView.setText(item.moneyMessage);
        // The status resource depends on whether every share has been taken. For example, 3 of 5
        // uses money_record_status and 5 of 5 uses money_record_status_all; both are formatted
        // with takenCount and totalCount.
        String status = item.takenCount == item.totalCount ? context.getString(R.string.money_record_status_all) : context.getString(R.string.money_record_status);
        holder.statusView.setText(String.format(status, item.takenCount, item.totalCount));
    }


    /**
     * Removes by position. A bad index throws before notifyItemRemoved, and later rows move up one
     * place.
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
     * The parameter shadows the field, so this.items is required, followed by a full refresh.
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
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_header, parent, false);
            holder = new HeaderViewHolder(inflate);
        } else if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_item, parent, false);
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
        TextView amountView;
        ImageView avatarView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            countView = (TextView) itemView.findViewById(R.id.tv_send_money_count);
            amountView = (TextView) itemView.findViewById(R.id.tv_send_money_amount);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    /**
     * Row views are looked up once when the holder is created and reused on each bind.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView typeView;
        TextView amountView;
        TextView timeView;
        TextView statusView;
        TextView dealerView;

        ItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            typeView = (TextView) itemView.findViewById(R.id.tv_money_type);
            amountView = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_item_status);
            dealerView = (TextView) itemView.findViewById(R.id.tv_dealer_name);
        }
    }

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
