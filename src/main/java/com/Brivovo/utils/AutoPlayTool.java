/*
 * Holds a visible percentage and a play mode, both given to the constructor and kept in final
 * fields.
 */
package com.Brivovo.utils;

/**
 * 视频列表自动播放的设置：条目可见多少（百分比）才算可见，以及播放模式。
 * ExploreListActivity 只创建它，停止滚动后的播放由它自己的滚动监听完成。
 */
public class AutoPlayTool {

    private final int visiblePercent;
    private final int playMode;

    public AutoPlayTool(int visiblePercent, int playMode) {
        this.visiblePercent = visiblePercent;
        this.playMode = playMode;
    }
}
