/*
 * Binds a Realm-backed list of ItemMessage to chat rows in a RecyclerView. Sent, outbox and failed
 * messages use the item_me layout, and every other type uses item_you. Each distinct MessageView
 * that gets bound is remembered in arrItem, so setSwipe can push the current swipe offset to every
 * live row and onEnd can reset them all, while rows bound later pick up the stored offset. When
 * the last position is bound into a view not seen before, an effect is started after a short delay
 * at a point derived from the screen size. Child taps and effect taps from a row reach
 * MessageClickResult together with that row's layout position.
 */
package com.zalrarex.styleos12.free.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.list.MeView;
import com.zalrarex.styleos12.free.custom.list.MessageView;
import com.zalrarex.styleos12.free.custom.list.YouView;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.until.OtherUntil;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;

public class MessageAdapter extends RealmRecyclerViewAdapter<ItemMessage, MessageAdapter.Holder> {
    /**
     * Same collection that is handed to the Realm base adapter; onBindViewHolder reads its size to
     * recognise the last row.
     */
    private OrderedRealmCollection<ItemMessage> data;
    private MessageClickResult messageClickResult;
    /**
     * Every distinct MessageView bound so far, each listed once. It only grows, and both setSwipe
     * and onEnd walk all of it.
     */
    private ArrayList<MessageView> arrItem;
    /**
     * Last offset given to setSwipe. Rows bound later start at this value so they line up with
     * rows already on screen, and onEnd puts it back to 0.
     */
    private float swipeValue;
    /**
     * Filled once in the constructor and handed unchanged to every MessageView on bind.
     */
    private ArrayList<Long> arrID;
    /**
     * Height in pixels given to the top spacer of the first row only.
     */
    private int marginTop;

    /**
     * Builds arrID, which every bound MessageView receives: keys of MessageHelper.kindId, so that
     * an SMS and an MMS of the same id are told apart. The first message's key is always
     * included. After that, a key is added only when OtherUntil.isOtherDay(lastHeaderDate, date)
     * holds for it, and lastHeaderDate moves to the date of the last added message. A null
     * collection leaves arrID empty.
     */
    public MessageAdapter(@Nullable OrderedRealmCollection<ItemMessage> data, boolean autoUpdate,int marginTop,
                          MessageClickResult messageClickResult) {
        super(data, autoUpdate);
        this.data = data;
        this.messageClickResult = messageClickResult;
        arrItem = new ArrayList<MessageView>();
        arrID = new ArrayList<Long>();
        if(data!=null){
            long lastHeaderDate = 0;
            for(int i=0;i<data.size();i++){
                if (i == 0||OtherUntil.isOtherDay(lastHeaderDate,data.get(i).realmGet$date())){
                    arrID.add(MessageHelper.kindId(data.get(i)));
                    lastHeaderDate = data.get(i).realmGet$date();
                }
            }
        }
        this.marginTop = marginTop;
    }

    /**
     * The message's Realm type doubles as the view type. A missing item falls back to SENT, so it
     * still gets a me layout and a MeHolder.
     */
    @Override
    public int getItemViewType(int position) {
        ItemMessage item = getItem(position);
        if (item!=null){
            return item.realmGet$type();
        }
        return Constant.SENT;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Own messages, types 2, 4 and 5 (failed, with its error mark), inflate item_me and build a
        // MeHolder. Every other type builds a YouHolder. The casts in onBindViewHolder depend on
        // this same split.
        if (viewType==Constant.SENT||viewType==Constant.OUTBOX||viewType==Constant.FAILED)
            return new MeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me,parent,false),messageClickResult);
        return new YouHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_you,parent,false),messageClickResult);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Only the first row shows the top spacer, sized to marginTop. Other rows hide it with
        // GONE, because recycled holders may come from position 0.
        if (position==0) {
            holder.vTop.setVisibility(View.VISIBLE);
            if (holder.vTop.getHeight()!=marginTop) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.vTop.getLayoutParams();
                params.height = marginTop;
                holder.vTop.setLayoutParams(params);
            }
        }else {
            holder.vTop.setVisibility(View.GONE);
        }
        MessageView messageView;
        if (holder.getItemViewType()==Constant.SENT||holder.getItemViewType()==Constant.OUTBOX||holder.getItemViewType()==Constant.FAILED)
        messageView = ((MeHolder)holder).meView;
        else messageView = ((YouHolder)holder).youView;
        // setItemMessage and onChangeSwipe run on every bind, before the arrItem check. A recycled
        // view therefore still shows its new message and the current swipe offset.
        final ItemMessage itemMessage = getItem(position);
            if (itemMessage!=null) {
                messageView.setItemMessage(itemMessage,arrID);
                messageView.onChangeSwipe(swipeValue);
                // A view already tracked returns here. The effect below can start only the first
                // time a given view is bound, and arrItem never holds duplicates.
                if (arrItem.size()>0) {
                    for (MessageView mv : arrItem) {
                        if (mv==messageView) return;
                    }
                }

                arrItem.add(messageView);
                // Play the effect of the last message once it has been laid out
                if (position>=data.size()-1) {
                    final MessageView finalMessageView = messageView;
                    // new Handler() attaches to the looper of the thread doing the bind, which for
                    // RecyclerView binding is the main thread, so run() can touch the view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int pxScreenHeight = finalMessageView.getResources().getDisplayMetrics().heightPixels;
                            float hToolbar = finalMessageView.getResources().getDimension(R.dimen._40dp);
                            // Example: with a 1920 px tall screen and _40dp resolving to 120 px,
                            // dHeight = 1920 - 120 * 2 = 1680.
                            int dHeight = (int) (pxScreenHeight- hToolbar * 2);
                            int dWidth;
                            // Only SENT places x near the right edge. OUTBOX and FAILED take the
                            // left value even though they use the me layout. With a 1080 px wide
                            // screen and 120 px for _40dp, SENT gives 1080 - 180 = 900 and every
                            // other type gives 180.
                            if (itemMessage.realmGet$type()==Constant.SENT)
                            dWidth = (int) ((finalMessageView.getResources().getDisplayMetrics().widthPixels - hToolbar*3/2));
                            else dWidth = (int) (hToolbar*3/2);
                            finalMessageView.startEffect(itemMessage.realmGet$typeMode(),dWidth,dHeight);
                        }
                    },100);
                }
            }
    }


    /**
     * Stores the offset first so rows bound later match, then applies it to each view bound so
     * far, including views currently off screen.
     */
    public void setSwipe(float value) {
        swipeValue = value;
        for (MessageView mv : arrItem) {
            mv.onChangeSwipe(swipeValue);
        }
    }

    /**
     * Resets the stored offset to 0 and lets each tracked view run its own end handling.
     */
    public void onEnd() {
        swipeValue = 0f;
        for (MessageView mv : arrItem) {
            mv.onEnd();
        }
    }
    /**
     * Holder for incoming rows. It registers itself as the YouView's click listener and forwards
     * clicks with getLayoutPosition(). When no MessageClickResult was given, clicks are dropped.
     */
    class YouHolder extends Holder implements MessageView.ViewChildClick {
        YouView youView;
        private MessageClickResult messageClickResult;
        YouHolder(View itemView,MessageClickResult messageClickResult ) {
            super(itemView);
            youView = itemView.findViewById(R.id.yv);
            vTop = itemView.findViewById(R.id.v_top);
            this.messageClickResult = messageClickResult;
            youView.setViewChildClick(this);
        }

        @Override
        public void onChildClick(int index) {
            if (messageClickResult!=null) {
                messageClickResult.onItemMessageClick(getLayoutPosition(),index);
            }
        }

        @Override
        public void onClickEffect(int mode,int x, int y) {
            if (messageClickResult!=null) {
                messageClickResult.onEffectAction(mode,x,y);
            }
        }
    }

    /**
     * Same wiring as YouHolder, but for the MeView used by sent, outbox and failed rows.
     */
    class MeHolder extends Holder implements MessageView.ViewChildClick {
        MeView meView;
        private MessageClickResult messageClickResult;
        MeHolder(View itemView,MessageClickResult messageClickResult) {
            super(itemView);
            meView = itemView.findViewById(R.id.mv);
            vTop = itemView.findViewById(R.id.v_top);
            this.messageClickResult = messageClickResult;
            meView.setViewChildClick(this);
        }

        @Override
        public void onChildClick(int index) {
            if (messageClickResult!=null) {
                messageClickResult.onItemMessageClick(getLayoutPosition(),index);
            }
        }

        @Override
        public void onClickEffect(int mode,int x, int y) {
            if (messageClickResult!=null) {
                messageClickResult.onEffectAction(mode,x,y);
            }
        }
    }

    /**
     * vTop is the top spacer. Each subclass assigns it from R.id.v_top, and onBindViewHolder reads
     * it for every row.
     */
    class Holder extends RecyclerView.ViewHolder {

        View vTop;

        Holder(View itemView) {
            super(itemView);
        }

    }

    /**
     * posItem is the row's layout position. index and the effect's mode, x and y are passed
     * through unchanged from the MessageView.
     */
    public interface MessageClickResult{
        void onItemMessageClick(int posItem,int index);
        void onEffectAction(int mode ,int x ,int y);
    }

}
