/*
 * Settings screen that turns the stored setting URLs and login state into visible rows and sends
 * each tap to another screen or a dialog. initView reads the SettingUrlEntity and user once,
 * points every row at the shared onClick, and picks between the sign-in panel and the
 * password/more rows; onResume repeats that login check so coming back to the screen shows the
 * current state. The sign-out and clear-cache dialogs both reuse the inherited mChooseIds and
 * mChooseDialog fields. Sign-out resets static counters and flags on MainActivity, MeFragment and
 * BagFragment before closing the screen.
 */
package com.Brivovo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.utils.DataCleanUtils;
import com.Brivovo.utils.PackageUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.ChooseAlertDialog;
import com.kayako.sdk.android.k5.core.Kayako;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.image_outlog)
    private ImageView mOutImg;

    @ViewInject(R.id.layout_setting_ship)
    private RelativeLayout mShipLayout;

    @ViewInject(R.id.layout_setting_privacy)
    private RelativeLayout mPrivacyLayout;

    @ViewInject(R.id.layout_setting_change)
    private RelativeLayout mChangeLayout;

    @ViewInject(R.id.layout_setting_terms)
    private RelativeLayout mTermsLayout;

    @ViewInject(R.id.layout_setting_feedback)
    private RelativeLayout mFeedBacckLayout;

    @ViewInject(R.id.layout_setting_more)
    private RelativeLayout mMoreLayout;

    @ViewInject(R.id.layout_setting_rate)
    private RelativeLayout mRateLayout;

    @ViewInject(R.id.layout_setting_return)
    private RelativeLayout mReturnLayout;

    @ViewInject(R.id.layout_setting_about)
    private RelativeLayout mAboutLayout;

    @ViewInject(R.id.layout_setting_clear)
    private RelativeLayout mClearLayout;

    @ViewInject(R.id.text_version)
    private TextView mVersionText;

    @ViewInject(R.id.layout_setting_nologin)
    private LinearLayout mNoLoginLayout;

    @ViewInject(R.id.text_setting_signin)
    private TextView mSignInText;

    @ViewInject(R.id.text_setting_signup)
    private TextView mSignUpText;

    @ViewInject(R.id.text_sale)
    private TextView mSaleInfoText;

    @ViewInject(R.id.scrollview)
    private ScrollView mScrollView;

    /**
     * Read once in initView from SharePerfaceUtils; when it is null the URL rows in onClick do
     * nothing and the sale tip keeps the text from the layout.
     */
    private SettingUrlEntity settingUrlEntity; // 设置界面承载各个配置信息的实体

    @Override
    protected int LayoutResources() {

        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        settingUrlEntity = SharePerfaceUtils.getSettingURL(Tag);
        mUser = SharePerfaceUtils.getUser(Tag);
        mBackImg.setOnClickListener(this);
        mOutImg.setOnClickListener(this);
        mShipLayout.setOnClickListener(this);
        mPrivacyLayout.setOnClickListener(this);
        mChangeLayout.setOnClickListener(this);
        mTermsLayout.setOnClickListener(this);
        mFeedBacckLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mRateLayout.setOnClickListener(this);
        mReturnLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mSignInText.setOnClickListener(this);
        mSignUpText.setOnClickListener(this);
        mVersionText.setText("Version " + PackageUtils.getVersionName(Tag));
        // The discount tip is replaced only when both the entity and its tip are non-null.
        if (settingUrlEntity != null && settingUrlEntity.getRegisterDiscountTip() != null)
            mSaleInfoText.setText(SharePerfaceUtils.getSettingURL(Tag).getRegisterDiscountTip());

        // A null state counts as signed out: the sign-in/sign-up panel shows and the
        // change-password and more rows hide; any other value reverses all three.
        if (SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
            mNoLoginLayout.setVisibility(View.VISIBLE);
            mChangeLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
        } else {
            mNoLoginLayout.setVisibility(View.GONE);
            mChangeLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
        }

        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // never changes the small title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    // location[1] is the big title's top in window pixels. At 180 the big title is
                    // still low enough and the small title is blanked; once scrolling brings it to
                    // 100 or less, e.g. 40, the small title shows the settings string.
                    if (location[1] > 100) {
                        mTitleText.setText("");

                    } else {
                        mTitleText.setText(getResources().getString(R.string.settings));
                    }
                }
            });
        }

    }

    /*对话框*/
    private void AlertDialog(String string) {
        // Builds a confirm dialog from exit_dialog showing the given message with the password row
        // hidden. Its sure button runs the same sign-out steps as showExitDialog, with a fixed
        // toast text; cancel only dismisses.
        View dView = LayoutInflater.from(Tag).inflate(R.layout.exit_dialog, null);

        final Dialog dialog = new AlertDialog.Builder(Tag).setView(dView).create();
        dialog.setCanceledOnTouchOutside(true);
        // show() has to come before the findViewById calls, because an AlertDialog installs its
        // content view only when it is first shown.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        final Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button sureButton = (Button) dialog.findViewById(R.id.btn_sure);
        TextView textView = (TextView) dialog.findViewById(R.id.textView6);
        textView.setText(string);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear_edpass);
        final EditText editText_pass = (EditText) dialog.findViewById(R.id.edit_pass);
        textView.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Toast.makeText(Tag, "Sign Out OK", Toast.LENGTH_SHORT).show();
                SharePerfaceUtils.clearUser(Tag);
                SharePerfaceUtils.saveLoginState("nologin", Tag);
                MeFragment.MeChangeCurrency = "yes";
                MainActivity.BAG_NUMBER = 0;
                MainActivity.ME_NUMBER = 0;

                Kayako.clearCache();

                // The refresh is skipped while the bag fragment has no refresh layout; CartChange
                // is set to yes either way.
                if (BagFragment.getInstance().mRefreshLayout != null) {
                    BagFragment.getInstance().mRefreshLayout.autoRefresh();
                }
                BagFragment.CartChange = "yes";
                Tag.finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for sign-out confirmation with a ChooseAlertDialog built from the close icon, both
     * button ids and the title id; both inherited fields are replaced on every call.
     */
    private void showExitDialog() {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text_dialog_title = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView cancle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView text_dialog_sure = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        text_dialog_title.setText(getResources().getString(R.string.logout_info));
        // Labels are swapped relative to the ids: text_dialog_cancle shows the sure string and is
        // the view that signs out, while text_dialog_sure shows cancel and only closes.
        cancle.setText(getResources().getString(R.string.sure));
        text_dialog_sure.setText(getResources().getString(R.string.cancle));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        // Sign-out order: clear the stored user and save nologin so later login
                        // checks, including onResume, see a signed-out user; set the MeFragment
                        // and BagFragment change flags to yes; zero MainActivity's bag and me
                        // counters; clear the Kayako cache; then finish.
                        Toast.makeText(Tag, getResources().getString(R.string.logout_ok), Toast.LENGTH_SHORT).show();
                        SharePerfaceUtils.clearUser(Tag);
                        SharePerfaceUtils.saveLoginState("nologin", Tag);
                        MeFragment.MeChangeCurrency = "yes";
                        MainActivity.BAG_NUMBER = 0;
                        MainActivity.ME_NUMBER = 0;
                        Kayako.clearCache();
                        if (BagFragment.getInstance().mRefreshLayout != null) {
                            BagFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                        BagFragment.CartChange = "yes";
                        Tag.finish();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks before clearing cached data, using the same layout, id list and swapped labels as
     * showExitDialog, so text_dialog_cancle is the confirming view here too.
     */
    private void showClearDialog() {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text_dialog_title = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView cancle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView text_dialog_sure = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        text_dialog_title.setText(getResources().getString(R.string.clear_cache_info));
        cancle.setText(getResources().getString(R.string.sure));
        text_dialog_sure.setText(getResources().getString(R.string.cancle));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        // The loading indicator stays up for a fixed 5000 ms. The cleanup below
                        // runs synchronously in this click handler, so the delayed Runnable,
                        // posted to this thread's looper, always runs after it, then hides the
                        // indicator and shows the toast.
                        showClickLoading(getResources().getString(R.string.loading));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideClickLoading();
                                Toast.makeText(Tag, "Cleared OK ", Toast.LENGTH_SHORT).show();
                            }
                        }, 5000);
                        // 清除webview的cookie
                        CookieSyncManager.createInstance(Tag);
                        CookieManager cookieManager = CookieManager.getInstance();

                        // From Lollipop, flush() writes the cookie removals to storage. Before
                        // Lollipop, the CookieSyncManager created just above has to sync, and its
                        // getInstance throws unless createInstance has already run.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cookieManager.removeSessionCookies(null);
                            cookieManager.removeAllCookie();
                            cookieManager.flush();
                        } else {
                            cookieManager.removeSessionCookie();
                            cookieManager.removeAllCookie();
                            CookieSyncManager.getInstance().sync();
                        }

                        // 清除APP缓存的图片及缓存数据
                        DataCleanUtils.clearImageDiskCache(Tag);
                        DataCleanUtils.clear(Tag);
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the login check from initView each time the screen comes back to the foreground,
        // for example after LoginActivity or SignUpActivity closes. mUser is reloaded only when
        // signed in.
        if (SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
            mNoLoginLayout.setVisibility(View.VISIBLE);
            mChangeLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
        } else {
            mUser = SharePerfaceUtils.getUser(Tag);
            mNoLoginLayout.setVisibility(View.GONE);
            mChangeLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The info rows all open SettingDeatilActivity with a "url" extra from settingUrlEntity
        // and a "title" extra from resources; before any settings are stored they do nothing.
        switch (v.getId()) {
            case R.id.image_back:
                this.finish();
                break;
            case R.id.layout_setting_ship:
                if (settingUrlEntity == null) break;
                Intent ship = new Intent(Tag, SettingDeatilActivity.class);
                ship.putExtra("url", settingUrlEntity.getShippingInfoUrl());
                ship.putExtra("title", getResources().getString(R.string.setting_ship));
                startActivity(ship);
                break;
            case R.id.layout_setting_privacy:
                if (settingUrlEntity == null) break;
                Intent privary = new Intent(Tag, SettingDeatilActivity.class);
                privary.putExtra("url", settingUrlEntity.getPolicyUrl());
                privary.putExtra("title", getResources().getString(R.string.setting_privacy));
                startActivity(privary);
                break;
            case R.id.layout_setting_terms:
                if (settingUrlEntity == null) break;
                Intent terms = new Intent(Tag, SettingDeatilActivity.class);
                terms.putExtra("url", settingUrlEntity.getConditionsUrl());
                terms.putExtra("title", getResources().getString(R.string.setting_terms));
                startActivity(terms);
                break;
            case R.id.layout_setting_feedback:
                startActivity(new Intent(Tag, FeedbackActivity.class));
                break;
            // Any exception from PackageUtils.GoGooglePlay is caught and dropped, so a failure
            // leaves the user on this screen with no message.
            case R.id.layout_setting_rate:
                try {
                    PackageUtils.GoGooglePlay(Tag, PackageUtils.getPackageName(Tag));
                } catch (Exception e) {
                }
                break;
            case R.id.layout_setting_more:
                startActivity(new Intent(Tag, MoreSettingActivity.class));
                break;
            case R.id.layout_setting_about:
                if (settingUrlEntity == null) break;
                Intent about = new Intent(Tag, SettingDeatilActivity.class);
                about.putExtra("url", settingUrlEntity.getAboutUsUrl());
                about.putExtra("title", getResources().getString(R.string.setting_about));
                startActivity(about);
                break;
            case R.id.layout_setting_return:
                if (settingUrlEntity == null) break;
                Intent re = new Intent(Tag, SettingDeatilActivity.class);
                re.putExtra("url", settingUrlEntity.getReturnUrl());
                re.putExtra("title", getResources().getString(R.string.setting_90));
                startActivity(re);
                break;
            // This row is visible only when signed in, per the login check in initView and
            // onResume.
            case R.id.layout_setting_change:
                startActivity(new Intent(Tag, ChangePasswordActivity.class));
                break;
            case R.id.layout_setting_clear:
                showClearDialog();
                break;
            case R.id.text_setting_signin:
                Intent loginIntent = new Intent(Tag, LoginActivity.class);
                // Sign-in is started with IntentCodeManager.TO_LOGIN as its request code.
                startActivityForResult(loginIntent, IntentCodeManager.TO_LOGIN);
                break;
            case R.id.text_setting_signup:
                // Sign-up passes type=close and uses the literal request code 101.
                Intent i = new Intent(Tag, SignUpActivity.class);
                i.putExtra("type", "close");
                startActivityForResult(i, 101);
                break;
            case R.id.image_outlog:

                // Unlike initView, this check also treats an empty stored state as signed out and
                // sends the user to LoginActivity. Any other state opens the sign-out
                // confirmation.
                if (SharePerfaceUtils.getLoginState(Tag).equals("") || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
                    Intent login = new Intent(Tag, LoginActivity.class);
                    startActivityForResult(login, IntentCodeManager.TO_LOGIN);
                } else {
                    showExitDialog();

                }
                break;
            default:
                break;
        }
    }
}
