/*
 * Shows a grid of emoji images, each loaded with Glide from a string in arr, and reports taps by
 * layout position through EmojiClick. Each holder sizes its image to a square one sixth of the
 * screen width and pads it by a dimension resource. As a result, six cells fit across the display
 * whatever the image's own size.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalrarex.styleos12.free.R;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.Holder> {
    private ArrayList<String> arr;
    private EmojiClick emojiClick;

    public EmojiAdapter(ArrayList<String> arr, EmojiClick emojiClick) {
        this.arr = arr;
        this.emojiClick = emojiClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_info, parent, false),
                emojiClick);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(holder.im.getContext())
                .load(arr.get(position))
                .into(holder.im);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        private EmojiClick emojiClick;

        Holder(View itemView, EmojiClick emojiClick) {
            super(itemView);
            this.emojiClick = emojiClick;
            im = (ImageView) itemView.findViewById(R.id.im_item_info);
            // Screen width in pixels divided by six with integer division; a 1080-pixel-wide
            // screen gives 180-pixel cells, and a 1081-pixel screen gives the same.
            int size = im.getResources().getDisplayMetrics().widthPixels / 6;
            int pad = (int) im.getResources().getDimension(R.dimen.margin_my_paint);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            im.setLayoutParams(params);
            // The padding sits inside the fixed square, so a 180-pixel cell with 10-pixel padding
            // draws the emoji in 160 pixels.
            im.setPadding(pad, pad, pad, pad);
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            emojiClick.onEmojItemClick(getLayoutPosition());
        }
    }

    public interface EmojiClick {
        void onEmojItemClick(int position);
    }
}
