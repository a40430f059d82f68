// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout):
// the library is not served by the registry, so the members the app calls are written here.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh / pull-up-to-load-more container, as the screens drive it.
 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** true: every page is loaded, pulling up no longer asks for more. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Starts a refresh as if the user had pulled down; false when one is already running. */
    boolean autoRefresh();

    boolean isEnableRefresh();

    boolean isEnableLoadMore();

    boolean isRefreshing();

    boolean isLoading();
}
