package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import dranora.cn.taiji.R;

public class VideoTest extends ShopSteps {

    @Test
    public void searchFindsVideosByTitleAndOpensOne() throws Exception {
        SearchVideoActivity s = VideoOrderTest.search(login(RICH, PWD), "老架");
        final RecyclerView r = (RecyclerView) s.findViewById(R.id.recyclerview);
        waitFor(() -> r.getAdapter() != null && r.getChildCount() == 3);
        assertEquals("陈式太极拳老架一路", text(r.getChildAt(0), R.id.tv_video_title));
        assertEquals(1, open(s, r.getChildAt(0)).getIntent().getIntExtra("videoId", 0));
    }

    @Test
    public void searchWantsAKeywordAndSaysWhenNothingMatches() throws Exception {
        final SearchVideoActivity s = VideoOrderTest.search(login(RICH, PWD), "");
        assertEquals("请输入搜索内容", toast());
        type(s.getWindow().getDecorView(), R.id.et_search, "太极剑法大全");
        s.findViewById(R.id.et_search).dispatchKeyEvent(new android.view.KeyEvent(0, 66));
        waitFor(() -> s.findViewById(R.id.tv_desc).getVisibility() == View.VISIBLE);
    }

    @Test
    public void moreVideosPopupSwitchesToAnotherOfTheSeries() throws Exception {
        final CourseDetailActivity2 c = VideoOrderTest.play(login(RICH, PWD), "第一讲");
        waitFor(() -> ((ListView) c.findViewById(R.id.listview)).getAdapter() != null);
        end((ListView) c.findViewById(R.id.listview), false).findViewById(R.id.rl_video_more).performClick();
        final ListView more = (ListView) popup().findViewById(R.id.listview);
        waitFor(() -> count(more) == 1);
        assertEquals("老架一路 第二讲", text(row(more, 0), R.id.tv_title));
        pick(more, 0);
        waitFor(() -> "老架一路 第二讲".equals(text(c.getWindow().getDecorView(), R.id.tv_title)));
    }

    @Test
    public void allCommentsOfAVideo() throws Exception {
        Activity main = login(RICH, PWD);
        post("/api/Video/Comment", token(), "VideoID=4ZICBDYCContent=推手要松");
        final CourseDetailActivity2 c = VideoOrderTest.play(main, "推手");
        final ListView l = (ListView) c.findViewById(R.id.listview);
        waitFor(() -> count(l) > 0);
        Activity all = open(c, end(l, true).findViewById(R.id.rl_comment_more));
        final ListView comments = (ListView) all.findViewById(R.id.listview);
        waitFor(() -> count(comments) > 0);
        assertEquals("推手要松", text(row(comments, 0), R.id.tv_comment));
        assertEquals("李小龙", text(row(comments, 0), R.id.tv_name));
    }
}
