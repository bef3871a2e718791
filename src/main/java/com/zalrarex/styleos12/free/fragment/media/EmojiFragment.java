/*
 * Lets the user browse emoji sets and sends a picked image to an EmojiResult listener as a Bitmap.
 * arrTitle holds the tabs: four built-in asset sets, followed by one tab per downloaded folder
 * under the app's external ".emoji" directory. arrEmoji holds the image paths of the chosen tab,
 * read from assets when the tab's link_file_data is null and from files otherwise. Both lists are
 * filled in onCreate before any adapter exists, so refreshes skip null adapters, and onViewCreated
 * wraps the same list objects. The add button opens EmojiDownloadActivity, and a RESULT_OK reply
 * rebuilds the tabs.
 */
package com.zalrarex.styleos12.free.fragment.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zalrarex.styleos12.free.EmojiDownloadActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.EmojiAdapter;
import com.zalrarex.styleos12.free.adapter.EmojiTitleAdapter;
import com.zalrarex.styleos12.free.item.ItemEmoji;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EmojiFragment extends Fragment implements View.OnClickListener, EmojiTitleAdapter.EmojiTitleOnlick, EmojiAdapter.EmojiClick{


    /**
     * Asset URIs or file paths of the current tab's images; cleared and refilled in place so the
     * adapter keeps pointing at the same list.
     */
    private ArrayList<String> arrEmoji;
    private ArrayList<ItemEmoji> arrTitle;
    private EmojiTitleAdapter emojiTitleAdapter;
    /**
     * Null until onViewCreated, which is why both loaders check it before notifying.
     */
    private EmojiAdapter emojiAdapter;
    private String path;
    private EmojiResult emojiResult ;

    public void setEmojiResult(EmojiResult emojiResult) {
        this.emojiResult = emojiResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrEmoji = new ArrayList<>();
        arrTitle = new ArrayList<>();
        if (getContext() != null) {
            // Each subfolder of this directory is treated as one downloaded emoji set.
            path = Environment.getExternalStorageDirectory()+"/Android/data/"+getContext().getPackageName()+"/.emoji";
        }
        initArrTitle();
    }

    private void initArrTitle() {
        // Also called again after a download returns, so an existing list is cleared rather than
        // replaced, which keeps the adapter's reference valid.
        if (arrTitle == null){
            arrTitle = new ArrayList<>();
        }else {
            arrTitle.clear();
        }
        // Only the first built-in tab is marked chosen, which matches the
        // getEmojiFromAssets("emoji2") call at the end, so the grid always starts on that set.
        arrTitle.add(new ItemEmoji("file:///android_asset/emoji2/smiley_emo_005.png", "emoji2", null, true));
        arrTitle.add(new ItemEmoji("file:///android_asset/buble/adult_emo_217.png", "buble", null, false));
        arrTitle.add(new ItemEmoji("file:///android_asset/emoji3/1.png", "emoji3", null, false));
        arrTitle.add(new ItemEmoji("file:///android_asset/emoji1/hqemoji001.png", "emoji1", null, false));
        File emojiDir = new File(path);
        if (emojiDir.exists()){
            File[] files = emojiDir.listFiles();
            if (files != null && files.length>0){
                for (File setDir : files){
                    File[] setFiles = setDir.listFiles();
                    // A set folder needs at least two entries; the icon is the first entry if it
                    // is a file, otherwise the second, e.g. [subdir, a.png] gives a.png.
                    if (setFiles != null && setFiles.length>1){
                        String iconPath ;
                        if (setFiles[0].isFile()){
                            iconPath = setFiles[0].getPath();
                        }else iconPath = setFiles[1].getPath();
                        // An empty string rather than null marks a downloaded set, so
                        // onItemTitleEmoji loads it through getEmojiFromFile.
                        arrTitle.add(new ItemEmoji(iconPath, setDir.getName(), "", false));
                    }
                }
            }
        }
        if (emojiTitleAdapter != null){
            emojiTitleAdapter.notifyDataSetChanged();
        }
        // Rebuilding the tabs also resets the grid to the first built-in set, matching the chosen
        // flag set above.
        getEmojiFromAssets("emoji2");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.im_add_emoji).setOnClickListener(this);
        RecyclerView rvTitle = view.findViewById(R.id.rv_title);
        rvTitle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        emojiTitleAdapter = new EmojiTitleAdapter( arrTitle, this);
        rvTitle.setAdapter(emojiTitleAdapter);

        RecyclerView rvEmoji = view.findViewById(R.id.rv_emoji);
        // Four columns of emoji per row.
        rvEmoji.setLayoutManager(new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false));
        emojiAdapter = new EmojiAdapter(arrEmoji, this);
        rvEmoji.setAdapter(emojiAdapter);
    }

    private void getEmojiFromAssets(String name) {
        arrEmoji.clear();
        if (getContext() != null) {
            try {
                String[] strings = getContext().getAssets().list(name);
                if (strings != null && strings.length>0){
                    for (String s : strings){
                        arrEmoji.add("file:///android_asset/"+name+"/"+s);
                    }
                }
            } catch (IOException e) {
                // On failure arrEmoji stays empty, and the adapter is still refreshed below.
                e.printStackTrace();
            }
        }
        if (emojiAdapter != null){
            emojiAdapter.notifyDataSetChanged();
        }
    }

    private void getEmojiFromFile(String name) {
        arrEmoji.clear();
        File setDir = new File(path+"/"+name);
        File[] files = setDir.listFiles();
        // Only plain files are added; subfolders inside a set are skipped.
        if (files != null && files.length>1){
            for (File file : files){
                if (file.isFile()){
                    arrEmoji.add(file.getPath());
                }
            }
        }
        if (emojiAdapter != null){
            emojiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), EmojiDownloadActivity.class);
        // The current tabs are sent to the download screen as JSON under the key "data".
        intent.putExtra("data", new Gson().toJson(arrTitle));
        // Request code 10 is the one checked in onActivityResult.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10){
            initArrTitle();
        }
    }

    @Override
    public void onItemTitleEmoji(int pos) {
        // Tapping the already chosen tab does nothing; otherwise the first chosen tab is cleared.
        // Since at most one tab is chosen at a time, stopping there is enough.
        if (!arrTitle.get(pos).isChoose()){
            for (ItemEmoji title : arrTitle){
                if (title.isChoose()){
                    title.setChoose(false);
                    break;
                }
            }
            arrTitle.get(pos).setChoose(true);
            emojiTitleAdapter.notifyDataSetChanged();
            if (arrTitle.get(pos).getLink_file_data() == null){
                getEmojiFromAssets(arrTitle.get(pos).getName_emoji());
            }else getEmojiFromFile(arrTitle.get(pos).getName_emoji());
        }
    }

    @Override
    public void onEmojItemClick(int pos) {
        // Glide decodes the image asynchronously, and the listener receives the bitmap only when
        // it is ready; emojiResult must already be set.
        Glide.with(getContext()).load(arrEmoji.get(pos)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                emojiResult.onEmojiImage(bitmap);
            }
        });
    }

    public interface EmojiResult{
        void onEmojiImage(Bitmap bitmap);
    }


}
