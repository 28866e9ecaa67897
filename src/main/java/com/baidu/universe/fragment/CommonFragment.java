/*
 * Fragment that only inflates common_fragment_layout; it inherits the host-listener requirement,
 * broadcast hooks and permission flow from PermissionFragment.
 */
package com.baidu.universe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.duUniverse.R;

public class CommonFragment extends PermissionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_fragment_layout, container, false);
    }
}
