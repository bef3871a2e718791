/*
 * Handles pushed MMS intents. The base push receiver processes every intent first. For the
 * MMS_RECEIVER action, the message read back through GetSMSInPhone is copied into Realm and its
 * thread record is refreshed. The user is then alerted unless the stored thread is hidden, and
 * MessageService is started with the message's id, content kind and thread id. A Realm instance is
 * opened only once a message is found, and it is closed after the service starts.
 */
package com.zalrarex.styleos12.free.broadcast;

import android.content.Context;
import android.content.Intent;

import com.android.mms.transaction.PushReceiver;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.service.MessageService;
import com.zalrarex.styleos12.free.until.GetSMSInPhone;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

import io.realm.Realm;

public class MmsBroadcast extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action check, so the base class sees every intent, MMS_RECEIVER
        // included.
        super.onReceive(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Constant.MMS_RECEIVER)) {
                    ItemMessage message = GetSMSInPhone.getNewMms(context, "inbox");
                    if (message != null) {
                        Realm realm = Realm.getDefaultInstance();

                        MessageHelper.putMessage(realm, message);
                        // Takes the first element of the thread list from GetSMSInPhone and writes
                        // it through ThreadHelper before the same thread is looked up again below.
                        ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
                        if (itemThreadMessage != null) {
                            ThreadHelper.updateThreadMessage(realm, itemThreadMessage);

                            // The hide flag is read from the Realm copy of the thread, not from
                            // the list item. A hidden thread still stores the message and starts
                            // the service, but raises no screen, sound or notification.
                            ItemThreadMessage storedThread = ThreadHelper.getThreadMessage(realm, itemThreadMessage.realmGet$threadId());
                            if (storedThread != null) {
                                if (!storedThread.realmGet$hide()) {
                                    OtherUntil.turnOnScreen(context);
                                    UntilSoundAndImage.playSoundAndVibrate(context);
                                    OtherUntil.initNotification(context, message, itemThreadMessage);
                                }
                            }
                        }

                        // Started whether or not the thread is hidden; the three extras use the
                        // keys from Constant.
                        Intent i = new Intent(context, MessageService.class);
                        i.putExtra(Constant.KEY_SMS_ID, message.realmGet$id());
                        i.putExtra(Constant.KEY_TYPE_MMS, message.realmGet$typeMMS());
                        i.putExtra(Constant.THREAD_ID, message.realmGet$threadId());
                        context.startService(i);

                        realm.close();
                    }
                }
            }
        }
    }

    /**
     * MmsBroadcast for MMS_RECEIVER in the manifest below Android 8, where MessageService registers
     * none; a class is declared once, and MmsBroadcast's own declaration serves WAP push.
     */
    public static class BelowO extends MmsBroadcast {
    }
}
