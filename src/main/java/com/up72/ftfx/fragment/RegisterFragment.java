/*
 * Collects registration details, requests a verification code and submits the registration, then
 * reacts to server replies posted on the event bus. Tapping tv_code checks the phone and sends a
 * CodeEngine request; a SEND_CODE_SUCCESS reply starts a 60-second countdown that disables the
 * button. Tapping tv_register checks all five fields and sends a RegisterEngine request behind a
 * loading dialog. On REGISTER_SUCCESS the phone is cached, a prefs flag is set and a ClickEvent
 * carrying the account model is posted. Both requests use getRequestTag(), so one handler serves
 * both replies.
 */
package com.up72.ftfx.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.model.AccountModel;
import com.up72.ftfx.net.CodeEngine;
import com.up72.ftfx.net.RegisterEngine;
import com.up72.ftfx.utils.FileCache;
import com.up72.library.utils.PrefsUtil;
import com.up72.library.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText etphone;
    private EditText et_phone_recomend;//推荐人手机号
    private EditText et_password;//密码
    private EditText et_real_name;//真实姓名
    private EditText et_code;//验证码
    private TextView tv_code;

    /**
     * These fields are filled from the inputs on each click, and the success handler later reads
     * phoneNum and phonePwd from them, so they hold the values from the last register tap.
     */
    private String phoneNum;
    private String phonePwd;//密码
    private String phoneRecommend;//推荐人手机号
    private String code;//验证码
    private String realName;
    /**
     * Kept so that a new countdown and onDestroy can cancel the one already running.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_register;
    }

    @Override
    protected void init(View view) {

        etphone = (EditText) view.findViewById(R.id.etphone);
        et_phone_recomend = (EditText) view.findViewById(R.id.et_phone_recomend);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_real_name = (EditText) view.findViewById(R.id.et_real_name);
        et_code = (EditText) view.findViewById(R.id.et_code);
        tv_code = (TextView) view.findViewById(R.id.tv_code);

        view.findViewById(R.id.tv_code).setOnClickListener(this);
        view.findViewById(R.id.tv_register).setOnClickListener(this);
        view.findViewById(R.id.tv_xieyi).setOnClickListener(this);
        view.findViewById(R.id.tv_tiaokuan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                // The input is trimmed before the checks, so a phone made only of spaces counts as
                // empty.
                phoneNum = etphone.getText().toString().trim();
                if (StringUtil.isEmpty(phoneNum))
                    showToast("手机号码不能为空！");
                else if (!StringUtil.checkMobileNO(phoneNum))
                    showToast("手机号码输入不正确！");
                else {
                    CodeEngine engine = new CodeEngine(getRequestTag());
                    engine.setParams(phoneNum);
                    engine.sendRequest();
                }
                break;
            case R.id.tv_register:
                phoneNum = etphone.getText().toString().trim();
                phoneRecommend = et_phone_recomend.getText().toString().trim();
                phonePwd = et_password.getText().toString().trim();
                realName = et_real_name.getText().toString().trim();
                code = et_code.getText().toString().trim();

                // The checks run in order and stop at the first failure; every emptiness check
                // comes before the format checks, so an empty code is reported even when the phone
                // is malformed.
                if (StringUtil.isEmpty(phoneNum))
                    showToast("手机号不能为空！");
                else if (StringUtil.isEmpty(phoneRecommend))
                    showToast("推荐人手机号不能为空！");
                else if (StringUtil.isEmpty(realName))
                    showToast("真实姓名不能为空！");
                else if (StringUtil.isEmpty(phonePwd))
                    showToast("密码不能为空！");
                else if (StringUtil.isEmpty(code))
                    showToast("验证码不能为空！");
                else if (!StringUtil.checkMobileNO(phoneNum))
                    showToast("手机号码输入不正确！");
                else if (!StringUtil.checkMobileNO(phoneRecommend))
                    showToast("推荐人手机号码输入不正确！");
                else {
                    RegisterEngine engine = new RegisterEngine(getRequestTag());
                    engine.setParams(phoneNum, phoneRecommend, code, phonePwd, realName);
                    engine.sendRequest();
                    // Both the success and the failure reply call cancelLoading, which closes this
                    // dialog.
                    showLoading("正在注册...");
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        super.onEventMainThread(event);
        // cancelLoading runs for every tagged reply, including the code replies, which never
        // opened a loading dialog.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case REGISTER_SUCCESS:
                    showToast("注册成功");

                    AccountModel model = new AccountModel();
                    model.setPhone(phoneNum);
                    FileCache.writeObject(getActivity(), "AccountModel", model);
                    model.setPassword(phonePwd);//密码只交给登录页，不写入文件

                    // The flag stays in prefs for other screens to read, and the ClickEvent hands
                    // the model, now with the password set, to any listener for REGISTER_SUCCESS.
                    PrefsUtil.write(getActivity(), "REGISTER_SUCCESS", true);
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.REGISTER_SUCCESS, null, model));
                    break;
                case REGISTER_FAILURE:
                    showToast(event.data.toString());
                    break;
                case SEND_CODE_SUCCESS:

                    // Only a confirmed send starts the timer, so a failed send leaves the button
                    // enabled for another try.
                    countDown();
                    break;
                case SEND_CODE_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    private void countDown() {
        // Cancelling the old timer first keeps two timers from writing to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counts down 60000 ms in 1000 ms steps; integer division floors the remaining time, so
        // for example 59400 ms shows 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled on every tick, so it can't be tapped again until onFinish
                // enables it.
                tv_code.setEnabled(false);
                tv_code.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                tv_code.setEnabled(true);
                tv_code.setText("发送验证码");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer updates tv_code after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
