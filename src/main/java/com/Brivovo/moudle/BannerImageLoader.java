package com.Brivovo.moudle;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * 轮播图片加载: 用Glide把每页的图片地址显示到ImageView
 */
public class BannerImageLoader extends ImageLoader {

    private List<ColorInfo> colorList;//轮播取色数据, 可为null

    public BannerImageLoader(List<ColorInfo> colorList) {
        this.colorList = colorList;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(String.valueOf(path)).into(imageView);
    }
}
