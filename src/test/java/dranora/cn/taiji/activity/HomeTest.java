/*
 * Checks the home and find tabs of MainActivity against the stub server. clubs() opens the home
 * tab and waits for two recommended clubs. The view built for adapter position 1 contains the
 * carousels and the recommended-teacher view. banners() waits for a carousel's pager to fill and
 * lays it out so its children can be clicked. Most tests assert on the class of the next started
 * activity or on a toast, and every test logs in first.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.mingle.widget.ShapeLoadingDialog;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.view.HomeBottomCarouselPhotoView;
import dranora.cn.taiji.view.HomeCarouselPhotoView;
import dranora.cn.taiji.view.RecommendBoxingTeachaerView;
import stubserver.StubServer;

/** Home banners, recommended clubs, home and find shortcuts, invite link. */
public class HomeTest extends UserSteps {

    private static ListView clubs(Activity main) throws Exception {
        ListView l = tab(main, R.id.ll_index).getView().findViewById(R.id.listview);
        // Waits for two rows before returning. The tests read rows, the footer and the position-1
        // view from this list.
        waitFor(() -> count(l) == 2);
        return l;
    }

    /** the banner pager of the carousel, once it holds n pictures */
    private static ViewPager banners(View carousel, int n) throws Exception {
        ViewPager vp = carousel.findViewById(R.id.viewpager);
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == n);
        // Laying out the pager gives getChildAt children to click.
        layout(vp);
        return vp;
    }

    @Test
    public void bannersOpenTheirNewsOrPage() throws Exception {
        Activity main = login("13900000001", PWD);
        // getView(1, null, null) builds the carousel-holding view fresh, outside the list's own
        // layout.
        View head = clubs(main).getAdapter().getView(1, null, null);
        ViewPager top = banners(find(head, HomeCarouselPhotoView.class), 2);
        top.getChildAt(0).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The first banner opens a news detail with newsId 3, and the second opens BannerActivity.
        assertEquals(3, news.getIntExtra("newsId", -1));
        top.getChildAt(1).performClick();
        assertEquals(BannerActivity.class.getName(), started(main));
        // After five seconds of main-looper time, the pager is expected at item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, top.getCurrentItem());
        banners(find(head, HomeBottomCarouselPhotoView.class), 1).getChildAt(0).performClick();
        assertEquals(BannerActivity.class.getName(), started(main));
    }

    @Test
    public void recommendedTeachersFillOnePageAndTheLoadingCloses() throws Exception {
        View head = clubs(login("13900000001", PWD)).getAdapter().getView(1, null, null);
        banners(find(head, RecommendBoxingTeachaerView.class), 1);
        // Reads the shared loading dialog from LoadingUtils' static field. It must be hidden once
        // the recommended teachers have filled one page.
        ShapeLoadingDialog loading = ReflectionHelpers.getStaticField(LoadingUtils.class, "shapeLoadingDialog");
        assertFalse(loading.isShow());
    }

    @Test
    public void recommendedClubsPageRefreshAndOpen() throws Exception {
        ListView l = clubs(login("13900000001", PWD));
        // Loading more adds no rows and gives a no-more-data toast. The footer label then returns
        // to its idle text.
        more(l);
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(2, count(l));
        assertEquals("查看更多", bar(l, true).getText().toString());
        // After the pull, rows are checked by title and by a distance ending in km.
        pull(l);
        waitFor(() -> text(row(l, 0), R.id.tv_title).equals("陈家沟太极拳馆"));
        assertEquals("郑州太极养生馆", text(row(l, 1), R.id.tv_title));
        assertTrue(text(row(l, 0), R.id.tv_distance).endsWith("km"));
        clickRow(l, 0);
        // Tapping the first club starts a screen with kungfuSiteId 1.
        assertEquals(1, shadowOf((Activity) l.getContext()).getNextStartedActivity().getIntExtra("kungfuSiteId", -1));
    }

    @Test
    public void refreshAndMoreStopWhenTheServerIsDown() throws Exception {
        ListView l = clubs(login("13900000001", PWD));
        offline(() -> {
            pull(l);
            // Polls the list's private mRefreshing and later mLoading flags, so each failed
            // request finishes before the next step. The toast checked afterwards is the network
            // error.
            waitFor(() -> !(boolean) ReflectionHelpers.getField(l, "mRefreshing"));
            more(l);
            waitFor(() -> !(boolean) ReflectionHelpers.getField(l, "mLoading"));
        });
        assertEquals("网络连接异常,请检查网络设置", toast());
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        Activity main = login("13900000001", PWD);
        View index = tab(main, R.id.ll_index).getView();
        // ids and cls are parallel arrays: entry i is clicked and must start cls[i]. rl_match
        // leads to NewsActivity.
        int[] ids = {R.id.rl_boxing_teacher, R.id.rl_kungfu_site, R.id.rl_course, R.id.rl_mall, R.id.rl_match,
                R.id.rl_kungfu_circle, R.id.rl_recommend_boxing_teacher, R.id.rl_recommend_kungfu_site};
        Class<?>[] cls = {BoxingTeacherActivity.class, KungFuSiteActivity.class, CourseActivity.class, MallActivity.class,
                NewsActivity.class, BoxingCircleActivity.class, RecommendBoxingTeacherMoreActivity.class, RecommendBoxingSiteMoreActivity.class};
        for (int i = 0; i < ids.length; i++) {
            index.findViewById(ids[i]).performClick();
            assertEquals(cls[i].getName(), started(main));
        }
    }

    @Test
    public void findShortcutsOpenTheirScreens() throws Exception {
        Activity main = login("13900000001", PWD);
        View find = tab(main, R.id.ll_find).getView();
        int[] ids = {R.id.ll_activity, R.id.ll_boxing_teacher, R.id.ll_nearby_kungfu_site, R.id.ll_nearby_friend,
                R.id.ll_give_job, R.id.ll_nearby_boxing_friend};
        Class<?>[] cls = {NewsActivity.class, NewsActivity.class, NearbyKungFuSiteActivity.class, NearbyFriendActivity.class,
                GiveJobActivity.class, NearbyBoxingFriendActivity.class};
        for (int i = 0; i < ids.length; i++) {
            find.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(cls[i].getName(), intent.getComponent().getClassName());
            // The first two shortcuts both open NewsActivity, told apart by flag 1 and 2. The rest
            // pass no flag, which reads as -1.
            assertEquals(i < 2 ? i + 1 : -1, intent.getIntExtra("flag", -1));
        }
    }

    @Test
    public void inviteFriendsSharesTheServersInviteLink() throws Exception {
        Activity main = login("13900000001", PWD);
        Activity share = go(main, tab(main, R.id.ll_find).getView().findViewById(R.id.ll_share_friend));
        // Polls the share screen's private shareUri until it equals the invite page path on the
        // stub server's base address.
        waitFor(() -> (StubServer.base + "/page/invite/1004").equals(ReflectionHelpers.getField(share, "shareUri")));
        assertEquals("分享成功", click(share, R.id.ll_qq));
        assertEquals("分享成功", click(share, R.id.ll_qzone));
        // The third share option is only clicked, with no result checked. Cancel then finishes the
        // screen.
        share.findViewById(R.id.ll_weichat).performClick();
        share.findViewById(R.id.ll_cancel).performClick();
        assertTrue(share.isFinishing());
    }
}
