package com.zalrarex.styleos12.free.broadcast;

import android.content.Context;
import android.content.Intent;

import com.klinker.android.send_message.SentReceiver;

/**
 * Receives the sent result of an SMS (<pkg>.SMS_SENT). The library's SentReceiver marks the row
 * sent or failed and broadcasts com.klinker.android.send_message.REFRESH, which MySentReceiver
 * handles.
 */
public class SmsSentReceiver extends SentReceiver {

    /**
     * resultCode is not used here; the base class has already stored the outcome and sent REFRESH.
     */
    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {
        // Nothing more: MySentReceiver updates the stored message on REFRESH.
    }
}
