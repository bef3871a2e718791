/*
 * Shows the contacts returned by OtherUntil.getAllContact in a vertical list and reports a tapped
 * contact to a ContactResult listener. onCreate builds the list and a Handler, and onViewCreated
 * binds the views. onViewCreated then fills the list on a background thread and signals the
 * Handler, which either shows the empty label or attaches an adapter. A tap is formatted as
 * "(name:number)" and passed to the listener given through setContactResult.
 */
package com.zalrarex.styleos12.free.fragment.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.ContactAdapter;
import com.zalrarex.styleos12.free.item.ItemContact;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.ArrayList;

public class ContactFragment extends Fragment {


    private RecyclerView rv;
    private TextView tvEmpty;
    private ArrayList<ItemContact> arrContact;
    private ContactResult contactResult;
    /**
     * Created in onCreate on the UI thread's looper; the loader thread only signals it, so the
     * views are touched only inside its callback.
     */
    private Handler handler;

    public void setContactResult(ContactResult contactResult) {
        this.contactResult = contactResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrContact = new ArrayList<>();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Runs after the loader has finished filling arrContact; an empty result reveals
                // tvEmpty and no adapter is set.
                if (arrContact.size() == 0){
                    tvEmpty.setVisibility(View.VISIBLE);
                }else {
                    // A new adapter wrapping arrContact is built on each load; for example a
                    // contact named Ann with number 123 is sent as "(Ann:123)".
                    ContactAdapter adapter = new ContactAdapter(arrContact, new ContactAdapter.ContactResult() {
                        @Override
                        public void onItemContactClick(int pos) {
                            String data = "("+arrContact.get(pos).getName()+":"+arrContact.get(pos).getNumber()+")";
                            // contactResult stays null until setContactResult is called, so it has
                            // to be set before the user can tap a row.
                            contactResult.contactResult(data);
                        }
                    });
                    rv.setAdapter(adapter);
                }
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = view.findViewById(R.id.tv_empty);
        rv = view.findViewById(R.id.rv_fragment);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The fragment outlives its view in the pager, so a rebuilt view reloads into an empty list.
        arrContact.clear();
        // The message code 1 is never read by the callback; only the arrival of the message
        // matters.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is filled completely before the message is sent, so the Handler sees
                // the finished list.
                arrContact.addAll(OtherUntil.getAllContact(getContext()));
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Receives the formatted "(name:number)" text of a tapped contact.
     */
    public interface ContactResult{
        void contactResult(String data);
    }

}
