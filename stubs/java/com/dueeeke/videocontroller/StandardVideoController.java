// Stand-in for the dueeeke player's StandardVideoController (com.dueeeke.videocontroller): the
// player library is not served by the registry. A thin layer over the VideoView.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * A tap anywhere on it pauses a playing video or starts it otherwise. After
 * addDefaultControlComponent it shows a play sign in the middle whenever the video is not
 * playing, and the title (if any) at the top.
 */
public class StandardVideoController extends FrameLayout {

    private VideoView mVideoView;
    private ImageView mPlaySign;
    private int mPlayState = VideoView.STATE_IDLE;

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView == null) {
                    return;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
    }

    /** isLive: a live stream; it changes nothing in this controller. */
    public void addDefaultControlComponent(String title, boolean isLive) {
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        mPlaySign = new ImageView(getContext());
        mPlaySign.setImageResource(android.R.drawable.ic_media_play);
        addView(mPlaySign, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setPlayState(mPlayState);
    }

    /** Called by VideoView.setVideoController. */
    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    /** Called by VideoView on every play state change. */
    public void setPlayState(int playState) {
        mPlayState = playState;
        if (mPlaySign != null) {
            mPlaySign.setVisibility(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PREPARING
                    ? GONE : VISIBLE);
        }
    }
}
