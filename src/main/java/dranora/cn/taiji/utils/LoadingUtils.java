/*
 * A lazily created singleton around one ShapeLoadingDialog, held in static fields. newInstance
 * must run first, because the other methods use the dialog directly. The first Context given
 * builds the dialog, and later calls reuse it. setLoadingText and show return the instance so
 * calls can chain, and setNull drops both so they are built again.
 */
package dranora.cn.taiji.utils;

import android.content.Context;

import com.mingle.widget.ShapeLoadingDialog;

/**
 * Loading 封装工具类
 */

public class LoadingUtils {

    private static LoadingUtils instance = null;

    private static ShapeLoadingDialog shapeLoadingDialog = null;

    private static Context mContext;

    private LoadingUtils(Context mContext) {
        this.mContext = mContext;

        if (shapeLoadingDialog == null) {

            shapeLoadingDialog = new ShapeLoadingDialog(mContext);


        }

    }

    public synchronized static LoadingUtils newInstance(Context mContext) {


        if (instance == null) {
            instance = new LoadingUtils(mContext);

        }
        return instance;
    }

    /**
     * 显示加载的文字
     */
    public static LoadingUtils setLoadingText(String text) {

        shapeLoadingDialog.setLoadingText(text);

        return instance;
    }


    /**
     * show  loading
     */
    public static LoadingUtils show(boolean cancelFlg) {
        // A dialog that is already showing is left alone, so the cancel flag only takes effect
        // when the dialog is first shown.
        if (!shapeLoadingDialog.isShow()) {
            shapeLoadingDialog.show();
            shapeLoadingDialog.setCanceledOnTouchOutside(cancelFlg);
        }

        return instance;
    }

    /**
     * dismiss loading
     */
    public static void dismiss() {
        if (shapeLoadingDialog != null && shapeLoadingDialog.isShow()) {
            shapeLoadingDialog.dismiss();
        }
    }

    public static void setNull() {
        shapeLoadingDialog = null;
        instance = null;
    }


}
