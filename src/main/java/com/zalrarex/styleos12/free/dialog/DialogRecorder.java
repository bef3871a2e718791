/*
 * Wraps a one-button voice recording dialog around MediaRecorder. Whether mediaRecorder is null is
 * the only record of state: null means idle, so a tap starts; non-null means recording, so a tap
 * stops, delivers the path and closes. start() and stop() each leave the field null when they end
 * without an active recording, so the next tap starts again.
 */
package com.zalrarex.styleos12.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalrarex.styleos12.free.R;

import java.io.File;

/**
 * Records the voice with MediaRecorder into the cache folder: the button starts, a second tap
 * stops, and the file's path goes to RecorderResult.resultVoice.
 */
public class DialogRecorder extends Dialog implements View.OnClickListener {
    private RecorderResult recorderResult;
    private MediaRecorder mediaRecorder;
    private String filePath;
    private Button btnRecord;

    public DialogRecorder(Context context, int theme, RecorderResult recorderResult) {
        super(context, theme);
        this.recorderResult = recorderResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorder);
        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Because start() nulls the field on failure, a failed start leaves the button in start
        // mode and the next tap simply retries.
        if (mediaRecorder == null) {
            start();
        } else {
            stop();
            // stop() runs first so the recorder has finished the file before its path is handed
            // on.
            recorderResult.resultVoice(filePath);
            dismiss();
        }
    }

    private void start() {
        // Each start builds a new time-stamped name in the cache folder, so earlier recordings are
        // not overwritten.
        filePath = new File(getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start. Otherwise it throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            btnRecord.setText(R.string.recorder_stop);
        } catch (Exception e) {
            // Releasing and nulling here frees the microphone and keeps the dialog in the idle
            // state.
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void stop() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stop comes right after start. It is caught so release still runs.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;
    }

    @Override
    protected void onStop() {
        // Leaving the dialog without the second tap drops the recording.
        if (mediaRecorder != null) stop();
        super.onStop();
    }

    /**
     * The path passed in is absolute and points to an .m4a file in the cache folder.
     */
    public interface RecorderResult {
        void resultVoice(String filePath);
    }
}
