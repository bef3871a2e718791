/*
 * Inflates fragment_effect for this fragment; attachToRoot is false because the fragment framework
 * adds the returned view to the container itself.
 */
package com.zalrarex.styleos12.free.media_tab.effect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrarex.styleos12.free.R;

public class EffectFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, container, false);
    }
}
