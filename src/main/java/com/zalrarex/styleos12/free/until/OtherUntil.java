package com.zalrarex.styleos12.free.until;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zalrarex.styleos12.free.MainActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemContact;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Small static helpers: animations, phone state, notifications, contacts, dates and confetti.
 */
public class OtherUntil {
    /**
     * All message notifications share this channel id.
     */
    private static final String CHANNEL_ID = "message";
    private static final int[] KONFETTI_COLORS = {Color.YELLOW, Color.GREEN, Color.MAGENTA,
            Color.RED, Color.CYAN, Color.BLUE};

    /**
     * Shows the view when the animation starts (hideAtEnd false) or hides it when the animation
     * ends (hideAtEnd true).
     */
    public static Animation anim(final View view, Animation animation, final boolean hideAtEnd) {
        // setAnimationListener replaces any listener already set on this animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!hideAtEnd) view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAtEnd) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /** Plays the animation resource on the view. */
    public static void startAnim(Context context, View view, int animRes) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
    }

    /** Plays the animation resource on the view, showing or hiding it as anim() does. */
    public static void startAnim(Context context, View view, int animRes, boolean hideAtEnd) {
        view.startAnimation(anim(view, AnimationUtils.loadAnimation(context, animRes), hideAtEnd));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the mobile data network is connected (MMS goes over it). */
    public static boolean isMobileDataEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // Looks only at the mobile network, which can be connected while Wi-Fi is also up or down.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * True when this app is the default SMS app; otherwise asks the user to make it so and
     * returns false.
     */
    public static boolean checkDefaultApp(Context context) {
        // getDefaultSmsPackage can return null; equals then gives false and the change request is
        // made.
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            return true;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /** True when the permission is still missing. */
    public static boolean checkPer(Context context, String permission) {
        // The sense is inverted: true means the permission is not granted.
        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void removeNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(id);
    }

    /**
     * Posts a notification for the received message, one per thread (id = thread id); a tap opens
     * the thread in MainActivity.
     */
    public static void initNotification(Context context, ItemMessage message, ItemThreadMessage thread) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Channels exist only from Android O. Creating one with an existing id keeps the existing
        // channel, so calling this on every message does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // The thread id, cast to int, serves as both the request code and the notification id.
        // Each thread has one PendingIntent and one notification, and a newer message replaces the
        // older one.
        long threadId = thread.realmGet$threadId();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constant.THREAD_ID, threadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT writes the latest THREAD_ID extra into an existing PendingIntent
        // with the same request code. Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE;
        // FLAG_IMMUTABLE exists from M.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) threadId, intent, flags);
        String title = thread.realmGet$name();
        // A thread without a name shows the number.
        if (title == null || title.isEmpty()) title = thread.realmGet$number();
        String text = message.realmGet$body();
        // A message with no text, e.g. attachment only, shows the attach string.
        if (text == null || text.isEmpty()) text = context.getString(R.string.attach);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify((int) threadId, builder.build());
    }

    /** Wakes the screen for a few seconds. */
    @SuppressWarnings("deprecation")
    public static void turnOnScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No wake lock is taken when the screen is already on.
        if (pm == null || pm.isInteractive()) return;
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "styleos12:message");
        // The timed acquire releases itself after 3000 ms, so no release() call is needed.
        wakeLock.acquire(3000);
    }

    /** Opens the dialer with the number. */
    public static void callNumber(Activity activity, String number) {
        // ACTION_DIAL only fills in the number for the user; it needs no CALL_PHONE permission.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** Opens the contacts app to add or edit the contact with this name and number. */
    public static void contactEdit(Activity activity, String name, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        activity.startActivity(intent);
    }

    /** Every phone number of the phone's contacts, sorted by name. */
    public static ArrayList<ItemContact> getAllContact(Context context) {
        ArrayList<ItemContact> arr = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Rows without a number are dropped. A missing name is replaced by the number, so
                // the sort below never meets a null name.
                if (number == null) continue;
                arr.add(new ItemContact(name == null ? number : name, number));
            }
            cursor.close();
        }
        // Re-sorts case-insensitively in Java, whatever order the provider's collation returned.
        Collections.sort(arr, new Comparator<ItemContact>() {
            @Override
            public int compare(ItemContact a, ItemContact b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return arr;
    }

    /** Asks the gallery for a picture (request Constant.SELECT_IMAGE). */
    public static void getPic(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, Constant.SELECT_IMAGE);
    }

    /** Asks the camera for a photo; its thumbnail comes back in "data" (request Constant.TAKE_PICTURE). */
    public static void takePic(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constant.TAKE_PICTURE);
    }

    /** The switch image for the on/off state. */
    public static int setImage(boolean on) {
        return on ? R.drawable.switch_on : R.drawable.switch_off;
    }

    /** Two digits, e.g. 7 -> "07". */
    public static String setNum(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /** The name of a Calendar.DAY_OF_WEEK value. */
    public static String dayToString(Context context, int day) {
        int[] ids = {R.string.day_sunday, R.string.day_monday, R.string.day_tuesday,
                R.string.day_wednesday, R.string.day_thursday, R.string.day_friday, R.string.day_saturday};
        // Calendar.SUNDAY is 1, so the values 1 to 7 map to indexes 0 to 6. For example,
        // Calendar.WEDNESDAY (4) gives index 3.
        return context.getString(ids[(day - Calendar.SUNDAY) % 7]);
    }

    /** The name of a Calendar.MONTH value (0 = January). */
    public static String monthToString(Context context, int month) {
        int[] ids = {R.string.month_january, R.string.month_february, R.string.month_march,
                R.string.month_april, R.string.month_may, R.string.month_june, R.string.month_july,
                R.string.month_august, R.string.month_september, R.string.month_october,
                R.string.month_november, R.string.month_december};
        // month % 12 keeps 0 to 11 as they are, e.g. Calendar.MARCH (2) gives index 2.
        // Calendar.UNDECIMBER (12) wraps to January.
        return context.getString(ids[month % 12]);
    }

    /** The time of day as HH:mm. */
    public static String longToHour(long millis) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. HH
        // is 24-hour, e.g. 14:05.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** True when date falls on another day than previous (a date header is shown). */
    public static boolean isOtherDay(long previous, long date) {
        // Both dates are read in the default time zone. YEAR has to be compared as well, because
        // DAY_OF_YEAR 1 recurs every year.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(previous);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(date);
        return c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)
                || c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR);
    }

    /** The effect code of a "@&x" suffix, as GetSMSInPhone reads it; 0 for none. */
    public static int getTypeMode(String mode) {
        return GetSMSInPhone.getItemEffect(mode).getType();
    }

    /** Writes the bytes to the file, making its folder first. */
    public static void copy(byte[] bytes, File file) throws IOException {
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
        // throws FileNotFoundException.
        if (parent != null && !parent.exists()) parent.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // finally closes the stream even when write throws.
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** Saves the bitmap as a PNG in folder/name and tells the user how it went. */
    public static void saveImage(Context context, String folder, String name, Bitmap bitmap) {
        try {
            // Any failure ends in the Error toast, and the exception is not passed on.
            copy(UntilSoundAndImage.bitmapToByte(bitmap), new File(folder, name));
            Toast.makeText(context, "Complete", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /** A cone of confetti shot upwards from x,y. */
    public static void hinhNon(KonfettiView konfettiView, int x, int y) {
        // 240 to 300 degrees is a 60-degree cone around 270, straight up in screen coordinates
        // where y grows downward. burst emits all 200 pieces at once.
        konfettiView.build()
                .addColors(KONFETTI_COLORS)
                .setDirection(240.0, 300.0)
                .setSpeed(4f, 9f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(x, y)
                .burst(200);
    }

    /** Confetti falling from the top over the whole width. */
    public static void hoaRoi(KonfettiView konfettiView) {
        // The emitter runs from 50 px left of the screen to 50 px past its right edge at y = -50,
        // so pieces enter from above. It sends 300 per second for 5 s.
        int w = konfettiView.getResources().getDisplayMetrics().widthPixels;
        konfettiView.build()
                .addColors(KONFETTI_COLORS)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, (float) (w + 50), -50f, -50f)
                .streamFor(300, 5000L);
    }

    /** A firework burst in every direction at x,y. */
    public static void phaoHoa(KonfettiView konfettiView, int x, int y) {
        // Fires 300 pieces in every direction at once, with a shorter 1.5 s life than the other
        // effects.
        konfettiView.build()
                .addColors(KONFETTI_COLORS)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 8f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1500L)
                .addShapes(Shape.CIRCLE)
                .addSizes(new Size(8, 5f))
                .setPosition(x, y)
                .burst(300);
    }
}
