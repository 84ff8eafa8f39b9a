package dranora.cn.taiji.dialog.timeview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
//数值变化监听事件接口
public interface OnWheelChangedListener {

    //当数据发生变化时调用
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
