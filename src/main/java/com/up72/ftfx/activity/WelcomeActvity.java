/*
 * Full-screen welcome screen showing an image. If the saved "FIRST_LOGIN" flag is true, it moves
 * on to the splash screen at once; otherwise it waits for a tap on the image before doing so. In
 * both cases it finishes itself, so back does not return here.
 */
package com.up72.ftfx.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.up72.ftfx.R;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.utils.AppManager;
import com.up72.library.utils.PrefsUtil;

/**
 * 欢迎页
 */
public class WelcomeActvity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate, since window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        ImageView ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
        Glide.with(this).load(R.drawable.welcome).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivWelcome);
        // Reads the flag with default false, so on a device where it was never stored the screen
        // waits for a tap; nothing in this class writes it.
        boolean isFirstLogin = PrefsUtil.read(this, "FIRST_LOGIN", false);
        if (isFirstLogin) {
            RouteManager.getInstance().toSplashActivity(this);
            this.finish();
        } else {
            // The image is loaded either way, and this tap handler is the only way forward when
            // the flag is false.
            ivWelcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().toSplashActivity(WelcomeActvity.this);
                    WelcomeActvity.this.finish();
                }
            });
        }
    }
}
