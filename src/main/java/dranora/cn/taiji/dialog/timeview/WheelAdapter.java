package dranora.cn.taiji.dialog.timeview;

//滑轮Adapter接口
public interface WheelAdapter {

	//获取item总数
	int getItemsCount();

	//获取item值
	String getItem(int index);

	//获取item最大长度
	int getMaximumLength();
}
