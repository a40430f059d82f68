// Stand-in for the dueeeke video player's VideoView (com.dueeeke.videoplayer.player): the player
// library is not served by the registry. Plays a URL with android.media.MediaPlayer on a
// TextureView through the calls the app makes.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * Play states reported to OnStateChangeListener.onPlayStateChanged: STATE_ERROR -1,
 * STATE_IDLE 0, STATE_PREPARING 1, STATE_PREPARED 2, STATE_PLAYING 3, STATE_PAUSED 4,
 * STATE_PLAYBACK_COMPLETED 5. start() opens the URL (or goes on after a pause), release() drops
 * the player and returns to STATE_IDLE.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * The library also reports buffering states while a stream stalls. This stub never sets them,
     * so a listener sees STATE_PLAYING straight through a stall.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);

        /** Screen mode changes; this player has only the normal mode, so it is never called. */
        void onPlayerStateChanged(int playerState);
    }

    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private String mUrl;
    private boolean mLooping;
    private boolean mStartOnPrepared;
    private int mState = STATE_IDLE;
    private StandardVideoController mController;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The TextureView fills the view and is never sized to the video, so the picture stretches
        // to the view's shape. The library's render view keeps the video's aspect ratio by
        // default.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public void setVideoController(StandardVideoController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setVideoView(this);
            controller.setPlayState(mState);
        }
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public void start() {
        switch (mState) {
            case STATE_IDLE:
            case STATE_ERROR:
                openPlayer();
                break;
            case STATE_PREPARING:
                mStartOnPrepared = true;
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_PLAYBACK_COMPLETED:
                mPlayer.start();
                setPlayState(STATE_PLAYING);
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mPlayer.pause();
            setPlayState(STATE_PAUSED);
        } else if (mState == STATE_PREPARING) {
            mStartOnPrepared = false;
        }
    }

    /** Goes on playing after pause(); does nothing in any other state. */
    public void resume() {
        if (mState == STATE_PAUSED) {
            mPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    /** true when the back press was used by the player; it has no full-screen mode to leave. */
    public boolean onBackPressed() {
        return false;
    }

    private void openPlayer() {
        if (mUrl == null) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        // No audio focus is requested before playing, unlike the library's VideoView, which asks
        // for it by default, so other apps are not told to pause or lower their sound.
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(mLooping);
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                if (mStartOnPrepared) {
                    mp.start();
                    setPlayState(STATE_PLAYING);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPlayState(STATE_ERROR);
                return true;
            }
        });
        mStartOnPrepared = true;
        try {
            mPlayer.setDataSource(mUrl);
            setPlayState(STATE_PREPARING);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            setPlayState(STATE_ERROR);
        }
    }

    private void setPlayState(int state) {
        mState = state;
        if (mController != null) {
            mController.setPlayState(state);
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayStateChanged(state);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
