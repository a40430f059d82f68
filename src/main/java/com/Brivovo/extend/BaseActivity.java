/*
 * An abstract base for activities that sets up shared state before a subclass builds its screen.
 * onCreate first styles the status bar, then loads the stored user, records the screen size and
 * creates a Gson, inflates the subclass layout and injects its views with xUtils, and finally
 * calls initView. Permission requests flow from RequestSuccess, which stores a callback, through
 * the system dialog to onRequestPermissionsResult. That handler runs the callback or offers the
 * app's settings page. Touch dispatch hides the soft keyboard when a press lands outside the
 * focused EditText. The class also keeps a three-thread pool, shut down in onDestroy, and helpers
 * that show one loading dialog at a time.
 */
package com.Brivovo.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.Brivovo.R;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.ActivityManagerUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.StatusBarUtil;
import com.Brivovo.views.ChooseAlertDialog;
import com.Brivovo.views.ClickLoadingDialog;
import com.Brivovo.views.MyLoadingDialog;
import com.Brivovo.views.NoSignInDialog;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.zhy.http.okhttp.utils.L;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

/**
 * 基类的Activity
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A reference to this activity, used wherever a Context or the injection target is needed.
     */
    public final BaseActivity Tag = this;
    public ClickLoadingDialog mClickLoadingDialog;
    public UserEntity mUser;
    public EditText editText = null;//软键盘
    public EditText editText2 = null;//软键盘
    public Gson gson;
    public MyLoadingDialog myLoadingDialog;
    public Tracker mTracker;
    public ChooseAlertDialog mChooseDialog;
    public NoSignInDialog mNoSignInDialog;
    public List<Integer> mChooseIds;

    int width;
    private int height;
    /**
     * Each activity gets its own pool of three threads. After onDestroy shuts it down, new
     * submissions are rejected.
     */
    public ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        // Any failure while reading the stored user falls back to a fresh UserEntity.
        try {
            mUser = SharePerfaceUtils.getUser(Tag);
        }catch (Exception e){
            mUser =new UserEntity();
        }
        WindowManager wm = this.getWindowManager();

         // The window's display size in pixels, kept in width and height.
         width = wm.getDefaultDisplay().getWidth();
         height = wm.getDefaultDisplay().getHeight();
        gson = new Gson();
        // A layout id of 0 skips both setContentView and injection, leaving the subclass to set
        // content itself. Injection must follow setContentView because it binds views from the
        // inflated layout.
        int layoutId = LayoutResources();
        if (layoutId != 0) {
            setContentView(layoutId);
            x.view().inject(Tag);
        }
        // initView runs after injection, so injected views are ready to use in it.
        initView(savedInstanceState);
        initListener();
    }


    protected abstract int LayoutResources();

    /**
     * 初始化视图控件
     *
     * @param savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);
    /**
     * 监听事件
     */
    private void initListener() {

    }
    /**
     * 检查权限 是否打开
     * @param activity
     * @return
     */
    public  int verifyPermissions(Activity activity,String permission){
        // Returns 1 when the permission is granted and 0 otherwise, and logs which case occurred.
        int permissionApproved = 1;
        if (ActivityCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED){
            permissionApproved =1;
            //"已经同意权限"
            L.e( "已经同意权限");
        }else {
            //"没有同意权限"
            L.e( "没有同意权限");
            permissionApproved = 0;
        }
        return permissionApproved;
    }

    /** 系统请求权限回调接口 */
    private requestResult requstresult;
    /** 系统请求权限的资源请求码 */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * A static field, so it is shared by every activity instance. The handler in
     * onRequestPermissionsResult declares its own local of the same name.
     */
    private static boolean isAllGranted;


    public interface requestResult{
        void  ShowRequest();
    }
    /**
     * 请求权限合集
     * 成功 回调 ShowRequest()
     * @param mContext
     * @param Permissions
     */
    public void RequestSuccess(Context mContext, String[] Permissions,requestResult requstresult){
        // The callback is stored first because, when a request is needed, the answer arrives later
        // in onRequestPermissionsResult.
        this.requstresult = requstresult;
        isAllGranted = checkPermissionAllGranted(mContext,Permissions);
        if (!isAllGranted) {
            // Request code 10000 lets the result handler pick out this request from any others.
            ActivityCompat.requestPermissions(this, Permissions, MY_PERMISSION_REQUEST_CODE);

        } else {
            requstresult.ShowRequest();
        }
    }

    /**
     * 检查是否拥有了权限
     */
    public boolean checkPermissionAllGranted(Context mContext, String[] Permissions) {

        // 检查是否拥有了权限，如果没有返回false
        for (String permission : Permissions) {
            // Stops at the first permission that is not granted. An empty array returns true.
            int checkSelfPermission = ContextCompat.checkSelfPermission(mContext, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return  true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes get only the superclass handling.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // 如果所有的权限都授予了
                requstresult.ShowRequest();
            } else {
                // 弹出对话框打开应用内系统设置页面
                openAppDetails();
            }
        }
    }
    private void openAppDetails() {
        // Offers to open this app's system details page, where the user can grant the denied
        // permissions by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setMessage("Please grant in \"Setting > application information > permission\"");
        builder.setPositiveButton("Go to manual authorization", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the settings screen at this application.
                intent.setData(Uri.parse("package:" + getPackageName()));
                // These flags keep the settings screen out of this app's back stack and out of the
                // recent-apps list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancle), null);
        builder.show();
    }

    //隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for touches that no view consumed. When anything has focus, the keyboard is
        // hidden and the hide result is returned as the handled flag.
        if (null != this.getCurrentFocus()) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press (ACTION_DOWN) can hide the keyboard. The press is still passed to super, so
        // the touched view receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Clears focus from the two optional fields so the keyboard does not reopen
                    // for them.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    HideInput();
                    if(editText != null)editText.clearFocus();
                    if(editText2 != null)editText2.clearFocus();

                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. For example, a field at left 100 and top 200 that is 300 wide and 50 tall
     * spans x 100 to 400 and y 200 to 250. A touch at (50, 220) returns true, while one at (150,
     * 220) returns false. The comparisons are strict, so a touch exactly on an edge counts as
     * outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top+v.getHeight();
            int right=left + v.getWidth();
            if(!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)){
                result = true;
            }
        }
        return result;
    }
    //隐藏键盘
    public void HideInput(){
        // Does nothing when no view has focus.
        if (null != this.getCurrentFocus()) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The unused View parameter gives this method the signature of a layout onClick handler. It
     * just finishes the activity.
     */
    public void back(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        fixedThreadPool.shutdown();
    }

    public static  void setStatusBarColor(Activity activity, int colorId) {

        // Below API 21 nothing happens. colorId is passed straight to Window.setStatusBarColor,
        // which takes an ARGB color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.setStatusBarColor(colorId);
        }
    }

    /**
     * 是否为全屏模式
     */
    protected boolean isUseFullScreenMode() {
        return false;
    }

    /**
     * 是否使用黑色字体、图标
     * 只有在android 6.0以上的设备上才有用
     */
    protected boolean isUseBlackFontWithStatusBar() {
        return true;
    }

    /**
     * 状态栏颜色
     * 只有在全屏模式为false，并且android6.0以上设备才使用。
     */
    protected int getStatusBarColor() {
        // Default value passed to StatusBarUtil when the full-screen mode is off.
        return R.color.color_white;
    }
    /**
     * 设置状态栏样式
     */
    private void setStatusBar() {
        // Status bar styling runs only on API 23 and above. Older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this);
            } else {
                StatusBarUtil.setStatusBarColor(this, getStatusBarColor());
            }

            if (isUseBlackFontWithStatusBar()) {
                // The full-screen flag is passed along so dark icons are applied to match the
                // chosen mode.
                StatusBarUtil.setLightStatusBar(this, true, isUseFullScreenMode());
            }
        }
    }

    /**
     * 跳转 传入a 跳至 b
     * @param clazz
     */
    public void jumpActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }
    /**
     * 提示框
     */
    protected void showClickLoading(String str) {
        // Skips the dialog when ActivityManagerUtils reports this activity as destroyed.
        if(ActivityManagerUtils.isDestory(BaseActivity.this))
            return;
        if (mClickLoadingDialog == null) {
            mClickLoadingDialog = new ClickLoadingDialog(Tag,str);
            mClickLoadingDialog.show();
        }else {
            // Any previous dialog is dismissed and replaced, so only one shows at a time and it
            // carries the new text.
            mClickLoadingDialog.dismiss();
            mClickLoadingDialog = new ClickLoadingDialog(Tag,str);
            mClickLoadingDialog.show();
        }
    }

    /** 隐藏等待图片 */
    protected void hideClickLoading() {
        // Does nothing once the activity is destroyed, or when the dialog is missing or already
        // hidden.
        if(ActivityManagerUtils.isDestory(BaseActivity.this))
            return;
        if (mClickLoadingDialog != null) {
            if (mClickLoadingDialog.isShowing()) {
                mClickLoadingDialog.dismiss();
            }
        }
    }

}
