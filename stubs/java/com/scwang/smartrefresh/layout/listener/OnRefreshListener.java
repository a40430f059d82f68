// Stand-in for SmartRefreshLayout's OnRefreshListener (com.scwang.smartrefresh.layout):
// the library is not served by the registry.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
