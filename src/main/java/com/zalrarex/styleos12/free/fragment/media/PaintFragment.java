/*
 * A drawing panel with seven color swatches, a color picker and a send button, reporting to a
 * PaintResult listener. Swatch colors and the chosen flag come from Share's stored list, arrColor.
 * They are applied in onViewCreated and again in onResume, and saved back with putArrColor after
 * every change. arrColor index i matches squeColors[i], so the stored list needs at least seven
 * entries. Tapping the chosen-color square shows the swatch row, and a delayed runnable hides it
 * three seconds after the last interaction. Long-pressing a swatch opens the picker to replace
 * that swatch's color. A drawing is sent as a Bitmap, either from PaintLayout or from the bytes
 * returned by BigPaintActivity.
 */
package com.zalrarex.styleos12.free.fragment.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalrarex.styleos12.free.BigPaintActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.custom.paint.PaintLayout;
import com.zalrarex.styleos12.free.custom.paint.SqueColor;
import com.zalrarex.styleos12.free.custom.paint.TvDonePickColor;
import com.zalrarex.styleos12.free.item.ItemColor;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Share;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.util.ArrayList;
import java.util.Objects;

public class PaintFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {


    private PaintLayout paintLayout;
    private LinearLayout llColor;
    private SqueColor sqChoose;
    /**
     * Seven swatch views; index i corresponds to arrColor entry i.
     */
    private SqueColor squeColors[];
    private ArrayList<ItemColor> arrColor;
    private Share share;
    private ColorPickerView colorPickerView;
    private TvDonePickColor tvDone;
    /**
     * Index of the swatch being edited, set in onLongClick and read when tvDone is tapped.
     */
    private int posLongClick;
    private Handler handler;
    private PaintResult paintResult;

    /**
     * Hides the swatch row and brings sqChoose back. It is posted with a 3000 ms delay, and the
     * context check skips the animation when the fragment is detached.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                OtherUntil.startAnim(getContext(), sqChoose, R.anim.fake_in, false);
                OtherUntil.startAnim(getContext(), llColor, R.anim.v_color_out, true);
            }
        }
    };

    public void setPaintResult(PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment has no context yet.
        share = new Share(Objects.requireNonNull(getContext()));
        arrColor = share.getArrColor();
        // Created on the UI thread, so the runnable's animations run there.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refilled in place rather than replaced, because onClick and onLongClick
        // index into this same instance.
        arrColor.clear();
        arrColor.addAll(share.getArrColor());
        // Every flag is cleared first so only the stored chosen entry ends up marked, and that
        // entry also sets sqChoose and the paint color.
        for (SqueColor squeColor : squeColors) {
            squeColor.setChoose(false);
        }
        for (int i = 0; i < squeColors.length; i++) {
            squeColors[i].setColor(arrColor.get(i).getColor());
            if (arrColor.get(i).isChoose()) {
                squeColors[i].setChoose(true);
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paintLayout = view.findViewById(R.id.paint_layout);
        paintLayout.setPaintResult(paintResult);
        SeekBar sb_size = view.findViewById(R.id.sb_size);
        paintLayout.setSeekBar(sb_size);
        llColor = view.findViewById(R.id.ll_color);
        sqChoose = view.findViewById(R.id.choose_color);
        // sqChoose is always drawn as chosen; it only mirrors the current paint color.
        sqChoose.setChoose(true);
        sqChoose.setOnClickListener(this);

        // The order of these ids fixes each swatch's index: c1 is 0 and c7 is 6.
        int[] ids = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7};
        squeColors = new SqueColor[ids.length];
        for (int i = 0; i < ids.length; i++) {
            squeColors[i] = view.findViewById(ids[i]);
            squeColors[i].setOnClickListener(this);
            squeColors[i].setOnLongClickListener(this);
            squeColors[i].setColor(arrColor.get(i).getColor());
            squeColors[i].setChoose(arrColor.get(i).isChoose());
            if (arrColor.get(i).isChoose()) {
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }
        view.findViewById(R.id.rl_open).setOnClickListener(this);
        view.findViewById(R.id.im_paint_sent).setOnClickListener(this);

        colorPickerView = view.findViewById(R.id.colorPickerView);
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(ColorEnvelope colorEnvelope) {
                // The listener is notified on every picker change, before the preview updates.
                paintResult.onPaintTouch();
                int color = colorEnvelope.getColor();
                // Rebuilding the color from its red, green and blue channels makes it opaque, e.g.
                // 0x80FF0000 becomes 0xFFFF0000.
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                tvDone.setColor(Color.rgb(red, green, blue));
            }
        });
        // Assigned after the picker listener is registered; the listener reads the field only when
        // a color is picked.
        tvDone = view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_color:
                // Schedules the row to hide again 3000 ms later while the animations swap sqChoose
                // for the swatch row.
                handler.postDelayed(runnable, 3000);
                OtherUntil.startAnim(getContext(), sqChoose, R.anim.fake_out, true);
                OtherUntil.startAnim(getContext(), llColor, R.anim.v_color_in, false);
                break;
            case R.id.rl_open:
                Intent intent = new Intent(getContext(), BigPaintActivity.class);
                // onActivityResult handles any result carrying a "data" byte array, whatever its
                // request code.
                startActivityForResult(intent, 1);
                break;
            case R.id.im_paint_sent:
                paintResult.onPaintImage(paintLayout.getBitmap());
                break;
            case R.id.tv_done:
                // Closing the picker restores the swatches that onLongClick dimmed and disabled.
                tvDone.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);
                for (int i = 0; i < squeColors.length; i++) {
                    squeColors[i].setAlpha(1);
                    squeColors[i].setEnabled(true);
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                }
                // The edited swatch becomes the chosen one and takes the picked color, as do
                // sqChoose and the paint, before the list is saved.
                arrColor.get(posLongClick).setChoose(true);
                squeColors[posLongClick].setChoose(true);
                squeColors[posLongClick].setColor(tvDone.getColor());
                arrColor.get(posLongClick).setColor(tvDone.getColor());
                sqChoose.setColor(tvDone.getColor());
                paintLayout.getMyPaint().setColor(tvDone.getColor());
                share.putArrColor(arrColor);
                // Removing the pending hide first restarts the 3000 ms countdown instead of
                // stacking a second hide.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
            default:
                // Reached by a tap on any of the seven swatches: the previously chosen swatch is
                // cleared, and the tapped one is marked and applied to the paint.
                for (int i = 0; i < squeColors.length; i++) {
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                    if (squeColors[i].getId() == view.getId()) {
                        arrColor.get(i).setChoose(true);
                        squeColors[i].setChoose(true);
                        sqChoose.setColor(arrColor.get(i).getColor());
                        paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
                    }
                }
                share.putArrColor(arrColor);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Cancels the pending hide so the row stays open while the picker is shown.
        handler.removeCallbacks(runnable);
        for (int i = 0; i < squeColors.length; i++) {
            // Every swatch is disabled, and all but the pressed one are dimmed to 30% alpha until
            // tvDone is tapped.
            squeColors[i].setEnabled(false);
            if (view.getId() == squeColors[i].getId()) {
                posLongClick = i;
                tvDone.setColor(arrColor.get(i).getColor());
                colorPickerView.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
            } else squeColors[i].setAlpha(0.3f);
        }
        // Returning true consumes the press, so no click follows it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent, or no "data" bytes, is ignored.
        if (data != null) {
            byte[] bytes = data.getByteArrayExtra("data");
            if (bytes != null) {
                Bitmap bitmap = UntilSoundAndImage.byteToBitmap(bytes);
                paintResult.onPaintImage(bitmap);
            }
        }
    }

    /**
     * onPaintImage receives a finished drawing; onPaintTouch is called on each picker color
     * change.
     */
    public interface PaintResult{
        void onPaintImage(Bitmap bitmap);
        void onPaintTouch();

    }

}
