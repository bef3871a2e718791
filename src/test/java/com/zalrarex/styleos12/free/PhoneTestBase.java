package com.zalrarex.styleos12.free;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.zalrarex.styleos12.free.phone.PhoneData;
import com.zalrarex.styleos12.free.service.MessageService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the app's tests: the phone stand-ins registered and empty, the permissions the
 * app asks for granted, an empty Realm store, and MainActivity started as the launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneData.register();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /** Makes this app the phone's default SMS app (the code checks it before it writes). */
    protected void beDefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    protected ActivityController<MainActivity> startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    protected ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(1000);
        return controller;
    }

    /** The system runs the MessageService that MainActivity started (Robolectric only records the start). */
    protected ServiceController<MessageService> runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
    }

    /** The device's part: the phone's SMS service (isms, which Robolectric lacks), on subscription 1. */
    protected static void deviceSendsSms() {
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 1;
                    if (type == boolean.class) return false;
                    return type == IBinder.class ? new Binder() : null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    /** Lets the main looper run what is due within ms (posted delays, animations). */
    protected void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
        }
        looper.idle();
    }

    /** Lays the window out at a phone's size, so lists bind their rows. */
    protected void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Rows of the phone's store at this content Uri that match where. */
    protected int phoneCount(String uri, String where) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The TextView under view showing exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A solid red picture of w x h pixels, as PNG bytes. */
    protected static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The system delivers an SMS from this number to the default SMS app (one PDU). */
    protected void deliverSms(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
    }

    /** A 3GPP SMS-DELIVER PDU: no SMSC, international sender, GSM 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.substring(1);
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        byte[] time = {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        out.write(time, 0, time.length);
        out.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) out.write(acc & 0xFF);
        return out.toByteArray();
    }
}
