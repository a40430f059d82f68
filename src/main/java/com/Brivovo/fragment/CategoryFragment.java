/*
 * Shows a two-pane category browser: a list of top-level categories on the left and a three-column
 * grid of the selected category's children on the right. After xUtils inflates and binds the
 * views, onViewCreated starts intiSoap. intiSoap posts one request, reads the response header and
 * CategoryList, fills the right grid from category 0 and then builds the left list. The field
 * check is shared by the left adapter's row binding and its click handler, so a tap changes check
 * and rebinds the list to move the highlight before it refills the grid. A loading overlay, a
 * network-error page and a no-data page are toggled around each request, and both reload controls
 * rerun the whole load.
 */
package com.Brivovo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.CategoryEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_cate)
public class CategoryFragment extends BaseFragment {

    @ViewInject(R.id.recyclerview_left)
    private RecyclerView mLeftRecyclerView;
    @ViewInject(R.id.recyclerview_right)
    private RecyclerView mRightRecyclerView;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;

    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    /**
     * Built on the first load and kept afterwards; later loads only hand it new data.
     */
    private CommonRecyAdapter<CategoryEntity> commonCateRecyAdapter;
    private CommonRecyAdapter<CategoryEntity.CateChild> commonChildRecyAdapter;
    /**
     * Replaced, not refilled, by each successful load, so every later load passes the new object
     * to setNewData.
     */
    private List<CategoryEntity> cateGoryList = new ArrayList<>();
    /**
     * Backing list of the right grid; initChildAdapter empties and refills this same object, so
     * the grid adapter built over it keeps one list across category taps.
     */
    private List<CategoryEntity.CateChild> childList = new ArrayList<>();
/**
 * Index into cateGoryList of the highlighted left row. It is 0 after each load, which fills the
 * right grid from category 0.
 */
int check=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is read once here, so every request from this fragment uses the member id and
        // currency saved at view creation; null means no one is signed in.
        userEntity = SharePerfaceUtils.getUser(getContext());
        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        mAddText.setText(getResources().getString(R.string.reload));
        // Animates the loading text as a wave over all of its characters, one cycle per 1000 ms.
        JumpingBeans.with(mLoadingText).makeTextJump(0, mLoadingText.getText().length()).setIsWave(true).setLoopDuration(1000).build();
        MyApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), GAUtils.GA_Activity_Category, GAUtils.GA_Activity_Category);
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_Category);
        // Both controls rerun the full category load with the overlay shown; the second also makes
        // the overlay visible before the call, which intiSoap(true) does again.
        mAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intiSoap(true);
            }
        });
        mReloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                intiSoap(true);
            }
        });
        intiSoap(true);
    }

    private void initCateAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mLeftRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created only once; on later loads the existing one gets the new list, so
        // its row binding and click handler stay the same objects.
        if (commonCateRecyAdapter == null) {
            commonCateRecyAdapter = new CommonRecyAdapter<CategoryEntity>(Tag, cateGoryList, R.layout.item_cate_left) {
                @Override
                public void convert(ViewRecyHolder holder, CategoryEntity categoryEntity, final int pos) {
                    final TextView mTextcate = holder.getView(R.id.text_cate_left);
                    View mLineView = holder.getView(R.id.line_cate_left);
                    LinearLayout mCateLayout = holder.getView(R.id.layout_cate_item);
                    // Only the row whose position equals check gets pink text and a pink line on
                    // white; every other row is gray. With check 2 and four categories, row 2 is
                    // highlighted and rows 0, 1 and 3 are gray.
                    if (check == pos) {
                        mTextcate.setTextColor(getResources().getColor(R.color.color_main_pink));
                        mLineView.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                        mCateLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    } else {
                        mTextcate.setTextColor(getResources().getColor(R.color.text_gary));
                        mLineView.setBackgroundColor(getResources().getColor(R.color.main_gray));
                        mCateLayout.setBackgroundColor(getResources().getColor(R.color.main_gray));
                    }

                    mTextcate.setText(categoryEntity.getThemeName());
                    // The listener is set on the adapter from inside each bind, so it is
                    // registered again every time a row is drawn; it reads the tapped position
                    // from its own argument, not from the pos of the row being bound.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int pos) {
                            check = pos;
                            // Setting the same adapter again makes the list redraw every row,
                            // which moves the highlight to the new check.
                            mLeftRecyclerView.setAdapter(commonCateRecyAdapter);
                            Log.i("child-------size", "" + cateGoryList.get(pos).getChildren().size());
                            initChildAdapter(cateGoryList.get(pos).getChildren());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int pos) {
                            return false;
                        }
                    });

                }
            };
        } else {
            commonCateRecyAdapter.setNewData(cateGoryList);
        }
        mLeftRecyclerView.setAdapter(commonCateRecyAdapter);
    }

    /**
     * Shows the given children in a three-column grid; five children give one row of three and one
     * of two.
     */
    private void initChildAdapter(List<CategoryEntity.CateChild> children) {
        Log.i("list--------size", "" + children.size());
        // Copying into childList instead of keeping the argument lets the grid adapter and the
        // click handler share one list; the click looks up childList.get(pos) at tap time.
        childList.clear();
        childList.addAll(children);
        mRightRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 3));
        if (commonChildRecyAdapter == null) {
            commonChildRecyAdapter = new CommonRecyAdapter<CategoryEntity.CateChild>(Tag, childList, R.layout.item_cate_right) {
                @Override
                public void convert(ViewRecyHolder holder, CategoryEntity.CateChild cateChild, int posinion) {
                    holder.setText(R.id.text_cate_right, cateChild.getClassifyTitle());
                    ImageView mImageView = holder.getView(R.id.image_cate_right);
                    Glide.with(Tag).load(cateChild.getClassifyImage()).dontAnimate().into(mImageView);

                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int pos) {
                            JumpUrlManager.JumpToActivity(Tag, "myclient://Explorer/ClassifyList?classifyId=" + childList.get(pos).getClassifyId(), childList.get(pos).getClassifyTitle());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int pos) {
                            return false;
                        }
                    });
                }
            };

        } else {
            commonChildRecyAdapter.setNewData(childList);
        }
        mRightRecyclerView.setAdapter(commonChildRecyAdapter);
    }

    /**
     * isDialog true shows the overlay with an animated image while the request runs; false hides
     * it. Every caller in this class passes true.
     */
    private void intiSoap(boolean isDialog) {
        if (isDialog) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.mipmap.refresh_new).into(mLoadingImage);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        HashMap<String, String> params = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        // A signed-out user sends an empty cid and the stored currency choice; a signed-in user
        // sends the member id and the currency saved on the user.
        if (userEntity == null) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        }

        OkHttpManager.getInstance(Tag).requestAsyn("/explore/category", headerEntity, 0, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("category result--------", result);
                // Any reply that arrives hides the error page, even one whose header reports a
                // failure code.
                mNetwrokLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseObject = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseObject.getJSONObject("header").toString(), ResponseHeader.class);
                    // Only rspCode 0 counts as success; any other code shows rspDesc in a toast
                    // and leaves both lists as they were.
                    if (header.getRspCode().equals("0")) {
                        JSONArray jsonArray = responseObject.getJSONArray("CategoryList");
                        cateGoryList = JsonUtils.fromJsonList(jsonArray.toString(), CategoryEntity.class);
                        // Fills the right grid before the left list is built, so an empty or null
                        // result leaves the grid untouched. A new load starts again at category 0.
                        if (cateGoryList != null && cateGoryList.size() >= 1) {
                            check = 0;
                            initChildAdapter(cateGoryList.get(0).getChildren());
                        }
                        initCateAdapter();
                        // The no-data page follows the parsed list: shown for null or empty,
                        // hidden otherwise.
                        if (cateGoryList == null || cateGoryList.size() < 1) {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // The overlay closes after a success code and after a failure code alike.
                    mLoadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The error page waits 1500 ms before it replaces the overlay, so the loading
                // animation stays up that long after a failed request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }, 1500);
                Log.e("result--------", errorMsg);

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }


}
