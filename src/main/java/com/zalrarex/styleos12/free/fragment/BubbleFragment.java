/*
 * Each store page gets its style index through newInstance, which puts it in the fragment
 * arguments. onViewCreated reads it back into the style field. Both the preview and onClick use
 * that one index across four parallel arrays. Choosing writes the picked drawables and colours to
 * Share, then finishes the hosting activity.
 */
package com.zalrarex.styleos12.free.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.Share;

/**
 * One page of the bubble store: previews style n (own and other side's bubble with their text
 * colours); Choose stores it in Share and closes the store.
 */
public class BubbleFragment extends Fragment implements View.OnClickListener {
    /** The styles, index n of each array belongs to style n; style 0 is the default. */
    public static final int[] BUBBLE_ME = {R.drawable.bubble_me_1, R.drawable.bubble_me_2,
            R.drawable.bubble_me_3, R.drawable.bubble_me_4};
    /**
     * All four arrays must stay the same length and order as BUBBLE_ME, since one index reads them
     * all. A style outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] BUBBLE_YOU = {R.drawable.bubble_you_1, R.drawable.bubble_you_2,
            R.drawable.bubble_you_3, R.drawable.bubble_you_4};
    private static final int[] COLOR_ME = {Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK};
    /**
     * For example, style 2 pairs bubble_you_3 with dark blue text, rgb(0, 32, 96).
     */
    private static final int[] COLOR_YOU = {Color.BLACK, Color.BLACK, Color.rgb(0, 32, 96), Color.WHITE};
    private static final String KEY_STYLE = "style";

    private int style;

    /**
     * The index goes in the arguments, not a constructor field, so it survives the framework
     * recreating the fragment.
     */
    public static BubbleFragment newInstance(int style) {
        BubbleFragment fragment = new BubbleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STYLE, style);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bubble, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the page shows style 0.
        style = getArguments() != null ? getArguments().getInt(KEY_STYLE) : 0;
        TextView tvMe = view.findViewById(R.id.tv_me);
        tvMe.setBackgroundResource(BUBBLE_ME[style]);
        tvMe.setTextColor(COLOR_ME[style]);
        TextView tvYou = view.findViewById(R.id.tv_you);
        tvYou.setBackgroundResource(BUBBLE_YOU[style]);
        tvYou.setTextColor(COLOR_YOU[style]);
        view.findViewById(R.id.tv_choose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Share stores the resource ids and colour ints, not the index. For style 3 it stores
        // bubble_me_4, bubble_you_4, BLACK for own text and WHITE for the other side's.
        Share share = new Share(view.getContext());
        share.putBubbleMe(BUBBLE_ME[style]);
        share.putBubbleYou(BUBBLE_YOU[style]);
        share.putColorTextMe(COLOR_ME[style]);
        share.putColorTextYou(COLOR_YOU[style]);
        // getActivity() returns null once the fragment is detached, so finish is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
