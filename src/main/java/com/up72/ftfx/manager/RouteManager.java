/*
 * Eagerly created singleton that starts screens from a given activity. The extras are "url" for
 * the web view and "isOpen" for settings. toFindPwd and FindPassActivity both open the same
 * password screen.
 */
package com.up72.ftfx.manager;

import android.app.Activity;
import android.content.Intent;

import com.up72.ftfx.activity.FindPassActivity;
import com.up72.ftfx.activity.LoginActivity;
import com.up72.ftfx.activity.MainActivity;
import com.up72.ftfx.activity.SettingActivity;
import com.up72.ftfx.activity.SplashActivity;
import com.up72.ftfx.activity.WebViewActivity;

/**
 * 界面跳转
 */
public class RouteManager {
    private static RouteManager instance = new RouteManager();

    private RouteManager() {
    }

    public static RouteManager getInstance() {
        return instance;
    }

    public void toSplashActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    public void toLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void toMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * @param url 以"/"开头的页面路径，或完整网址
     */
    public void toWebView(Activity activity, String title, String url) {
        // Only the url extra goes into the intent.
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url));
    }

    public void toSettingActivity(Activity activity, boolean isOpen) {
        activity.startActivity(new Intent(activity, SettingActivity.class).putExtra("isOpen", isOpen));
    }

    /**
     * 设置中的修改密码
     */
    public void toFindPwd(Activity activity) {
        // Delegates, so both routes start FindPassActivity with no extras.
        FindPassActivity(activity);
    }

    /**
     * 登录页的忘记密码
     */
    public void FindPassActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FindPassActivity.class));
    }
}
