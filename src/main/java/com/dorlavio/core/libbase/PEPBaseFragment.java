/*
 * Base for the SDK's fragments. onCreateView inflates the subclass's getLayoutId into rootView.
 * Once the view exists, onViewCreated calls initView and then initData, so data loading can rely
 * on views already found. findViewById searches rootView, so it finds nothing until onCreateView
 * has run.
 */
package com.dorlavio.core.libbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment of the SDK: inflates getLayoutId(), then runs initView before initData.
 * findViewById looks in the fragment's own root view.
 */
public abstract class PEPBaseFragment extends Fragment {

    public View rootView;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public <T extends View> T findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
