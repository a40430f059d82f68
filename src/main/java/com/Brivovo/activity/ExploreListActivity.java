/*
 * Shows a vertical feed of posts, each row holding either an image banner or a looping video,
 * together with like, comment, share, tag and product links. The screen starts in one of two
 * modes: it can show a list and start position handed over in the intent, or it can fetch from the
 * server the page that holds one post id (includeId). intiSoap requests one page and then
 * replaces, prepends to or appends to mExploreList, the list the feed adapter is built on.
 * Pull-down and load-more set pageNumber, topPageNumber and upLoad before they call it, and every
 * failure path rolls those counters back. A scroll listener releases the video whose row has left
 * the screen and starts the one in view when scrolling stops. Like and comment requests change the
 * matching list entry in place and rebind only that row.
 */
package com.Brivovo.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.BannerImageLoader;
import com.Brivovo.moudle.ExploreEntity;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.ShareEntity;
import com.Brivovo.moudle.ShareItemEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.thirdparty.facebook.FacebookManager;
import com.Brivovo.thirdparty.twitter.TwitterHelper;
import com.Brivovo.utils.AutoPlayTool;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.EditTextUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.ProxyVideoCacheManager;
import com.Brivovo.utils.RecycleViewUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.ShareUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.MyHeaderView;
import com.Brivovo.views.NoScrollRecyclerView;
import com.bumptech.glide.Glide;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Handles taps on the back icon, the reload text and the title bar; all three are registered in
 * initView.
 */
public class ExploreListActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;
    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.recycler_explore)
    private RecyclerView mRecycleView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout ;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.header_view)
    private MyHeaderView mHeaderView;
    @ViewInject(R.id.layout_nomore)
    private LinearLayout mNoMoreLayout;
    @ViewInject(R.id.edit_comment)
    private EditText mCommentEditText;
    @ViewInject(R.id.text_comment_post)
    private TextView mPostText;
    @ViewInject(R.id.layout_bottom)
    private RelativeLayout mEditLayout;

    /**
     * The single player the feed treats as current. The scroll listener and the autoplay-on-bind
     * path replace it, and onPause and onDestroy pause and release it.
     */
    private VideoView mVideoView;
    /**
     * Created on the first initAdapter call and then reused through setNewData; once it is
     * non-null, intiSoap turns load more back on.
     */
    private CommonRecyAdapter<ExploreEntity> commoneExploreRecyAdapter;
    /**
     * Grid inside the share sheet that is open now; it is looked up again each time a sheet is
     * built.
     */
    private RecyclerView mShareRecyclerView;
    private BottomDialog dialogBottom;
    /**
     * Rebuilt on every share tap; the grid click handler matches these names to pick the share
     * target, so the order of entries is the grid order.
     */
    private List<ShareItemEntity> mShareList = new ArrayList<>();
    private CommonRecyAdapter<ShareItemEntity> commonRecyAdapter;
    /**
     * Entity of the share sheet opened most recently; the reused grid adapter reads it at click
     * time rather than holding its own.
     */
    private ShareEntity mShareEntity;
    /**
     * View ids handed to BottomDialog; clicks on these views arrive in onBottomItemClick.
     */
    private List<Integer> bottomIds = new ArrayList<>();
    /**
     * Time of the previous title-bar tap in milliseconds, used only to log the gap between taps.
     */
    private long click = 0;
    /**
     * Page most recently requested at the bottom of the feed; load more asks for the page after
     * it, and a value of 1 makes intiSoap replace the whole list.
     */
    private int pageNumber = 1;
    /** The first page shown; pull-down in includeId mode prepends the one before it. */
    private int topPageNumber = 1;
    /**
     * Sent as pageInfo[pageSize]; also used to work out pageNumber from a handed-over list and the
     * scroll offset after a prepend.
     */
    private int pageSize = 10;
    /**
     * Display width in pixels, read once; every row sets its media height to this width times the
     * post's imageRatio.
     */
    private int mWindowWidth = 0;
    /**
     * Set just before a share goes out through ShareUtils so that the next onActivityResult can
     * report the outcome; onActivityResult clears it.
     */
    private boolean ToShare = false;
    /**
     * Created anew for each Facebook share; onActivityResult forwards results to it while it is
     * non-null.
     */
    private CallbackManager callbackManager;
    private boolean isRefresh = true;
    private ShareDialog shareDialog;
    /**
     * Backing list of the feed. It comes from the intent in list mode; a first-page response swaps
     * in a new list object, and initAdapter then passes that list to the adapter with setNewData.
     */
    private List<ExploreEntity> mExploreList = new ArrayList<>();
    /**
     * Row whose comment button was tapped last; a posted comment is sent for this row's trendsId
     * and added to this row.
     */
    private int mChoosePosition = 0;
    /**
     * Stays true until the first drag; while it is true, binding the row at IntentPosition starts
     * that row's video.
     */
    private boolean FirstPlay = true;
    /**
     * Adapter position of mVideoView; the scroll listener compares it with the visible range.
     */
    private int NowPlayPosition = 0;
    /**
     * Post id read from the intent; a non-empty value selects includeId mode, which changes the
     * first request, pull-down and reload.
     */
    private String mIncludeId = "";
    /**
     * True while a pull-down prepend is pending; the response uses it to choose between prepend
     * and append, and failures use it to choose which counter to restore.
     */
    private boolean upLoad = false;
    /**
     * pageInfo from the last successful list response; the first-page branch reads its pageNumber
     * and includeIdIndex.
     */
    private PageInfoEntity mPageInfo = new PageInfoEntity();
    private boolean isLooper = false;
    /**
     * Layout manager of the feed, kept so a prepend can scroll back to the user's row through
     * RecycleViewUtils.
     */
    private LinearLayoutManager linearLayoutManager;

    /**
     * Reads the user and the start mode, then wires the listeners. In list mode no request is made
     * and the handed-over list is shown at its position; in includeId mode intiSoap loads the page
     * that holds the post, with the loading screen on.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        mUser = SharePerfaceUtils.getUser(Tag);

        mRecycleView.setFocusableInTouchMode(false);
        mRecycleView.setFocusable(false);
        mRecycleView.setNestedScrollingEnabled(false);

        mUser = SharePerfaceUtils.getUser(Tag);


        mBackImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        // Width and height come from the default display once, here; rows laid out later all use
        // this width.
        WindowManager wm = this.getWindowManager();
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Log.d("TAG", "width = " + mWindowWidth + ",height = " + height);


        // getStringExtra gives null when the extra is absent; the catch covers any failure while
        // reading, and the null case is handled by the check that follows.
        try{
            mIncludeId = getIntent().getStringExtra("includeId");
        }catch (Exception e){
            mIncludeId = "";
        }

        // List mode requires the intent to carry "list" as a serializable List of ExploreEntity,
        // because its size is read right away.
        if(mIncludeId == null || mIncludeId.equals("")){
            // Start row of the handed-over list; it is used for the first scroll and for the first
            // autoplay.
            IntentPosition = getIntent().getIntExtra("position",0);

            mExploreList = (List<ExploreEntity>) getIntent().getSerializableExtra("list");
            // The list holds the pages loaded before, so load more asks for the page after them.
            pageNumber = (mExploreList.size() + pageSize - 1) / pageSize;
            // Builds the adapter on the handed-over list and scrolls to the start row without a
            // request.
            initAdapter(IntentPosition);
        }else{
            // pageNumber is still 1 here, so intiSoap shows the loading layout, sends the
            // includeId and replaces the list with the server's page.
            intiSoap(true,mIncludeId);
        }

        initRefresh();


        // The Post button shows while the editor has focus; once focus is lost it stays only if
        // some text is left.
        mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    mPostText.setVisibility(View.VISIBLE);
                } else {
                    if (mCommentEditText.getText().toString().equals("")) {
                        mPostText.setVisibility(View.GONE);
                    } else {
                        mPostText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mPostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty editor shows a tip toast and sends nothing; otherwise the text is
                // posted for the row in mChoosePosition.
                if (mCommentEditText.getText().toString().equals("")) {
                    Toast.makeText(Tag, getString(R.string.CustomizedGlassesNoDataTip), Toast.LENGTH_SHORT).show();
                } else {
                    initAddCommonSoap(mExploreList.get(mChoosePosition).getTrendsId(), mCommentEditText.getText().toString());
                }
            }
        });

        // Keeps at most one video playing: when scrolling stops it starts the player in view, and
        // while scrolling it releases a player whose row has left the screen.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            AutoPlayTool autoPlayTool = new AutoPlayTool(60, 1);
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Log.e("SCROLL_STATE_IDLE----", "SCROLL_STATE_IDLE");

                        // Example: rows 4 and 5 visible gives visibleCount 1, so child index 1
                        // (the lower row) is checked; when one row fills the screen, first equals
                        // last and index 0 is used.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        visibleCount = lastVisibleItem - firstVisibleItem;
                        if (firstVisibleItem == lastVisibleItem) {
                            visibleCount = 0;
                        }
                        // Only a child that holds a player view is started; image rows leave the
                        // current player alone.
                        if(layoutManager!=null&&layoutManager.getChildAt(visibleCount)!=null&&layoutManager.getChildAt(visibleCount).findViewById(R.id.player_explore) != null) {
                            // The old player is released only when the new target is at another
                            // position, so stopping on the same row just starts it again.
                            if (mVideoView!=null&&NowPlayPosition!=lastVisibleItem){
                                mVideoView.release();
                            }
                            mVideoView= (VideoView) layoutManager.getChildAt(visibleCount).findViewById(R.id.player_explore);
                            mVideoView.start();
                            // The last visible position is stored as the playing row, which the
                            // onScrolled range check relies on.
                            NowPlayPosition =  lastVisibleItem;
                            Log.e("videoView----", "videoViewvideoViewvideoViewvideoViewvideoView");
                        }else{
                            Log.e("videoView----", "nononononononoononon");
                        }


                        Log.e("visibleCount----", visibleCount + "-*-" + firstVisibleItem + "-*-" + lastVisibleItem);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // The first drag ends autoplay-on-bind, so rows bound later never start by
                        // themselves; the comment bar is hidden and the editor loses focus.
                        FirstPlay = false;
                        mCommentEditText.clearFocus();
                        mEditLayout.setVisibility(View.GONE);
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if(NowPlayPosition>lastVisibleItem||NowPlayPosition<firstVisibleItem){
                    if(mVideoView!=null&&mVideoView.isPlaying()){
                        mVideoView.release();
                    }
                }
                Log.e("lastVisibleItem----", NowPlayPosition+"***"+firstVisibleItem + "***" + lastVisibleItem);

            }
        });
    }

    /**
     * 滑动到指定位置
     *
     * @param mPosition
     */
    public void moveToPosition( int mPosition) {
        //第一个可见位置
        int firstItem = mRecycleView.getChildLayoutPosition(mRecycleView.getChildAt(0));
        //最后一个可见位置
        int lastItem = mRecycleView.getChildLayoutPosition(mRecycleView.getChildAt(mRecycleView.getChildCount() - 1));
        //然后区分情况
        if (mPosition >= firstItem && mPosition <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecycleView.getChildAt(mPosition - firstItem).getTop();
            // An on-screen target is scrolled by its top offset so it ends at the top. Example:
            // first visible 3 and target 5 use child 2's top; an off-screen target is only brought
            // into view.
            mRecycleView.smoothScrollBy(0, top);
        } else {
            //当要置顶的项不在屏幕上显示时
            mRecycleView.smoothScrollToPosition(mPosition);
        }
    }

    /**
     * 自动播放可视视频
     *
     * @param recyclerView
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Starts every player among the first visibleCount attached children; with visibleCount 0
        // nothing starts.
        for (int i = 0; i < visibleCount; i++) {
            if(lm!=null&&lm.getChildAt(i)!=null) {
                if(lm.getChildAt(i).findViewById(R.id.player_explore) != null) {

                    VideoView videoView = (VideoView) lm.getChildAt(i).findViewById(R.id.player_explore);
                    videoView.start();

                }
            }
        }
    }


    /**
     * Installs the pull-down and load-more handlers. Each one sets pageNumber and upLoad and then
     * calls intiSoap without the loading screen and without an includeId; the response callback
     * reads those values later.
     */
    private void initRefresh() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Pull-down in includeId mode, while the first page shown is above 1, fetches the
                // page before it. Example: pages 3-4 shown requests page 2, which is prepended;
                // pageNumber stays the last page for load more. In every other case pull-down
                // reloads page 1 and replaces the list.
                if (mIncludeId!=null&&!mIncludeId.equals("")&&topPageNumber>1){
                    int lastPage = pageNumber;
                    pageNumber = --topPageNumber;
                    intiSoap(false,"");
                    // intiSoap has already put the page into the request, so pageNumber goes back
                    // to the last page at once; the callback then sees a value above 1 and takes
                    // the prepend branch. Example: topPageNumber 3 and pageNumber 4 request page
                    // 2, and pageNumber stays 4.
                    pageNumber = lastPage;
                    upLoad = true;
                }else{
                    // pageNumber 1 makes the callback clear and rebuild the list; in includeId
                    // mode no includeId is sent here, so the response is the plain first page.
                    upLoad =false;
                    pageNumber = 1;
                    intiSoap(false,"");
                }




            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // The next page is appended on success; a failed or rejected response decrements
                // pageNumber again.
                upLoad = false;
                pageNumber += 1;
                intiSoap(false,"");
            }
        });

    }





    /**
     * Sets a new vertical layout manager and scrolls to position through RecycleViewUtils on every
     * call. The first call builds the feed adapter over mExploreList; later calls hand it the
     * current list. The adapter is set on the feed again each time.
     */
    private void initAdapter(int position) {
        linearLayoutManager = new LinearLayoutManager(Tag);
        mRecycleView.setLayoutManager(linearLayoutManager);
        RecycleViewUtils. MoveToPosition(linearLayoutManager,mRecycleView,position);
        if (commoneExploreRecyAdapter == null) {
            commoneExploreRecyAdapter = new CommonRecyAdapter<ExploreEntity>(Tag, mExploreList, R.layout.item_explore_activity_list) {
                // Binds one post: text, counts, like icon, nested comment, tag and product lists,
                // and either a video or a banner sized from the screen width.
                @Override
                public void convert(final ViewRecyHolder holder, final ExploreEntity allEntity, final int position) {
                    ImageView headImg = (ImageView) holder.getView(R.id.image_item_explore_user);
                    ImageView likeImage = (ImageView) holder.getView(R.id.image_item_explore_like);
                    ImageView shareImage = (ImageView) holder.getView(R.id.image_item_explore_share);
                    ImageView commonImage = (ImageView) holder.getView(R.id.image_explore_common);
                    ImageView previewImg = (ImageView) holder.getView(R.id.image_explore_video);
                    ProgressBar mLoading = (ProgressBar) holder.getView(R.id.loading_explore);
                    RelativeLayout videoLayout = (RelativeLayout) holder.getView(R.id.layout_explore_video);
                    TextView nameText = (TextView) holder.getView(R.id.text_item_explore_name);
                    ExpandableTextView titleText = (ExpandableTextView) holder.getView(R.id.text_item_explore_title);
                    TextView commonNumber = (TextView) holder.getView(R.id.text_item_explore_commonnumber);
                    TextView likeNumber = (TextView) holder.getView(R.id.text_item_explore_likenumber);
                    TextView commonEdit = (TextView) holder.getView(R.id.edit_explore_common);
                    TextView time = (TextView) holder.getView(R.id.text_explore_time);
                    RecyclerView tagsRecycler = (RecyclerView) holder.getView(R.id.recyclerview_explore_tags);
                    RecyclerView productRecycler = (RecyclerView) holder.getView(R.id.recyclerview_explore_products);
                    NoScrollRecyclerView commonRecycler = (NoScrollRecyclerView) holder.getView(R.id.recyclerview_explore_common);
                    // The nested comment list neither scrolls nor takes focus inside the row.
                    commonRecycler.setNestedScrollingEnabled( false);
                    commonRecycler.setFocusableInTouchMode(false);
                    commonRecycler.setFocusable(false);
                    RelativeLayout commonLayout = (RelativeLayout) holder.getView(R.id.layout_explore_commons);
                    Banner banner = (Banner) holder.getView(R.id.banner_explore_list);
                    VideoView videoView = (VideoView) holder.getView(R.id.player_explore);

                    nameText.setText(allEntity.getUserName());
                    titleText.setContent(allEntity.getTrendContent());
                    commonNumber.setText(allEntity.getCommentNumber());
                    likeNumber.setText(allEntity.getThumbNumber());
                    // releaseTime must be a numeric string, because it is turned into a Long
                    // before formatting.
                    time.setText(DateUtils.getTimeFormatText(new Long(allEntity.getReleaseTime()), Tag));
                    // Any non-null isThumb other than "0" shows the pressed icon.
                    if (allEntity.getIsThumb()!=null&&!allEntity.getIsThumb().equals("0")) {
                        likeImage.setImageResource(R.mipmap.like_press);
                    } else {
                        likeImage.setImageResource(R.mipmap.like_normal);
                    }
                    final List<String> bannerImages = new ArrayList<>();
                    // Each nested list is shown only when it is non-null and non-empty; its
                    // adapter is rebuilt on every bind.
                    if (allEntity.getCommentList() != null && allEntity.getCommentList().size() > 0) {
                        commonLayout.setVisibility(View.VISIBLE);
                        initCommonAdapter(commonRecycler, allEntity.getCommentList());
                    } else {
                        commonLayout.setVisibility(View.GONE);
                    }
                    if (allEntity.getTrendClassflyLabels() != null && allEntity.getTrendClassflyLabels().size() > 0) {
                        tagsRecycler.setVisibility(View.VISIBLE);
                        initTagsAdapter(tagsRecycler, allEntity.getTrendClassflyLabels());
                    } else {
                        tagsRecycler.setVisibility(View.GONE);
                    }

                    if (allEntity.getRelatedItems() != null && allEntity.getRelatedItems().size() > 0) {
                        productRecycler.setVisibility(View.VISIBLE);
                        initRecommendAdapter(productRecycler, allEntity.getRelatedItems());
                    } else {
                        productRecycler.setVisibility(View.GONE);
                    }

                    // The video layout is used only when isCelebrityVideo is "1" and videoUrl is
                    // non-null; isCelebrityVideo itself must not be null, since equals is called
                    // on it.
                    if(allEntity.getIsCelebrityVideo().equals("1")&&allEntity.getVideoUrl()!=null){
                        videoLayout.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        banner.setVisibility(View.GONE);
                        isLooper =true;
                        // Example: width 1080 and imageRatio "1.25" give 1350 px. The ratio must
                        // parse as a float, and the preview image gets the same layout params
                        // object.
                        int videoHeight = (int) (mWindowWidth * Float.parseFloat(allEntity.getImageRatio()));
                        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
                        videoParams.height = videoHeight;
                        videoView.setLayoutParams(videoParams);
                        previewImg.setLayoutParams(videoParams);
                        videoView.setLooping(true);
                        Glide.with(Tag).load(allEntity.getPreviewPhotoUrl())
                                .error(R.mipmap.soufeelloading)
                                .placeholder(R.mipmap.soufeelloading)
                                .into(previewImg);
                        // The player is given the proxy cache address for the video, not the raw
                        // URL.
                        String proxyUrl = ProxyVideoCacheManager.getProxy(Tag).getProxyUrl(allEntity.getVideoUrl());
                        videoView.setUrl(proxyUrl);
                        // The controller is created with its default components but stays hidden;
                        // playback is toggled by the click listener set below.
                        StandardVideoController controller = new StandardVideoController(Tag);
                        controller.addDefaultControlComponent("", false);
                        controller.setVisibility(View.GONE);
                        Log.e("proxyUrl*********",proxyUrl);
                        Log.e("proxyUrl*********",proxyUrl);
                        videoView.setVideoController(controller);

                        // State codes drive the overlay: 0 shows the preview image, 1 shows the
                        // spinner, 3 hides both, and 8 calls resume.
                        videoView.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
                            @Override
                            public void onPlayStateChanged(int playState) {
                                Log.e("playState--------",playState+"");
                                switch (playState) {
                                    case 0:
                                        previewImg.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        mLoading.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        previewImg.setVisibility(View.GONE);
                                        mLoading.setVisibility(View.GONE);
                                        break;
                                    case 8:
                                        videoView.resume();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onPlayerStateChanged(int playerState) {

                            }
                        });

                        videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (videoView.isPlaying()){
                                    videoView.pause();
                                }else{
                                    videoView.start();
                                }
                            }
                        });

                        // While FirstPlay is still true, binding the start row makes its player
                        // current and starts it; in includeId mode IntentPosition is 0, so the top
                        // row is the candidate.
                        if(FirstPlay&&IntentPosition==position) {
                            mVideoView = videoView;
                            NowPlayPosition =  position;
                            mVideoView.start();
                        }

                    }else{
                        // Image posts size the banner with the same width-times-ratio rule; if an
                        // exception occurs while collecting the URLs or starting the banner, the
                        // banner is hidden.
                        videoLayout.setVisibility(View.GONE);
                        videoView.setVisibility(View.GONE);
                        banner.setVisibility(View.VISIBLE);
                        isLooper =false;
                        int imageHeight = (int) (mWindowWidth * Float.parseFloat(allEntity.getImageRatio()));
                        ViewGroup.LayoutParams params = banner.getLayoutParams();
                        params.height = imageHeight;
                        banner.setLayoutParams(params);
                        if (allEntity.getTrendImges() != null && allEntity.getTrendImges().size() > 0) {
                            try{
                                banner.setVisibility(View.VISIBLE);
                                for (int i = 0; i < allEntity.getTrendImges().size(); i++) {
                                    Log.e("****Imges*****", allEntity.getTrendImges().get(i).getTrendimageUrl());
                                    bannerImages.add(allEntity.getTrendImges().get(i).getTrendimageUrl());
                                }
                                initBannerAdapter(banner, bannerImages);
                            }catch (Exception e){
                                banner.setVisibility(View.GONE);
                            }

                        } else {
                            banner.setVisibility(View.GONE);
                        }
                    }




                    // Opens the comment list for this post when logged in; a null login state or
                    // "nologin" sends the user to login instead.
                    commonImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")){
                                Intent mIntent = new Intent(Tag, ExploreCommonListActivity.class);
                                // position is captured when the row is bound, and the post is read
                                // from mExploreList at that index when the icon is tapped.
                                mIntent.putExtra("trendsId", mExploreList.get(position).getTrendsId());
                                startActivity(mIntent);
                            }else{
                                toLogin();
                            }

                        }
                    });
                    // Shares the post with its preview photo as the only image, its trendsTitle as
                    // the title and its shareUrl as the link.
                    shareImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> imageList = new ArrayList<>();
                            imageList.add(mExploreList.get(position).getPreviewPhotoUrl());
                            ShareEntity entity = new ShareEntity();
                            entity.setTitle(mExploreList.get(position).getTrendsTitle());
                            entity.setImageList(imageList);
                            entity.setProductUrl(mExploreList.get(position).shareUrl);
                            initShareBottomDialog(entity);
                        }
                    });

                    likeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")){
                                // Sends the like toggle for this post; the response updates the
                                // entry at the bound position.
                                initLikeSoap(allEntity.getTrendsId(), position);
                            }else{
                                toLogin();
                            }

                        }
                    });

                    commonEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")){
                                // Records which row the comment is for, then shows the comment bar
                                // and the keyboard.
                                mChoosePosition = position;
                                mEditLayout.setVisibility(View.VISIBLE);
                                EditTextUtils.showKeyboard(mCommentEditText, Tag);
                                mEditLayout.setVisibility(View.VISIBLE);

                            }else{
                                toLogin();
                            }
                        }
                    });

                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {

                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View itemView, Object data, int position) {
                            return false;
                        }
                    });

                }
            };
        } else {
            // On later calls the adapter is given the current list, which may be a new object
            // after a first-page response.
            commoneExploreRecyAdapter.setNewData( mExploreList);
        }
        mRecycleView.setAdapter(commoneExploreRecyAdapter);
    }

    /**
     * Start row from the intent; it stays 0 when the extra is missing or in includeId mode.
     */
    private int  IntentPosition;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

    }

    /**
     * The result comes back to onActivityResult under TO_LOGIN, where the user is reloaded.
     */
    private void toLogin(){
        Intent mIntent = new Intent(Tag, LoginActivity.class);
        startActivityForResult(mIntent, IntentCodeManager.TO_LOGIN);
    }


    /**
     * Feeds the URLs to the banner with auto play turned off, so pages change only by swiping; the
     * click listener does nothing. start is called last, after images and settings are set.
     */
    private void initBannerAdapter(Banner banner, List<String> bannerImages) {

        banner.setImageLoader(new BannerImageLoader(null));
        banner.setBannerStyle(1);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.isAutoPlay(false);
        banner.setDelayTime(3500);
        banner.setIndicatorGravity(6);
        banner.setImages(bannerImages);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        banner.start();
    }

    /**
     * Horizontal product strip: the original price goes in the price field and the sale price in
     * grey, the cart icons and the sale badge are hidden, and a tap opens the product's jumpUrl
     * through JumpUrlManager.
     */
    private void initRecommendAdapter(RecyclerView view, final List<ProductEntity> mRecommendList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Tag);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        view.setLayoutManager(linearLayoutManager);
        CommonRecyAdapter<ProductEntity> homeCommonRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag, mRecommendList, R.layout.item_daily) {
            @Override
            public void convert(ViewRecyHolder holder, final ProductEntity allEntity, int position) {
                LinearLayout mItem = (LinearLayout) holder.getView(R.id.layout_item_sale);
                TextView mText = (TextView) holder.getView(R.id.text_item_sale);
                TextView salePriceText = (TextView) holder.getView(R.id.text_daily_sale);
                ImageView addImg = (ImageView) holder.getView(R.id.image_cart_add);
                ImageView delImg = (ImageView) holder.getView(R.id.image_cart_del);
                holder.setText(R.id.text_daily_price, allEntity.getOriginPrice());
                ImageView productImage = (ImageView) holder.getView(R.id.image_daily);
                delImg.setVisibility(View.GONE);
                addImg.setVisibility(View.GONE);
                Glide.with(Tag).load(allEntity.getImage())
                        .error(R.mipmap.soufeelloading)
                        .placeholder(R.mipmap.soufeelloading)
                        .into(productImage);
                salePriceText.setText(allEntity.getPrice());
                mItem.setVisibility(View.GONE);
                salePriceText.setTextColor(getResources().getColor(R.color.text_gary));
                mText.setText("");

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {
                        Log.i("--------", "" + position);
                        JumpUrlManager.JumpToActivity(Tag,mRecommendList.get(position).getJumpUrl(),mRecommendList.get(position).getTitle());
                    }
                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View itemView, Object data, int position) {

                        return false;
                    }
                });
            }

        };
        homeCommonRecyAdapter.setNewData( mRecommendList);
        view.setAdapter(homeCommonRecyAdapter);
    }

    /**
     * Horizontal tag strip; a tap opens the tag detail screen with the whole current feed list and
     * the tapped label.
     */
    private void initTagsAdapter(RecyclerView view, final List<ExploreEntity.ExploreLabelEntity> mList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Tag);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        view.setLayoutManager(linearLayoutManager);
        CommonRecyAdapter<ExploreEntity.ExploreLabelEntity> homeCommonRecyAdapter = new CommonRecyAdapter<ExploreEntity.ExploreLabelEntity>(Tag, mList, R.layout.item_explore_tags) {
            @Override
            public void convert(ViewRecyHolder holder, final ExploreEntity.ExploreLabelEntity allEntity, int position) {
                TextView tagText = (TextView) holder.getView(R.id.text_item_explore_tag);
                tagText.setText(allEntity.getLabelName());
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {
                        Log.i("--------", "" + position);
                        Intent mIntent = new Intent(Tag, ExploreTagDetailActivity.class);
                        mIntent.putExtra("list", (Serializable) mExploreList);
                        mIntent.putExtra("tag", mList.get(position));
                        startActivity(mIntent);
                    }
                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View itemView, Object data, int position) {

                        return false;
                    }
                });
            }
        };
        homeCommonRecyAdapter.setNewData( mList);
        view.setAdapter(homeCommonRecyAdapter);
    }

    /**
     * Vertical list of a post's comments, each shown as the user name, a full-width colon and the
     * content.
     */
    private void initCommonAdapter(RecyclerView commonRecycler, List<ExploreEntity.ExploreCommentEntity> list) {

        commonRecycler.setLayoutManager(new LinearLayoutManager(Tag));
        CommonRecyAdapter<ExploreEntity.ExploreCommentEntity> commonListAdapter = new CommonRecyAdapter<ExploreEntity.ExploreCommentEntity>(Tag, list, R.layout.item_explore_item_commonlist) {
            @Override
            public void convert(ViewRecyHolder holder, final ExploreEntity.ExploreCommentEntity entity, int position) {
                TextView commonName=(TextView)holder.getView(R.id.text_common_name);
                TextView commonInfo=(TextView)holder.getView(R.id.text_common_info);
                commonName.setText(entity.getCommentUser()+"：");
                commonInfo.setText(entity.getCommentContent());
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {
                        Log.i("--------", "" + position);
                    }
                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View itemView, Object data, int position) {

                        return false;
                    }
                });
            }
        };
        commonListAdapter.setNewData( list);
        commonRecycler.setAdapter(commonListAdapter);

    }


    /**
     * Posts a comment. The header uses the user's member id and currency; if an exception occurs
     * while reading them, as with a null user, it falls back to an empty id and the chosen
     * currency.
     */
    private void initAddCommonSoap(String trendsId, final String content) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("trendsId", trendsId);
        mHashMap.put("content", content);
        HeaderEntity mHeaderEntity = new HeaderEntity();
        try{
            mHeaderEntity.setCid(mUser.getMemberId());
            mHeaderEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            mHeaderEntity.setCid("");
            mHeaderEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        //network request
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_Common_ADD, mHeaderEntity, 1, mHashMap, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddCommon r----", result);
                try {
                    // Success means response.header.rspCode is "0"; any other code shows rspDesc.
                    JSONObject mObject = new JSONObject(result.toString());
                    JSONObject responseObject = mObject.getJSONObject("response");
                    JSONObject headerObject = responseObject.getJSONObject("header");
                    ResponseHeader mHeader = JsonUtils.fromJsonObject(headerObject.toString(), ResponseHeader.class);
                    if (mHeader.getRspCode().equals("0")) {
                        // The keyboard is closed and the editor is cleared only after a successful
                        // post, so a failed post keeps the text.
                        EditTextUtils.closeSoftKeybord(mCommentEditText, Tag);
                        mCommentEditText.setText("");
                        mCommentEditText.clearFocus();
                        mEditLayout.setVisibility(View.GONE);
                        // On success the comment is added locally instead of refetching, to a new
                        // list when the post had none.
                        ExploreEntity.ExploreCommentEntity commentEntity = new ExploreEntity.ExploreCommentEntity();
                        commentEntity.setCommentContent(content);
                        commentEntity.setCommentUser(mUser.getFirstName());
                        List<ExploreEntity.ExploreCommentEntity> commonList = mExploreList.get(mChoosePosition).getCommentList();
                        if (commonList == null) commonList = new ArrayList<>();
                        commonList.add(commentEntity);
                        mExploreList.get(mChoosePosition).setCommentList(commonList);
                        // Only the commented row is rebound, so the scroll position and the other
                        // rows are not touched.
                        commoneExploreRecyAdapter.notifyItemChanged(mChoosePosition);

                    } else {
                        Toast.makeText(Tag, mHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Sends a like toggle for one post; the row index is captured when the row is bound and is
     * used to update the list when the response arrives.
     */
    private void initLikeSoap(String trendsId, final int position) {

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("trendsId", trendsId);
        //初始化网络请求接口实体类
        HeaderEntity mHeaderEntity = new HeaderEntity();
        try{
            mHeaderEntity.setCid(mUser.getMemberId());
            mHeaderEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            mHeaderEntity.setCid("");
            mHeaderEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        //network request
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_Common_Like, mHeaderEntity, 1, mHashMap, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddCommon r----", result);
                try {
                    JSONObject mObject = new JSONObject(result.toString());
                    JSONObject responseObject = mObject.getJSONObject("response");
                    JSONObject headerObject = responseObject.getJSONObject("header");
                    ResponseHeader mHeader = JsonUtils.fromJsonObject(headerObject.toString(), ResponseHeader.class);
                    if (mHeader.getRspCode().equals("0")) {
                        // Like is toggled locally after the server accepts it. Example: isThumb
                        // "1" with thumbNumber "12" becomes "0" and "11"; a null isThumb counts as
                        // not liked. thumbNumber must be an integer string.
                        if("1".equals(mExploreList.get(position).getIsThumb())){
                            mExploreList.get(position).setIsThumb("0");
                            mExploreList.get(position).setThumbNumber(""+(Integer.parseInt(mExploreList.get(position).getThumbNumber())-1));
                        }else{
                            mExploreList.get(position).setIsThumb("1");
                            mExploreList.get(position).setThumbNumber(""+(Integer.parseInt(mExploreList.get(position).getThumbNumber())+1));
                        }
                        commoneExploreRecyAdapter.notifyItemChanged(position);
                    } else {
                        Toast.makeText(Tag, mHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // hideClickLoading is called on every outcome: a parsed reply, a JSON error
                    // and a failed request.
                    hideClickLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Builds a new bottom sheet with eight share targets on every share tap, shows it and fills
     * its grid; tapping the top area or the close icon cancels it.
     */
    private void initShareBottomDialog(final ShareEntity entity) {

        mShareList.clear();
        mShareList.add(new ShareItemEntity("FaceBook", R.mipmap.fecebook_share));
        mShareList.add(new ShareItemEntity("Twitter", R.mipmap.twitter_share));
        mShareList.add(new ShareItemEntity("Instagram", R.mipmap.ins_share));
        mShareList.add(new ShareItemEntity("Pinterest", R.mipmap.pinterest_share));
        mShareList.add(new ShareItemEntity("Whatsapp", R.mipmap.whatsapp_share));
        // The last three names are localized, and the click handler matches them with getString at
        // tap time.
        mShareList.add(new ShareItemEntity(getString(R.string.copy_link), R.mipmap.copy_link));
        mShareList.add(new ShareItemEntity(getString(R.string.browser), R.mipmap.web_share));
        mShareList.add(new ShareItemEntity(getString(R.string.more), R.mipmap.more_share));

        bottomIds.clear();
        bottomIds.add(R.id.image_close);
        bottomIds.add(R.id.recyclerview_share);
        bottomIds.add(R.id.layout_top);
        // A new dialog is kept in dialogBottom, which the share callbacks and onActivityResult
        // cancel.
        dialogBottom = new BottomDialog(Tag, R.layout.item_share_dialog, bottomIds);
        dialogBottom.show();
        mShareRecyclerView = dialogBottom.findViewById(R.id.recyclerview_share);
        initGridAdapter(entity);
        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog bottomDialog, View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.layout_top:
                        bottomDialog.cancel();
                        break;
                    case R.id.image_close:
                        bottomDialog.cancel();
                        break;
                }
            }
        });
    }


    /**
     * Stores the entity for the click handler and lays the grid out in four columns. The adapter
     * is built once over mShareList; later sheets only hand the same list back and attach the
     * adapter to the new grid.
     */
    private void initGridAdapter(final ShareEntity entity) {
        mShareEntity = entity;
        WindowManager windowManager = Tag.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        //设置布局管理器  四列    默认竖向
        mShareRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 4));
        if (commonRecyAdapter == null) {
            commonRecyAdapter = new CommonRecyAdapter<ShareItemEntity>(Tag, mShareList, R.layout.item_share_grid) {
                @Override
                public void convert(ViewRecyHolder holder, final ShareItemEntity item, int position) {
                    ImageView image = (ImageView) holder.getView(R.id.image_share);
                    TextView text = (TextView) holder.getView(R.id.text_share);
                    RelativeLayout menuLayout = (RelativeLayout) holder.getView(R.id.layout_menu_layout);

                    text.setText(item.getName());
                    image.setImageResource(item.getId());

                    //item 布局监听
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View itemView, Object data, int position) {
                            // the adapter is reused, so always share the entity of the latest dialog
                            final ShareEntity entity = mShareEntity;

                            //点击事件
                            Log.i("*************", mShareList.get(position).getName());
                            // Facebook needs a new callback manager and dialog for each share;
                            // onActivityResult forwards results to the manager, and success closes
                            // the sheet.
                            if (mShareList.get(position).getName().equals("FaceBook")) {
                                callbackManager = CallbackManager.Factory.create();
                                shareDialog = new ShareDialog(Tag);
                                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        Log.e("facebook----success---", result.toString());
                                        Toast.makeText(Tag, getString(R.string.ShareSuccess), Toast.LENGTH_SHORT).show();
                                        dialogBottom.cancel();
                                    }

                                    @Override
                                    public void onCancel() {
                                        Log.e("facebook----------", "cancle");
                                        Toast.makeText(Tag, getString(R.string.ShareCancel), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        Log.e("facebook--error--------", e.toString());
                                        Toast.makeText(Tag, getString(R.string.ShareFailed), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The first image is shared, or an empty string when the list is
                                // empty; the other image shares follow the same rule.
                                String facebookShareImageUrl = "";
                                if (entity.getImageList().size() > 0) {
                                    facebookShareImageUrl = entity.getImageList().get(0);
                                }
                                FacebookManager.getInstance().FacebookSharePhoto(Tag, facebookShareImageUrl, entity.getProductUrl(), shareDialog);
                            } else if (mShareList.get(position).getName().equals("Twitter")) {
                                String twitterImage = "";
                                if (entity.getImageList().size() > 0) {
                                    twitterImage = entity.getImageList().get(0);
                                }
                                TwitterHelper.shareToTwitter( entity.getProductUrl(),twitterImage, entity.getTitle(), Tag);

                            } else if (mShareList.get(position).getName().equals("Instagram")) {
                                // ToShare is set before the share goes out so that
                                // onActivityResult can report it.
                                ToShare = true;
                                String twitterMoreShareImage = "";
                                if (entity.getImageList().size() > 0) {
                                    twitterMoreShareImage = entity.getImageList().get(0);
                                }
                                // ShareUtils.SharePackageName is set before each share to choose
                                // the target app; "More" sets it to an empty string.
                                ShareUtils.SharePackageName = ShareUtils.INS_PackName;
                                ShareUtils.shareSingleImage(Tag, twitterMoreShareImage, entity.getProductUrl(), entity.getTitle());

                            } else if (mShareList.get(position).getName().equals("Pinterest")) {
                                ToShare = true;
                                String moreImage = "";
                                if (entity.getImageList().size() > 0) {
                                    moreImage = entity.getImageList().get(0);
                                }
                                ShareUtils.SharePackageName = ShareUtils.PINTEREST_PackName;
                                ShareUtils.shareSingleImage(Tag, moreImage, entity.getProductUrl(), entity.getTitle());
                            } else if (mShareList.get(position).getName().equals("Whatsapp")) {
                                ToShare = true;
                                String twitterMoreShareImage = "";
                                if (entity.getImageList().size() > 0) {
                                    twitterMoreShareImage = entity.getImageList().get(0);
                                }
                                ShareUtils.SharePackageName = ShareUtils.WHATSAPP_PackName;
                                ShareUtils.shareSingleImage(Tag, twitterMoreShareImage, entity.getProductUrl(), entity.getTitle());
                            } else if (mShareList.get(position).getName().equals(getString(R.string.copy_link))) {
                                // Copies the link as plain text with an empty label.
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData mClipData = ClipData.newPlainText("", entity.getProductUrl());
                                cm.setPrimaryClip(mClipData);
                                Toast.makeText(Tag, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                            } else if (mShareList.get(position).getName().equals(getString(R.string.browser))) {
                                IntentCodeManager.openBrowser(Tag, entity.getProductUrl());
                            } else if (mShareList.get(position).getName().equals(getString(R.string.more))) {
                                ToShare = true;
                                String moreImage = "";
                                if (entity.getImageList().size() > 0) {
                                    moreImage = entity.getImageList().get(0);
                                }
                                ShareUtils.SharePackageName = "";
                                ShareUtils.shareSingleImage(Tag, moreImage, entity.getProductUrl(), entity.getTitle());

                            }
                            // Every tap, whatever the target, is logged as a "share" analytics
                            // event with the entry's name as its method.
                            Log.i("*******type******", entity.getShareType());
                            Bundle mBundle = new Bundle();
                            mBundle.putString("method", mShareList.get(position).getName());
                            MyApplication.mFirebaseAnalytics.logEvent("share", mBundle);


                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View itemView, Object data, int position) {

                            return false;
                        }
                    });

                }
            };
        } else {
            // On later sheets the adapter gets the same list, which was just rebuilt in place.
            commonRecyAdapter.setNewData(mShareList);
        }
        mShareRecyclerView.setAdapter(commonRecyAdapter);
    }



    /**
     * Requests one page of posts. isShowLoading only has an effect when pageNumber is 1, and
     * trendsId becomes pageInfo[includeId] when it is non-empty. The callback replaces the list
     * when pageNumber is 1, prepends when upLoad is set, and otherwise appends; rejections and
     * failures roll the page counters back.
     */
    public  void intiSoap(boolean isShowLoading,String trendsId){
        if (pageNumber == 1) {
            if(isShowLoading) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                // Load more stays off while the first page loads and is turned back on after a
                // parsed response once the adapter exists.
                mRefreshLayout.setEnableLoadMore(false);
                Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            }else {
                // Refresh-driven first-page requests hide any loading layout still shown.
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
        HashMap<String,String> mPageMap = new HashMap<>();
        mPageMap.put("pageInfo[pageSize]",""+pageSize);
        mPageMap.put("pageInfo[pageNumber]",""+pageNumber);
        // includeId is sent only when non-empty, so only the first request and a reload in
        // includeId mode ask for the page around that post.
        if(trendsId!=null&&!trendsId.equals("")){
            mPageMap.put("pageInfo[includeId]",trendsId);
        }
        //初始化网络请求接口实体类
        HeaderEntity mHeaderEntity = new HeaderEntity();
        if(mUser == null) {
            mHeaderEntity.setCid("");
            mHeaderEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }else{
            mHeaderEntity.setCid( mUser.getMemberId());
            mHeaderEntity.setCurrency(mUser.getCurrency());
        }
        //network request
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_List,mHeaderEntity,0,mPageMap, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i(pageNumber+"eeeexplore result-----",result);
                // Any reply hides the network error page, even one the server rejects.
                mNetwrokLayout.setVisibility(View.GONE);
                try{
                    JSONObject mObject = new JSONObject(result.toString());
                    JSONObject responseObject = mObject.getJSONObject("response");
                    JSONObject headerObject = responseObject.getJSONObject("header");
                    ResponseHeader mHeader = JsonUtils.fromJsonObject(headerObject.toString(),ResponseHeader.class);
                    if(mHeader.getRspCode().equals("0")){
                        JSONObject dataObject = responseObject.getJSONObject("pageInfo");
                        mPageInfo = JsonUtils.fromJsonObject(dataObject.toString(),PageInfoEntity.class);
                        // Only a first-page request replaces the list and rebuilds the adapter;
                        // every other page goes into the existing list.
                        if(pageNumber == 1){

                            // A new list object is assigned, and initAdapter passes it to the
                            // adapter.
                            mExploreList.clear();
                            JSONArray trendsArray = responseObject.getJSONArray("trendsList");
                            mExploreList = JsonUtils.fromJsonList(trendsArray.toString(), ExploreEntity.class);
                            // With includeId the server answers the page holding that post.
                            pageNumber = topPageNumber = Integer.parseInt(mPageInfo.getPageNumber());
                            // includeIdIndex, when present, is the row to scroll to; "4" scrolls
                            // to row 4, and an absent or empty value scrolls to the top.
                            if(mPageInfo.getIncludeIdIndex() != null && !mPageInfo.getIncludeIdIndex().equals("")){
                                initAdapter(Integer.parseInt(mPageInfo.getIncludeIdIndex()));
                            }else{
                                initAdapter(0);
                            }

                        }else{

                            if(upLoad){
                                JSONArray trendsArray = responseObject.getJSONArray("trendsList");
                                // New rows go in at the front, ahead of the rows already shown.
                                mExploreList.addAll(0,JsonUtils.fromJsonList(trendsArray.toString(), ExploreEntity.class));
                                commoneExploreRecyAdapter.notifyDataSetChanged();
                                // After a full page is prepended, the former first row is at index
                                // pageSize, so this keeps the user's place.
                                // Example: 10 new + 10 old rows → scroll to 10.
                                if(mExploreList.size()>pageSize){
                                    RecycleViewUtils. MoveToPosition(linearLayoutManager,mRecycleView,pageSize);
                                }
                            }else{
                                JSONArray trendsArray = responseObject.getJSONArray("trendsList");
                                // New rows go at the end, after the rows already shown.
                                mExploreList.addAll(JsonUtils.fromJsonList(trendsArray.toString(), ExploreEntity.class));
                                commoneExploreRecyAdapter.notifyDataSetChanged();
                            }

                        }

                        // The no-data page shows only when the list is empty after this response.
                        if(mExploreList == null || mExploreList.size() < 1){
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        }
                        else{
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // A rejected reply gives back the page it asked for. Example: load more
                        // for page 5 returns pageNumber to 4, and pull-down for page 2 returns
                        // topPageNumber to 3.
                        if (pageNumber > 1) { if (upLoad) topPageNumber++; else pageNumber--; }
                        Toast.makeText(Tag,mHeader.getRspDesc(),Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not the server code was "0", so the spinners never stay up
                    // after a parsed response; load-more stays off until a first page has come.
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setEnableLoadMore(commoneExploreRecyAdapter != null);

                }
                catch (JSONException e){
                    // A malformed reply gets the same rollback and cleanup as a rejection, but
                    // shows no toast.
                    e.printStackTrace();
                    if (pageNumber > 1) { if (upLoad) topPageNumber++; else pageNumber--; }
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setEnableLoadMore(commoneExploreRecyAdapter != null);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                // The page asked for is given back: the one before those shown on pull-down, the
                // one after them on load more.
                if (pageNumber > 1) { if (upLoad) topPageNumber++; else pageNumber--; }
                Handler mHandler = new Handler();
                // The network error page appears 1.5 s after the failure, together with hiding the
                // loading layout and finishing the refresh or load more.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                },1500);
                // Only the log and the counter rollback happen at once; the screen changes wait
                // for the delayed task.
                Log.e("result--------",errorMsg);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook share dialog's answer reaches its callback through the callback manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // While ToShare is set, any result with RESULT_OK counts as a share success and closes the
        // sheet; the flag is cleared whatever the result.
        if (ToShare) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(Tag, getString(R.string.ShareSuccess), Toast.LENGTH_SHORT).show();
                dialogBottom.cancel();
            }
            ToShare = false;
        }
        // After a login returns LOGIN_BACK, the user is reloaded so that later requests carry the
        // member id; isMerge is called on it when the login state says logged in.
        if (requestCode == IntentCodeManager.TO_LOGIN) {
            if(resultCode == IntentCodeManager.LOGIN_BACK){//登录
                mUser = SharePerfaceUtils.getUser(Tag);
                if (SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")){
                    mUser.isMerge();
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the current player is paused; nothing here starts it again.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only the current player; other players were released earlier or never started.
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    /**
     * Visible range written by the scroll listener; visibleCount is also read by autoPlayVideo.
     */
    public int firstVisibleItem, lastVisibleItem, visibleCount;


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_reload:
                // Reload starts with the loading layout shown and no error page hidden here; a
                // response hides the error page.
                mLoadingLayout.setVisibility(View.VISIBLE);
                // Reload starts again from the first page, or from the includeId post's page.
                pageNumber = 1;
                intiSoap(true,mIncludeId);
                break;
            case R.id.layout_title:
                // A title tap only logs the milliseconds since the previous tap and stores the new
                // time.
                long  mTime = System.currentTimeMillis();
                Log.e("++"+(mTime - click), "+++++++++++");
                click = mTime;
                break;
        }
    }

    @Override
    protected int LayoutResources() {
        return R.layout.activity_explore_list;
    }
}
