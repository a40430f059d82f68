package com.Brivovo.services;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.Brivovo.activity.CopyIntentActivity;
import com.Brivovo.net.UrlManager;

/**
 * Watches the clipboard while it runs (and checks it once on start). When the copied text is an
 * app link, CopyIntentActivity is opened with it as extra "deeplink" so the user can follow it.
 */
public class PasteCopyService extends Service {
    private ClipboardManager mClipboardManager;

    private final ClipboardManager.OnPrimaryClipChangedListener mClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            checkClip();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.addPrimaryClipChangedListener(mClipListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkClip();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mClipboardManager.removePrimaryClipChangedListener(mClipListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkClip() {
        ClipData clip = mClipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString().trim();
        if (isAppLink(text)) {
            Intent intent = new Intent(this, CopyIntentActivity.class);
            intent.putExtra("deeplink", text);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * An app link is one JumpUrlManager.DeepLink can follow into the app: a link carrying a
     * JumpUrl parameter (app scheme or web), or an http(s) link on the shop's own domain (the
     * domain of UrlManager.MainURL without its first label, e.g. shop.example).
     */
    private static boolean isAppLink(String text) {
        if (!text.contains("://") || text.contains(" ")) {
            return false;
        }
        if (text.contains("JumpUrl=")) {
            return true;
        }
        Uri uri = Uri.parse(text);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        String mainHost = Uri.parse(UrlManager.MainURL).getHost();
        if (host == null || mainHost == null) {
            return false;
        }
        String domain = mainHost.indexOf('.') >= 0 ? mainHost.substring(mainHost.indexOf('.') + 1) : mainHost;
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
