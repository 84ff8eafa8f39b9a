/*
 * Turns the circle-photo extras into the ones PicDetailShowActivity reads: the serializable "data"
 * list becomes "photos", and the int "index" (default 0) becomes "position".
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 拳圈图片查看,参数index/data,同PicDetailShowActivity的position/photos
 */
public class PhotoShowActivity extends PicDetailShowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntent returns the activity's own Intent, so the copied extras are in place when the
        // parent reads "photos" and "position". They are copied before super.onCreate so that they
        // exist before that setup runs. "data" must hold a List<String>, because the parent calls
        // size() on it.
        Intent intent = getIntent();
        intent.putExtra("photos", intent.getSerializableExtra("data"));
        intent.putExtra("position", intent.getIntExtra("index", 0));
        super.onCreate(savedInstanceState);
    }
}
