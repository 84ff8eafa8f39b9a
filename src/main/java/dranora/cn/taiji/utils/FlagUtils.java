package dranora.cn.taiji.utils;

/**
 * forhandler的what标识和其它标识
 */

public class FlagUtils {
    /***刷新数据完成     */
    public static final int REFRESH_DATAS_COMPLETE = 5;
    /**刷新数据失败     */
    public static final int REFRESH_DATAS_COMPLETE_FALSE = 6;
    /**加载更多数据完成     */
    public static final int LOADING_MORE_COMPLETE = 7;
    /**加载更多数据失败     */
    public static final int LOADING_MORE_COMPLETE_FALSE = 8;
    /***  设置适配器     */
    public static final int SET_ADAPTER = 4;
    /**第一次加载     */
    public static final String FALG_FIRST = "first";
    /**刷新数据标记     */
    public static final String FALG_REFRESH = "refresh";
    /**加载更多数据标记     */
    public static final String FALG_LOADING_MORE = "loadingmore";
    /**没有更多数据了     */
    public static final int NO_DATAS = 9;

    /***空格标记     */
    public static final String SPACE_CHARACTER = "　　";
}
