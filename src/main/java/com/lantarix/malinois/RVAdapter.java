/*
 * Adapts a list of ItemData to rows of the item_row layout, filling each row's name, info, photo
 * and flag. Every row is clickable, and a tap goes to one listener kept in a static field, so the
 * listener set through any instance serves the holders of all instances.
 */
package com.lantarix.malinois;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ItemViewHolder> {

    // static: MainActivity sets it once in onResume, and GetMyAds later sets a new adapter
    private static MyClickListener myClickListener;
    Context context;
    /**
     * Held by reference, not copied: getItemCount and binding read the list as it is at that
     * moment, so a change shows only after the adapter is notified of it.
     */
    List<ItemData> itemDatas;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView item_name, item_info;
        ImageView item_photo, item_flag;

        ItemViewHolder(View itemView) {
            super(itemView);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_info = (TextView) itemView.findViewById(R.id.item_info);
            item_photo = (ImageView) itemView.findViewById(R.id.item_photo);
            item_flag = (ImageView) itemView.findViewById(R.id.item_flag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set before the first tap; getAdapterPosition can be NO_POSITION
            // (-1) while data changes are not yet laid out.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    RVAdapter(Context context, List<ItemData> itemDatas) {
        this.context = context;
        this.itemDatas = itemDatas;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        RVAdapter.myClickListener = myClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView adds the
        // row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ItemData itemData = itemDatas.get(position);
        holder.item_name.setText(itemData.name);
        holder.item_info.setText(itemData.info);
        // photoId and flagId are drawable resource ids.
        holder.item_photo.setImageResource(itemData.photoId);
        holder.item_flag.setImageResource(itemData.flagId);
    }

    @Override
    public int getItemCount() {
        return itemDatas.size();
    }
}
