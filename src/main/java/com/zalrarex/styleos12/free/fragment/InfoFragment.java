/*
 * Info screen for one message thread. It shows the contact's photo and name, offers calling,
 * editing the contact and a silent switch, and fills a three-column grid with the thread's image
 * or audio messages. The Realm instance comes from MainActivity, and the thread is either passed
 * in through setThreadMessage or reloaded from the id stored in the arguments. setRV queries the
 * messages of the selected type and rebuilds the adapter, and tapping an item opens ImageActivity
 * for that message.
 */
package com.zalrarex.styleos12.free.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.styleos12.free.ImageActivity;
import com.zalrarex.styleos12.free.MainActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.InfoMmsAdapter;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.ImageName;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.until.OtherUntil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

public class InfoFragment extends Fragment implements View.OnClickListener {

    private ItemThreadMessage threadMessage;
    private TextView tvPhoto,tvFile;
    private ImageView imSilent;
    private RecyclerView rv;
    private Realm realm;
    private InfoMmsAdapter infoMmsAdapter;
    private RealmResults<ItemMessage> arr;
    private boolean isPhoto=false;
    /**
     * Must be called before the fragment is added. The thread id goes into the arguments, so a
     * copy the system recreates (after a rotation, say) finds its thread again in onCreate.
     */
    public void setThreadMessage(ItemThreadMessage threadMessage) {
        this.threadMessage = threadMessage;
        Bundle bundle = new Bundle();
        bundle.putLong(Constant.THREAD_ID, threadMessage.realmGet$threadId());
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity=(MainActivity)getActivity();
        if(mainActivity!=null){
            // realm is left null when the fragment has no activity, and setRV would then fail.
            realm=mainActivity.getRealm();
        }
        // Only a fragment created without setThreadMessage reaches this; its arguments must then
        // hold THREAD_ID, or requireNonNull throws.
        if(threadMessage==null){
            threadMessage=ThreadHelper.getThreadMessage(realm,Objects.requireNonNull(getArguments()).getLong(Constant.THREAD_ID));
        }
        // Overrides the field's false default on every create, so the images tab is always shown
        // first.
        isPhoto=true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_info,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tv_done).setOnClickListener(this);
        ImageName imageName=view.findViewById(R.id.im_info);
        imageName.setImage(threadMessage.realmGet$uriPhoto(), threadMessage.realmGet$name());

        TextView tvName=view.findViewById(R.id.tv_name_info);
        // A null or empty name falls back to the phone number.
        if(threadMessage.realmGet$name()!=null&& !threadMessage.realmGet$name().isEmpty()){
            tvName.setText(threadMessage.realmGet$name());
        }else {
            tvName.setText(threadMessage.realmGet$number());
        }

        view.findViewById(R.id.im_call).setOnClickListener(this);
        view.findViewById(R.id.ll_contact).setOnClickListener(this);

        tvPhoto=view.findViewById(R.id.tv_photo);
        tvPhoto.setOnClickListener(this);
         tvFile=view.findViewById(R.id.tv_file);
        tvFile.setOnClickListener(this);

        imSilent=view.findViewById(R.id.im_silent);
        imSilent.setOnClickListener(this);

        // false only reads the current hide flag to set the icon; it does not toggle anything.
        setSilent(false);

        rv=view.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(),3,GridLayoutManager.VERTICAL,false));
        setRV();


    }
    private void setRV(){

        // The selected tab gets the selected background and white text, and the other tab gets the
        // color_edit text color.
        if(isPhoto) {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_not_sel);
            tvPhoto.setTextColor(Color.WHITE);
            tvFile.setTextColor(getResources().getColor(R.color.color_edit));

            // arr is kept in a field so the click callback reads from the same results the adapter
            // shows.
            arr= realm.where(ItemMessage.class).equalTo("threadId",threadMessage.realmGet$threadId()).equalTo("typeMMS",Constant.IS_MMS_IMG).findAll();


        }else {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_not_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_sel);
            tvFile.setTextColor(Color.WHITE);
            tvPhoto.setTextColor(getResources().getColor(R.color.color_edit));
            arr= realm.where(ItemMessage.class).equalTo("threadId",threadMessage.realmGet$threadId()).equalTo("typeMMS",Constant.IS_MMS_AUDIO).findAll();
        }


            // Every tab switch detaches the old adapter and builds a fresh one for the new
            // results.
            if(infoMmsAdapter!=null){
                rv.setAdapter(null);
                infoMmsAdapter=null;
            }
            infoMmsAdapter = new InfoMmsAdapter(arr, true, new InfoMmsAdapter.ItemInfoResult() {
                @Override
                public void onItemClick(int pos) {
                    // pos indexes arr; a null item opens nothing.
                    ItemMessage itemMessage=arr.get(pos);
                    if(itemMessage!=null){
                        Intent intent=new Intent(getContext(), ImageActivity.class);
                        intent.putExtra("data",itemMessage.realmGet$id());
                        intent.putExtra("data1",itemMessage.realmGet$threadId());
                        startActivity(intent);
                    }

                }
            });

            rv.setAdapter(infoMmsAdapter);

    }
    /**
     * With isClick true, ThreadHelper.hideAndShow updates the thread first; either way the icon
     * then shows on exactly when hide is true.
     */
    private void setSilent(boolean isClick){
        if(isClick){
            ThreadHelper.hideAndShow(realm,threadMessage);
        }
        if(threadMessage.realmGet$hide()){
            imSilent.setImageResource(R.drawable.switch_on);
        }else {
            imSilent.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onStop() {
        // This runs on every stop, including when the app only goes to the background, and always
        // reports onBack(2) to MainActivity.
        super.onStop();
        ((MainActivity)Objects.requireNonNull(getActivity())).onBack(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_call:
                OtherUntil.callNumber(getActivity(),threadMessage.realmGet$number());
                break;
            case R.id.im_silent:
                setSilent(true);
                break;
            case R.id.ll_contact:
                OtherUntil.contactEdit(getActivity(),threadMessage.realmGet$name(), threadMessage.realmGet$number());
                break;
            case R.id.tv_done:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.tv_photo:
                // Tapping the tab that is already selected does nothing, so there is no repeated
                // query.
                if(!isPhoto){
                    isPhoto=true;
                    setRV();
                }

                break;
            case R.id.tv_file:
                if(isPhoto){
                    isPhoto=false;
                    setRV();
                }

                break;
        }
    }


}
