/*
 * Base for fragments: onCreateView inflates getLayoutRes, binds views into the subclass's fields
 * with ButterKnife, then calls initView, so bound views are usable there; onDestroyView releases
 * the binding once.
 */
package com.dravonia.jkx.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 用   途： 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    private Unbinder unbinder;

    public abstract int getLayoutRes();

    public abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
