package com.zalrarex.styleos12.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrarex.styleos12.free.constant.Constant;

/**
 * Opened from the MessageService popup with "thread_id": hands the thread to MainActivity (the
 * running one gets it in onNewIntent), where it opens for an answer, and closes.
 */
public class SentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // A missing extra is passed on as -1, and MainActivity then opens nothing.
        intent.putExtra(Constant.THREAD_ID, getIntent().getLongExtra(Constant.THREAD_ID, -1));
        // NEW_TASK lets this start MainActivity even from outside its task. CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity through onNewIntent and drops the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
