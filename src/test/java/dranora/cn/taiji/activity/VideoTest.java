/*
 * Checks the course search's two refusals: an empty keyword toasts a request for one, and a
 * keyword with no match shows the tv_desc view.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import dranora.cn.taiji.R;

public class VideoTest extends ShopSteps {

    @Test
    public void searchWantsAKeywordAndSaysWhenNothingMatches() throws Exception {
        final SearchVideoActivity s = VideoOrderTest.search(login(RICH, PWD), "");
        assertEquals("请输入搜索内容", toast());
        type(s.getWindow().getDecorView(), R.id.et_search, "太极剑法大全");
        // Only the down half of Enter is sent here, where search sends down and up.
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> s.findViewById(R.id.tv_desc).getVisibility() == View.VISIBLE);
    }
}
