/*
 * Base fragment that adds nothing to Fragment except declaring FragmentCallBack, so every subclass
 * can be used through that interface.
 */
package com.huawei.idcservice.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.huawei.idcservice.intf.FragmentCallBack;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment implements FragmentCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
