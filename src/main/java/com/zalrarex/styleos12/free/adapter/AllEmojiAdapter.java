/*
 * Fills a list with ItemEmoji entries. Each row shows a thumbnail loaded with Glide from the
 * item's thumbnail source, the set's name, and an icon that is a done mark when the item is
 * flagged as chosen and a download mark otherwise. Rows are recycled through a Holder stored as
 * the view's tag, which caches the three child views looked up once at inflation.
 */
package com.zalrarex.styleos12.free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.item.ItemEmoji;

import java.util.List;

public class AllEmojiAdapter extends ArrayAdapter<ItemEmoji> {

    public AllEmojiAdapter(@NonNull Context context, int resource, @NonNull List<ItemEmoji> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        Holder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_emoji_download, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        ItemEmoji itemEmoji = getItem(position);
        // If getItem returns null, the recycled view is returned still showing whatever it was
        // last bound to.
        if (itemEmoji != null) {
            // Glide replaces any pending load on the same ImageView, so a recycled row does not
            // later receive an earlier row's thumbnail.
            Glide.with(getContext())
                    .load(itemEmoji.getImage_thumb_theme())
                    .into(holder.imThumb);
            holder.tvName.setText(itemEmoji.getName_emoji());
            if (itemEmoji.isChoose()) {
                holder.imDownload.setImageResource(R.drawable.ic_done);
            } else {
                holder.imDownload.setImageResource(R.drawable.ic_download_emoji);
            }
        }

        return view;
    }

    private class Holder {
        ImageView imThumb;
        ImageView imDownload;
        TextView tvName;

        Holder(View view) {
            imThumb = (ImageView) view.findViewById(R.id.im_item_emoji);
            imDownload = (ImageView) view.findViewById(R.id.im_right);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
