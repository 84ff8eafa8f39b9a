package dranora.cn.taiji.dialog.timeview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel scrolling is started
 * <p>The onScrollingFinished() method is called when wheel scrolling is ended
 */

//滑动滑轮事件监听接口
public interface OnWheelScrollListener {

	//滑动开始时调用
	void onScrollingStarted(WheelView wheel);

	//滑动结束时调用
	void onScrollingFinished(WheelView wheel);
}
