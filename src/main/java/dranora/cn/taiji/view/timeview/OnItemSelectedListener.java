/*
 * Callback that receives the zero-based index of the item selected in a LoopView wheel.
 */
package dranora.cn.taiji.view.timeview;

/**
 * 滚轮选中监听
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
