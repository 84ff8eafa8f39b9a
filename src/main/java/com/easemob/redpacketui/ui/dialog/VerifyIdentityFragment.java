/*
 * Handles identity verification with front and back photos of an ID card. A state argument of 1
 * shows the verified layout and asks the presenter for the card holder's details; any other state
 * shows the upload layout. Tapping a photo records which side is being set and opens a popup to
 * pick the camera or the album. onActivityResult loads the chosen image, saves a copy and stores
 * its path for that side. Once both paths are set, submit sends them to the presenter, and the
 * result updates the static verifySubmitted flag.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.redpacketsdk.contract.VerifyIDContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.VerifyIDPresenter;
import com.easemob.redpacketsdk.utils.FileUtil;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.BitmapUtil;
import com.easemob.redpacketui.utils.ClickUtils;
import com.easemob.redpacketui.widget.PhotoChoosePopup;

import java.io.File;

public class VerifyIdentityFragment extends BaseFragment implements View.OnClickListener, VerifyIDContract.View, HintMessageDialog.HintDialogListener {

    /**
     * Static, so all instances share it and other classes can read it: true after a successful
     * submit, reset to false on error.
     */
    public static boolean verifySubmitted = false;

    private PhotoChoosePopup photoChoosePopup;


    private ImageView frontPicture;//正面照片

    private ImageView backPicture;//反面照片

    private TextView uploadStateText;//上传提醒文字

    private Button submitButton;//提交审核

    /**
     * 1 selects the verified layout; 2 also shows verifyFailMessage; any other value shows only
     * the upload layout.
     */
    private int verifyState;

    private String verifyFailMessage = "";

    /**
     * Set on each picture tap before the chooser opens; onActivityResult reads it to decide which
     * side receives the image.
     */
    private boolean isFrontSide = true;//是否是正面照片

    /**
     * Path of the saved copy, not the picked file; stays empty until a picture is loaded for that
     * side.
     */
    private String frontImagePath = "";

    private String backImagePath = "";

    /**
     * Camera output path, filled in just before the camera starts and read when the result
     * arrives; being static it is shared by all instances.
     */
    private static String imagePath = "";


    public static VerifyIdentityFragment newInstance(int vState,String failMessage) {
        VerifyIdentityFragment fragment = new VerifyIdentityFragment();
        Bundle args = new Bundle();
        args.putInt("args_verify_state", vState);
        args.putString("args_verify_fail_message",failMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_verify_dentity;
    }
    @Override
    protected void initViews(View v, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("saved_image_path", imagePath);
            isFrontSide = savedInstanceState.getBoolean("saved_is_front_side", isFrontSide);
        }

        // The arguments are read here rather than in onCreate, so the state is known before
        // choosing a layout.
        if (getArguments() != null) {
            verifyState = getArguments().getInt("args_verify_state");
            verifyFailMessage = getArguments().getString("args_verify_fail_message");
        }

        if(verifyState != 1){
            //未通过或者审核失败
            v.findViewById(R.id.layout_no_verify).setVisibility(View.VISIBLE);
            frontPicture = (ImageView) v.findViewById(R.id.iv_vi_front_picture);
            backPicture = (ImageView) v.findViewById(R.id.iv_vi_behind_picture);
            submitButton = (Button) v.findViewById(R.id.btn_submit_review);
            uploadStateText = (TextView)v.findViewById(R.id.tv_vi_upload_state);
            // Stays disabled until updateSubmitState sees both paths.
            submitButton.setEnabled(false);//提交按钮

            submitButton.setOnClickListener(this);
            frontPicture.setOnClickListener(this);
            backPicture.setOnClickListener(this);
            if(verifyState == 2){
                //审核失败
                uploadStateText.setText(verifyFailMessage);//设置审核未通过信息
            }
        }else{
            //已审核
            v.findViewById(R.id.layout_no_verify).setVisibility(View.GONE);
            v.findViewById(R.id.layout_pass_verify).setVisibility(View.VISIBLE);
            //请求真实信息接口
            ((VerifyIDContract.Presenter)presenter).getIDCardInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_image_path", imagePath);
        outState.putBoolean("saved_is_front_side", isFrontSide);
    }

    @Override
    public void showIDCardInfo(String name, String IDCardNumber) {
        ((TextView) getView().findViewById(R.id.tv_vi_real_name)).setText(name);
        ((TextView) getView().findViewById(R.id.tv_vi_id_card)).setText(IDCardNumber);
    }
    @Override
    public IBasePresenter createPresenter() {
        return createVerifyPresenter();
    }

    public void showPhotoPopup(View target) {
        // The popup is built once and reused. Its dismiss listener restores full window opacity,
        // undoing the dimming applied just before each show.
        if (photoChoosePopup == null) {
            photoChoosePopup = new PhotoChoosePopup(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_choose_camera) {
                        openCamera();
                    }
                    if (v.getId() == R.id.tv_choose_album) {
                        openAlbum();
                    }
                    // The popup is closed after any click inside it, whether or not a source was
                    // chosen.
                    photoChoosePopup.dismiss();
                }
            });
            photoChoosePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }
        setWindowAlpha(0.2f);
        photoChoosePopup.showAtLocation(target, Gravity.BOTTOM, 0, 0);
    }
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not only this fragment.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
    }
    //打开相机
    public void openCamera() {
        try {
            // Creates the image directory if needed and records the target file's path before
            // launching, since the camera writes its result into that file. Request code 2; a
            // missing camera app is caught and only logged.
            File photoFile = FileUtil.getInstance().getImagePath();
            Intent intent = null;
            if (photoFile != null) {
                if (!photoFile.exists()) {
                    photoFile.mkdirs();
                }
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File photo = new File(photoFile, FileUtil.getInstance().createImageName());
                imagePath = photo.getAbsolutePath();
                Uri uri = Uri.fromFile(photo);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 2);
            } else {
                showMessage(context.getString(R.string.error_sd_card));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfirm() {
        getActivity().onBackPressed();
    }

    @Override
    public void onCancel() {

    }

    //打开相册
    public void openAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);// 打开相册
        intent.setType("image/*");// 选择图片
        // Request code 3; the picked image's Uri is handled in onActivityResult.
        startActivityForResult(intent, 3);
    }


    //上传更新后更新状态
    public void updateSubmitState(){
        // Only enables, never disables. Submit opens once both sides have a saved path.
        if(!TextUtils.isEmpty(frontImagePath)&&!TextUtils.isEmpty(backImagePath)){
            submitButton.setEnabled(true);
            uploadStateText.setVisibility(View.GONE);
        }
    }

    public VerifyIDContract.Presenter<VerifyIDContract.View> createVerifyPresenter() {
        return new VerifyIDPresenter();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
            // A camera result is read from imagePath, because the image was written to that file
            // rather than returned in data.
            Bitmap bm = BitmapUtil.loadImage(imagePath);
            if (isFrontSide) {
                frontPicture.setImageBitmap(bm);
                frontImagePath = BitmapUtil.saveBitmapToSDcard(context, bm);
                updateSubmitState();
            } else {
                backPicture.setImageBitmap(BitmapUtil.loadImage(imagePath));
                backImagePath = BitmapUtil.saveBitmapToSDcard(context, bm);
                updateSubmitState();
            }
        }
        if (requestCode == 3 && resultCode == getActivity().RESULT_OK && data != null) {
            Uri uri = data.getData();
            // A Uri with an authority is resolved through MediaStore's DATA column; one without is
            // treated as a plain file path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                // 查询选择图片
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // 返回 没找到选择图片
                if (null == cursor) {
                    showMessage(context.getString(R.string.error_not_find_picture));
                    return;
                }
                // 光标移动至开头 获取图片路径
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst() || dataIndex < 0) {
                    cursor.close();
                    showMessage(context.getString(R.string.error_not_find_picture));
                    return;
                }
                // Only the first row is used; the cursor is closed right after the path is read.
                String pathImage = cursor.getString(dataIndex);
                cursor.close();
                Bitmap bm = BitmapUtil.loadImage(pathImage);
                if (isFrontSide) {
                    frontPicture.setImageBitmap(bm);
                    frontImagePath = BitmapUtil.saveBitmapToSDcard(context, bm);
                    updateSubmitState();
                } else {
                    backPicture.setImageBitmap(bm);
                    backImagePath = BitmapUtil.saveBitmapToSDcard(context, bm);
                    updateSubmitState();
                }

            } else {
                Bitmap bm = BitmapUtil.loadImage(uri.getPath());
                if (isFrontSide) {
                    frontPicture.setImageBitmap(bm);
                    frontImagePath = BitmapUtil.saveBitmapToSDcard(context, bm);
                    updateSubmitState();
                } else {
                    backPicture.setImageBitmap(bm);
                    backImagePath = BitmapUtil.saveBitmapToSDcard(context, bm);
                    updateSubmitState();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()){
            return;
        }
        int id = v.getId();
        if(id == R.id.btn_submit_review){//提交审核
            // 提交身份证文件到服务器 开始审核
            ((VerifyIDContract.Presenter)presenter).VerifyID(frontImagePath, backImagePath);//发送本地路径到presenter执行模型层请求
            showWaiting();
        }
        if(id == R.id.iv_vi_front_picture){//选取正面照片
            isFrontSide = true;
            showPhotoPopup(frontPicture);
        }
        if(id == R.id.iv_vi_behind_picture){//选取反面照片
            isFrontSide = false;
            showPhotoPopup(backPicture);
        }
    }
    //获取信息失败显示信息
    @Override
    public void onIDCardInfoError(String code, String errorMsg) {
        showMessage(errorMsg);
    }
    //审核失败，显示错误信息
    @Override
    public void onVerifyIDError(String code, String errorMsg) {
        // Clears the flag so a failed submit does not count as submitted.
        verifySubmitted = false;
        hideLoading();
        showMessage(errorMsg);
    }
    //提交成功，禁用提交与选图并提示审核中
    @Override
    public void onVerifyIDSuccess(String success) {
        // Locks the submit button and both pictures, then shows a hint dialog whose confirm goes
        // back through onConfirm.
        verifySubmitted = true;
        hideLoading();
        submitButton.setEnabled(false);
        frontPicture.setClickable(false);
        backPicture.setClickable(false);
        submitButton.setText(R.string.msg_review_going);
        HintMessageDialog hintDialog = HintMessageDialog.newInstance(getString(R.string.upload_success_review_going), 102);
        hintDialog.setListener(this);
        if (getActivity() != null) {
            hintDialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
        }
    }
}
