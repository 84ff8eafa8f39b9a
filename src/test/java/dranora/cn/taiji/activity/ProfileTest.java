/*
 * Robolectric tests of the Me tab, the profile screen MeActivity and its field editors, run
 * against seeded accounts and fresh users from newUser(). Editors open from MeActivity for a
 * result; after each one finishes, back() passes its result code and intent to MeActivity, as
 * returning from it would. Data saved through the editors is then checked both on the open
 * MeActivity and on a new instance that loads it again. Polling with waitFor covers the
 * asynchronous loads.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.PersonInfoBean;
import stubserver.StubServer;

/** The Me tab, the profile screen and its editors. */
public class ProfileTest extends UserSteps {

    /** MeActivity of the logged-in user, opened from the Me tab, once its data is shown */
    private static Activity profile(Activity main) throws Exception {
        // A non-empty phone field is taken as the sign that the profile data has arrived.
        Activity me = go(main, tab(main, R.id.ll_me).getView().findViewById(R.id.rl_me));
        waitFor(() -> !text(me, R.id.tv_phone).isEmpty());
        return me;
    }

    /**
     * Opens the editor for the given row, types the value and saves; the editor must finish before
     * back() hands its result to MeActivity, and later checks on MeActivity rely on that
     * hand-over.
     */
    private static void edit(Activity me, int row, int field, String value) throws Exception {
        Activity e = go(me, row);
        type(e, field, value);
        e.findViewById(R.id.btn_save).performClick();
        waitFor(e::isFinishing);
        back(e, me);
    }

    /**
     * The region picker first lists provinces; clicking the first one replaces the rows with its
     * cities. Waiting on the text of row 0 makes sure the second click hits the city list and not
     * the stale province list.
     */
    private static void pickFirstCity(Activity me, int row) throws Exception {
        Activity sel = go(me, row);
        ListView l = sel.findViewById(R.id.listview);
        waitFor(() -> count(l) > 0 && text(row(l, 0), R.id.tv_address).equals("河南省"));
        clickRow(l, 0);
        waitFor(() -> text(row(l, 0), R.id.tv_address).equals("焦作市"));
        clickRow(l, 0);
        // OK closes the picker; its result reaches MeActivity only through back().
        sel.findViewById(R.id.tv_ok).performClick();
        waitFor(sel::isFinishing);
        back(sel, me);
    }

    @Test
    public void meTabAndProfileShowTheServerData() throws Exception {
        // A seeded account whose name, level, nickname, sex and address are fixed in the server
        // data.
        Activity main = login("13900000001", PWD);
        View tab = tab(main, R.id.ll_me).getView();
        waitFor(() -> text(tab, R.id.tv_name).equals("李小龙"));
        assertEquals("学徒", text(tab, R.id.tv_level));
        Activity me = profile(main);
        assertEquals("小龙", text(me, R.id.tv_nick_name));
        assertEquals("13900000001", text(me, R.id.tv_phone));
        assertEquals("男", text(me, R.id.tv_sex));
        assertEquals("河南省郑州市", text(me, R.id.tv_address));
        // A second seeded account is expected to show a different level label on its own Me tab.
        View teacher = tab(login("13800000001", PWD), R.id.ll_me).getView();
        waitFor(() -> text(teacher, R.id.tv_level).equals("拳师"));
    }

    @Test
    public void meTabShortcutsOpenTheirScreens() throws Exception {
        Activity main = login("13900000001", PWD);
        View tab = tab(main, R.id.ll_me).getView();
        // The stored customer ID shows that the login data has arrived before the shortcuts are
        // clicked.
        waitFor(() -> sp().getCustomerId().equals("1004"));
        // ids and cls are read in pairs by index and must keep the same length and order.
        int[] ids = {R.id.ll_my_wallet, R.id.ll_my_favorite, R.id.ll_site_manager, R.id.ll_my_order, R.id.ll_my_article,
                R.id.ll_my_video, R.id.ll_my_pic_list, R.id.ll_boxing_teacher_affirm, R.id.ll_inherit_diploma};
        Class<?>[] cls = {MyWalletActivity.class, MyFavoriteActivity.class, SiteManagerActivity.class, MyOrderActivity.class,
                MyArticleActivity.class, MyVideoActivity.class, MyPicListActivity.class, BoxingTeacherApplyActivity.class,
                ApplyInheritDiplomaActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            // started(main) gives the class name of the screen the click launched.
            assertEquals(cls[i].getName(), started(main));
        }
    }

    @Test
    public void editedFieldsAreSavedAndShownAgain() throws Exception {
        // A fresh user, so every value checked afterwards comes from these edits.
        Activity me = profile(newUser());
        edit(me, R.id.rl_nike_name, R.id.et_nick_name, "推手");
        edit(me, R.id.rl_name, R.id.et_name, "张三");
        edit(me, R.id.rl_height, R.id.et_height, "180");
        edit(me, R.id.rl_weight, R.id.et_weight, "75");
        // The personal description and the declaration editors use the same EditText id on
        // different screens.
        edit(me, R.id.ll_person_desc, R.id.et_taji_declare, "习拳十年");
        edit(me, R.id.ll_declare, R.id.et_taji_declare, "以武会友");
        me.findViewById(R.id.rl_sex).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the sex dialog is expected to set the female label.
        waitFor(() -> text(me, R.id.tv_sex).equals("女"));
        pickFirstCity(me, R.id.rl_address);
        // Both address and teaching area end on the first city of the first province, so both
        // later show the same text.
        pickFirstCity(me, R.id.rl_teach_area);
        assertEquals("180", text(go(me, R.id.rl_height), R.id.et_height));
        // The weight comes back as 75.0 although 75 was typed, while the height keeps the typed
        // form.
        assertEquals("75.0", text(go(me, R.id.rl_weight), R.id.et_weight));
        assertEquals("习拳十年", text(go(me, R.id.ll_person_desc), R.id.et_taji_declare));
        // A new MeActivity loads the profile again, so the checks below cover what was stored, not
        // only what the first screen kept.
        Activity again = open(MeActivity.class);
        waitFor(() -> text(again, R.id.tv_name).equals("张三"));
        // shown and ids are read in pairs by index; height and weight carry their units on this
        // screen.
        String[] shown = {"推手", "180CM", "75.0KG", "习拳十年", "以武会友", "女", "河南省焦作市", "河南省焦作市"};
        int[] ids = {R.id.tv_nick_name, R.id.tv_height, R.id.tv_weight, R.id.tv_person_desc, R.id.tv_declare, R.id.tv_sex,
                R.id.tv_address, R.id.tv_teach_area};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(again, ids[i]));
        }
    }

    @Test
    public void emptyFieldIsNotSent() throws Exception {
        Activity e = go(profile(login("13900000001", PWD)), R.id.rl_height);
        // Saving is disabled before anything has been typed.
        assertFalse(e.findViewById(R.id.btn_save).isEnabled());
        type(e, R.id.et_height, "");
        e.findViewById(R.id.btn_save).performClick();
        // Saving an empty value must raise a dialog and keep the editor open, so nothing is
        // stored.
        assertTrue(dialog().isShowing());
        assertFalse(e.isFinishing());
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        Activity me = profile(newUser());
        me.findViewById(R.id.rl_head_icon).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // Lets the dialog's click run so that the gallery request has been started before it is
        // read.
        idle();
        Intent gallery = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returning a picked image makes the screen start a crop request next.
        shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes back in the "data" extra and is uploaded.
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The path is null until the upload answers, hence the null check before startsWith.
        waitFor(() -> sp().getHeadIconPath() != null && sp().getHeadIconPath().startsWith(StubServer.base + "/files/u"));
        Activity again = open(MeActivity.class);
        // personInfoBean is private, so ReflectionHelpers reads it; the reloaded picture must
        // match the uploaded path stored in prefs.
        waitFor(() -> sp().getHeadIconPath().equals(((PersonInfoBean) ReflectionHelpers.getField(again, "personInfoBean")).pic));
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        Activity me = profile(newUser());
        Activity mod = go(me, R.id.rl_phone);
        type(mod, R.id.et_phone, "13900000001");
        // A number that is already registered is refused before any code is sent.
        assertEquals("该手机号已注册", click(mod, R.id.tv_get_code));
        String phone = newPhone();
        type(mod, R.id.et_phone, phone);
        click(mod, R.id.tv_get_code);
        type(mod, R.id.et_confirm_code, "1");
        // A wrong code is refused; the right one is read from StubServer.codes under "sms" plus
        // the phone.
        assertEquals("验证码有误,请重新输入", click(mod, R.id.btn_ok));
        type(mod, R.id.et_confirm_code, StubServer.codes.get("sms" + phone));
        mod.findViewById(R.id.btn_ok).performClick();
        waitFor(mod::isFinishing);
        back(mod, me);
        assertEquals(phone, text(me, R.id.tv_phone));
        assertEquals(phone, sp().getPhone());
        // Logging in with the new number and the old password must reach MainActivity.
        assertTrue(login(phone, PWD) instanceof MainActivity);
    }
}
