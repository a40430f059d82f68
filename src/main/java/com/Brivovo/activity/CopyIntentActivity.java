/*
 * Prompt screen that offers to open a deep link passed in the launching intent's "deeplink" extra.
 * initView closes the screen at once when the extra is missing or empty; otherwise it reveals the
 * main layout. The OK button hands the link to JumpUrlManager.DeepLink and closes the screen,
 * while the close and later buttons only close it. When the screen is destroyed, the clipboard is
 * overwritten with a single space.
 */
package com.Brivovo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.net.JumpUrlManager;

import org.xutils.view.annotation.ViewInject;

public class CopyIntentActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image_updata)
    private ImageView mMainImageview;

    @ViewInject(R.id.image_close)
    private ImageView mCloseImageview;

    @ViewInject(R.id.text_ok)
    private TextView mOKTextview;

    @ViewInject(R.id.layout_copy_intent)
    private LinearLayout mMainLayout;

    @ViewInject(R.id.text_later)
    private TextView mLaterTextview;

    /**
     * Link read from the intent; null or empty means there is nothing to offer.
     */
    private String deeplink = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        deeplink = getIntent().getStringExtra("deeplink");

        // finish() only schedules closing, so the listener registration below still runs even when
        // the link is empty.
        if (deeplink == null || deeplink.equals("")) {
            finish();
        } else {
            mMainLayout.setVisibility(View.VISIBLE);
        }

        mMainImageview.setOnClickListener(this);
        mCloseImageview.setOnClickListener(this);
        mOKTextview.setOnClickListener(this);
        mLaterTextview.setOnClickListener(this);
    }

    /**
     * Sets the current primary clip again and then clears the clipboard text; any exception is
     * swallowed.
     */
    public void clearClipboard() {
        ClipboardManager myClipboard;
        ClipData myClipData = null;
        myClipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        if (myClipboard != null) {
            try {
                myClipData = myClipboard.getPrimaryClip();
                myClipboard.setPrimaryClip(myClipData);
                myClipboard.setText(null);
            } catch (Exception e) {
            }
        }

    }

    public void copy(String str) {
        ClipboardManager clip = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        // setText receives the trimmed string, but the setPrimaryClip call that follows replaces
        // it with the untrimmed one, so copy(" ") leaves " " on the clipboard.
        clip.setText(str.trim());
        clip.setPrimaryClip(ClipData.newPlainText(null, str));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_close) {
            finish();
        } else if (id == R.id.text_later) {
            finish();
        } else if (id == R.id.text_ok) {
            JumpUrlManager.DeepLink(deeplink, this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Replaces whatever was on the clipboard with a single space; failures are ignored.
            copy(" ");
        } catch (Exception e) {
        }
    }

    @Override
    protected int LayoutResources() {
        return R.layout.activity_copyintent_choose;
    }
}
