/*
 * Lets a subclass pick a layout and fill it through three hooks, which onCreateView calls in a
 * fixed order around inflation.
 */
package com.brasatia.qiyifinance.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public int layoutId;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before inflation so a subclass can call initLayout there; layoutId must be
        // a real layout resource by then, because its default 0 is not one.
        initData();
        rootView=inflater.inflate(layoutId,container,false);
        initView();
        processingLogic();
        return rootView;
    }

    public void initLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View getView() {
        return rootView;
    }

    public abstract void initData();

    public abstract void initView();

    public abstract void processingLogic();
}
