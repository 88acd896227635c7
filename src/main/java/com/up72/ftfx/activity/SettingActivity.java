/*
 * Settings screen that shows the server's app version, offers a download of a newer build, toggles
 * push messages and logs the user out. On start it reads the cached user and the push state passed
 * in the launching intent, then requests version info, first asking for storage permission if
 * needed. The reply comes back as a DataEvent matched by this screen's request tag and is kept in
 * model, which the version row checks when tapped. Logout clears the saved login flag and cached
 * user, closes every tracked activity and opens the login screen.
 */
package com.up72.ftfx.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.message.PushAgent;
import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.model.VersionModel;
import com.up72.ftfx.net.VersionEngine;
import com.up72.ftfx.service.DownLoadService;
import com.up72.ftfx.utils.AppManager;
import com.up72.ftfx.utils.DevicePropertyUtil;
import com.up72.ftfx.utils.FileCache;
import com.up72.ftfx.widget.IosAlertDialog;
import com.up72.library.utils.PrefsUtil;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Latest version info from a VERSION_SUCCESS event; it stays null until one arrives, and
     * onClick then reports that no update exists.
     */
    private VersionModel model;
    private TextView tv_versionNum;
    private UserModel userModel;
    private PushAgent mPushAgent;
    private SwitchButton switchButton;
    /**
     * Starts from the "isOpen" extra of the launching intent and decides the switch's initial
     * position.
     */
    private boolean isOpen = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        initTitle(R.drawable.ic_back, "设置");
        mPushAgent = PushAgent.getInstance(this);
        userModel = (UserModel) FileCache.readObject(this, "KEY_USER");
        tv_versionNum = (TextView) findViewById(R.id.tv_versionNum);
        // The launching intent must carry extras with a Boolean under "isOpen"; a missing extra
        // cannot be cast and unboxed here.
        isOpen = (boolean) this.getIntent().getExtras().getSerializable("isOpen");
        findViewById(R.id.layVersion).setOnClickListener(this);
        findViewById(R.id.layPassWord).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        switchButton = (SwitchButton) findViewById(R.id.switchButtonName);
        getVersion();
        // The switch is set before setListener runs, so this initial position does not reach
        // onCheckedChanged and re-enable or disable push.
        if (isOpen) {
            switchButton.setCheckedImmediately(true);
        } else {
            switchButton.setCheckedImmediately(false);
        }
        setListener();
    }

    /**
     * Without storage permission it only asks, with request code 1001, and the request is sent
     * later from onRequestPermissionsResult; with permission it sends at once. Either way the
     * reply arrives through onEventMainThread(DataEvent) under this screen's tag.
     */
    private void getVersion() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        } else {
            VersionEngine engine = new VersionEngine(getRequestTag());
            engine.setParams();
            engine.sendRequest();
        }
    }

    private void setListener() {
        switchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layVersion://检查更新
                if (model == null) {
                    showToast("暂无版本更新");
                    return;
                }
                // Compares the server version string with the local version code as text: server
                // "12" against local code 12 gives "12", so it counts as latest; any other string,
                // even a lower number, offers an update.
                if (model.getVersionNo().equals("" + DevicePropertyUtil.getVersionCode(SettingActivity.this))) {
                    showToast("已经是最新版本");
                    return;
                }
                new IosAlertDialog(SettingActivity.this).builder().setCancelable(false).setTitle("更新").setMsg("发现新版本,是否更新?").
                        setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SettingActivity.this, DownLoadService.class);
                                // The server supplies a relative app path, which is appended to
                                // the fixed host before the download service gets it.
                                intent.putExtra("DOWNLOAD_URL", "http://app-server.example:9292" + model.getAppUrl());
                                startService(intent);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
            case R.id.layPassWord://修改密码
                RouteManager.getInstance().toFindPwd(this);
                break;
            case R.id.tv_back://退出登录
                // Clearing the login flag and cached user comes before closing all activities, so
                // the login screen starts with no stored session.
                PrefsUtil.write(this, "KEY_LOGINED", false);
                FileCache.deleteFile(this, "KEY_USER");
                AppManager.getAppManager().finishAllActivity();
                RouteManager.getInstance().toLoginActivity(this);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant on the first permission for request 1001 sends the version request; on
        // denial nothing is sent and model stays null.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            VersionEngine engine = new VersionEngine(getRequestTag());
            engine.setParams();
            engine.sendRequest();
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        super.onEventMainThread(event);
        // Events carrying another screen's tag are ignored, so replies to other requests do not
        // touch this screen.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case VERSION_SUCCESS:
                    if (event.data != null && event.data instanceof VersionModel) {
                        model = (VersionModel) event.data;
                        tv_versionNum.setText("版本号：" + model.getVersionNo());
                    }
                    break;
                case VERSION_FAILURE:
                    // On failure the event data is shown as the message, so this path needs
                    // non-null data.
                    showToast(event.data.toString());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        super.onEventMainThread(event);
        switch (event.type) {
            case DOWNLOAD_FAIL:
                // The toast is posted to the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("下载失败，请重试");
                    }
                });
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchButtonName:
                // Reads the switch itself rather than the isChecked argument; both refer to the
                // same button in this case.
                if (switchButton.isChecked()) {
                    mPushAgent.enable();
                    isOpen = PrefsUtil.write(this, "isOpen", true);
                } else {
                    isOpen = PrefsUtil.write(this, "isOpen", false);
                    mPushAgent.disable();
                }
                break;
            default:
                break;
        }
    }
}
