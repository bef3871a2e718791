package com.zalrarex.styleos12.free;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.until.Share;

/**
 * Passcode screen. With the extra Constant.KEY_LOGIN (the start, when the lock is on) it returns
 * RESULT_OK only for the stored passcode; without it (from SettingFragment) it stores the passcode
 * typed and returns RESULT_OK. Back returns RESULT_CANCELED.
 */
public class LockActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtLock;
    private boolean isLogin;
    private Share share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        share = new Share(this);
        isLogin = getIntent().getBooleanExtra(Constant.KEY_LOGIN, false);
        // Set first, so Back or any other exit without the right passcode returns RESULT_CANCELED;
        // MainActivity closes on that.
        setResult(RESULT_CANCELED);

        TextView tvTitle = findViewById(R.id.tv_title_lock);
        tvTitle.setText(isLogin ? R.string.lock_title_enter : R.string.lock_title_new);
        edtLock = findViewById(R.id.edt_lock);
        findViewById(R.id.btn_ok_lock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pass = edtLock.getText().toString();
        // Empty input is ignored in both modes, so an empty passcode is never stored.
        if (pass.isEmpty()) return;
        if (isLogin) {
            // Compared as plain text with the value Share holds.
            if (pass.equals(share.getPassword())) {
                setResult(RESULT_OK);
                finish();
            } else {
                // A wrong passcode keeps the screen open for another try.
                edtLock.setText("");
                Toast.makeText(this, R.string.lock_wrong, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any non-empty text replaces the stored passcode, with no second entry to confirm it.
            share.putPassword(pass);
            setResult(RESULT_OK);
            finish();
        }
    }
}
