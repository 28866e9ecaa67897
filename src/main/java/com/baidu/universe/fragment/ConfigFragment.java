/*
 * Fragment that inflates config_layout, looks up its edit fields, spinners, info labels and
 * confirm/cancel views, and stores them in fields. init runs after all lookups, so every view
 * reference is assigned before it is called. Host, broadcast and permission behaviour come from
 * PermissionFragment.
 */
package com.baidu.universe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.duUniverse.R;

public class ConfigFragment extends PermissionFragment {
    private TextView info1;
    private TextView info2;
    private Spinner server;
    private Spinner h5;
    private View confirm;
    private View cancel;
    private EditText base;
    private EditText baseData;

    private void init() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.config_layout, container, false);
        base = rootView.findViewById(R.id.base);
        baseData = rootView.findViewById(R.id.base_data);
        server = rootView.findViewById(R.id.spinner_server);
        h5 = rootView.findViewById(R.id.spinner_h5);
        // The layout id is spelled confim; the lookup must match the resource name.
        confirm = rootView.findViewById(R.id.confim);
        cancel = rootView.findViewById(R.id.cancel);
        info1 = rootView.findViewById(R.id.info1);
        info2 = rootView.findViewById(R.id.info2);
        // If a view is absent from the layout, its field is left null when init runs.
        init();
        return rootView;
    }
}
