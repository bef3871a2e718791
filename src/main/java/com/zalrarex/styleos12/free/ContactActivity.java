/*
 * Loads the contacts once through OtherUntil.getAllContact and shows them in a vertical
 * RecyclerView through ContactAdapter. A tap turns that contact into JSON with Gson, puts it in
 * the result and finishes.
 */
package com.zalrarex.styleos12.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalrarex.styleos12.free.adapter.ContactAdapter;
import com.zalrarex.styleos12.free.item.ItemContact;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.ArrayList;

/**
 * Lists the phone's contacts; a tap returns RESULT_OK with "data" = the Gson of the chosen
 * ItemContact (NewFragment, request Constant.TAKE_CONTACT).
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Final so the click callback can read it; the adapter shows this same list, so the tapped
        // position indexes the right contact.
        final ArrayList<ItemContact> arrContact = OtherUntil.getAllContact(this);
        RecyclerView rv = findViewById(R.id.rv_contact_activity);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv.setAdapter(new ContactAdapter(arrContact, new ContactAdapter.ContactResult() {
            @Override
            public void onItemContactClick(int pos) {
                Intent intent = new Intent();
                // The caller has to parse this string back into an ItemContact with Gson.
                intent.putExtra("data", new Gson().toJson(arrContact.get(pos)));
                setResult(RESULT_OK, intent);
                finish();
            }
        }));
    }
}
