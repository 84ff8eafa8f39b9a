/*
 * Covers the recruiting area reached from the find tab: a job list of two posts, an application
 * form and the job-seeking page. jobs() logs in with the RICH account and waits for both posts,
 * and apply() builds on it by opening post 0. The form checks its fields in order and puts an
 * error on the first bad one. A successful submit finishes the form and reaches the stub server's
 * stored jobApplies.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import dranora.cn.taiji.R;

public class JobTest extends ShopSteps {

    static GiveJobActivity jobs() throws Exception {
        Activity main = login(RICH, PWD);
        final GiveJobActivity jobs = (GiveJobActivity) open(main, tab(main, R.id.ll_find).findViewById(R.id.ll_give_job));
        // Later steps click row 0, so the helper waits for the loaded rows instead of returning at
        // once.
        waitFor(() -> count((ListView) jobs.findViewById(R.id.listview)) == 2);
        return jobs;
    }

    static ApplyJobActivity apply() throws Exception {
        GiveJobActivity jobs = jobs();
        clickRow((ListView) jobs.findViewById(R.id.listview), 0);
        return (ApplyJobActivity) next(jobs);
    }

    @Test
    public void applicationGoesToTheServerWithAllItsFields() throws Exception {
        final ApplyJobActivity a = apply();
        View v = a.getWindow().getDecorView();
        type(v, R.id.et_name, "王五");
        type(v, R.id.et_work_time, "3");
        type(v, R.id.et_study_state, "本科");
        type(v, R.id.et_phone, "13700000000");
        type(v, R.id.et_address, "郑州市金水区");
        type(v, R.id.et_person_info, "习拳十年");
        // The woman button is stored as Sex "0", as the assertion below shows.
        a.findViewById(R.id.btn_woman).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        // The form finishes on success, so isFinishing marks the end of the request before the
        // toast and the stored record are read.
        waitFor(a::isFinishing);
        assertEquals("申请成功", toast());
        List<JSONObject> applied = stored("jobApplies");
        // The newest application is the list's last element, so older entries do not affect the
        // check.
        JSONObject last = applied.get(applied.size() - 1);
        assertEquals("1", last.getString("RecruitID"));
        assertEquals("0", last.getString("Sex"));
        assertEquals("郑州市金水区", last.getString("Address"));
    }

    @Test
    public void applicationFormNamesTheMissingOrWrongField() throws Exception {
        ApplyJobActivity a = apply();
        View v = a.getWindow().getDecorView();
        // Only the first bad field gets an error, so fields are filled step by step to reach each
        // message: empty name, then a three-digit phone, then a missing address.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入姓名", ((EditText) a.findViewById(R.id.et_name)).getError().toString());
        type(v, R.id.et_name, "王五");
        type(v, R.id.et_work_time, "3");
        type(v, R.id.et_study_state, "本科");
        type(v, R.id.et_phone, "123");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号格式有误", ((EditText) a.findViewById(R.id.et_phone)).getError().toString());
        type(v, R.id.et_phone, "13700000000");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入地址", ((EditText) a.findViewById(R.id.et_address)).getError().toString());
    }

    @Test
    public void jobSeekingPageShowsItsRowsAndTabs() throws Exception {
        GiveJobActivity jobs = jobs();
        FindJobActivity find = (FindJobActivity) open(jobs, jobs.findViewById(R.id.rl_right));
        // The job-seeking list is expected to show 20 rows with no wait.
        assertEquals(20, count((ListView) find.findViewById(R.id.listview)));
        find.findViewById(R.id.ll_area).performClick();
        assertTrue(find.findViewById(R.id.tv_area).isSelected());
    }
}
