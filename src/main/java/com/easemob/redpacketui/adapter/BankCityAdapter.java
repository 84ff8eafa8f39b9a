/*
 * Lists place names for picking a province, city or bank branch; the tag chosen at construction
 * decides which BankInfo field each row shows. refreshData replaces the data with a copy of the
 * given list and redraws all rows.
 */
package com.easemob.redpacketui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketui.R;

import java.util.ArrayList;

/**
 * 省份（276）、城市（286）或开户支行（296）列表，按 tag 显示对应名称
 */
public class BankCityAdapter extends RecyclerView.Adapter<BankCityAdapter.NameHolder> {
    private final int tag;
    private ArrayList<BankInfo> data = new ArrayList<>();

    public BankCityAdapter(int tag) {
        this.tag = tag;
    }

    public void setData(ArrayList<BankInfo> data) {
        refreshData(data);
    }

    public void refreshData(ArrayList<BankInfo> data) {
        // getData returns this internal copy itself, so changes made to it show after the next
        // redraw.
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public ArrayList<BankInfo> getData() {
        return data;
    }

    public int getDataSize() {
        return data.size();
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_bank_city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        BankInfo info = data.get(position);
        // Tag 276 shows province, 286 city, and any other value the branch name.
        holder.nameView.setText(tag == 276 ? info.province : tag == 286 ? info.city : info.branchName);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        NameHolder(View itemView) {
            super(itemView);
            // The row layout's root must itself be a TextView, or this cast throws.
            nameView = (TextView) itemView;
        }
    }
}
