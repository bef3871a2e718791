/*
 * Lists conversation threads from a Realm collection as swipeable rows with a right-side menu. The
 * first menu action's label reads show or hide depending on the thread's hide flag. In normal mode
 * a row can be swiped and shows an unread or hidden marker. Choose mode is switched by setChoose;
 * it turns swiping off and marks the rows whose threadId is in arrChoose, which setPosChoose
 * toggles. All rows share a single holder field pointing at the row whose menu last finished
 * opening, so setCloseSwipe can close it, and each open or close is reported through
 * ThreadCallBack.swipeListen.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.custom.ImageName;
import com.zalrarex.styleos12.free.custom.TextDate;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout;
import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeViewHolder;
import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;

public class ThreadAdapter extends RealmRecyclerViewAdapter<ItemThreadMessage, ThreadAdapter.ContentHolder> {
    /**
     * True while rows act as a multi-select list instead of swipeable rows.
     */
    private boolean choose;
    /**
     * Thread ids picked in choose mode. It stays null until setChoose(true) first runs and is
     * emptied on every later setChoose(true).
     */
    private ArrayList<Long> arrChoose;
    /**
     * Row whose swipe menu most recently finished opening. It is set back to null when that same
     * row's menu closes.
     */
    private ContentHolder holder;

    private ThreadCallBack threadcallback;

    public ThreadAdapter(@Nullable OrderedRealmCollection<ItemThreadMessage> data, boolean autoUpdate,
                         ThreadCallBack threadcallback) {
        super(data, autoUpdate);
        this.threadcallback = threadcallback;
        choose = false;
    }



    @NonNull
    @Override
    public ContentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new ContentHolder(viewGroup,threadcallback);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentHolder contentHolder, int i) {

        ItemThreadMessage itemThreadMessage = getItem(i);
        if (itemThreadMessage!=null) {
            // Falls back to the number when the name is null or empty.
            if (itemThreadMessage.realmGet$name()!=null&&!itemThreadMessage.realmGet$name().isEmpty())
            contentHolder.tvName.setText(itemThreadMessage.realmGet$name());
            else contentHolder.tvName.setText(itemThreadMessage.realmGet$number());
            // Text is always set, even to an empty string, so a recycled row never keeps the
            // previous thread's body. The attach string is shown only when there is no body and
            // hasAttach is nonzero.
            if (itemThreadMessage.realmGet$body()!=null&&!itemThreadMessage.realmGet$body().isEmpty())
                contentHolder.tvContent.setText(itemThreadMessage.realmGet$body());
            else if (itemThreadMessage.realmGet$hasAttach()!=0)
                contentHolder.tvContent.setText(contentHolder.tvContent.getContext()
                        .getResources().getString(R.string.attach));
            else contentHolder.tvContent.setText("");
            contentHolder.textDate.longToTime(itemThreadMessage.realmGet$date());
            contentHolder.imageName.setImage(itemThreadMessage.realmGet$uriPhoto(),itemThreadMessage.realmGet$name());
            if (itemThreadMessage.realmGet$hide()){
                contentHolder.tvHide.setText(contentHolder.tvHide.getContext().getResources()
                        .getString(R.string.show));
            }else {
                contentHolder.tvHide.setText(contentHolder.tvHide.getContext().getResources()
                        .getString(R.string.hide));
            }
            // In choose mode vNew serves as a checkbox: always visible, with a checked or
            // unchecked background.
            if (choose) {
                contentHolder.setSwipeEnable(false);
                if (contentHolder.vNew.getVisibility()!=View.VISIBLE)
                contentHolder.vNew.setVisibility(View.VISIBLE);
                boolean chosen = false;
                // Linear scan of arrChoose, so each bind costs time in proportion to the number of
                // chosen threads.
                for (Long l : arrChoose) {
                    if (l==itemThreadMessage.realmGet$threadId()){
                        contentHolder.vNew.setBackgroundResource(R.drawable.ic_choose);
                        chosen = true;
                        break;
                    }
                }
                if (!chosen) contentHolder.vNew.setBackgroundResource(R.drawable.view_no_choose);

            }else {
                // Unread takes priority over hidden. A thread that is both unread and hidden shows
                // the new-message marker, not the hide icon.
                contentHolder.setSwipeEnable(true);
                if (itemThreadMessage.realmGet$read()==0){
                    contentHolder.vNew.setVisibility(View.VISIBLE);
                    contentHolder.vNew.setBackgroundResource(R.drawable.view_new_message);
                } else
                    if (itemThreadMessage.realmGet$hide()){
                        contentHolder.vNew.setVisibility(View.VISIBLE);
                        contentHolder.vNew.setBackgroundResource(R.drawable.ic_hide);
                    }else contentHolder.vNew.setVisibility(View.INVISIBLE);
            }
            // Only the last row shows the bottom spacer. The others set it to GONE because holders
            // are recycled between positions.
            if (i>= getItemCount()-1) {
                contentHolder.vBot.setVisibility(View.VISIBLE);
            }else {
                contentHolder.vBot.setVisibility(View.GONE);
            }
        }
    }

    public interface ThreadCallBack{
        void onItemClick(boolean choose,int i);
        void onSwipeClick(boolean isHideAndShow,int pos);
        void swipeListen(boolean isOpen);
    }
    /**
     * Closes the menu of the row recorded by endMenuOpened, and does nothing when no menu is open.
     */
    public void setCloseSwipe(){
        if (holder!=null)
                holder.smoothCloseMenu();
    }

    /**
     * Entering choose mode starts with an empty selection. Leaving it keeps arrChoose as it is, so
     * getArrChoose still returns the last picks. notifyDataSetChanged rebinds every row to switch
     * its marker and swipe state.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
        if (choose) {
            if (arrChoose==null) arrChoose = new ArrayList<>();
            else arrChoose.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * Toggles the thread at position i. Example: with arrChoose [5, 9], a row with threadId 9
     * leaves [5], and a row with threadId 7 then gives [5, 7]. arrChoose is created only by
     * setChoose(true), so that call has to come first.
     */
    public void setPosChoose(int i) {
        ItemThreadMessage itemThreadMessage = getItem(i);
        if (itemThreadMessage!=null) {
            boolean found = false;
            for (int j=0;j<arrChoose.size();j++) {
                if (arrChoose.get(j) == itemThreadMessage.realmGet$threadId()){
                    arrChoose.remove(j);
                    found = true;
                    notifyDataSetChanged();
                    break;
                }
            }
            if (!found) {
                arrChoose.add(itemThreadMessage.realmGet$threadId());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the adapter's own list, so later toggles show up in it.
     */
    public ArrayList<Long> getArrChoose() {
        return arrChoose;
    }

    /**
     * Row with a right swipe menu. The menu's first action reports isHideAndShow=true and the
     * second false, and both close the menu afterward.
     */
    class ContentHolder extends SwipeViewHolder implements View.OnClickListener, SwipeSwitchListener {
        ThreadCallBack threadcallback;
        ImageName imageName;
        TextView tvName,tvContent,tvHide;
        TextDate textDate;
        View vNew,vBot;
        ContentHolder(ViewGroup viewGroup, ThreadCallBack threadcallback) {
            super(viewGroup, R.layout.item_thread,0,R.layout.item_right_swipe_menu);
            this.threadcallback = threadcallback;
            vNew = findViewById(R.id.v_choose);
            imageName = findViewById(R.id.im_contact);
            tvName = findViewById(R.id.tv_name);
            tvContent = findViewById(R.id.tv_content);
            textDate = findViewById(R.id.tv_date_thread);
            // A tap on the row body reports the current choose flag along with the position,
            // leaving the caller to decide whether to open the thread or toggle it.
            findViewById(R.id.item_thread).setOnClickListener(this);
            tvHide = findViewById(R.id.tv_swipe_1);
            tvHide.setOnClickListener(this);
            findViewById(R.id.tv_swipe_2).setOnClickListener(this);
            // Registers this row for menu open and close events, which keep the shared holder
            // field up to date.
            setSwipeListener(this);
            vBot = findViewById(R.id.v_bottom);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.item_thread:
                    threadcallback.onItemClick(choose,getLayoutPosition());
                    break;
                case R.id.tv_swipe_1:
                    // Each menu action reports its position first and then closes the menu, which
                    // leads to endMenuClosed and swipeListen(false) for this row.
                    threadcallback.onSwipeClick(true,getLayoutPosition());
                    smoothCloseMenu();
                    break;
                case R.id.tv_swipe_2:
                    threadcallback.onSwipeClick(false,getLayoutPosition());
                    smoothCloseMenu();
                    break;
            }
        }

        @Override
        public void beginMenuClosed(SwipeMenuLayout menuLayout) {

        }

        @Override
        public void beginMenuOpened(SwipeMenuLayout menuLayout) {

        }

        /**
         * Clears the shared reference so setCloseSwipe does not act on a menu that has already
         * closed. A row that closes after another row's menu has opened keeps that one as the open
         * menu.
         */
        @Override
        public void endMenuClosed(SwipeMenuLayout menuLayout) {
            if (holder != this) return;
            threadcallback.swipeListen(false);
            holder = null;
        }

        @Override
        public void endMenuOpened(SwipeMenuLayout menuLayout) {
            // Reports the open, then makes this row the shared holder, replacing any row recorded
            // earlier.
            threadcallback.swipeListen(true);
            holder = this;
        }
    }
}
