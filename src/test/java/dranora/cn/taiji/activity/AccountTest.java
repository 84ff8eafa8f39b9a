/*
 * Drives the account screens end to end under Robolectric. Each test types into fields, taps, and
 * compares the string that click returns, or the next started activity, with what that step should
 * produce. Tests that need a fresh user register a number from newPhone. The others sign in as
 * 13900000001 with PWD, so they share that account's server state, such as its QQ binding. SMS
 * codes are read back from StubServer.codes under "sms" plus the phone. Third-party sign-ins are
 * awaited with waitFor on the next started activity or on the login screen finishing.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import dranora.cn.taiji.R;
import stubserver.StubServer;

/** Log in, register, passwords, third-party sign-in and binding, log out. */
public class AccountTest extends UserSteps {

    @Test
    public void registerThenLoggedInToMain() throws Exception {
        // registerRules relies on newPhone giving a number that is not yet registered, so
        // registration here is expected to pass.
        String phone = newPhone();
        Activity main = next(register(phone, 0));
        assertTrue(main instanceof MainActivity);
        // The stored phone matching the new number shows that registering also leaves the user
        // logged in.
        assertEquals(phone, sp().getPhone());
    }

    @Test
    public void registerRules() throws Exception {
        Activity reg = go(open(LoginActivity.class), R.id.tv_register);
        type(reg, R.id.et_phone, "13900000001");
        // The rules fire in order. With no image captcha the first prompt appears, a wrong captcha
        // "x" gives the second, and a correct captcha for the seeded 13900000001 is refused as
        // already registered.
        assertEquals("请输入图像验证码", click(reg, R.id.tv_get_code));
        type(reg, R.id.et_photo_code, "x");
        assertEquals("图片验证码错误", click(reg, R.id.tv_get_code));
        captcha(reg);
        assertEquals("该手机号已注册", click(reg, R.id.tv_get_code));
        type(reg, R.id.et_phone, newPhone());
        // The captcha is filled again after the phone changes, before a code is requested for the
        // new number.
        captcha(reg);
        click(reg, R.id.tv_get_code);
        type(reg, R.id.et_password, PWD);
        // "1" is not the code sent, so registering is refused even with phone, captcha and
        // password all valid.
        type(reg, R.id.et_confirm_code, "1");
        assertEquals("验证码有误，请重新输入", click(reg, R.id.btn_register));
    }

    @Test
    public void refusedLoginsClearTheFields() throws Exception {
        Activity login = open(LoginActivity.class);
        // Login validation runs in this order: empty phone, malformed "123", missing password,
        // then the server's answer.
        assertEquals("请输入手机号", click(login, R.id.btn_login));
        type(login, R.id.et_phone, "123");
        assertEquals("请输入正确的手机号", click(login, R.id.btn_login));
        type(login, R.id.et_phone, "13900000001");
        assertEquals("请输入密码", click(login, R.id.btn_login));
        type(login, R.id.et_password, "bad");
        assertEquals("密码错误", click(login, R.id.btn_login));
        // A wrong password keeps the phone and clears only the password. An unknown account,
        // checked below, clears the phone too.
        assertEquals("13900000001", text(login, R.id.et_phone));
        assertEquals("", text(login, R.id.et_password));
        type(login, R.id.et_phone, "13100000000");
        type(login, R.id.et_password, "bad");
        assertEquals("账号错误", click(login, R.id.btn_login));
        assertEquals("", text(login, R.id.et_phone));
    }

    @Test
    public void forgotPasswordResetBySms() throws Exception {
        String phone = newPhone();
        register(phone, 0);
        Activity find = go(open(LoginActivity.class), R.id.tv_forget_pwd);
        assertTrue(find instanceof FindPwdActivity);
        // 13100000000 is never registered, so the reset is refused before any code is sent.
        type(find, R.id.tv_phone, "13100000000");
        captcha(find);
        assertEquals("该手机号未注册", click(find, R.id.tv_get_code));
        type(find, R.id.tv_phone, phone);
        captcha(find);
        click(find, R.id.tv_get_code);
        type(find, R.id.et_new_pwd, "654321");
        type(find, R.id.et_confirm_code, "1");
        assertEquals("短信验证码错误", click(find, R.id.btn_step_next));
        // The correct code is the one StubServer.codes recorded for this phone when tv_get_code
        // was tapped.
        type(find, R.id.et_confirm_code, StubServer.codes.get("sms" + phone));
        assertEquals("密码已重置,请登录", click(find, R.id.btn_step_next));
        // A successful reset finishes FindPwdActivity, and only the new password is then tried at
        // login.
        assertTrue(find.isFinishing());
        assertTrue(login(phone, "654321") instanceof MainActivity);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        String phone = newPhone();
        Activity main = next(register(phone, 0));
        // Settings are reached through the ll_setting view inside the Me tab's fragment view.
        Activity setting = go(main, tab(main, R.id.ll_me).getView().findViewById(R.id.ll_setting));
        Activity step1 = go(setting, R.id.ll_update_pwd);
        // The first step fills in the logged-in phone, so the code goes to that number.
        assertEquals(phone, text(step1, R.id.tv_phone));
        captcha(step1);
        click(step1, R.id.tv_get_code);
        type(step1, R.id.et_confirm_code, StubServer.codes.get("sms" + phone));
        Activity step2 = go(step1, R.id.btn_step_next);
        type(step2, R.id.et_old_pwd, "bad");
        type(step2, R.id.et_new_pwd, "654321");
        assertEquals("原密码错误", click(step2, R.id.btn_complete));
        type(step2, R.id.et_old_pwd, PWD);
        assertEquals("修改成功", click(step2, R.id.btn_complete));
        // Success finishes both steps, returning to settings.
        assertTrue(step1.isFinishing() && step2.isFinishing());
        assertTrue(login(phone, "654321") instanceof MainActivity);
    }

    @Test
    public void qqSignInThenCompleteProfile() throws Exception {
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.ll_qq).performClick();
        // The start of the next activity is not immediate after the tap, so the test waits for it
        // before calling next.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity bind = next(login);
        // A first QQ sign-in lands on the bind screen rather than on main.
        assertTrue(bind instanceof BindAccountActivity);
        Activity info = go(bind, R.id.tv_update_info);
        // Saving requires a nickname before anything else.
        assertEquals("请输入你的昵称", click(info, R.id.btn_save));
        type(info, R.id.et_nick_name, "云手");
        type(info, R.id.et_name, "王五");
        info.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        View me = tab(next(info), R.id.ll_me).getView();
        // The Me tab shows the saved name only once its request answers, hence the wait.
        waitFor(() -> text(me, R.id.tv_name).equals("王五"));
        Activity again = open(LoginActivity.class);
        again.findViewById(R.id.ll_qq).performClick();
        // A second QQ sign-in skips the bind screen: login finishes and main follows.
        waitFor(again::isFinishing);
        assertTrue(next(again) instanceof MainActivity);
    }

    @Test
    public void weChatSignInBindsAnAccount() throws Exception {
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.ll_weichat).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity detail = go(next(login), R.id.tv_bind_account);
        type(detail, R.id.et_phone, "13900000001");
        type(detail, R.id.et_password, "bad");
        // Binding checks the password of the account being bound.
        assertEquals("密码错误", click(detail, R.id.btn_bind));
        type(detail, R.id.et_password, PWD);
        assertEquals("绑定成功", click(detail, R.id.btn_bind));
        assertTrue(next(detail) instanceof MainActivity);
        Activity again = open(LoginActivity.class);
        again.findViewById(R.id.ll_weichat).performClick();
        waitFor(again::isFinishing);
        // After binding, a WeChat sign-in stores that account's HX id 1004 and its phone.
        assertEquals("1004", sp().getHXId());
        assertEquals("13900000001", sp().getPhone());
    }

    @Test
    public void bindQqInSettingsThenLogOutAndSignInWithIt() throws Exception {
        Activity main = login("13900000001", PWD);
        Activity setting = go(main, tab(main, R.id.ll_me).getView().findViewById(R.id.ll_setting));
        Activity bind = go(setting, R.id.ll_bind_info);
        // The test expects the account to start unbound and ends by unbinding, leaving the state
        // it found.
        assertEquals("未绑定", text(bind, R.id.tv_qq));
        assertEquals("绑定成功", click(bind, R.id.ll_qq));
        assertEquals("已绑定", text(bind, R.id.tv_qq));
        setting.findViewById(R.id.ll_login_out).performClick();
        dialog().findViewById(R.id.rl_logout).performClick();
        // idle lets the queued logout work run before the started activity and the token are
        // checked.
        idle();
        assertTrue(next(setting) instanceof LoginActivity);
        assertEquals(null, sp().getToken());
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.ll_qq).performClick();
        waitFor(login::isFinishing);
        // After logout, the bound QQ account signs straight back into account 1004.
        assertEquals("1004", sp().getHXId());
        Activity bind2 = open(BindInfoActivity.class);
        assertEquals("已解除绑定", click(bind2, R.id.ll_qq));
        assertEquals("未绑定", text(bind2, R.id.tv_qq));
    }
}
