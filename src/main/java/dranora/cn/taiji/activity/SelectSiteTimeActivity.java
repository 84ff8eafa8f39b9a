/*
 * Shows two wheels of the 24 whole hours and returns the chosen start and end times. Each wheel's
 * selection listener copies the picked label into beginTime or endTime. Confirm validates the pair
 * before finishing with result code 405 and both strings as extras, and cancel finishes without a
 * result.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.timeview.LoopView;
import dranora.cn.taiji.view.timeview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/*
    * 选择场地时间
  */
public class SelectSiteTimeActivity extends Activity implements View.OnClickListener {


    private LoopView mPvBeginTime , mPvEndTime ;
    private TextView mTvCancel , mTvOk ;
    private List<String> beginTimeList = new ArrayList<>();
    private List<String> endTimeList = new ArrayList<>();
    public static final int RESULT_CODE_FOR_SITE_TIME = 405 ;

    /**
     * Hour labels from 00:00 to 23:00; initList copies all 24 of them into both wheel lists.
     */
    private String[] times = new String[]{"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00"
            ,"08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00"
    ,"18:00","19:00","20:00","21:00","22:00","23:00"};

    /**
     * Both start as the position-0 label, matching setInitPosition(0), so confirming without
     * scrolling either wheel fails the equal-times check.
     */
    private String  beginTime = "00:00";
    private String  endTime = "00:00" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_site_time);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        mPvBeginTime = (LoopView) findViewById(R.id.pv_begin_time);
        mPvEndTime = (LoopView) findViewById(R.id.pv_end_time);
    }

    private void initData() {
        initList();
        initLoopView();
    }

    private void initLoopView() {
        mPvBeginTime.setItems(beginTimeList);
        mPvBeginTime.setInitPosition(0);
        mPvBeginTime.setTextSize(20);
        mPvBeginTime.setNotLoop();

        mPvEndTime.setItems(endTimeList);
        mPvEndTime.setInitPosition(0);
        mPvEndTime.setTextSize(20);
        mPvEndTime.setNotLoop();
    }

    private void initList() {
        // The bound of 24 equals times.length, so each label is added exactly once to each list.
        for (int idx = 0 ; idx < 24 ; idx++) {
            beginTimeList.add(times[idx]);
            endTimeList.add(times[idx]);
        }
    }

    private void initListener() {
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        mPvBeginTime.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index refers to the same list passed to setItems, so it maps straight to a
                // label.
                beginTime = beginTimeList.get(index);
            }
        });
        mPvEndTime.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                endTime = endTimeList.get(index);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel :
                finish();
                break ;
            case R.id.tv_ok :
                setTime();
                break ;
            default:
                break;
        }
    }

    private void setTime() {
        // Equal times such as 09:00 to 09:00 are rejected first, and any other pair goes to
        // MyUtils.isTimeRight. Both failures show the same toast and keep the screen open.
        if (beginTime.equals(endTime)) {
            ToastUtils.showToast(this,"请选择正确的时间");
        } else if (!MyUtils.isTimeRight(beginTime, endTime)) {
            ToastUtils.showToast(this,"请选择正确的时间");
        } else {
            Intent intent = new Intent();
            intent.putExtra("beginTime",beginTime);
            intent.putExtra("endTime",endTime);
            // The result holds the two labels as strings, such as "08:00" and "17:00".
            setResult(RESULT_CODE_FOR_SITE_TIME,intent);
            finish();
        }
    }


}
