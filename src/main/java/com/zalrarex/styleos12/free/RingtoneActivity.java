/*
 * Builds three ItemSound rows: the default sound under Constant.SOUND_DEFAULT and two raw sounds
 * keyed by their resource ids. The row whose id equals Share's stored sound is marked, and
 * AdapterSound shows the rows in a ListView; the back text finishes the screen.
 */
package com.zalrarex.styleos12.free;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrarex.styleos12.free.adapter.AdapterSound;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemSound;
import com.zalrarex.styleos12.free.until.Share;

import java.util.ArrayList;

/**
 * Lists the notification sounds: the phone's default and the app's raw sounds. The play icon
 * previews one (AdapterSound), a tap on the row stores it in Share and marks it.
 */
public class RingtoneActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ArrayList<ItemSound> arrSound;
    private AdapterSound adapterSound;
    private Share share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        share = new Share(this);
        // The stored value is compared with each row's id; if it matches none, no row starts
        // marked.
        int sound = share.getSound();
        arrSound = new ArrayList<>();
        arrSound.add(new ItemSound(getString(R.string.sound_default), Constant.SOUND_DEFAULT, false,
                sound == Constant.SOUND_DEFAULT));
        // The raw resource id is both the row's id and the value that a tap stores in Share.
        arrSound.add(new ItemSound(getString(R.string.sound_1), R.raw.sound_1, false, sound == R.raw.sound_1));
        arrSound.add(new ItemSound(getString(R.string.sound_2), R.raw.sound_2, false, sound == R.raw.sound_2));

        ListView lvSound = findViewById(R.id.lv_sound);
        adapterSound = new AdapterSound(this, R.layout.item_list_sound, arrSound);
        lvSound.setAdapter(adapterSound);
        lvSound.setOnItemClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Exactly one sound stays chosen.
        for (ItemSound itemSound : arrSound) {
            itemSound.setChoose(false);
        }
        arrSound.get(position).setChoose(true);
        // Stored at once with no confirm step; the id written is the same value onCreate compares
        // against.
        share.putSound(arrSound.get(position).getId());
        // Redraws every row, so the old mark disappears.
        adapterSound.notifyDataSetChanged();
    }
}
