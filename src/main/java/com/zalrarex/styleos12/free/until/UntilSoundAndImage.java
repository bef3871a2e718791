package com.zalrarex.styleos12.free.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

import com.zalrarex.styleos12.free.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for bitmaps (bytes, resize, view capture, blur), the incoming-message sound and
 * reading streams.
 */
public class UntilSoundAndImage {

    /** PNG bytes of the bitmap. */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        // PNG is lossless, so the quality argument 100 has no effect; the bytes round-trip through
        // byteToBitmap without loss.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes the bytes; null when there are none. */
    public static Bitmap byteToBitmap(byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Scales the bitmap so that its longer side is maxSide; null stays null. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= height) {
            // The longer side becomes maxSide, and the shorter side keeps the ratio but never
            // drops below 1, since a 0 size cannot be scaled to. For example, 4000x1000 with
            // maxSide 1080 gives 1080x270. Smaller bitmaps are scaled up the same way.
            height = Math.max(1, Math.round(height * (float) maxSide / width));
            width = maxSide;
        } else {
            width = Math.max(1, Math.round(width * (float) maxSide / height));
            height = maxSide;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Draws the view into a new bitmap of its size. */
    public static Bitmap getBitmapFromView(View view) {
        // A view that has not been laid out has size 0, and createBitmap rejects a 0 side, so such
        // a view yields a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A box blur of the given radius (a horizontal then a vertical pass on the pixels; RenderScript
     * does not run everywhere).
     */
    public static Bitmap blurImage(Context context, Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // The horizontal pass writes into temp and the vertical pass writes back into pixels. Each
        // pass reads ahead of the pixel it writes, so its input and output must be different
        // arrays.
        boxPass(pixels, temp, w, h, radius, true);
        boxPass(temp, pixels, w, h, radius, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One pass of a running-sum box blur along rows (horizontal) or columns. */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            // The sums are longs, so a long line of 255-valued channels cannot overflow.
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // The window starts as pixels 0..r, clamped to the line. Edges average fewer pixels
            // rather than repeating the edge pixel. For example, with r = 2 the first output is
            // the mean of pixels 0..2 (count 3), not of 5 pixels.
            for (int i = 0; i <= Math.min(r, len - 1); i++) {
                int p = in[start + i * step];
                // Alpha sits in the top byte. ">>>" keeps it 0..255, whereas ">>" would
                // sign-extend any alpha of 128 or more.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                // Output i is the mean of pixels max(0, i-r)..min(len-1, i+r). Only after writing
                // it is the window slid to i+1. The window always holds pixel i, so count is at
                // least 1 and the division is safe.
                out[start + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                int add = i + r + 1;
                if (add < len) {
                    int p = in[start + add * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int remove = i - r;
                if (remove >= 0) {
                    int p = in[start + remove * step];
                    a -= p >>> 24;
                    red -= (p >> 16) & 0xff;
                    g -= (p >> 8) & 0xff;
                    b -= p & 0xff;
                    count--;
                }
            }
        }
    }

    /**
     * Plays the chosen notification sound and vibrates, each only when switched on in Share.
     * Sound Constant.SOUND_DEFAULT is the phone's own notification sound.
     */
    public static void playSoundAndVibrate(Context context) {
        Share share = new Share(context);
        if (share.getEnableSound()) {
            int sound = share.getSound();
            if (sound == Constant.SOUND_DEFAULT) {
                Ringtone ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) ringtone.play();
            } else {
                MediaPlayer player = MediaPlayer.create(context, sound);
                if (player != null) {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Each call creates a new player that nothing else holds, so it is
                            // released when playback ends.
                            mediaPlayer.release();
                        }
                    });
                    player.start();
                }
            }
        }
        if (share.getEnableVibrate()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect exists only from API 26. Both branches vibrate for 500 ms, which
                // BackgroundTest checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(500);
                }
            }
        }
    }

    /** Reads the whole stream; the caller closes it. */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        return GetSMSInPhone.inputStreamToByteArray(inputStream);
    }
}
