/*
 * Certification upload: each upload click names the next missing picture in order, head photo,
 * certificate, card front and card back. The loop adds that picture before trying again. With all
 * four, upload closes the screen, and a reopened screen submits again with no new pictures.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import dranora.cn.taiji.R;

public class TeacherApplyTest extends KungfuSteps {

    @Test
    public void certificationUploadsPhotosAndSubmitsThemAgainFromTheStore() throws Exception {
        Activity main = login("13900000005", PWD);
        Activity a = from(main, R.id.ll_me, R.id.ll_boxing_teacher_affirm);
        waitFor(() -> text(a, R.id.tv_apply_info).startsWith("温馨提示:请上传本人头像"));
        settled();
        int[] ids = {R.id.img_head_icon, R.id.img_inherit, R.id.img_card_front, R.id.img_card_back};
        String[] asks = {"请上传头像照片", "拳师资格证或传承证书照片至少上传一个", "请上传身份证正面照片", "请上传身份证反面照片"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(R.id.btn_upload).performClick();
            // Pictures 0 to i-1 are already chosen here, so the toast must name picture i.
            assertEquals(asks[i], toast());
            a.findViewById(ids[i]).performClick();
            photo(a, i % 2);
            settled();
        }
        a.findViewById(R.id.btn_upload).performClick();
        waitFor(a::isFinishing);
        assertEquals("上传成功", toast());
        Activity again = from(main, R.id.ll_me, R.id.ll_boxing_teacher_affirm);
        settled();
        // No picture is picked on this pass, so the stored ones alone must let the screen finish.
        again.findViewById(R.id.btn_upload).performClick();
        waitFor(again::isFinishing);
    }
}
