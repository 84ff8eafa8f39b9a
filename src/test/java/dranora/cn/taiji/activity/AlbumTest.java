/*
 * Exercises the photo albums reached from the Me tab. Seeded albums belong to 13800000001, and
 * albums the tests create are made as 13900000001. albums builds MyPicListActivity from the intent
 * main started. grid waits for the adapter, cell waits for a laid-out view holder, and tap finds
 * cells by title. The tests combine these with next, toast, pick and offline from the step
 * classes. After creating or uploading, a test pauses and resumes the screen's controller, then
 * waits until the item count has grown by exactly one.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;

/** Photo albums: my albums, creating one, opening one and a photo, uploading photos. */
public class AlbumTest extends CircleSteps {

    /** opens "我的图集" from the Me tab */
    static ActivityController<MyPicListActivity> albums(Activity main) throws Exception {
        me(main).findViewById(R.id.ll_my_pic_list).performClick();
        // Building from the captured intent through a controller, with setup, gives a resumed
        // activity that tests can later pause and resume.
        return Robolectric.buildActivity(MyPicListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static RecyclerView grid(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // The adapter is set only once the first load has answered, so reading the count earlier
        // would fail.
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    /** the cell at i as the grid shows it */
    static View cell(RecyclerView rv, int i) throws Exception {
        // A position may not be laid out yet right after a load or a scroll, so the holder is
        // awaited.
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** taps the cell of the album with this title */
    static void tap(Activity list, String title) throws Exception {
        RecyclerView rv = grid(list);
        // The loop starts at 1 because position 0 is the add cell, which has no album title.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            if (title.equals(text(cell(rv, i), R.id.tv_title))) {
                cell(rv, i).performClick();
            }
        }
    }

    @Test
    public void myAlbumsShowAnAddCellThenCoversAndTitles() throws Exception {
        MyPicListActivity list = albums(login("13800000001", "123456")).get();
        RecyclerView rv = grid(list);
        assertEquals("我的图集", text(view(list), R.id.tv_title));
        assertEquals(View.VISIBLE, cell(rv, 0).findViewById(R.id.img_add).getVisibility());
        // Three items are expected: the add cell plus this user's two seeded albums.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("教学照片", text(cell(rv, 1), R.id.tv_title));
        assertEquals(View.GONE, cell(rv, 1).findViewById(R.id.img_add).getVisibility());
        long t = System.currentTimeMillis();
        // A half-second pause gives any end-of-list load time to fire. A short first page must not
        // report that nothing more remains.
        waitFor(() -> System.currentTimeMillis() > t + 500);
        assertNotEquals("没有更多数据了", toast());
    }

    @Test
    public void scrollingToTheEndAsksForMoreUntilThereIsNone() throws Exception {
        Activity main = login("13900000001", "123456");
        // Six albums are created first so the grid holds enough to be scrolled past its end.
        for (int k = 0; k < 6; k++) {
            Activity add = open(AddMyPicListActivity.class);
            ((EditText) add.findViewById(R.id.et_title)).setText("翻页" + k);
            ((EditText) add.findViewById(R.id.et_desc)).setText("翻页");
            add.findViewById(R.id.rl_right).performClick();
            waitFor(add::isFinishing);
        }
        RecyclerView rv = grid(albums(main).get());
        int n = rv.getAdapter().getItemCount();
        // A 10000-pixel scroll reaches the end, which asks for the next page. The "no more data"
        // toast then appears and the count stays n.
        rv.scrollBy(0, 10000);
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(n, rv.getAdapter().getItemCount());
    }

    @Test
    public void createAnAlbumFromTheAddCell() throws Exception {
        ActivityController<MyPicListActivity> c = albums(login("13900000001", "123456"));
        RecyclerView rv = grid(c.get());
        int n = rv.getAdapter().getItemCount();
        // Cell 0 is the add cell, and it opens the create-album form.
        cell(rv, 0).performClick();
        Activity add = next(c.get());
        // nanoTime makes the title unique across runs, so tap finds only this album.
        String title = "图集" + System.nanoTime();
        ((EditText) add.findViewById(R.id.et_title)).setText(title);
        ((EditText) add.findViewById(R.id.et_desc)).setText("日常练习");
        add.findViewById(R.id.rl_right).performClick();
        waitFor(add::isFinishing);
        assertEquals("图集创建成功", toast());
        c.pause().resume();
        waitFor(() -> rv.getAdapter().getItemCount() == n + 1);
        tap(c.get(), title);
        assertEquals(title, text(view(next(c.get())), R.id.tv_title));
    }

    @Test
    public void openAnAlbumAndAPhotoFullScreen() throws Exception {
        Activity list = albums(login("13800000001", "123456")).get();
        tap(list, "教学照片");
        Activity detail = next(list);
        assertEquals("上传", text(view(detail), R.id.tv_right));
        RecyclerView pics = grid(detail);
        assertEquals(2, pics.getAdapter().getItemCount());
        // Cell 1 is the second photo, so the viewer's one-based index reads "2/2".
        cell(pics, 1).performClick();
        Activity show = next(detail);
        assertEquals("2/2", text(view(show), R.id.tv_index));
    }

    @Test
    public void uploadAPhotoToAnAlbum() throws Exception {
        Activity list = albums(login("13800000001", "123456")).get();
        tap(list, "比赛留影");
        // The detail screen is built as a controller so that its list can be reloaded after the
        // upload.
        ActivityController<MyPicsListDetailActivity> c = Robolectric.buildActivity(MyPicsListDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        RecyclerView pics = grid(c.get());
        int n = pics.getAdapter().getItemCount();
        c.get().findViewById(R.id.rl_right).performClick();
        Activity up = next(c.get());
        up.findViewById(R.id.rl_select_photo).performClick();
        pick(up);
        // The picked image appears as the single child of llContainer's first row.
        assertEquals(1, ((ViewGroup) ((ViewGroup) up.findViewById(R.id.llContainer)).getChildAt(0)).getChildCount());
        up.findViewById(R.id.btn_upload).performClick();
        waitFor(up::isFinishing);
        assertEquals("上传成功", toast());
        c.pause().resume();
        waitFor(() -> pics.getAdapter().getItemCount() == n + 1);
    }

    @Test
    public void albumFormsCheckTheirFieldsAndAnswers() throws Exception {
        Activity add = open(AddMyPicListActivity.class);
        // Saving checks title, then description, then login. No one logs in during this test, so
        // the third save is refused after the request.
        add.findViewById(R.id.rl_right).performClick();
        assertEquals("请输入标题", toast());
        ((EditText) add.findViewById(R.id.et_title)).setText("无描述");
        add.findViewById(R.id.rl_right).performClick();
        assertEquals("请输入描述", toast());
        ((EditText) add.findViewById(R.id.et_desc)).setText("未登录时保存");
        add.findViewById(R.id.rl_right).performClick();
        waitFor(() -> "请先登录".equals(toast()));
        // The progress dialog shown while saving must be dismissed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Activity up = open(UploadMyPicActivity.class);
        up.findViewById(R.id.btn_upload).performClick();
        assertEquals("请选择图片", toast());
    }

    @Test
    public void albumListRecoversWhenTheServerIsUnreachable() throws Exception {
        MyPicListActivity list = albums(login("13800000001", "123456")).get();
        grid(list);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeLayout);
        // The swipe runs while offline, so the refresh fails with a toast. The spinner must still
        // stop afterwards.
        offline(() -> {
            swipe(swipe);
            waitFor(() -> "刷新失败,请稍候再试".equals(toast()));
        });
        assertFalse(swipe.isRefreshing());
    }
}
