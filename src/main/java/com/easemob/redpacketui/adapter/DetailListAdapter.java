/*
 * Feeds a RecyclerView showing one red packet's details: a header about the packet and its sender,
 * one row per recipient, and footer rows. Each RedPacketInfo carries its own itemType (0 header, 1
 * recipient, 2 and 3 two footer layouts). getItemViewType returns that itemType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder routes types 0 and 1 to
 * bindHeaderHolder or bindItemHolder. The role given to the constructor picks sender or receiver
 * wording for the header status line. Callers add rows through appendItem, appendItems or
 * prependItem, each of which also notifies the RecyclerView.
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
 *  红包详情 adapter
 */
public class DetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter positions index straight into this list, so header and footer entries sit in it
     * alongside recipient rows.
     */
    private ArrayList<RedPacketInfo> items = new ArrayList<>();
    private Context context;
    /**
     * Compared with "SEND" when building the status line; any other value gets the receiver
     * wording.
     */
    private String role;

    public DetailListAdapter(Context context, String role) {
        this.context = context;
        this.role = role;
    }

    /**
     * Reads the header entry at this position: sender name, greeting, the user's own amount, the
     * type icon, a status sentence and the sender avatar.
     */
    private void bindHeaderHolder(HeaderViewHolder holder, int position) {

        RedPacketInfo item = items.get(position);
        holder.senderNameView.setText(item.fromNickName);
        holder.greetingView.setText(item.redPacketGreeting);
        // 自己的手气
        if (TextUtils.isEmpty(item.myAmount)) {
            holder.amountView.setVisibility(View.GONE);
            holder.useView.setVisibility(View.GONE);
        } else {
            holder.amountView.setVisibility(View.VISIBLE);
            holder.amountView.setText(String.format("￥%s", item.myAmount));
            holder.useView.setVisibility(View.VISIBLE);
        }
        // 红包类型
        if (item.groupMoneyType.equals("rand")) {
            holder.randomIconView.setVisibility(View.VISIBLE);
            holder.randomIconView.setBackgroundResource(R.drawable.rp_random_icon);
        } else if (item.groupMoneyType.equals("member")) {
            holder.randomIconView.setVisibility(View.VISIBLE);
            holder.randomIconView.setBackgroundResource(R.drawable.rp_exclusive_icon);
        }else {
            holder.randomIconView.setVisibility(View.GONE);
        }
        //红包状态
        String status = "";
        // Status 0: the sender text takes taken count, total count, taken money and total amount,
        // while the receiver text takes only the two counts. The counts are turned into strings
        // before formatting.
        if (item.status == 0) {
            status = role.equals("SEND") ?
                    String.format(context.getString(R.string.group_money_available_sender),
                            item.takenCount + "", item.totalCount + "", item.takenMoney, item.redPacketAmount) :
                    String.format(context.getString(R.string.group_money_available_receiver),
                            item.takenCount + "", item.totalCount + "");
        } else if (item.status == 1) {
            // Status 1: random packets also pass timeLength into their text, and every other type
            // uses the avg strings without it.
            if (item.groupMoneyType.equals("rand")) {
                status = role.equals("SEND") ?
                        String.format(context.getString(R.string.group_money_unavailable_rand_sender),
                                item.totalCount + "", item.redPacketAmount, item.timeLength) :
                        String.format(context.getString(R.string.group_money_unavailable_rand_receiver),
                                item.totalCount + "", item.timeLength);
            } else {
                status = role.equals("SEND") ?
                        String.format(context.getString(R.string.group_money_unavailable_avg_sender),
                                item.totalCount + "", item.redPacketAmount) :
                        String.format(context.getString(R.string.group_money_unavailable_avg_receiver),
                                item.totalCount + "");
            }
        } else if (item.status == -1) {
            // Status -1 uses one string for both roles, with the same four values as the sender's
            // status-0 text.
            status = String.format(context.getString(R.string.group_money_expired),
                    item.takenCount + "", item.totalCount + "", item.takenMoney, item.redPacketAmount);
        }
        holder.statusView.setText(status);

        //head avatar
        String avatar = item.fromAvatarUrl;
        // The avatar request is made only for a non-empty URL; otherwise avatarView is not touched
        // here.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(context).load(avatar)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into(holder.avatarView);
        }

    }

    /**
     * Fills a recipient row: name, amount through the money_detail_money_unit format, date through
     * DateFormatUtil, avatar and best marker.
     */
    private void bindItemHolder(ItemViewHolder holder, int position) {
        RedPacketInfo item = items.get(position);
        holder.nameView.setText(item.toNickName);
        holder.amountView.setText(String.format(context.getString(R.string.money_detail_money_unit), item.redPacketAmount));
        holder.timeView.setText(DateFormatUtil.formatDate(item.date));
        // An empty avatar URL is replaced by "none" and written back into the item, so a load is
        // always issued into this row's ImageView and the placeholder/error drawable covers a
        // missing avatar.
        if (TextUtils.isEmpty(item.toAvatarUrl)) {
            item.toAvatarUrl = "none";
        }
        Glide.with(context).load(item.toAvatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context)).into(holder.avatarView);
        //如果是拼手气红包，显示最佳图标
        if (item.groupMoneyType.equals("rand")) {
            // bestView visibility is set only for random packets; for other types it is left
            // unchanged here.
            if (item.isBest) {
                holder.bestView.setVisibility(View.VISIBLE);
            } else {
                holder.bestView.setVisibility(View.GONE);
            }
        }
    }

    public void appendItem(RedPacketInfo item) {
        items.add(item);
        // After the add, the new item is last, e.g. with 5 items now in the list it sits at
        // position 4.
        notifyItemInserted(items.size() - 1);
    }

    public void appendItems(ArrayList<RedPacketInfo> items) {
        // The parameter shadows the field, hence this.items. The whole list is then refreshed
        // rather than reporting a range insert.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void prependItem(RedPacketInfo item) {
        // Inserting at index 0 moves every existing row down one place, which
        // notifyItemInserted(0) reports.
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
        // Types 2 and 3 are footers with nothing to bind, so they match neither branch.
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
        // Stays null for any viewType other than 0 to 3.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // Passing parent with attachToRoot false applies the parent's layout params and leaves
            // attaching to the RecyclerView.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_header, parent, false);
            holder = new HeaderViewHolder(inflate);
        } else if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_item, parent, false);
            holder = new ItemViewHolder(inflate);
        } else if (viewType == 2) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
            holder = new RecordFooterViewHolder(inflate);
        } else if (viewType == 3) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_footer, parent, false);
            holder = new DetailsFooterViewHolder(inflate);
        }
        return holder;
    }

    /**
     * Header views are looked up once when the holder is created, so each rebind only sets values.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView senderNameView;
        TextView statusView;
        TextView amountView;
        TextView greetingView;
        TextView useView;
        ImageView randomIconView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            senderNameView = (TextView) itemView.findViewById(R.id.tv_money_sender);
            greetingView = (TextView) itemView.findViewById(R.id.tv_greeting);
            statusView = (TextView) itemView.findViewById(R.id.tv_money_status);
            amountView = (TextView) itemView.findViewById(R.id.tv_money_amount);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            useView = (TextView) itemView.findViewById(R.id.tv_money_use);
            randomIconView = (ImageView) itemView.findViewById(R.id.iv_group_random);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView amountView;
        TextView timeView;
        TextView bestView;

        ItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            avatarView = (ImageView) itemView.findViewById(R.id.iv_item_avatar_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_money_to_user);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            amountView = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            bestView = (TextView) itemView.findViewById(R.id.tv_best_icon);
        }
    }

    /**
     * The two footer holders look up no views, so their layouts show as inflated.
     */
    private static class RecordFooterViewHolder extends RecyclerView.ViewHolder {

        RecordFooterViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
        }
    }

    private static class DetailsFooterViewHolder extends RecyclerView.ViewHolder {

        DetailsFooterViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
        }
    }
}
