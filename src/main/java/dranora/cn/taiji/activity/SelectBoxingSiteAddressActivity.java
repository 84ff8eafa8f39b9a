/*
 * Collects a venue address. The user picks a province and city through SelectAddressActivity and
 * types a detail line. Tapping the city row starts the picker with flag 1, and onActivityResult
 * stores the returned names and ids and shows them on the row. Submit checks both parts, then
 * returns the combined text and the two ids with result code 404.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;

/*
    * 选择场馆地址
  */
public class SelectBoxingSiteAddressActivity extends BaseActivity {


    private TextView mTvTitle ;

    private ImageButton mImgBtnRight ;

    private LinearLayout mLlSiteAddress ;

    private TextView mTvSiteAddress ;

    private EditText mEtSiteDetailAddress ;

    private Button mBtnSubmit ;

    public static final int REQUEST_CODE_FOR_SELECT_ADDRESS = 701 ;

    public static final int RESULT_CODE_FOR_SELECT_ADDRESS = 404;

    /**
     * Set only from the picker's result; until then they hold 0 and null, and setAddress guards
     * against that through the label check.
     */
    private int provinceId , cityId ;

    private String provinceName , cityName ;
    @Override
    public int getLayoutID() {
        return R.layout.activity_site_address;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mLlSiteAddress = (LinearLayout) findViewById(R.id.ll_site_address);
        mTvSiteAddress = (TextView) findViewById(R.id.tv_site_address);
        mEtSiteDetailAddress = (EditText) findViewById(R.id.et_site_detail_address);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("场馆地址");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        
    }

    @Override
    public void initListener() {
        mLlSiteAddress.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit : // 提交地址
                setAddress();
                break ;
            case R.id.ll_site_address : // 选择城市
                // Flag 1 matches neither save flag of SelectAddressActivity, so the picker returns
                // the names and ids without contacting the server.
                Intent intentToSelectAddress = new Intent(mContext, SelectAddressActivity.class);
                intentToSelectAddress.putExtra("flag", 1);
                startActivityForResult(intentToSelectAddress,REQUEST_CODE_FOR_SELECT_ADDRESS);
                break ;
            default:
                break;
        }
    }

    private void setAddress() {
        String siteDetailAddress = mEtSiteDetailAddress.getText().toString().trim();
        // A label that still reads this prompt counts as no city chosen; onActivityResult replaces
        // the label with the picked names.
        if ("选择城市".equals(mTvSiteAddress.getText().toString())) {
          mTvSiteAddress.setError("请选择城市");
        } else if (TextUtils.isEmpty(siteDetailAddress)) {
            mEtSiteDetailAddress.setError("请输入详细地址");
        } else {
            Intent intent = new Intent();
            intent.putExtra("provinceId",provinceId);
            intent.putExtra("cityId",cityId);
            // The names and the detail line are joined without separators, so "P", "C" and "12
            // Road" give "PC12 Road".
            intent.putExtra("address",provinceName+ cityName + siteDetailAddress);
            setResult(RESULT_CODE_FOR_SELECT_ADDRESS,intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's 504 result is taken. Cancelling there finishes without setting a
        // result, so the fields and the label keep their earlier values.
        if (requestCode == REQUEST_CODE_FOR_SELECT_ADDRESS && resultCode == SelectAddressActivity.RESULT_CODE_MODIFY_ADDRESS) {
            provinceName = data.getStringExtra("provinceName");
            cityName = data.getStringExtra("cityName");
            // -1 is the default when an id extra is absent.
            provinceId = data.getIntExtra("provinceId",-1);
            cityId = data.getIntExtra("cityId",-1);
            mTvSiteAddress.setText(provinceName+cityName);
        }
    }
}
