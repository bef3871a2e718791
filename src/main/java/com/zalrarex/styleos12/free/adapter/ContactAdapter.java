/*
 * Shows contacts in a RecyclerView and filters them by a search string. arrContact is the list
 * passed in and is the one displayed, while arrFilter is a separate copy used as the full source.
 * filter() rebuilds the displayed list from that copy, and row clicks report the row's layout
 * position to the ContactResult callback. Because filter() clears and refills the caller's own
 * list, positions sent to the callback index the filtered list, not the full one.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.item.ItemContact;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {
    private ArrayList<ItemContact> arrContact;
    private ArrayList<ItemContact> arrFilter;
    private ContactResult result;

    public ContactAdapter(ArrayList<ItemContact> arrContact, ContactResult result) {
        this.arrContact = arrContact;
        this.arrFilter = new ArrayList<>(arrContact);
        this.result = result;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false), result);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        ItemContact itemContact = arrContact.get(position);
        holder.tvName.setText(itemContact.getName());
        holder.tvNum.setText(itemContact.getNumber());
    }

    @Override
    public int getItemCount() {
        return arrContact.size();
    }

    /**
     * Matching is a case-insensitive substring test on the number or the name; for example "an"
     * keeps both "Anna" and "Dan". An empty string restores every contact from the copy. Both
     * getters must return non-null strings, or toLowerCase throws.
     */
    public void filter(String text) {
        arrContact.clear();
        if (text.isEmpty()) {
            arrContact.addAll(arrFilter);
        } else {
            text = text.toLowerCase();
            for (ItemContact itemContact : arrFilter) {
                if (itemContact.getNumber().toLowerCase().contains(text) || itemContact.getName().toLowerCase().contains(text)) {
                    arrContact.add(itemContact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the source copy; the displayed list stays unchanged until the next filter()
     * call.
     */
    public void setArrFilter(ArrayList<ItemContact> arrFilter) {
        this.arrFilter.clear();
        this.arrFilter.addAll(arrFilter);
    }

    class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        TextView tvNum;
        ContactResult contactResult;

        ContactHolder(View itemView, ContactResult contactResult) {
            super(itemView);
            this.contactResult = contactResult;
            tvName = (TextView) itemView.findViewById(R.id.tv_name_contact);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num_contact);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            contactResult.onItemContactClick(getLayoutPosition());
        }
    }

    public interface ContactResult {
        void onItemContactClick(int pos);
    }

}
