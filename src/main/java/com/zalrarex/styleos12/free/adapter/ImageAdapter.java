/*
 * Lists image entries for picking, with the first two cells acting as camera and folder shortcuts
 * and every later cell showing the image at that index of arrImage via Glide. getItemViewType
 * returns the position itself, so each position gets its own view type. Types 0 and 1 build a
 * FirstHolder with wide margins and a selector background, and any other type builds an
 * ImageHolder with thin margins. All cells report taps through ImageClick with their layout
 * position, so the caller receives 0 and 1 for the shortcuts and the list index for photos.
 */
package com.zalrarex.styleos12.free.adapter;

import android.content.Context;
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

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> arrImage;
    private ImageClick imageClick;

    public ImageAdapter(ArrayList<String> arrImage, ImageClick imageClick) {
        this.arrImage = arrImage;
        this.imageClick = imageClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0 and 1 build identical FirstHolders; only onBindViewHolder tells them apart by
        // the icon it sets.
        if (viewType == 0) {
            return new FirstHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false),
                    imageClick
            );
        } else if (viewType == 1) {
            return new FirstHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false),
                    imageClick
            );
        } else {
            return new ImageHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false),
                    imageClick
            );
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The arrImage entries at indexes 0 and 1 are never loaded; those positions show the
        // camera and folder icons instead, and photo cells start at index 2.
        if (holder.getItemViewType() == 0) {
            ((FirstHolder) holder).im.setImageResource(R.drawable.ic_big_camera);
        } else if (holder.getItemViewType() == 1) {
            ((FirstHolder) holder).im.setImageResource(R.drawable.ic_folder);
        } else {
            ImageHolder imageHolder = (ImageHolder) holder;
            Glide.with(imageHolder.im.getContext())
                    .load(arrImage.get(position))
                    .into(imageHolder.im);
        }
    }

    @Override
    public int getItemCount() {
        return arrImage.size();
    }

    /**
     * Returning the position gives every row a distinct type, so RecyclerView only reuses a holder
     * for the same position it was created for, and the casts in onBindViewHolder always match.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class FirstHolder extends Holder {
        FirstHolder(View itemView, ImageClick imageClick) {
            super(itemView, imageClick);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int marginEnd = (int) itemView.getContext().getResources().getDimension(R.dimen.margin_end_message);
            // Vertical margins are two thirds of the horizontal one with integer division; a
            // 30-pixel margin_end_message gives 20 pixels top and bottom.
            int marginTopBottom = 2 * marginEnd / 3;
            params.setMargins(marginEnd, marginTopBottom, marginEnd, marginTopBottom);
            im.setLayoutParams(params);
            im.setBackgroundResource(R.drawable.sel_item_firt_image);
        }
    }

    class ImageHolder extends Holder {
        ImageHolder(View itemView, ImageClick imageClick) {
            super(itemView, imageClick);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Context context = itemView.getContext();
            // One sixteenth of the same dimension, truncated to int; 32 pixels gives a 2-pixel gap
            // on every side, while any value under 16 gives no gap.
            int margin = (int) (context.getResources().getDimension(R.dimen.margin_end_message) / 16);
            params.setMargins(margin, margin, margin, margin);
            im.setLayoutParams(params);

        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        ImageClick imageClick;

        Holder(View itemView, ImageClick imageClick) {
            super(itemView);
            this.imageClick = imageClick;
            im = (ImageView) itemView.findViewById(R.id.im_item_image);
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            imageClick.onItemClick(getLayoutPosition());
        }
    }

    public interface ImageClick {
        void onItemClick(int position);
    }
}
