package com.zalrarex.styleos12.free.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.zalrarex.styleos12.free.constant.Constant;

/**
 * The library's download-done hook (com.klinker.android.messaging.MMS_RECEIVED): tells MmsBroadcast,
 * through Constant.MMS_RECEIVER, that a new MMS is in the inbox.
 */
public class MmsDownloadReceiver extends MmsReceivedReceiver {

    @Override
    public void onMessageReceived(Context context, Uri uri) {
        Intent intent = new Intent(Constant.MMS_RECEIVER);
        // Limits delivery to this app's own receivers. The new message's uri is not sent along,
        // only the action.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onError(Context context, String error) {
        Log.e("MmsDownloadReceiver", "MMS download failed: " + error);
    }
}
