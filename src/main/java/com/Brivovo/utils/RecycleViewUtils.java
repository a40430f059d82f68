/*
 * Jumps a linear list without animation, so that item n lines up with the list's start edge at
 * zero offset.
 */
package com.Brivovo.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 定位
 */
public class RecycleViewUtils {

    /** 把第 n 项滚到列表顶部（还没有 Adapter 时在下次布局生效） */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView recyclerView, int n) {
        manager.scrollToPositionWithOffset(n, 0);
    }
}
