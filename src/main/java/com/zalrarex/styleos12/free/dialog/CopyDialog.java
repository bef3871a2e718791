/*
 * Bottom-sheet dialog for one message that offers copying or saving its content, or deleting it.
 * The constructor stores the message type, the message and a CopyResult callback, and onCreate
 * binds the buttons and plays the enter animations. Any tap, whether on copy, delete or the
 * background, first plays the exit animation; the chosen action runs only when that animation
 * ends, and the dialog cancels itself 100 ms later. SMS text goes to the clipboard, other types
 * are written to external storage by save(), and deletion is handed back to the caller through
 * CopyResult.
 */
package com.zalrarex.styleos12.free.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class CopyDialog extends  Dialog implements View.OnClickListener{
    private LinearLayout ll;
    private View vBg;
    private int typeMMS;
    private ItemMessage itemMessage;
    private CopyResult copyResult;
    /**
     * typeMMS decides between copying and saving, and inside save() between audio and image;
     * copyResult receives delete requests, because the dialog removes nothing itself.
     */
    public CopyDialog(@NonNull Context context, int themeResId,int typeMMS,ItemMessage itemMessage,CopyResult copyResult) {
        super(context, themeResId);
        // No title: it must be requested before content is set, so it stays in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the window background so only the layout's own views draw; requireNonNull throws
        // if the dialog has no window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.typeMMS=typeMMS;
        this.itemMessage=itemMessage;
        this.copyResult=copyResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_copy);

        TextView tvCopy=findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(this);
        // For any type other than SMS the button shows the save string, and onClick sends the same
        // button to save() instead of the clipboard.
        if(typeMMS!=Constant.IS_SMS){
            tvCopy.setText(getContext().getResources().getString(R.string.save));
        }

        findViewById(R.id.tv_del).setOnClickListener(this);

        ll=findViewById(R.id.ll_del);
        vBg=findViewById(R.id.v_bg_dialog);
        vBg.setOnClickListener(this);

        // The sheet slides in from the bottom while the background view fades in; both animations
        // start together.
        ll.startAnimation(OtherUntil.anim(ll,AnimationUtils.loadAnimation(getContext(),R.anim.enter_view_bottom),false));
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(),R.anim.fake_in),false));
    }

    @Override
    public void onClick(final View v) {
        Animation anim=AnimationUtils.loadAnimation(getContext(),R.anim.exit_view_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the sheet keeps it from reappearing at its resting position after the
                // exit animation ends.
                ll.setVisibility(View.GONE);
                // A tap on the background matches neither id, so it only closes the dialog.
                if(v.getId()==R.id.tv_del){
                    copyResult.delMessage(itemMessage);

                }else if(v.getId()==R.id.tv_copy){
                    if(typeMMS==Constant.IS_SMS){
                        // "copied" is only the clip's label; the copied text is the message body.
                        ClipData clip = ClipData.newPlainText("copied",itemMessage.realmGet$body());

                        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                        Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                    }else {
                        save();
                    }

                }
                // cancel() rather than dismiss() also fires any cancel listener; the 100 ms delay
                // lets the background's fade-out play on a little longer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                },100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Both exit animations start at once, but the action waits only on the sheet's animation.
        ll.startAnimation(anim);
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(),R.anim.fake_out),true));
    }

    /**
     * Writes under the external storage root in a folder named after app_name, then audio or
     * image, with a name built from the current milliseconds, e.g. at 1234 ms "audio1234.mp3" or
     * "img1234.png".
     */
    private void save(){
        String filepath;
        // Every non-SMS type other than audio is handled as an image.
        if(typeMMS==Constant.IS_MMS_AUDIO) {

            filepath =Environment.getExternalStorageDirectory()+"/"+getContext().getResources().getString(R.string.app_name)+"/audio";
            File audioFile = new File(filepath, "audio"+System.currentTimeMillis()+".mp3");
            try {
                // The raw dataMMS bytes are copied into the file; an IOException shows the Error
                // toast instead of Complete.
                OtherUntil.copy(itemMessage.realmGet$dataMMS(),audioFile);
                Toast.makeText(getContext(),"Complete",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getContext(),"Error",Toast.LENGTH_SHORT).show();
            }


        }else {

            filepath =Environment.getExternalStorageDirectory()+"/"+getContext().getResources().getString(R.string.app_name)+"/image";

            // The bytes are decoded to a Bitmap first, and writing the PNG is left to
            // OtherUntil.saveImage.
            OtherUntil.saveImage(getContext(),filepath,"img"+System.currentTimeMillis()+".png", UntilSoundAndImage.byteToBitmap(itemMessage.realmGet$dataMMS()));

        }
    }
    /**
     * Implemented by the caller, which deletes the message after the dialog's exit animation.
     */
    public interface CopyResult{
        void delMessage(ItemMessage itemMessage);

    }

}
