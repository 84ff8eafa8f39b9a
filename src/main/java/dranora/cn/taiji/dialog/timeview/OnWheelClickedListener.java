package dranora.cn.taiji.dialog.timeview;

/**
 * listener of click action on different item on main wheel.
 */

//滑轮数值的点击监听事件接口
public interface OnWheelClickedListener {
    
    //滑轮数值的点击时调用
    void onItemClicked(WheelView wheel, int itemIndex);
}
