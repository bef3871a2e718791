package com.zalrarex.styleos12.free;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.fragment.MessageFragment;
import com.zalrarex.styleos12.free.fragment.ThreadFragment;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.service.MessageService;
import com.zalrarex.styleos12.free.until.GetSMSInPhone;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Share;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * The launcher: the thread list with the conversation, info, new message and settings screens
 * pushed over it. It imports the phone's SMS/MMS store into Realm, starts MessageService, asks for
 * the passcode when the lock is on, and opens the thread an incoming intent names.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG_THREAD = "thread";
    /**
     * Matched in onRequestPermissionsResult to know the answer belongs to askPermission.
     */
    private static final int REQUEST_PERMISSION = 10;
    /**
     * READ_SMS and READ_CONTACTS are needed for the import; the others for receiving, sending,
     * the voice recorder and the MMS library.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};

    private Realm realm;
    private ThreadFragment threadFragment;
    private MessageFragment messageFragment;
    /**
     * Stops the permission answer from importing a second time after onCreate has already
     * imported.
     */
    private boolean isImported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened first: the screens the system restores in super.onCreate read it in their onCreate.
        realm = Realm.getDefaultInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The import runs before the list is shown, so an intent's thread is already there.
        if (canImport()) importPhone();

        // Only on a fresh start; after recreation the FragmentManager restores the list under
        // TAG_THREAD, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            threadFragment = new ThreadFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, threadFragment, TAG_THREAD).commit();
        } else {
            threadFragment = (ThreadFragment) getSupportFragmentManager().findFragmentByTag(TAG_THREAD);
            // A restored conversation is found again, so onBack(2) brings it back.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageFragment) messageFragment = (MessageFragment) fragment;
            }
        }

        // Called on every onCreate; for a service already running, this only delivers another
        // start command.
        startService(new Intent(this, MessageService.class));

        // On recreation the lock, the permissions and the intent have already been handled.
        if (savedInstanceState == null) {
            // With the lock on, the permissions are asked only after the right passcode.
            if (new Share(this).isEnablePass()) {
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra(Constant.KEY_LOGIN, true);
                startActivityForResult(intent, Constant.LOG_PASSWORD);
            } else {
                askPermission();
            }
            // Runs without waiting for the passcode, so the thread opens beneath the lock screen.
            openThread(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept, so a later getIntent sees the newest intent and not the one the activity started
        // with.
        setIntent(intent);
        openThread(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only while this screen is between onResume and onPause.
        new Share(this).putActivityRun(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new Share(this).putActivityRun(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, because the fragments destroyed inside it may still use
        // this Realm.
        realm.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.LOG_PASSWORD) {
            if (resultCode == RESULT_OK) {
                askPermission();
            } else {
                // Any answer but RESULT_OK, Back included, closes the app.
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The list is live, so threads imported now show up in it at once.
        if (requestCode == REQUEST_PERMISSION && !isImported && canImport()) importPhone();
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Opens the conversation of this thread over the list.
     */
    public void showContentMessage(ItemThreadMessage threadMessage) {
        messageFragment = new MessageFragment();
        messageFragment.setThreadMessage(threadMessage);
        showFragment(messageFragment, true, 1);
    }

    /**
     * Adds the screen over the current one (which stays, so it can play onExit/onEnter). type 1
     * (a conversation or its info) slides in from the right; 2 (new message) and 3 (settings) slide
     * up from the bottom. With isBack the screen goes to the back stack, so back removes it.
     */
    public void showFragment(Fragment fragment, boolean isBack, int type) {
        int enter = R.anim.main_enter_right, exit = R.anim.main_exit_right;
        if (type != 1) {
            enter = R.anim.enter_view_bottom;
            exit = R.anim.exit_view_bottom;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The new screen animates in on add and out on pop; the screen below gets 0 because it
        // stays where it is.
        transaction.setCustomAnimations(enter, 0, 0, exit);
        transaction.add(R.id.fl_main, fragment);
        // Without isBack the screen is not on the back stack, so neither back nor backToList
        // removes it.
        if (isBack) transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * A screen went away: 1 a conversation (the list comes back), 2 an info screen (its
     * conversation comes back).
     */
    public void onBack(int type) {
        if (type == 1) {
            // The fragment may not have a view yet, so onEnter is skipped until it does.
            if (threadFragment != null && threadFragment.getView() != null) threadFragment.onEnter();
        } else if (type == 2) {
            if (messageFragment != null && messageFragment.getView() != null) messageFragment.onEnter();
        }
    }

    private boolean canImport() {
        // checkPer is true for a permission not yet granted, as askPermission shows, so both
        // READ_SMS and READ_CONTACTS must be granted.
        return !OtherUntil.checkPer(this, Manifest.permission.READ_SMS) && !OtherUntil.checkPer(this, Manifest.permission.READ_CONTACTS);
    }

    private void askPermission() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (OtherUntil.checkPer(this, permission)) missing.add(permission);
        }
        // When everything is granted nothing is asked, and no onRequestPermissionsResult follows.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSION);
    }

    /**
     * Copies the phone's threads and messages into Realm in one transaction. A thread already
     * there keeps its hide flag and gets the phone's latest text, date, read state and contact; a
     * message already there (same thread, id and kind, SMS or MMS) is skipped.
     */
    private void importPhone() {
        // Set before the work, so even an import that throws is not started a second time.
        isImported = true;
        ArrayList<ItemThreadMessage> threads = GetSMSInPhone.threadMessage(this, false);
        ArrayList<ItemMessage> messages = GetSMSInPhone.contentMessage(this);
        // Realm writes need a transaction; one for all of them lets the live list see the whole
        // import at once.
        realm.beginTransaction();
        for (ItemThreadMessage thread : threads) {
            ItemThreadMessage item = ThreadHelper.getThreadMessage(realm, thread.realmGet$threadId());
            if (item == null) {
                realm.copyToRealm(thread);
            } else {
                item.realmSet$body(thread.realmGet$body());
                item.realmSet$date(thread.realmGet$date());
                item.realmSet$read(thread.realmGet$read());
                item.realmSet$hasAttach(thread.realmGet$hasAttach());
                item.realmSet$name(thread.realmGet$name());
                item.realmSet$uriPhoto(thread.realmGet$uriPhoto());
            }
        }
        for (ItemMessage message : messages) {
            // The lookup includes typeMMS because an SMS and an MMS of the same thread can share
            // an id.
            ItemMessage item = MessageHelper.getMessage(realm, message.realmGet$threadId(), message.realmGet$id(), message.realmGet$typeMMS());
            if (item == null) realm.copyToRealm(message);
        }
        realm.commitTransaction();
    }

    /**
     * An sms:/smsto: (or mms:/mmsto:) address opens its thread (or a new message to it); a thread id extra
     * (notification tap, SentActivity) opens that thread.
     */
    private void openThread(Intent intent) {
        // With no list there is nothing to open the thread in.
        if (intent == null || threadFragment == null) return;
        Uri data = intent.getData();
        String scheme = data == null ? null : data.getScheme();
        if ("sms".equals(scheme) || "smsto".equals(scheme) || "mms".equals(scheme) || "mmsto".equals(scheme)) {
            String number = data.getSchemeSpecificPart();
            // "smsto:123?body=hi" keeps only the address.
            if (number != null && number.contains("?")) number = number.substring(0, number.indexOf('?'));
            if (number != null && !number.isEmpty()) {
                backToList();
                threadFragment.setNumberIntent(number);
            }
        } else {
            // The default of -1 matches SentActivity's, so a missing id opens nothing.
            long threadId = intent.getLongExtra(Constant.THREAD_ID, -1);
            if (threadId != -1) {
                backToList();
                threadFragment.setNumberIntent(threadId);
            }
        }
    }

    /**
     * Removes the screens over the list, so the thread opens over the list and not over another
     * screen (nothing to do at start).
     */
    private void backToList() {
        // A null name with INCLUSIVE pops the whole back stack. The pop is asynchronous and runs
        // on a later pass of the main thread.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
