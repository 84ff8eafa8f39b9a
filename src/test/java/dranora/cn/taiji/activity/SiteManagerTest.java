/*
 * Drives the site-owner screen end to end: a new account registering a site, an existing owner
 * changing one field, and the nine-picture permit upload. The helpers pick, pickRow, manager and
 * register are static so other test classes can reuse them. register fills every field of the form
 * in turn, each sub-screen returning its value through forResult. It then reads the saved site
 * back through the home search, the site detail and a reopened manager screen. Each test asserts
 * on toasts the app raises, so the order of clicks and waits below matters.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.MeFragment;

public class SiteManagerTest extends KungfuSteps {

    /**
     * Setting the value alone does not notify the picker's listener, so the listener is fired by
     * hand with old value 0 and the new index. This mirrors a user scroll to that row.
     */
    static void pick(Activity a, int id, int index) {
        NumberPicker p = a.findViewById(id);
        p.setValue(index);
        shadowOf(p).getOnValueChangeListener().onValueChange(p, 0, index);
    }

    /**
     * Waits until the list has more than index rows, then clicks with both position and id equal
     * to index and no row view. Clicking earlier could hit a row that is not yet bound.
     */
    static void pickRow(Activity a, int index) throws Exception {
        ListView lv = a.findViewById(R.id.listview);
        waitFor(() -> rows(lv) > index);
        lv.performItemClick(null, index, index);
    }

    /** the owner's site screen, opened once the Me tab shows the profile that tells the app which site is theirs */
    static Activity manager(Activity main) throws Exception {
        main.findViewById(R.id.ll_me).performClick();
        View me = find(((FragmentActivity) main).getSupportFragmentManager().getFragments(), MeFragment.class);
        waitFor(() -> !text(me, R.id.tv_name).isEmpty());
        return from(main, R.id.ll_me, R.id.ll_site_manager);
    }

    /** a new site where the owner stands: far in the north-east, so that it comes last in the lists of other tests */
    @Test
    public void registerANewSiteThenItIsListedWithWhatWasFilledIn() throws Exception {
        // The property is cleared in finally so a failed registration cannot leave the changed
        // latitude for later tests in the same JVM.
        System.setProperty("taiji.lat", "45.75");
        try {
            register();
        } finally {
            System.clearProperty("taiji.lat");
        }
    }

    /**
     * Uses an account that has no site yet. The first click on the right-hand action is refused
     * with a toast, which proves no site exists before the form is sent.
     */
    static void register() throws Exception {
        Activity main = login("13900000005", PWD);
        Activity sm = from(main, R.id.ll_me, R.id.ll_site_manager);
        sm.findViewById(R.id.tv_right).performClick();
        assertEquals("请先申请武馆入住", toast());
        sm.findViewById(R.id.img_add).performClick();
        photo(sm, 0);
        crop(sm);
        settled();
        // A clock suffix in 0–9999 is added to the name, so a nanoTime ending in 1234 gives the
        // name plus 1234. This lets the search below expect this run's site as its single row.
        String name = "三丰太极馆" + System.nanoTime() % 10000;
        type(sm, R.id.et_site_name, name);
        sm.findViewById(R.id.ll_site_desc).performClick();
        forResult(sm, d -> {
            type(d, R.id.et_site_desc, "以武当太极为主。");
            d.findViewById(R.id.btn_save).performClick();
        });
        sm.findViewById(R.id.ll_site_project).performClick();
        forResult(sm, p -> {
            ListView lv = p.findViewById(R.id.listview);
            waitFor(() -> rows(lv) == 2);
            lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_select).performClick();
            p.findViewById(R.id.btn_save).performClick();
        });
        sm.findViewById(R.id.ll_site_service).performClick();
        forResult(sm, s -> {
            GridView g = s.findViewById(R.id.gridview);
            waitFor(() -> g.getAdapter().getCount() == 2);
            g.performItemClick(null, 0, 0);
            s.findViewById(R.id.btn_save).performClick();
        });
        sm.findViewById(R.id.ll_site_address).performClick();
        forResult(sm, ad -> {
            ad.findViewById(R.id.ll_site_address).performClick();
            forResult(ad, c -> {
                // Picks the second top-level row, then waits until the list reloads with the next
                // level before picking its first row. Clicking row 0 too early would choose from
                // the old list.
                pickRow(c, 1);
                waitFor(() -> text(row(c.findViewById(R.id.listview), 0), R.id.tv_address).equals("北京市"));
                pickRow(c, 0);
                c.findViewById(R.id.tv_ok).performClick();
            });
            type(ad, R.id.et_site_detail_address, "长安街1号");
            ad.findViewById(R.id.btn_submit).performClick();
        });
        // The address text joins the two picked levels with the typed street, with no separator.
        assertEquals("北京市北京市长安街1号", text(sm, R.id.tv_site_address));
        sm.findViewById(R.id.ll_site_time).performClick();
        forResult(sm, t -> {
            // Confirming before any hour is chosen must raise the time error toast and leave the
            // screen open.
            t.findViewById(R.id.tv_ok).performClick();
            assertEquals("请选择正确的时间", toast());
            pick(t, R.id.pv_begin_time, 8);
            pick(t, R.id.pv_end_time, 21);
            t.findViewById(R.id.tv_ok).performClick();
        });
        assertEquals("08:00-21:00", text(sm, R.id.tv_site_time));
        // A five-digit phone is rejected with a toast before anything is sent.
        type(sm, R.id.et_phone, "12345");
        sm.findViewById(R.id.btn_apply).performClick();
        assertEquals("手机号不合法", toast());
        type(sm, R.id.et_phone, "13900000005");
        type(sm, R.id.et_register_code, "410100000000005");
        sm.findViewById(R.id.btn_apply).performClick();
        // Apply answers after a request, so the success toast is waited for rather than read at
        // once.
        waitFor(() -> "入驻成功,请继续上传营业执照资料".equals(toast()));

        KungFuSiteActivity sites = (KungFuSiteActivity) from(main, R.id.ll_index, R.id.rl_kungfu_site);
        sites.findViewById(R.id.ll_search).performClick();
        Activity s = next(sites);
        search(s, name);
        ListView lv = s.findViewById(R.id.listview);
        waitFor(() -> rows(lv) == 1);
        assertEquals("特色:太极剑", text(row(lv, 0), R.id.tv_desc));
        Activity d = SiteListTest.detail(s, lv, 0);
        assertEquals("北京市北京市长安街1号", text(d, R.id.tv_address));
        // The detail screen prefixes the description with two ideographic spaces as an indent.
        assertEquals("　　以武当太极为主。", text(d, R.id.tv_site_desc));
        Activity again = from(main, R.id.ll_me, R.id.ll_site_manager);
        // The reopened screen fills its fields from the saved site asynchronously, so the wait
        // comes before the name is read.
        waitFor(() -> text(again, R.id.tv_site_service).equals("停车"));
        assertEquals(name, text(again, R.id.et_site_name));
    }

    @Test
    public void ownerChangesOneFieldAndTheRestStaysStored() throws Exception {
        Activity main = login(TEACHER, PWD);
        Activity sm = manager(main);
        // Waiting for the stored hours ensures the form is loaded before the phone is typed. Apply
        // then sends the loaded values with only the phone changed.
        waitFor(() -> text(sm, R.id.tv_site_time).equals("08:00-21:00"));
        String tel = "0391-600" + System.nanoTime() % 10000;
        type(sm, R.id.et_site_phone, tel);
        sm.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "入驻成功,请继续上传营业执照资料".equals(toast()));
        Activity again = from(main, R.id.ll_me, R.id.ll_site_manager);
        waitFor(() -> text(again, R.id.et_site_phone).equals(tel));
        assertEquals("太极拳发源地的百年拳馆。", text(again, R.id.tv_site_desc));
        assertEquals("陈式太极拳,太极剑", text(again, R.id.tv_site_project));
        assertEquals("河南省焦作市温县陈家沟", text(again, R.id.tv_site_address));
    }

    @Test
    public void permitsNeedAllNinePicturesOnceThenTheStoredOnesCount() throws Exception {
        Activity main = login(TEACHER, PWD);
        Activity sm = manager(main);
        // settled lets the manager screen finish loading before the permit screen is opened from
        // it.
        settled();
        sm.findViewById(R.id.tv_right).performClick();
        Activity p = next(sm);
        settled();
        p.findViewById(R.id.btn_upload).performClick();
        // With no pictures chosen, upload is refused with a toast.
        assertEquals("请检查图片是否完全上传", toast());
        int[] ids = {R.id.img_business, R.id.img_organize, R.id.img_legal_person_card_front, R.id.img_legal_person_card_back,
                R.id.img_legal_person_card_with_person, R.id.img_appoint, R.id.img_appoint_person_card_front,
                R.id.img_appoint_person_card_back, R.id.img_appoint_person_card_with_person};
        for (int i = 0; i < ids.length; i++) {
            p.findViewById(ids[i]).performClick();
            // i % 2 alternates between the first two photos: 0, 1, 0, 1 and so on across the nine
            // slots.
            photo(p, i % 2);
            crop(p);
            settled();
        }
        p.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> "上传成功".equals(toast()));
        // Reopening with the same intent makes the screen load the pictures just stored.
        Activity again = open(UploadPermitActivity.class, p.getIntent());
        settled();
        ShadowToast.reset();
        again.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> "上传成功".equals(toast()));
    }
}
