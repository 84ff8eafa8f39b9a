/*
 * Robolectric tests of the site lists: the nationwide, region and nearby tabs of
 * KungFuSiteActivity, the nearby list on the find tab, search, and the recommended sites on the
 * home screen and in their own list. sites() and detail() are also used by SiteDetailTest, and
 * every test ends by opening a site from its list.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.KungFuSiteNearbyFragment;
import dranora.cn.taiji.fragment.KungFuSiteTotalFragment;
import dranora.cn.taiji.fragment.RecommendKungfuSiteFragment;

public class SiteListTest extends KungfuSteps {

    /** the seeded sites nearest first; a site another test registers comes after them */
    static final String NEAR = "陈家沟太极拳馆,郑州太极养生馆,京城杨式太极会馆";

    static KungFuSiteActivity sites() throws Exception {
        // Opens the site list from the home tab of a logged-in seeded user.
        return (KungFuSiteActivity) from(login(USER, PWD), R.id.ll_index, R.id.rl_kungfu_site);
    }

    /** the site detail opened from row i, once it shows its name */
    static Activity detail(Activity a, ListView lv, int i) throws Exception {
        // The title is read before the tap, so the wait below can prove the detail belongs to the
        // tapped row.
        String name = text(row(lv, i), R.id.tv_title);
        Activity d = tapRow(a, lv, i);
        waitFor(() -> text(d, R.id.tv_site_name).equals(name));
        return d;
    }

    @Test
    public void nationwideListPagesToItsEndAndOpensASite() throws Exception {
        KungFuSiteActivity a = sites();
        ListView lv = list(page(a, KungFuSiteTotalFragment.class));
        // names() joins the row titles, comparable with NEAR.
        assertTrue(names(lv, R.id.tv_title).startsWith(NEAR));
        assertEquals("特色:陈式太极拳,太极剑", text(row(lv, 0), R.id.tv_desc));
        int n = rows(lv);
        loadMore(lv);
        assertEquals("没有更多数据了", toast());
        // The list already holds every site: load-more only answers with the no-more-data toast
        // and adds no rows.
        assertEquals(n, rows(lv));
        detail(a, lv, 2);
    }

    @Test
    public void regionTabShowsOwnProvinceThenThePickedOne() throws Exception {
        KungFuSiteActivity a = sites();
        ListView lv = list(tab(a, 1, RecommendKungfuSiteFragment.class));
        // The region tab starts on the user's own province, which holds two sites; the first is
        // marked as recommended.
        assertEquals("陈家沟太极拳馆,郑州太极养生馆", names(lv, R.id.tv_title));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_recommend).getVisibility());
        // Row 2 of the province popup is the province that RegionTest finds there, and its only
        // site must then lead the list.
        pickProvince(a, 2);
        waitFor(() -> names(lv, R.id.tv_title).startsWith("京城杨式太极会馆"));
    }

    @Test
    public void nearbyTabAndFindTabListNearestFirst() throws Exception {
        KungFuSiteActivity a = sites();
        ListView lv = list(tab(a, 2, KungFuSiteNearbyFragment.class));
        assertTrue(names(lv, R.id.tv_title).startsWith(NEAR));
        // The nearby tab lists NEAR first and shows a distance in kilometres.
        assertTrue(text(row(lv, 0), R.id.tv_distance).endsWith("km"));
        Activity near = from(login(USER, PWD), R.id.ll_find, R.id.ll_nearby_kungfu_site);
        ListView nl = near.findViewById(R.id.listview);
        waitFor(() -> rows(nl) > 0);
        assertTrue(names(nl, R.id.tv_title).startsWith(NEAR));
        detail(near, nl, 1);
    }

    @Test
    public void searchFindsByNameAndOpensTheSite() throws Exception {
        KungFuSiteActivity a = sites();
        a.findViewById(R.id.ll_search).performClick();
        Activity s = next(a);
        search(s, "郑州");
        ListView lv = s.findViewById(R.id.listview);
        // Searching by a city name must match exactly one site.
        waitFor(() -> rows(lv) == 1);
        detail(s, lv, 0);
    }

    @Test
    public void recommendedSitesOnHomeAndInTheMoreList() throws Exception {
        Activity main = login(USER, PWD);
        ListView home = main.findViewById(R.id.listview);
        waitFor(() -> rows(home) > 0);
        // The home screen and the list behind its more entry are expected to show the same two
        // recommended sites.
        assertEquals("陈家沟太极拳馆,郑州太极养生馆", names(home, R.id.tv_title));
        detail(main, home, 1);
        Activity more = from(main, R.id.ll_index, R.id.rl_recommend_kungfu_site);
        ListView lv = more.findViewById(R.id.listview);
        waitFor(() -> rows(lv) > 0);
        assertEquals("陈家沟太极拳馆,郑州太极养生馆", names(lv, R.id.tv_title));
        detail(more, lv, 0);
    }
}
