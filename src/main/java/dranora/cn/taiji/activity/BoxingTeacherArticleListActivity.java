/*
 * Shows a screen titled with the collection heading whose body is a MemoryArticleFragment for the
 * memorial hall id passed in the launching intent. initTitle uses the views that initView looks
 * up, so initView must run before it; initData then builds and attaches the fragment.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.MemoryArticleFragment;
import dranora.cn.taiji.utils.LogUtils;

public class BoxingTeacherArticleListActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private MemoryArticleFragment memoryArticleFragment;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_article_list;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("文集");
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // If the intent carries no "id" extra, -1 is used and still passed to the fragment.
        int id = getIntent().getIntExtra("id", -1);
        LogUtils.showLog("mrrlb", "纪念馆的id>>>" + id);
        memoryArticleFragment = new MemoryArticleFragment();
        // String concatenation turns the int into text, e.g. 12 becomes "12" and a missing id
        // becomes "-1"; it is set before the fragment is added.
        memoryArticleFragment.setMemoryHallId(id + "");
        // commit schedules the add into fl_container rather than running it at once.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, memoryArticleFragment).commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View v) {

    }
}
