/*
 * Screen for resetting a password by phone. The code link asks the server for a verification code,
 * and the submit button sends the phone, code and new password; both go through engines tagged
 * with this screen's request tag. Replies arrive in onEventMainThread, which closes the loading
 * dialog, toasts the outcome and finishes the screen once the password change succeeds.
 */
package com.up72.ftfx.activity;

import android.view.View;
import android.widget.EditText;

import com.up72.ftfx.R;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.net.FindPwdEngine;
import com.up72.ftfx.net.SendCodeEngine;
import com.up72.ftfx.utils.AppManager;
import com.up72.library.utils.StringUtil;

/**
 * 找回或修改密码：手机号收验证码，再以验证码设置新密码
 */
public class FindPassActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;

    @Override
    protected int getContentView() {
        return R.layout.activity_find_pass;
    }

    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        initTitle(R.drawable.ic_back, "找回密码");
        etPhone = (EditText) findViewById(R.id.etphone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_code).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is checked first for both buttons, so neither request is sent with a number
        // that fails StringUtil.checkMobileNO.
        String phone = etPhone.getText().toString().trim();
        if (!StringUtil.checkMobileNO(phone)) {
            showToast("手机号码输入不正确！");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_code:
                SendCodeEngine sendCodeEngine = new SendCodeEngine(getRequestTag());
                sendCodeEngine.setParams(phone);
                sendCodeEngine.sendRequest();
                break;
            case R.id.btn_submit:
                String code = etCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // The code is checked before the password, so when both are empty only the code
                // message shows.
                if (StringUtil.isEmpty(code)) {
                    showToast("验证码不能为空！");
                } else if (StringUtil.isEmpty(password)) {
                    showToast("密码不能为空！");
                } else {
                    FindPwdEngine findPwdEngine = new FindPwdEngine(getRequestTag());
                    findPwdEngine.setParams(phone, code, password);
                    findPwdEngine.sendRequest();
                    // Only the submit path shows the loading dialog; sending a code does not.
                    showLoading("正在提交...");
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Replies tagged for other screens are ignored.
        if (event.tag.equals(getRequestTag())) {
            // Runs for every matching reply, including code replies where no dialog was shown;
            // cancelLoading does nothing in that case.
            cancelLoading();
            switch (event.type) {
                case SEND_PWD_CODE_SUCCESS:
                    showToast("验证码已发送");
                    break;
                case FIND_PWD_SUCCESS:
                    showToast("密码修改成功");
                    finish();
                    break;
                case SEND_PWD_CODE_FAILURE:
                case FIND_PWD_FAILURE:
                    // BaseEngine failure events carry a message string in data, which is toasted
                    // as is.
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
