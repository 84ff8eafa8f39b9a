package dranora.cn.taiji.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;

/** Steps of the teacher and site tests: screens reached from the tabs, XListView rows, footer, search box. */
public abstract class KungfuSteps extends AppTest {

    static final String USER = "13900000001", TEACHER = "13800000001", PWD = "123456";

    /** clicks the view with this id on the tab of MainActivity that holds it, returns the screen it opens */
    static Activity from(Activity main, int tab, int id) {
        main.findViewById(tab).performClick();
        idle();
        main.findViewById(id).performClick();
        return next(main);
    }

    /** the view of the fragment of this class once its list answered */
    static View page(FragmentActivity a, Class<?> cls) throws Exception {
        View[] v = new View[1];
        waitFor(() -> (v[0] = find(a.getSupportFragmentManager().getFragments(), cls)) != null && answered(v[0]));
        return v[0];
    }

    /** the view of the fragment of this class among these fragments and theirs */
    static View find(List<Fragment> fs, Class<?> cls) {
        for (Fragment f : fs) {
            View v = f.getClass() == cls ? f.getView() : f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static View tab(FragmentActivity a, int i, Class<?> cls) throws Exception {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(i).select();
        return page(a, cls);
    }

    static boolean answered(View page) {
        ListView lv = page.findViewById(R.id.listview);
        View none = page.findViewById(R.id.rl_no_data);
        return lv.getAdapter() != null || none != null && none.getVisibility() == View.VISIBLE;
    }

    /** opens the province list from the title bar's right button and picks row i */
    static void pickProvince(Activity a, int i) throws Exception {
        a.findViewById(R.id.rl_right).performClick();
        ListView provinces = popup().findViewById(R.id.lv_provice);
        waitFor(() -> provinces.getAdapter() != null);
        provinces.performItemClick(null, i, i);
    }

    /** texts of the view with this id in every row */
    static String names(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(lv); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(text(row(lv, i), id));
        }
        return sb.toString();
    }

    static Activity tapRow(Activity a, ListView lv, int i) {
        clickRow(lv, i);
        return next(a);
    }

    /** taps the footer at the list's end and waits for the answer */
    static void loadMore(ListView lv) throws Exception {
        bar(lv, true).performClick();
        waitFor(() -> bar(lv, true).getText().toString().equals("查看更多"));
    }

    /** types the text into the search box and presses Enter */
    static void search(Activity a, String text) {
        EditText et = a.findViewById(R.id.et_search);
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** picks "从相册选取" (0) or "拍照" (1) in the photo dialog and answers the system screen it starts with a picture */
    static void photo(Activity a, int item) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Intent asked = shadowOf(a).getNextStartedActivity();
        File f = item == 0 ? File.createTempFile("pic", ".png") : new File(Environment.getExternalStorageDirectory(), "image.jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, item == 0 ? new Intent().setData(Uri.fromFile(f)) : null);
    }

    /** answers the crop screen the activity started with a small picture */
    static void crop(Activity a) {
        Intent asked = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    /** opens the screen the activity started for a result, lets the steps act on it, hands its result back */
    static void forResult(Activity a, OnScreen step) throws Exception {
        Intent asked = shadowOf(a).getNextStartedActivity();
        Activity child = open((Class<Activity>) Class.forName(asked.getComponent().getClassName()), asked);
        step.on(child);
        waitFor(child::isFinishing);
        shadowOf(a).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    interface OnScreen {
        void on(Activity a) throws Exception;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
