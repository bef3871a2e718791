/*
 * Binds a list of ItemSound entries to rows showing a name, a selection mark and a play/pause
 * button, and drives preview playback through one shared MediaPlaySms. Pressing a row's play
 * button clears the play flag on every item, sets it on that row, redraws the list and starts
 * playback of that item's id. When MediaPlaySms reports completion through complete(), all play
 * flags are cleared again and every row reverts to the play icon. The play flags in arrSound alone
 * decide which icon each row shows, so after a click at most one row shows pause.
 */
package com.zalrarex.styleos12.free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.item.ItemSound;
import com.zalrarex.styleos12.free.until.MediaPlaySms;

import java.util.ArrayList;

public class AdapterSound extends ArrayAdapter<ItemSound> implements MediaPlaySms.PlayComplete {
    private Context mContext;
    private ArrayList<ItemSound> arrSound;
    /**
     * Created once per adapter with this adapter as its completion listener, so every row's play
     * button goes through the same player and the same callback.
     */
    private MediaPlaySms mediaPlaySms;

    public AdapterSound(Context context, int resource, ArrayList<ItemSound> arrSound) {
        super(context, resource, arrSound);

        mContext = context;
        this.arrSound = arrSound;
        mediaPlaySms = new MediaPlaySms(this);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_sound, parent, false);
            holder.imChoose = (ImageView) view.findViewById(R.id.imChooseSound);
            holder.imPlay = (ImageView) view.findViewById(R.id.imPlay);
            holder.tvName = (TextView) view.findViewById(R.id.tvItemSound);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps whatever visibility and icon it last had, so both branches here and
        // below must set them explicitly.
        if (arrSound.get(position).isChoose()) {
            holder.imChoose.setVisibility(View.VISIBLE);
        } else {
            holder.imChoose.setVisibility(View.GONE);
        }
        holder.tvName.setText(arrSound.get(position).getName());
        if (arrSound.get(position).isPlay()) {
            holder.imPlay.setImageResource(R.drawable.ic_pause);
        } else {
            holder.imPlay.setImageResource(R.drawable.ic_play);
        }
        // A fresh listener is attached on every bind so the captured position matches the item the
        // recycled row now shows.
        holder.imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (ItemSound itemSound : arrSound) {
                    itemSound.setPlay(false);
                }
                arrSound.get(position).setPlay(true);
                notifyDataSetChanged();
                mediaPlaySms.play(mContext, arrSound.get(position).getId());
            }
        });
        return view;
    }

    @Override
    public void complete() {
        for (ItemSound itemSound : arrSound) {
            itemSound.setPlay(false);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tvName;
        ImageView imChoose;
        ImageView imPlay;
    }

}
