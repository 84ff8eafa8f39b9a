/*
 * Robolectric tests of a martial arts site's detail screen, always entered through site(), which
 * opens row 0 of the nationwide list and waits for the coach and video sections. They cover the
 * info sections, the student pager, following, sharing, the intro page, dialing, map navigation,
 * the video series and signing up. Screens started from the detail are reached with next(), and
 * started intents are read from the Robolectric shadow.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.KungFuSiteTotalFragment;
import dranora.cn.taiji.view.webview.X5WebView;

public class SiteDetailTest extends KungfuSteps {

    /** the detail of site 1 as its row in the nationwide list opens it, once coaches and videos answered */
    static Activity site() throws Exception {
        // The detail is reached through the nationwide list helpers of SiteListTest, so this
        // screen gets the same extras as a real tap.
        KungFuSiteActivity a = SiteListTest.sites();
        Activity d = SiteListTest.detail(a, list(page(a, KungFuSiteTotalFragment.class)), 0);
        // Coach and video data arrive in separate answers; both names must be filled before a test
        // starts.
        waitFor(() -> text(d, R.id.tv_name1).length() > 0 && text(d, R.id.tv_vedio_desc1).length() > 0);
        return d;
    }

    /**
     * A plain click with no idle or wait; callers wait for the outcome themselves.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void detailShowsInfoProjectsCoachesStudentsAndVideos() throws Exception {
        Activity d = site();
        assertEquals("河南省焦作市温县陈家沟", text(d, R.id.tv_address));
        // The expected description begins with two full-width spaces used as an indent.
        assertEquals("　　太极拳发源地的百年拳馆。", text(d, R.id.tv_site_desc));
        GridView projects = d.findViewById(R.id.gridview);
        // Item 1 of the project grid is built straight from its adapter.
        assertEquals("太极剑", text(projects.getAdapter().getView(1, null, projects), R.id.tv_project));
        assertEquals("陈立德", text(d, R.id.tv_name1));
        // The site has one coach, so the second coach slot is kept INVISIBLE.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.rl_boxing_teacher2).getVisibility());
        assertEquals("陈式太极拳老架一路", text(d, R.id.tv_vedio_desc1));
        ViewPager carousel = d.findViewById(R.id.carousel_photo_view).findViewById(R.id.viewpager);
        ViewPager students = d.findViewById(R.id.myviewpager);
        waitFor(() -> carousel.getAdapter() != null && students.getAdapter() != null);
        assertEquals(1, students.getAdapter().getCount());
        click(d, R.id.img_right);
        assertEquals("已经到头了", toast());
        click(d, R.id.rl_boxing_teacher1);
        Activity t = next(d);
        waitFor(() -> text(t, R.id.tv_name).equals("陈立德"));
        click(d, R.id.ll_video1);
        // Opening the first video passes the video's id in the "videoId" extra.
        assertEquals(1, shadowOf(d).getNextStartedActivity().getIntExtra("videoId", 0));
    }

    @Test
    public void followShareIntroAndDial() throws Exception {
        Activity d = site();
        click(d, R.id.img_add_favorite);
        // The follow state may be left over from an earlier run, so either toast is accepted; the
        // second click must then give the other one.
        waitFor(() -> "关注成功".equals(toast()) || "取消关注".equals(toast()));
        String first = toast();
        click(d, R.id.img_add_favorite);
        waitFor(() -> !first.equals(toast()));
        click(d, R.id.rl_right);
        Intent share = shadowOf(d).getNextStartedActivity();
        // The share intent carries the site's share address and name.
        assertTrue(share.getStringExtra("shareUri").endsWith("/page/share/site/1"));
        assertEquals("陈家沟太极拳馆", share.getStringExtra("shareTitle"));
        click(d, R.id.rl_site_desc);
        Activity intro = next(d);
        assertEquals("武馆介绍", text(intro, R.id.tv_title));
        assertTrue(((X5WebView) intro.findViewById(R.id.webview)).getUrl().endsWith("/page/site/1"));
        click(d, R.id.img_dial_phone);
        Dialog dial = ShadowDialog.getLatestDialog();
        assertEquals("13800000001", ((TextView) dial.findViewById(R.id.tv_phone)).getText().toString());
        // The dial dialog's button starts ACTION_DIAL with a tel: URI of the site's phone.
        dial.findViewById(R.id.rl_dial).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void mapShowsOwnPlaceAndRouteAndHandsOverToAMapApp() throws Exception {
        Activity d = site();
        click(d, R.id.img_naviga);
        Activity nav = next(d);
        BaiduMap map = ((TextureMapView) nav.findViewById(R.id.baidu_map)).getMap();
        // The map is ready once it has one overlay; the location data then holds the site's
        // latitude.
        waitFor(() -> map.getOverlays().size() == 1);
        assertEquals(35.215, map.getLocationData().latitude, 1e-6);
        click(nav, R.id.rl_right);
        View pop = popup();
        pop.findViewById(R.id.tv_baidu).performClick();
        // Without the Baidu map app installed, choosing it only shows a toast.
        assertEquals("请先安装百度地图APP", toast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering a package under that name in the shadow package manager makes the second map
        // app look installed, so choosing it starts a route URI with the destination latitude.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        pop.findViewById(R.id.tv_gaode).performClick();
        String route = shadowOf(nav).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("androidamap://route?") && route.contains("&dlat=34.93"));
    }

    @Test
    public void siteVideosSeriesAndEpisodes() throws Exception {
        Activity d = site();
        click(d, R.id.rl_video_more);
        Activity more = next(d);
        RecyclerView rv = more.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter() != null);
        // The site has one video series; tapping it opens its episode list, titled after the
        // series, with two episodes.
        assertEquals(1, rv.getAdapter().getItemCount());
        TeacherDetailTest.tapItem(rv, 0);
        Activity episodes = next(more);
        assertEquals("陈式太极拳老架一路", text(episodes, R.id.tv_title));
        RecyclerView ev = episodes.findViewById(R.id.recyclerview);
        waitFor(() -> ev.getAdapter() != null);
        assertEquals(2, ev.getAdapter().getItemCount());
    }

    @Test
    public void signUpOnceThenTheSiteSaysSo() throws Exception {
        Activity d = site();
        click(d, R.id.img_apply);
        Activity apply = next(d);
        click(apply, R.id.btn_apply);
        // An empty form is refused until a phone number is entered.
        assertEquals("请填写手机号", toast());
        type(apply, R.id.et_phone, USER);
        type(apply, R.id.et_name, "李小龙");
        type(apply, R.id.et_email, "xl@example.com");
        click(apply, R.id.btn_apply);
        waitFor(apply::isFinishing);
        assertEquals("报名成功", toast());
        // A new detail opened with the same intent reloads the site, so the final toast proves the
        // server kept the sign-up.
        Activity again = open(KungfuSiteDetailActivity.class, d.getIntent());
        waitFor(() -> text(again, R.id.tv_site_name).length() > 0);
        click(again, R.id.img_apply);
        assertEquals("已经报名了", toast());
    }
}
