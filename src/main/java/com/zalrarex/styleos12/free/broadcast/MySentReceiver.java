/*
 * Tracks outgoing SMS and MMS in Realm by action. The two start actions read the message with the
 * box string "outbox", copy it into Realm and refresh its thread. The two end actions update the
 * stored copy with its final type. A null intent, a null action or any other action does nothing.
 * Each handler opens Realm only after a message is found and closes it before returning; only the
 * MMS end handler also writes back to the provider.
 */
package com.zalrarex.styleos12.free.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.until.GetSMSInPhone;

import io.realm.Realm;

public class MySentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Each action maps to exactly one handler; unmatched actions fall through the
                // switch untouched.
                switch (action) {
                    case Constant.START_SMS:
                        startSentSms(context);
                        break;
                    case "com.klinker.android.send_message.REFRESH":
                        endSentSms(context);
                        break;
                    case Constant.START_MMS:
                        startSentMms(context);
                        break;
                    case "com.klinker.android.messaging.MMS_SENT":
                        endSentMms(context);
                        break;
                }
            }
        }
    }

    private void startSentSms(Context context) {
        ItemMessage itemMessage = GetSMSInPhone.getNewSms(context, "outbox");
        if (itemMessage != null) {
            Realm realm = Realm.getDefaultInstance();
            MessageHelper.putMessage(realm, itemMessage);
            ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
            ThreadHelper.updateThreadMessage(realm, itemThreadMessage);
            realm.close();
        }
    }

    /**
     * Looks the message up again and passes its id, the IS_SMS kind and the type read from the
     * provider, so the Realm copy takes whatever type the provider now holds.
     */
    private void endSentSms(Context context) {
        ItemMessage itemMessage = GetSMSInPhone.getNewSms(context, "");
        if (itemMessage != null) {
            Realm realm = Realm.getDefaultInstance();
            MessageHelper.updateContentMessage(realm, itemMessage.realmGet$id(), Constant.IS_SMS, itemMessage.realmGet$type());
            realm.close();
        }
    }

    private void startSentMms(Context context) {
        ItemMessage itemMessage = GetSMSInPhone.getNewMms(context, "outbox");
        if (itemMessage != null) {
            Realm realm = Realm.getDefaultInstance();
            MessageHelper.putMessage(realm, itemMessage);
            ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
            ThreadHelper.updateThreadMessage(realm, itemThreadMessage);
            realm.close();
        }
    }

    private void endSentMms(Context context) {
        ItemMessage itemMessage = GetSMSInPhone.getNewMms(context, "");
        if (itemMessage != null) {
            Realm realm = Realm.getDefaultInstance();
            // The system's result code tells a sent MMS from a failed one, in Realm and in the
            // provider alike.
            int type = getResultCode() == Activity.RESULT_OK ? Constant.SENT : Constant.FAILED;
            // Example: RESULT_OK gives type 2 (SENT) and any other code gives 5 (FAILED); that
            // value goes to Realm here and to msg_box below.
            MessageHelper.updateContentMessage(realm, itemMessage.realmGet$id(), itemMessage.realmGet$typeMMS(), type);
            realm.close();

            //update database
            ContentValues contentValues = new ContentValues();
            contentValues.put("msg_box", type);
            // The id is inlined into the selection and no selection args are passed, so only the
            // MMS provider row with that _id is updated.
            context.getContentResolver().update(Uri.parse("content://mms/"), contentValues, "_id=" + itemMessage.realmGet$id(), null);
        }
    }
}
