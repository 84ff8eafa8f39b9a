/*
 * Callbacks for refresh and load-more, plus checks for loading and for all items loaded.
 */
package dranora.cn.taiji.pullloadview;

public interface PullCallback {
    void onLoadMore();

    void onRefresh();

    boolean isLoading();

    boolean hasLoadedAllItems();
}
