/*
 * Shows a full-screen welcome image passed in the launching intent and counts down three seconds
 * on a skip label. When the countdown ends it opens either the currency-choice screen (when the
 * "frist" extra is true) or the main screen, then closes itself. Tapping the skip label does the
 * same at once, after cancelling the countdown. Tapping the image follows the entity's jump URL.
 * The timer field is shared by initView, the skip click and onDestroy.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.application.MyApplication;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.WelADEntity;
import com.Brivovo.net.JumpUrlManager;
import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ViewInject;

public class ADWelcomeActivity extends BaseActivity {

    @ViewInject(R.id.image_adwelcome)
    private ImageView imageView;
    @ViewInject(R.id.text_welad_time)
    private TextView mTextview;
    /**
     * Comes from the "frist" extra and is false when that extra is absent, so the main screen is
     * chosen.
     */
    private boolean frist;
    private WelADEntity mWelADEntity;
    private CountDownTimer timer;

    @Override
    protected int LayoutResources() {
        return R.layout.activity_adwelcome;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        MyApplication.NowActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int intentFalgs = getIntent().getFlags();
        // If the activity is brought back to front, it closes at once instead of replaying the
        // countdown; returning here leaves the timer null, which is why later uses check it.
        if ((intentFalgs & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        frist = getIntent().getBooleanExtra("frist",false);
        mWelADEntity= (WelADEntity) getIntent().getSerializableExtra("welad");
         // With no "welad" extra, no image is loaded, but the countdown and skip label still run.
         if (mWelADEntity!=null){
             Glide.with(Tag)
                     .load(mWelADEntity.getImage())
                     .dontAnimate()
                     .into(imageView);
         }

       // Runs 3000 ms with a tick every 1000 ms; l/1000 uses integer division, so 2998 ms
       // remaining shows "2s".
       timer=new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                mTextview.setText(getString(R.string.skip)+"  "+l/1000+"s");
            }

            @Override
            public void onFinish() {
                try {
                    if (frist) {  //首次启动
                        Intent intent = new Intent(Tag, ChangeCurrencyActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Tag, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception e){

                }
            }
        };
        timer.start();
        mTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from starting a second screen after the skip.
                if (timer!=null){
                    timer.cancel();
                }
                if (frist) {  //首次启动
                    Intent intent = new Intent(Tag, ChangeCurrencyActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(Tag, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty jump URL makes taps on the image do nothing, and the countdown
                // keeps running.
                if (mWelADEntity==null||mWelADEntity.getJumpUrl()==null||mWelADEntity.getJumpUrl().equals("")){
                    return;
                }
                JumpUrlManager.JumpToActivity(Tag,mWelADEntity.getJumpUrl(),"");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the countdown starts no next screen.
        if (timer!=null){
            timer.cancel();
        }
    }
}
