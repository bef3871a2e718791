/*
 * Shows the MMS attachments of a Realm collection of ItemMessage as square thumbnails, three to a
 * row. RealmRecyclerViewAdapter supplies the item count and getItem from that collection and, when
 * autoUpdate is true, refreshes the list as the collection changes. Image attachments load their
 * MMS data through Glide, and audio attachments get a fixed sound icon. Taps pass the layout
 * position to ItemInfoResult.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemMessage;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class InfoMmsAdapter extends RealmRecyclerViewAdapter<ItemMessage, InfoMmsAdapter.HolderInfo> {
    private ItemInfoResult itemInfoResult;

    public InfoMmsAdapter(@Nullable OrderedRealmCollection<ItemMessage> data, boolean autoUpdate,
                          ItemInfoResult itemInfoResult) {
        super(data, autoUpdate);
        this.itemInfoResult = itemInfoResult;
    }

    @NonNull
    @Override
    public HolderInfo onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HolderInfo(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_image_info, parent, false),
                itemInfoResult
        );
    }

    @Override
    public void onBindViewHolder(@NonNull HolderInfo holder, int position) {
        ItemMessage itemMessage = getItem(position);
        // A null item leaves the holder exactly as it was last bound.
        if (itemMessage != null) {
            // A type other than image or audio sets nothing, so the view keeps whatever drawable
            // it already holds.
            if (itemMessage.realmGet$typeMMS() == Constant.IS_MMS_IMG) {
                Glide.with(holder.im.getContext())
                        .load(itemMessage.realmGet$dataMMS())
                        .into(holder.im);
            } else if (itemMessage.realmGet$typeMMS() == Constant.IS_MMS_AUDIO) {
                holder.im.setImageResource(R.drawable.ic_sound);
            }

        }
    }

    class HolderInfo extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        ItemInfoResult itemInfoResult;

        HolderInfo(View itemView, ItemInfoResult itemInfoResult) {
            super(itemView);
            this.itemInfoResult = itemInfoResult;
            im = (ImageView) itemView.findViewById(R.id.im_item_info);
            im.setOnClickListener(this);
            // Screen width minus six padding_item_info widths, two per cell, divided by three and
            // truncated. At 1080 pixels with 12-pixel padding, the cell is (1080 - 72) / 3 = 336
            // pixels square.
            int size = (int) ((itemView.getContext().getResources().getDisplayMetrics().widthPixels
                    - itemView.getContext().getResources().getDimension(R.dimen.padding_item_info) * 6) / 3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            im.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            itemInfoResult.onItemClick(getLayoutPosition());
        }
    }

    public interface ItemInfoResult {
        void onItemClick(int pos);
    }
}
