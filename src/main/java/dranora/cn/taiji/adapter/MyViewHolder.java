/*
 * RecyclerView holder that makes its whole item view clickable. It forwards each click to an
 * optional listener with the item's current adapter position.
 */
package dranora.cn.taiji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private MyItemClickListener mListener;

    public MyViewHolder(View itemView, MyItemClickListener listener) {
        super(itemView);
        mListener = listener;
        // The holder is the item view's only click listener, so clicks anywhere on the row arrive
        // here.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position is read at click time, so it reflects later inserts and removals. It
            // can be RecyclerView.NO_POSITION (-1) while the item is being removed. A null
            // listener silently drops clicks.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface MyItemClickListener {
        void onItemClick(View view, long postion);
    }
}
