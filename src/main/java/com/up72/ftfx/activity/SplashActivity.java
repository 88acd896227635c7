/*
 * Full-screen splash that shows an image and, after two seconds, opens the login screen and closes
 * itself unless the user has already left.
 */
package com.up72.ftfx.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.up72.ftfx.R;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.utils.AppManager;

/**
 * 欢迎页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so both calls run ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        ImageView iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
        Glide.with(this).load(R.drawable.splash).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_welcome);
        // The delayed task is posted on the image view and runs on the UI thread 2000 ms later.
        iv_welcome.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If back was pressed within the two seconds, the activity is already finishing,
                // and this check stops login from opening over the previous screen.
                if (isFinishing()) {
                    return;//已按返回键离开
                }
                RouteManager.getInstance().toLoginActivity(SplashActivity.this);
                SplashActivity.this.finish();
            }
        }, 2000);
    }
}
