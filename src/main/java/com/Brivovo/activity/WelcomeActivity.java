/*
 * Decides where the app goes on launch and sets up first-run state. initView saves a tracker entry
 * with the device id and the current time in seconds, and reads the first-run marker. It takes a
 * push "url" extra into jumpurl, then asks Firebase Dynamic Links to resolve the launch intent.
 * Both the success and the failure callback store any deep link in MyApplication.DEEPLINK and then
 * call goIntent. goIntent opens MainActivity at once when a push url exists; otherwise, after one
 * second, it opens ChangeCurrencyActivity on first run or MainActivity on later runs.
 */
package com.Brivovo.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.Brivovo.R;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.TrackerIDEntity;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.utils.PackageUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.PhoneUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

//欢迎页
public class WelcomeActivity extends BaseActivity {

    private ImageView imageView;
    private RelativeLayout mainLayout;
    private String first = "";    //安装后第一次开启app
    private String logstate = "nologin";    //帐户登录状态
    private String jumpurl = "";    //推送点击后跳转的Url
    /**
     * Created with the activity on the main thread, so the runnables posted to it start activities
     * from that thread.
     */
    private Handler handler = new Handler();
    public TrackerIDEntity mTrackerID;
    AttributionManager attributionManager = AttributionManager.getInstance();


    @Override
    protected int LayoutResources() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * setIntent makes later getIntent calls return this intent. The push extras and the dynamic
     * link were read once in initView, so a new intent does not read them again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    public void initView(Bundle savedInstanceState) {

        MyApplication.NowActivity=this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A new tracker entry with the Android id and the epoch seconds as a string is saved on
        // every launch, before the attribution timing is set up.
        TrackerIDEntity entity = new TrackerIDEntity();
        entity.setDeviceID(PhoneUtils.getAndroidId(Tag));
        entity.setTime(System.currentTimeMillis() / 1000 + "");
        SharePerfaceUtils.saveTrackerID(entity, Tag);
        AttributionManager.getInstance().initTimeDiffer(Tag);

        imageView = (ImageView) findViewById(R.id.image_welcome);
        mainLayout = (RelativeLayout) findViewById(R.id.layout_welcome);
        // This is read before goIntent can save the marker, so it reflects the state from before
        // this launch.
        first = SharePerfaceUtils.getFirst(Tag);
        // Push extras must be read first: goIntent runs only from the dynamic-link callbacks, and
        // it needs jumpurl to be set by then.
        getFCMMessage();
        getDynamicLink();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏配置
        // When the system only brings an existing task to the front, this screen closes itself.
        // The listeners registered with this activity are then dropped along with it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    /**
     * An empty or null jumpurl means no push url was found. A push url skips the delay and goes
     * straight to MainActivity with it.
     */
    private void goIntent() {
        if (jumpurl != null && !jumpurl.equals("")) {
            mainLayout.setBackground(getResources().getDrawable(R.color.color_white));
            imageView.setVisibility(View.VISIBLE);
            // An empty or null marker means first run. The stored versions start at "1.0", the
            // currency at "USD", and the marker is saved so the next launch takes the other path.
            if (first == null || first.equals("")) {
                VersionEntity entity = new VersionEntity();
                entity.setCurrencyVersion("1.0");
                entity.setFontsVersion("1.0");
                entity.setCountryVersion("1.0");
                SharePerfaceUtils.saveVersion(entity, Tag);
                SharePerfaceUtils.saveCurrencyChoose("USD", Tag);
                SharePerfaceUtils.saveFirst(Tag);
                SharePerfaceUtils.saveLoginState(logstate, Tag);
                SharePerfaceUtils.saveAppVersionName(PackageUtils.getVersionName(Tag), Tag);
                // "0" is passed to the attribution manager on first run. A later run with a
                // changed version name passes "1".
                attributionManager.initFirstLink(Tag, "0");
            }
            Intent intent = new Intent(Tag, MainActivity.class);
            intent.putExtra("jumpUrl", jumpurl);
            intent.putExtra("deeplink", MyApplication.DEEPLINK);
            startActivity(intent);
            finish();
        } else {
            imageView.setVisibility(View.VISIBLE);
            mainLayout.setBackground(getResources().getDrawable(R.color.color_white));
            // On first run the user is sent to currency selection after one second instead of
            // MainActivity.
            if (first == null || first.equals("")) {
                VersionEntity entity = new VersionEntity();
                entity.setCurrencyVersion("1.0");
                entity.setFontsVersion("1.0");
                entity.setCountryVersion("1.0");

                SharePerfaceUtils.saveVersion(entity, Tag);
                SharePerfaceUtils.saveCurrencyChoose("USD", Tag);
                SharePerfaceUtils.saveFirst(Tag);
                SharePerfaceUtils.saveLoginState(logstate, Tag);
                attributionManager.initFirstLink(Tag, "0");
                SharePerfaceUtils.saveAppVersionName(PackageUtils.getVersionName(Tag), Tag);
                handler.postDelayed(fristRunnable, 1000);
            } else {
                // The saved version name is compared with the installed one. If no name was
                // stored, nothing is recorded or saved here.
                String verson = SharePerfaceUtils.getAppVersionName(Tag);
                if (verson != null && !verson.equals(PackageUtils.getVersionName(Tag))) {
                    attributionManager.initFirstLink(Tag, "1");
                    SharePerfaceUtils.saveAppVersionName(PackageUtils.getVersionName(Tag), Tag);
                }
                handler.postDelayed(runnable, 1000);
            }
        }

    }

    /**
     * Runs one second after goIntent on first run and closes this screen so back does not return
     * to it.
     */
    Runnable fristRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Tag, ChangeCurrencyActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Passes on the deep link found by getDynamicLink, which may still be the empty value if none
     * was found.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Tag, MainActivity.class);
            intent.putExtra("deeplink", MyApplication.DEEPLINK);
            startActivity(intent);
            finish();
        }
    };

    /**
     * On Android 8.0 and above, notifications need a channel. Creating one again with the same id
     * does not add a second channel.
     */
    private void getFCMMessage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.app_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Every extra is logged; only the "url" key is kept, as the push jump target.
        if (getIntent().getExtras() != null)
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("url")) {
                    jumpurl = getIntent().getExtras().get(key).toString();
                }
                Object value = getIntent().getExtras().get(key);
                Log.e(Tag + "----", "Key: " + key + " Value: " + value);
            }
        else {
            Log.e(Tag + "----", "---------****************-----");
        }
    }

    /**
     * 获取firebase动态链接
     */
    public void getDynamicLink() {
        // Navigation waits for this lookup. Each path through both listeners ends in goIntent, so
        // the screen leaves only after Firebase answers.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(WelcomeActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            // The stored deep link is the raw link, before URL decoding.
                            MyApplication.DEEPLINK = deepLink.toString();
                            Log.e("----getDynamicLink22---", deepLink.toString());
                            String link = deepLink.toString();
                            try {
                                // If decoding fails, link keeps the raw string and parsing goes on
                                // with it.
                                link = URLDecoder.decode(link, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Uri uri = Uri.parse(link);
                            //analytics
                            if (uri.getHost().contains("ChannelAttributionInfo")) {
                                AttributionManager.getInstance().initLinkParams(Tag, link, "1");
                            }
                        } else {
                            // With no dynamic link, a plain data URI on the launch intent is used
                            // as the deep link.
                            Uri deepLink = getIntent().getData();
                            if (deepLink != null) {
                                Log.e("Welcome-----host----", deepLink.toString());
                                MyApplication.DEEPLINK = deepLink.toString();
                            }
                        }
                        goIntent();
                    }
                })
                .addOnFailureListener(WelcomeActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup falls back to the intent's data URI, just like the empty
                        // success case.
                        Uri deepLink = getIntent().getData();
                        if (deepLink != null) {
                            Log.e("Welcome-----host----", deepLink.toString());
                            MyApplication.DEEPLINK = deepLink.toString();
                        }
                        goIntent();
                    }
                });
    }
}
