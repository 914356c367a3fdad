/*
 * Base for fragments that inflate the layout given by getLayoutId, bind their annotated view
 * fields with ButterKnife, and then call initView with the inflated view.
 */
package com.belbelor.faslinkX2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {
    private View mView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initView, so subclasses can already use their bound fields there.
        ButterKnife.bind(this, mView);
        initView(mView);
        return mView;
    }

    protected abstract void initView(View view);
    protected abstract int getLayoutId();
}
