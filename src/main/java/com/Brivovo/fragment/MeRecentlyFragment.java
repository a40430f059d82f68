/*
 * Shows the products whose SKUs are stored as the read list in shared preferences, in a two-column
 * grid on the Me page. onViewCreated registers the root view with the parent MeFragment and loads
 * the stored SKUs into list. It calls intiSoap only when there is at least one SKU; otherwise the
 * no-data layout stays up. intiSoap builds a product/list query naming every SKU and sends it
 * asynchronously with member id and currency headers. On success it parses the skus array into
 * productList and hands it to initBestAdapter; a failed request shows the network-error page,
 * whose reload text runs intiSoap again.
 */
package com.Brivovo.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.StarBar;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_me_recently)
public class MeRecentlyFragment extends BaseFragment {


    @ViewInject(R.id.recyclerview_me)
    private RecyclerView mRecyclerView;

    /**
     * Replaced by a new list object on each first-page success, which is why initBestAdapter
     * passes it to an existing adapter through setNewData.
     */
    private List<ProductEntity> productList = new ArrayList<>();

    private CommonRecyAdapter<ProductEntity> commonBestRecyAdapter;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;//页面加载过度

    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.text_page_loading_info)
    private TextView mLoadingInfoText;

    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;//网络错误页面

    @ViewInject(R.id.layout_recommend)
    private RelativeLayout mNoLayout;//没有数据或者没登陆

    @ViewInject(R.id.text_goshop)
    private TextView mTextView;

    @ViewInject(R.id.text_reload)
    private TextView mReloadText;//未连接网络重新加载

    /**
     * SKUs read from shared preferences; they decide whether a request is sent and how many
     * products it asks for.
     */
    private List<String> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * Only set here, so requests ask for page 1.
     */
    private int pageNumber=1;
    private int pageSize=10;
    private String url="product/list?";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires this fragment to be a child of MeFragment, or the cast or call fails; the view
        // is registered at slot 1, and the recommend tab uses slot 0.
        Log.e("-----me 1---","111");

        MeFragment meFragment=(MeFragment)getParentFragment();
        meFragment.setChildObjectForPosition(view,1);

        mLoadingText.setVisibility(View.GONE);
        mLoadingInfoText.setVisibility(View.GONE);
        // The grid takes no focus and no nested scroll, so it does not grab focus or scroll on its
        // own inside the parent page.
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setFocusable(false);

        userEntity = SharePerfaceUtils.getUser(getContext());
        // list is cleared before the read, so any exception (including a null result rejected by
        // addAll) leaves it empty and the no-data layout is shown.
        try {
            list.clear();
            list.addAll(SharePerfaceUtils.getReadList(getContext()));

        }catch (Exception e){

        }
        if(list.size()>0){
            mNoLayout.setVisibility(View.GONE);
            intiSoap();

        }else {
            mNoLayout.setVisibility(View.VISIBLE);
        }

        // Requires the host activity to be MainActivity; switches the bottom tabs to index 0.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).SetTabsSelectedImg(0);
            }
        });

        mReloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intiSoap();
            }
        });
    }




    /**
     * A fresh two-column GridLayoutManager is set on every call; the adapter is built once and
     * then only given the newest productList.
     */
    private void initBestAdapter(){
        GridLayoutManager layoutManager=new GridLayoutManager(Tag, 2);
        mRecyclerView.setLayoutManager(layoutManager);

        if(commonBestRecyAdapter==null){
            commonBestRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag  ,productList ,R.layout.item_home_bestseller) {
                @Override
                public void convert(ViewRecyHolder holder, ProductEntity _bestEntity, int position) {
                    StarBar starBar = holder.getView(R.id.starBar);
                    holder.setText(R.id.text_best_title,_bestEntity.getTitle());
                    holder.setText(R.id.text_best_price,_bestEntity.getPrice());
                    holder.setText(R.id.text_best_originprice,_bestEntity.getOriginPrice());
                    holder.setText(R.id.text_best_msgnum,_bestEntity.getTotalReviews());
                    // The score must be a numeric string, since Float.parseFloat throws on
                    // anything else.
                    starBar.setStarMark(Float.parseFloat(_bestEntity.getScore()));
                    starBar.setCanTouch(false);
                    ImageView imageView = holder.getView(R.id.image_best);
                    // The same drawable serves as placeholder and error image, and dontAnimate
                    // skips Glide's fade so recycled cells do not flicker.
                    Glide.with(Tag)
                            .load(_bestEntity.getImage())
                                .error(R.mipmap.soufeelloading)
                                .placeholder(R.mipmap.soufeelloading)
                                .dontAnimate()
                                .into(imageView);


                    // The listener is set again on each bind; it reads the productList field at
                    // click time, so it follows the latest list rather than the one the adapter
                    // was built with.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            JumpUrlManager.JumpToActivity(getActivity(), productList.get(position).getJumpUrl(),productList.get(position).getTitle());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        }else {
            commonBestRecyAdapter.setNewData(productList);
        }

        mRecyclerView.setAdapter(commonBestRecyAdapter);
    }





    private void intiSoap() {
        // The loading layout stays visible until a success, parse error or failure callback hides
        // it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(R.mipmap.refresh_new).into(mLoadingImage);

        userEntity = SharePerfaceUtils.getUser(getContext());

        HashMap<String,String> params=new HashMap<>();
        // The URL is reset first so a reload does not append a second query to the previous one.
        url="product/list?";
        // pageSize is the SKU count so one page holds all of them; with SKUs a and b the URL
        // becomes product/list?&pageInfo[pageNumber]=1&pageInfo[pageSize]=2&skus[]=a&skus[]=b.
        url=url+"&pageInfo[pageNumber]="+ pageNumber+"&pageInfo[pageSize]="+list.size();
        Log.i("-----list---",list.size()+"");
        for (int i =0;i<list.size();i++) {
            url =url +"&skus[]="+list.get(i);
        }
        HeaderEntity headerEntity=new HeaderEntity();
        // Without a saved user the cid is empty and the currency comes from the stored choice;
        // otherwise both come from the user.
        if (userEntity==null){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }else {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        }
        // params stays empty because every argument is already in the URL.
        OkHttpManager.getInstance(Tag).requestAsyn(url, headerEntity
                , 0, params, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("-----read result---",result);
                        // Any successful reply first restores the grid and hides the error page,
                        // even before it is parsed.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mNetwrokLayout.setVisibility(View.GONE);
                        try {
                            // Expected shape:
                            // {"response":{"header":{"rspCode":...},"pageInfo":{...},"skus":[...]}};
                            // a missing key throws JSONException and ends in the catch.
                            JSONObject rawResult = new JSONObject(result.toString());
                            JSONObject jsonResposne = rawResult.getJSONObject("response");
                            ResponseHeader header = JsonUtils.fromJsonObject(jsonResposne.getJSONObject("header").toString(), ResponseHeader.class);
                            String code = header.getRspCode();
                            // Only rspCode "0" changes the list. Any other code hides the loader
                            // and shows the no-data layout, as a malformed answer does.
                            if (code.equals("0")) {
                                if(pageNumber==1) {
                                    productList.clear();
                                    // Its result is not kept, but the call still requires pageInfo
                                    // to exist.
                                    jsonResposne.getJSONObject("pageInfo");
                                    JSONArray jsonArray = jsonResposne.getJSONArray("skus");
                                    // This assigns a new list rather than filling the cleared one,
                                    // so the adapter needs the setNewData call in initBestAdapter.
                                    productList = JsonUtils.fromJsonList(jsonArray.toString(), ProductEntity.class);
                                    initBestAdapter();
                                }else{
                                    JSONArray jsonArray = jsonResposne.getJSONArray("skus");
                                    productList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), ProductEntity.class));
                                    commonBestRecyAdapter.notifyDataSetChanged();
                                }

                            }else {
                                mNoLayout.setVisibility(View.VISIBLE);
                            }

                            mLoadingLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingLayout.setVisibility(View.GONE);
                            mNoLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // The grid is hidden and the network-error page, with its reload text,
                        // takes its place.
                        mLoadingLayout.setVisibility(View.GONE);
                        Log.e("result--------",errorMsg);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                });
    }

}
