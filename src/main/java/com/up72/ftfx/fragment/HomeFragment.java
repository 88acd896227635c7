/*
 * Shows the home feed in a vertical RecyclerView backed by HomeFragmentAdapter. Every onResume
 * sends a HomeEngine request tagged with this fragment's request tag and shows a loading dialog.
 * The reply arrives as a DataEvent on the main thread; only events with the same tag are handled,
 * and a success replaces the adapter's rows.
 */
package com.up72.ftfx.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.up72.ftfx.R;
import com.up72.ftfx.adapter.HomeFragmentAdapter;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.model.ItemModel;
import com.up72.ftfx.net.HomeEngine;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    private RecyclerView recylerview;
    private HomeFragmentAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init(View view) {
        initTitle("首页");
        recylerview = (RecyclerView) view.findViewById(R.id.recylerview);
        recylerview.setHasFixedSize(true);
        recylerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recylerview.setAdapter(adapter = new HomeFragmentAdapter());
    }

    @Override
    public void onResume() {
        // Requesting on every resume refreshes the list each time the fragment comes back to the
        // foreground.
        getData();
        super.onResume();
    }

    private void getData() {
        HomeEngine homeEngine = new HomeEngine(getRequestTag());
        homeEngine.sendRequest();
        showLoading("正在加载...");
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        super.onEventMainThread(event);
        if (event.tag.equals(getRequestTag())) {
            // Any reply with this tag dismisses the dialog, success or not; a null success payload
            // keeps the current rows.
            cancelLoading();
            switch (event.type) {
                case HOME_SUCCESS:
                    if (event.data != null) {
                        ArrayList<ItemModel> data = (ArrayList<ItemModel>) event.data;
                        adapter.replaceAll(data);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLoading();
        }
        return super.onKeyDown(keyCode, event);
    }
}
