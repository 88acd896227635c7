/*
 * Login and registration screen with two tabs: LoginFragment at index 0 and RegisterFragment at
 * index 1. It is recorded in AppManager so it can be closed with the others.
 */
package com.up72.ftfx.activity;

import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.fragment.LoginFragment;
import com.up72.ftfx.fragment.RegisterFragment;
import com.up72.ftfx.utils.AppManager;

/**
 * 登录与注册
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        initTabs(new LoginFragment(), new RegisterFragment());
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        super.onEventMainThread(event);
        // A REGISTER_SUCCESS click event switches back to the login tab.
        if (event.type == ClickEvent.Type.REGISTER_SUCCESS) {
            showTab(0);
        }
    }
}
