/*
 * Renders one thumbnail per ItemEmoji with Glide and shows a selection marker view for items
 * flagged as chosen. A tap on the thumbnail sends the row's layout position to EmojiTitleOnlick.
 * This class never changes the chosen flags itself, so the marker moves only after the caller
 * changes them and notifies the adapter.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.item.ItemEmoji;

import java.util.ArrayList;

public class EmojiTitleAdapter extends RecyclerView.Adapter<EmojiTitleAdapter.Holder> {
    private ArrayList<ItemEmoji> arr;
    private EmojiTitleOnlick emojiTitleOnlick;

    public EmojiTitleAdapter(ArrayList<ItemEmoji> arr, EmojiTitleOnlick emojiTitleOnlick) {
        this.arr = arr;
        this.emojiTitleOnlick = emojiTitleOnlick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_title, parent, false),
                emojiTitleOnlick);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemEmoji itemEmoji = arr.get(position);
        Glide.with(holder.im.getContext())
                .load(itemEmoji.getImage_thumb_theme())
                .into(holder.im);
        // Visibility is set in both branches because a recycled holder may still show the marker
        // from the item it displayed before.
        if (itemEmoji.isChoose()) {
            holder.vChoose.setVisibility(View.VISIBLE);
        } else {
            holder.vChoose.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        View vChoose;
        private EmojiTitleOnlick emojiTitleOnlick;

        Holder(View itemView, EmojiTitleOnlick emojiTitleOnlick) {
            super(itemView);
            this.emojiTitleOnlick = emojiTitleOnlick;
            im = (ImageView) itemView.findViewById(R.id.im_item_emoji_title);
            // Only the image is clickable, so taps on other parts of the item view are not
            // reported.
            im.setOnClickListener(this);
            vChoose = itemView.findViewById(R.id.v_choose);
        }

        @Override
        public void onClick(View v) {
            emojiTitleOnlick.onItemTitleEmoji(getLayoutPosition());
        }
    }

    public interface EmojiTitleOnlick {
        void onItemTitleEmoji(int position);
    }
}
