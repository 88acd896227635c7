/*
 * Collects a phone number and password, checks them locally and sends a LoginEngine request tagged
 * with this fragment's request tag. On start it fills in the phone from the AccountModel cached
 * under "AccountModel", and fills in the password too when the "REGISTER_SUCCESS" preference is
 * set. A REGISTER_SUCCESS ClickEvent fills both fields the same way. A successful reply stores the
 * user in UserManager and in the file cache under "KEY_USER", sets the login preferences, clears
 * the registration flag and opens the main activity.
 */
package com.up72.ftfx.fragment;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.manager.UserManager;
import com.up72.ftfx.model.AccountModel;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.net.LoginEngine;
import com.up72.ftfx.utils.FileCache;
import com.up72.library.utils.PrefsUtil;
import com.up72.library.utils.StringUtil;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText etUserName;
    private EditText etPassword;
    /**
     * The text watchers keep these in step with the fields, and they are read again from the
     * fields at login, so they hold trimmed text.
     */
    private String userName, password;
    private ImageView iv_see;
    /**
     * False means the password is masked; each eye tap flips it.
     */
    private boolean isSee = false;
    private  AccountModel model;
    @Override
    protected int getContentView() {
        return R.layout.fragment_login;
    }

    @Override
    protected void init(View view) {
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_pwd).setOnClickListener(this);
        view.findViewById(R.id.iv_see).setOnClickListener(this);
        etUserName = (EditText) view.findViewById(R.id.et_username);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        iv_see = (ImageView) view.findViewById(R.id.iv_see);
        // Set after a registration and cleared on successful login, so a cached password is filled
        // in only right after registering.
        boolean isRegister = PrefsUtil.read(getActivity(), "REGISTER_SUCCESS", false);

        model = (AccountModel)FileCache.readObject(getActivity(),"AccountModel");
        if ( model != null){
            etUserName.setText(model.getPhone());
            if (isRegister) {
                etPassword.setText(model.getPassword());
            }
        }
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString().trim();
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_see:
                isSee = !isSee;
                if (isSee) {
                    iv_see.setImageResource(R.drawable.user11);
                    // Shows the characters; the masked type pairs the password variation with the
                    // text class.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {
                    iv_see.setImageResource(R.drawable.user12);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                etPassword.setSelection(etPassword.getText().toString().trim().length());
                break;
            case R.id.tv_pwd:
                RouteManager.getInstance().FindPassActivity(getActivity());
                break;
            case R.id.btn_login:
                userName = etUserName.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // Checks run in order (empty name, empty password, then mobile-number format), and
                // the first failure shows its toast and stops; a blank name, for example, never
                // reaches the format check.
                if (userName.length() < 1) {
                    showToast("用户名不能为空");
                    return;
                }
                if (password.length() < 1) {
                    showToast("密码不能为空");
                    return;
                }
                if (!StringUtil.checkMobileNO(userName)) {
                    showToast("手机号码输入不正确");
                    return;
                }
                // The tag ties the DataEvent reply to this fragment; the loading dialog stays up
                // until that reply arrives.
                LoginEngine loginEngine = new LoginEngine(getRequestTag());
                loginEngine.setParams(userName, password);
                loginEngine.sendRequest();
                showLoading("正在登录...");
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Replies tagged for other screens are ignored; any matching reply dismisses the loading
        // dialog.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case LOGIN_SUCCESS:
                    // instanceof also rejects null, so a success without a UserModel only closes
                    // the dialog.
                    if (event.data != null && event.data instanceof UserModel) {
                        UserModel model = (UserModel) event.data;
                        UserManager.getInstance().setUserModel(model);
                        PrefsUtil.write(getActivity(), "KEY_LOGINED", true);
                        PrefsUtil.write(getActivity(), "FIRST_LOGIN", true);
                        FileCache.writeObject(getActivity(), "KEY_USER", model);
                        // Clearing the flag means the next start of this screen fills in the phone
                        // but not the password.
                        PrefsUtil.write(getActivity(), "REGISTER_SUCCESS", false);
                        RouteManager.getInstance().toMainActivity(getActivity());
                    }
                    break;
                case LOGIN_FAILURE:
                    // The failure payload's text is shown as it is.
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        super.onEventMainThread(event);
        switch (event.type) {
            case REGISTER_SUCCESS:
                // The event's data replaces the stored account model; a null payload leaves the
                // fields unchanged.
                model = (AccountModel) event.data;
                if( model != null){
                    etUserName.setText(model.getPhone());
                    etPassword.setText(model.getPassword());
                }

                break;
        }
    }


}
