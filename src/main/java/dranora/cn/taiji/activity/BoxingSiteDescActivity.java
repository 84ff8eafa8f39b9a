/*
 * Lets the user type a venue description and hands it back to the calling screen. Saving trims the
 * text first. Empty text shows an inline error and keeps the screen open, while non-empty text is
 * returned under the "siteDesc" extra with result code RELUST_CODE_FOR_SITE_DESC and the activity
 * finishes.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import dranora.cn.taiji.R;

/**
 * 场馆简介编辑页面
 */

public class BoxingSiteDescActivity extends BaseActivity {

    private ImageButton mImgBtnRight;
    private TextView mTvTitle;
    /**
     * Used as the result code in place of RESULT_OK, so the caller recognises the reply by
     * comparing against this value.
     */
    public static final int RELUST_CODE_FOR_SITE_DESC = 401;
    private EditText mEtSiteDesc;
    private Button mBtnSave;


    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_site_desc;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mEtSiteDesc = (EditText) findViewById(R.id.et_site_desc);
        mBtnSave = (Button) findViewById(R.id.btn_save);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("场馆简介");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:

                saveSiteDesc();

                break;


        }
    }

    private void saveSiteDesc() {

        String siteDesc = mEtSiteDesc.getText().toString().trim();
        if (TextUtils.isEmpty(siteDesc)) {
            // Whitespace-only input also lands here because of the trim.
            mEtSiteDesc.setError("请输入相关内容");

        } else {
            Intent data = new Intent();
            data.putExtra("siteDesc", siteDesc);
            setResult(RELUST_CODE_FOR_SITE_DESC, data);
            finish();

        }
    }
}
