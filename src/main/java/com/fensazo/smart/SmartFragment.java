package com.fensazo.smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Builds the fragment's view from setLayoutView() or setLayoutId(), then sets it up in the order
 * initComponents, prepareViews, setActionListeners.
 */
public abstract class SmartFragment extends Fragment implements SmartFragmentHandler {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = setLayoutView() != null ? setLayoutView() : inflater.inflate(setLayoutId(), container, false);
        initComponents(rootView);
        prepareViews(rootView);
        setActionListeners(rootView);
        return rootView;
    }
}
