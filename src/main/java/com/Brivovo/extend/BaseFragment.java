/*
 * A base fragment that prepares shared helpers when it is created. onCreate makes a Gson, keeps
 * the host activity in Tag and records the screen size twice, once from DisplayMetrics and once
 * from the window display. Dialog and user fields are left for subclasses to fill. A three-thread
 * pool lives for the fragment's lifetime and is shut down in onDestroy. The loading-dialog helpers
 * show one dialog at a time.
 */
package com.Brivovo.extend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.ActivityManagerUtils;
import com.Brivovo.views.ChooseAlertDialog;
import com.Brivovo.views.ClickLoadingDialog;
import com.Brivovo.views.MyLoadingDialog;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseFragment extends Fragment{
    public ProgressDialog progressDialog;
    public ClickLoadingDialog mClickLoadingDialog;
    public MyLoadingDialog myLoadingDialog;
    public UserEntity userEntity;
    public Tracker mTracker;
    public ChooseAlertDialog mChooseDialog;
    public List<Integer> mChooseIds;
    public int nowWidth;
    public int nowHeigth;
    public int width;
    public int height;
    public Activity Tag;
    public Gson gson;
    /**
     * Each fragment gets its own pool of three threads, which rejects new work after onDestroy.
     */
    public ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // onCreate runs after the fragment is attached, so the host activity is available here.
        Tag =getActivity();
        DisplayMetrics dm = new DisplayMetrics();
         Tag.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager wm = (WindowManager) Tag
                .getSystemService(Context.WINDOW_SERVICE);
        // nowWidth and nowHeigth come from DisplayMetrics, while width and height come from the
        // display directly. Both pairs are in pixels.
        nowWidth =  dm.widthPixels;
        nowHeigth =  dm.heightPixels;
         width = wm.getDefaultDisplay().getWidth();
         height = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Not set anywhere in this class.
     */
    protected boolean isVisible;

    @Override
    public void onDestroy() {
        super.onDestroy();
        fixedThreadPool.shutdown();
    }
    /**
     * 提示框
     */
    protected void showClickLoading(String str) {
        // Unlike hideClickLoading, this does not check whether the activity was destroyed. Any
        // earlier dialog is dismissed and replaced before the new one is shown.
        if (mClickLoadingDialog == null) {
            mClickLoadingDialog = new ClickLoadingDialog(getContext(),str);

        }else {
            mClickLoadingDialog.dismiss();
            mClickLoadingDialog = new ClickLoadingDialog(getContext(),str);
        }
        mClickLoadingDialog.show();

    }

    /** 隐藏等待图片 */
    protected void hideClickLoading() {
        // Does nothing once the host activity is reported destroyed, or when no dialog is showing.
        if(ActivityManagerUtils.isDestory(getActivity()))
            return;
        if (mClickLoadingDialog != null) {
            if (mClickLoadingDialog.isShowing()) {
                mClickLoadingDialog.dismiss();
            }
        }
    }
}
