package dranora.cn.taiji.dialog.timeview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 * <p>getItemsCount() should return count of wheel items
 * <p>getItem() is called for creating an item view
 * <p>getEmptyItem() is called for adding empty item when wheel is cycled
 * <p>Methods for data set observer will be called when adding/removing observer to the wheel
 */

//滑轮view适配器接口
public interface WheelViewAdapter {

	//获取items总数
	int getItemsCount();
	
	//获取item view
	View getItem(int index, View convertView, ViewGroup parent);
	
	//获取被循环滑轮添加时的空item view
	View getEmptyItem(View convertView, ViewGroup parent);
	
	//注册一个数据集观察者
	void registerDataSetObserver(DataSetObserver observer);
	
	//注销一个数据集观察者
	void unregisterDataSetObserver(DataSetObserver observer);
}
