/*
 * Drives the account flows through the real login, register, find-password and settings screens
 * against the ApiServer. A successful login must persist the user and two flags and start the main
 * screen, while bad input is refused by toast. Registration needs the right SMS code and then
 * prefills the login tab. A password reset must work for a fresh login, and the settings screen
 * logs out by clearing stored state and returning to login.
 */
package com.up72.ftfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.up72.ftfx.activity.FindPassActivity;
import com.up72.ftfx.activity.LoginActivity;
import com.up72.ftfx.activity.MainActivity;
import com.up72.ftfx.activity.SettingActivity;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.manager.UserManager;
import com.up72.ftfx.model.AccountModel;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.net.LoginEngine;
import com.up72.ftfx.utils.FileCache;
import com.up72.library.utils.PrefsUtil;
import com.up72.library.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4 and logging out, from the login screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Test
    public void loginKeepsTheUserAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View view = tab(login, 0);
        EditText password = (EditText) view.findViewById(R.id.et_password);
        // The eye icon toggles: the first click shows the password as visible text, and the second
        // restores TYPE_CLASS_TEXT with the password variation.
        view.findViewById(R.id.iv_see).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        view.findViewById(R.id.iv_see).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

        type(view, R.id.et_username, MEMBER);
        type(view, R.id.et_password, PASSWORD);
        view.findViewById(R.id.btn_login).performClick();
        // waitForStarted polls because the login request finishes on another thread before
        // MainActivity is started.
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals("张三", UserManager.getInstance().getUserModel().getName());
        // Login must leave three traces: the user cached under KEY_USER, KEY_LOGINED, and
        // FIRST_LOGIN. StartTest shows that FIRST_LOGIN lets the welcome screen skip to splash,
        // and each flag is read with default false so only a written true passes.
        assertEquals(MEMBER, ((UserModel) FileCache.readObject(app, "KEY_USER")).getPhone());
        assertTrue(PrefsUtil.read(app, "KEY_LOGINED", false));
        assertTrue(PrefsUtil.read(app, "FIRST_LOGIN", false));
    }

    @Test
    public void loginRefusesBadInputAndToastsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View view = tab(login, 0);
        // Each row is username, password and expected toast. The toast is read right after the
        // click with no waiting, so these checks happen on the spot. The third number starts with
        // 2 and so fails checkMobileNO.
        String[][] cases = {{"", "x", "用户名不能为空"}, {MEMBER, "", "密码不能为空"}, {"23800000000", "x", "手机号码输入不正确"}};
        for (String[] c : cases) {
            type(view, R.id.et_username, c[0]);
            type(view, R.id.et_password, c[1]);
            view.findViewById(R.id.btn_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        type(view, R.id.et_username, MEMBER);
        type(view, R.id.et_password, "wrong");
        view.findViewById(R.id.btn_login).performClick();
        // A wrong password is only rejected by the server, so this toast arrives asynchronously,
        // and afterwards no activity may have been started.
        waitForToast("手机号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        // Cases: valid 11 digits, 10 digits, 12 digits, a leading 2, and a trailing letter;
        // matches requires the whole string to fit the pattern.
        assertTrue(StringUtil.checkMobileNO("13912345678"));
        assertFalse(StringUtil.checkMobileNO("1391234567"));
        assertFalse(StringUtil.checkMobileNO("139123456789"));
        assertFalse(StringUtil.checkMobileNO("23912345678"));
        assertFalse(StringUtil.checkMobileNO("1391234567a"));
    }

    @Test
    public void registerWithTheSmsCodeFillsTheLoginTab() throws Exception {
        final String mobile = "13900000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.view.ViewGroup) login.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertTrue(fragment(login, 1).isVisible());
        final View view = tab(login, 1);
        type(view, R.id.etphone, mobile);
        view.findViewById(R.id.tv_code).performClick();
        // Requesting a code turns the button into a countdown whose text ends with the resend
        // suffix, and the button stays disabled.
        waitFor(() -> text(view, R.id.tv_code).endsWith("秒后重发"));
        assertFalse(view.findViewById(R.id.tv_code).isEnabled());

        type(view, R.id.et_phone_recomend, MEMBER);
        type(view, R.id.et_real_name, "李四");
        type(view, R.id.et_password, "abc123");
        // Picks a code guaranteed to differ from the one the server issued, so the server must
        // reject it.
        type(view, R.id.et_code, codeOf(mobile).equals("000000") ? "111111" : "000000");
        view.findViewById(R.id.tv_register).performClick();
        waitForToast("验证码错误");

        type(view, R.id.et_code, codeOf(mobile));
        view.findViewById(R.id.tv_register).performClick();
        // On success the screen switches back to login tab 0, and its username and password fields
        // come prefilled from the registration.
        waitFor(() -> fragment(login, 0).isVisible());
        View loginView = tab(login, 0);
        assertEquals(mobile, text(loginView, R.id.et_username));
        assertEquals("abc123", text(loginView, R.id.et_password));
        // The cached AccountModel keeps no password even though the login form shows one.
        assertNull(((AccountModel) FileCache.readObject(app, "AccountModel")).getPassword());
        loginView.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void findPasswordSetsANewOneWithTheSmsCode() throws Exception {
        final String mobile = "13900000002";
        // register goes through the engines directly, so the mobile already exists before the
        // find-password screen opens.
        register(mobile, "old111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tab(login, 0).findViewById(R.id.tv_pwd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPassActivity.class.getName(), intent.getComponent().getClassName());

        final FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class, intent).setup().get();
        View view = find.getWindow().getDecorView();
        // An unregistered number is refused when it asks for a code.
        type(view, R.id.etphone, "13900000099");
        find.findViewById(R.id.tv_code).performClick();
        waitForToast("该手机号未注册");
        type(view, R.id.etphone, mobile);
        find.findViewById(R.id.tv_code).performClick();
        // The code request is asynchronous, so the test waits until the server holds a code for
        // this mobile before typing it.
        waitFor(() -> codeOf(mobile) != null);
        type(view, R.id.et_code, codeOf(mobile));
        type(view, R.id.et_password, "new222");
        find.findViewById(R.id.btn_submit).performClick();
        waitFor(find::isFinishing);

        // LoginEngine is driven directly; its LOGIN_SUCCESS event, caught by AppTest's subscriber,
        // proves the new password is accepted.
        LoginEngine engine = new LoginEngine("test");
        engine.setParams(mobile, "new222");
        engine.sendRequest();
        assertEquals(mobile, ((UserModel) waitForEvent(DataEvent.Type.LOGIN_SUCCESS).data).getPhone());
    }

    @Test
    public void settingsChangesPasswordAndLogsOut() throws Exception {
        MainActivity main = login(MEMBER, PASSWORD);
        tab(main, 2).findViewById(R.id.laySetting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.layPassWord).performClick();
        assertEquals(FindPassActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.tv_back).performClick();
        // KEY_LOGINED is read with default true, so a missing key would fail the check and only an
        // explicit false passes.
        assertFalse(PrefsUtil.read(app, "KEY_LOGINED", true));
        assertNull(FileCache.readObject(app, "KEY_USER"));
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
