/*
 * Shows ItemStore entries as images in a RecyclerView, highlighting the ones marked as chosen, and
 * reports image taps by row position to a StoreOnClick. The adapter keeps the caller's own list,
 * so the caller can flip isChoose on items and then notify the adapter to redraw the highlight.
 */
package com.zalrarex.styleos12.free.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.item.ItemStore;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.Holder> {

    private ArrayList<ItemStore> arrStore;
    private StoreOnClick storeOnClick;

    public StoreAdapter(ArrayList<ItemStore> arrStore, StoreOnClick storeOnClick) {
        this.arrStore = arrStore;
        this.storeOnClick = storeOnClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store,viewGroup,false),storeOnClick);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        holder.im.setImageResource(arrStore.get(i).getImage());
        // Both branches set a background, so a recycled row that was highlighted loses the
        // highlight when rebound to an item that is not chosen.
        if (arrStore.get(i).isChoose()){
            holder.im.setBackgroundResource(R.drawable.bg_choose_item_store);
        }else {
            holder.im.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return arrStore.size();
    }
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        StoreOnClick storeOnClick;
        ImageView im;

        Holder(@NonNull View itemView,StoreOnClick storeOnClick) {
            super(itemView);
            this.storeOnClick = storeOnClick;
            im = itemView.findViewById(R.id.im_store);
            // Only the image view takes clicks; taps elsewhere in the row are not reported.
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The callback is called without a null check, so the adapter must be built with a
            // non-null StoreOnClick.
            storeOnClick.onItemStoreClick(getLayoutPosition());
        }
    }
    public interface StoreOnClick{
        void onItemStoreClick(int i);
    }
}
