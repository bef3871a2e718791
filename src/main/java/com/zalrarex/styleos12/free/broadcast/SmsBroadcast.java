/*
 * Handles an incoming SMS broadcast. It joins the PDU parts into one body and stores the message
 * in the system SMS inbox when this app is the default SMS app. It then mirrors a message read
 * back from the inbox into Realm. As in the MMS receiver, the thread is refreshed, the user is
 * alerted unless the stored thread is hidden, and MessageService is started with the message's id,
 * kind and thread id. One Realm instance serves the whole call and is closed at the end.
 */
package com.zalrarex.styleos12.free.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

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

import java.util.Objects;

public class SmsBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Realm realm = Realm.getDefaultInstance();

                String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                // getDefaultSmsPackage returns null when no default is set: then this app is not it.
                boolean isDefault = context.getPackageName().equals(defaultSms);

                // A missing pdus extra makes requireNonNull throw a NullPointerException here.
                Object[] pdus = (Object[]) extras.get("pdus");
                SmsMessage[] smsMessages = new SmsMessage[Objects.requireNonNull(pdus).length];
                String address = "";
                StringBuilder body = new StringBuilder();
                // Parts of a long message are appended in array order, and the address of the last
                // part is kept; for example, parts "Hel" and "lo" give the body "Hello".
                for (int i = 0; i < smsMessages.length; i++) {
                    smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    address = smsMessages[i].getOriginatingAddress();
                    body.append(smsMessages[i].getDisplayMessageBody());
                }

                // The insert runs before the read-back below, so that read sees the provider after
                // the insert; when another app is the default, the insert is skipped.
                if (isDefault) {
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    values.put("body", body.toString());
                    // The date is the local receive time, not a timestamp taken from the PDU.
                    values.put("date", System.currentTimeMillis());
                    context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                }

                ItemMessage message = GetSMSInPhone.getNewSms(context, "inbox");

                if (message != null) {
                    MessageHelper.putMessage(realm, message);
                    ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
                    if (itemThreadMessage != null) {
                        ThreadHelper.updateThreadMessage(realm, itemThreadMessage);

                        ItemThreadMessage storedThread = ThreadHelper.getThreadMessage(realm, itemThreadMessage.realmGet$threadId());
                        if (storedThread != null) {
                            if (!storedThread.realmGet$hide()) {
                                OtherUntil.turnOnScreen(context);
                                UntilSoundAndImage.playSoundAndVibrate(context);
                                // Unlike the MMS path, the notification gets the Realm copy of the
                                // thread rather than the list item.
                                OtherUntil.initNotification(context, message, storedThread);
                            }
                        }
                    }

                    Intent i = new Intent(context, MessageService.class);
                    i.putExtra(Constant.KEY_SMS_ID, message.realmGet$id());
                    i.putExtra(Constant.KEY_TYPE_MMS, message.realmGet$typeMMS());
                    i.putExtra(Constant.THREAD_ID, message.realmGet$threadId());
                    context.startService(i);
                }

                realm.close();
            }
        }
    }
}
