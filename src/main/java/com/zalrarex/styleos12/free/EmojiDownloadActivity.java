/*
 * Fetches a JSON list of emoji sets on a background thread and marks each set chosen when it is
 * already a tab or already has a downloaded folder, then shows the sets in a ListView. Tapping an
 * unchosen set downloads and unzips it on another thread, and tapping a chosen set that has a
 * folder offers to delete it. Both worker threads post back through a Handler made on the main
 * thread, and each posted block returns early once the activity is destroyed.
 */
package com.zalrarex.styleos12.free;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.download.dowloadcomple.DialogLoad;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalrarex.styleos12.free.adapter.AllEmojiAdapter;
import com.zalrarex.styleos12.free.dialog.DelDialog;
import com.zalrarex.styleos12.free.item.ItemEmoji;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Share;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Emoji store: lists the sets of the emoji server (Share.getLinkEmoji, a JSON list of ItemEmoji),
 * downloads a set's zip of images into EmojiFragment's .emoji/<name> folder, or deletes a
 * downloaded one. The result is RESULT_OK once the sets changed, so EmojiFragment rebuilds its tabs.
 */
public class EmojiDownloadActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Gson type for a list of ItemEmoji, used both for the intent extra and for the server
     * response.
     */
    private static final Type LIST_EMOJI = new TypeToken<ArrayList<ItemEmoji>>() {
    }.getType();

    /**
     * The adapter's backing list; items are added to it only inside the block posted to the main
     * thread, so notifyDataSetChanged sees the whole list.
     */
    private final ArrayList<ItemEmoji> arrEmoji = new ArrayList<>();
    /** Names of the sets EmojiFragment already shows as tabs. */
    private final ArrayList<String> arrTab = new ArrayList<>();
    private AllEmojiAdapter adapter;
    private DialogLoad dialogLoad;
    /**
     * Created in onCreate on the main thread, so the workers' posts run there.
     */
    private Handler handler;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_download);
        // The same folder EmojiFragment reads its downloaded sets from.
        path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.emoji";
        // The extra holds the caller's current sets as JSON; without it, only downloaded folders
        // count as chosen.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            ArrayList<ItemEmoji> tabs = new Gson().fromJson(data, LIST_EMOJI);
            for (ItemEmoji tab : tabs) {
                arrTab.add(tab.getName_emoji());
            }
        }
        ListView lvEmoji = findViewById(R.id.lv_emoji);
        adapter = new AllEmojiAdapter(this, R.layout.item_emoji_download, arrEmoji);
        lvEmoji.setAdapter(adapter);
        lvEmoji.setOnItemClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must exist before loadList starts its thread, which posts through it.
        handler = new Handler();
        dialogLoad = new DialogLoad(this, getString(R.string.emoji_loading));
        loadList(new Share(this).getLinkEmoji());
    }

    private void loadList(final String link) {
        dialogLoad.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on a network or parse error, and the posted block then shows the
                // status text.
                ArrayList<ItemEmoji> list = null;
                try (InputStream in = new URL(link).openConnection().getInputStream()) {
                    list = new Gson().fromJson(new String(UntilSoundAndImage.readBytes(in), "UTF-8"), LIST_EMOJI);
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
                final ArrayList<ItemEmoji> result = list;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load can finish after the user has left; views and the dialog of a
                        // destroyed activity are then left alone.
                        if (isDestroyed()) return;
                        dialogLoad.cancel();
                        if (result == null) {
                            findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                            return;
                        }
                        for (ItemEmoji itemEmoji : result) {
                            // Entries without a name are dropped, because the name is both the
                            // folder name and the tab key.
                            if (itemEmoji != null && itemEmoji.getName_emoji() != null) {
                                // Example: a set named in the extra but never downloaded is still
                                // marked chosen, so tapping it does nothing unless its folder
                                // exists.
                                itemEmoji.setChoose(arrTab.contains(itemEmoji.getName_emoji())
                                        || isDownloaded(itemEmoji.getName_emoji()));
                                arrEmoji.add(itemEmoji);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** EmojiFragment lists a folder as a set only when it holds at least two entries. */
    private boolean isDownloaded(String name) {
        File[] files = new File(path, name).listFiles();
        // Example: a folder holding one file counts as not downloaded, and a missing folder makes
        // listFiles return null.
        return files != null && files.length > 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ItemEmoji itemEmoji = arrEmoji.get(position);
        // Unchosen means download, chosen with a folder means delete, and chosen without a folder
        // means the tap does nothing.
        if (!itemEmoji.isChoose()) {
            download(itemEmoji);
        } else if (new File(path, itemEmoji.getName_emoji()).exists()) {
            // Sets from the assets have no folder and cannot be deleted.
            new DelDialog(this, new DelDialog.DialogResult() {
                @Override
                public void onOk() {
                    delete(new File(path, itemEmoji.getName_emoji()));
                    // Removed from arrTab as well, so the set reads as not chosen and the next tap
                    // downloads it again.
                    arrTab.remove(itemEmoji.getName_emoji());
                    itemEmoji.setChoose(false);
                    // The sets changed: EmojiFragment rebuilds its tabs (request 10).
                    setResult(RESULT_OK);
                    adapter.notifyDataSetChanged();
                }
            }).show();
        }
    }

    /** Unzips the set's data file flat into .emoji/<name>; a failed download leaves no folder. */
    private void download(final ItemEmoji itemEmoji) {
        dialogLoad.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(path, itemEmoji.getName_emoji());
                boolean ok = false;
                // Made before the first entry is written; if the download fails it is removed
                // again below.
                dir.mkdirs();
                try (ZipInputStream zip = new ZipInputStream(new URL(itemEmoji.getLink_file_data())
                        .openConnection().getInputStream())) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        // Only the last path segment is kept, so every entry lands directly in
                        // dir, and entries with the same file name in different zip folders land
                        // on the same file.
                        String name = new File(entry.getName()).getName();
                        // Every file of the folder is shown as an emoji, so folders and hidden
                        // files of the zip are left out.
                        if (!entry.isDirectory() && !name.startsWith(".")) {
                            // readBytes stops at the end of this entry.
                            OtherUntil.copy(UntilSoundAndImage.readBytes(zip), new File(dir, name));
                        }
                    }
                    // Success uses the same test as the list, at least two files in the folder, so
                    // a zip with fewer usable entries counts as failed and its folder is deleted.
                    ok = isDownloaded(itemEmoji.getName_emoji());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!ok) delete(dir);
                // Copied into a final local so the posted Runnable can read it.
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        dialogLoad.cancel();
                        if (success) {
                            itemEmoji.setChoose(true);
                            setResult(RESULT_OK);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(EmojiDownloadActivity.this, R.string.emoji_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes children first, because File.delete fails on a non-empty folder; for a plain file
     * listFiles returns null and only the file itself is deleted.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the dialog's window from staying attached to a finished activity
        // while a load or download is still running.
        if (dialogLoad.isShowing()) dialogLoad.cancel();
        super.onDestroy();
    }
}
