/*
 * The start example (not a test): Robolectric is the app's host. It fills the phone stand-ins with a
 * few sample conversations and contacts, starts MainActivity as the launcher would, and saves what
 * the screen shows to target/start.png.
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zalrarex.styleos12.free.phone;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zalrarex.styleos12.free.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        PhoneData.register();
        long now = System.currentTimeMillis();
        PhoneData.addContact(app, "Anna Berg", "+15550001001");
        PhoneData.addContact(app, "Tom Reed", "+15550001002");
        PhoneData.addSms(app, "+15550001001", "See you at six?", now - 3600_000L, 1, 0);
        PhoneData.addSms(app, "+15550001001", "Sure, at the station.", now - 3000_000L, 2, 1);
        PhoneData.addSms(app, "+15550001002", "The tickets are booked", now - 86_400_000L, 1, 1);
        PhoneData.addSms(app, "+15550001003", "Your code is 4711", now - 3 * 86_400_000L, 1, 1);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is saved to " + file.getAbsolutePath());
    }
}
