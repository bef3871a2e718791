package com.zalrarex.styleos12.free;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

import java.io.File;
import java.io.IOException;

import io.realm.Realm;

/**
 * Shows one MMS picture full screen, or plays an audio MMS. Extras: "data" the message id and
 * "data1" its thread id.
 */
public class ImageActivity extends AppCompatActivity {
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ImageView imImage = findViewById(R.id.im_image);
        // With either extra missing the id is -1, no row matches, and the screen stays empty.
        long id = getIntent().getLongExtra("data", -1);
        long threadId = getIntent().getLongExtra("data1", -1);

        // An SMS of the thread may have the same id as the MMS, so only MMS rows are looked at.
        Realm realm = Realm.getDefaultInstance();
        ItemMessage message = realm.where(ItemMessage.class).equalTo("threadId", threadId).equalTo("id", id)
                .notEqualTo("typeMMS", Constant.IS_SMS).findFirst();
        // With no row, the type counts as SMS and data is null, so nothing is shown.
        int typeMMS = message == null ? Constant.IS_SMS : message.realmGet$typeMMS();
        byte[] data = message == null ? null : message.realmGet$dataMMS();
        // The fields are read before this call, because a Realm object can no longer be read once
        // its Realm is closed.
        realm.close();
        if (data == null) return;

        if (typeMMS == Constant.IS_MMS_AUDIO) {
            imImage.setImageResource(R.drawable.im_sound);
            play(data);
        } else {
            imImage.setImageBitmap(UntilSoundAndImage.byteToBitmap(data));
        }
    }

    /**
     * MediaPlayer reads a file, so the audio bytes go to the cache first.
     */
    private void play(byte[] data) {
        // The file name is fixed, so each audio played overwrites the one before.
        File file = new File(getCacheDir(), "mms_audio");
        try {
            OtherUntil.copy(data, file);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that a second release cannot happen.
            mediaPlayer = null;
        }
    }
}
