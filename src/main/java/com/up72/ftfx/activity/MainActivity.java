/*
 * Main screen hosting three tab fragments. Key presses go to the fragment on the current tab
 * before the activity's own handling.
 */
package com.up72.ftfx.activity;

import android.view.KeyEvent;

import com.up72.ftfx.R;
import com.up72.ftfx.fragment.AddFragment;
import com.up72.ftfx.fragment.BaseFragment;
import com.up72.ftfx.fragment.HomeFragment;
import com.up72.ftfx.fragment.MyFragment;
import com.up72.ftfx.utils.AppManager;

/**
 * 主界面：首页、添加、我的
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        initTabs(new HomeFragment(), new AddFragment(), new MyFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the current fragment returns true, super.onKeyDown is not called. Every tab fragment
        // must be a BaseFragment for this cast to succeed.
        return ((BaseFragment) getCurrentTab()).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
