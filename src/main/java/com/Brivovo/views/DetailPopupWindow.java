/*
 * Builds a dropdown menu as a PopupWindow holding a RecyclerView of five fixed entries, each an
 * icon and a localized title. The constructor sets size, focus and outside-touch dismissal and
 * inflates popupwindow_detail. initData then fills the entry list, and initAdapter binds it
 * through CommonRecyAdapter. Tapping an entry starts the matching screen from the host Activity,
 * so the order in which entries are added and the position checks in the click listener must stay
 * in step.
 */
package com.Brivovo.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.FeedbackActivity;
import com.Brivovo.activity.SearchActivity;
import com.Brivovo.activity.WishListActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.moudle.PopupItemEntity;
import com.Brivovo.net.JumpUrlManager;

import java.util.ArrayList;
import java.util.List;

public class DetailPopupWindow extends PopupWindow {
    private Activity context;
    private View view;
    private RecyclerView recyclerView;
    private List<PopupItemEntity> list;
    private CommonRecyAdapter<PopupItemEntity> commonRecyAdapter;
    public DetailPopupWindow(Activity context) {
        // Wrap-content width and height let the popup size itself to the inflated menu.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DetailPopupWindow(Activity context, int width, int height) {
        this.context = context;
        //设置PopupWindow对象的宽度
        this.setWidth(width);
        //设置PopupWindow对象的高度
        this.setHeight(height);
        //设置PopupWinow是否允许获得焦点
        this.setFocusable(true);
        this.setTouchable(true);
        //设置点击窗口之外的区域关闭窗口,
        // 若不设置则窗口弹出后触摸窗口之外的区域不会关闭窗口
        this.setOutsideTouchable(true);
        //给PopupWinow设置背景图片
        this.setBackgroundDrawable(new BitmapDrawable());
        // Inflated with a null root, so the layout root's own layout params are not applied and
        // the popup's width and height decide its size.
        view = LayoutInflater.from(context).inflate(R.layout.popupwindow_detail, null);
        this.setContentView(view);
        initData();
    }

    /**
     * Each entry's id holds a mipmap drawable resource, and its title comes from string resources
     * so it follows the device locale.
     */
    private void initData() {
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerview_popwindow);
        list=new ArrayList<>();
        PopupItemEntity home=new PopupItemEntity();
        home.setId(R.mipmap.web_home);
        home.setTitle(context.getResources().getString(R.string.home));
        PopupItemEntity search=new PopupItemEntity();
        search.setId(R.mipmap.web_search);
        search.setTitle(context.getResources().getString(R.string.search));
        PopupItemEntity wishlist=new PopupItemEntity();
        wishlist.setId(R.mipmap.web_wishlist);
        wishlist.setTitle(context.getResources().getString(R.string.wishlist));
        PopupItemEntity recently=new PopupItemEntity();
        recently.setId(R.mipmap.web_pngrecently);
        recently.setTitle(context.getResources().getString(R.string.recently));
        PopupItemEntity feedback=new PopupItemEntity();
        feedback.setId(R.mipmap.web_fackbook);
        feedback.setTitle(context.getResources().getString(R.string.feedback));
        // Add order fixes each entry's position, which the click listener maps to a destination: 0
        // home, 1 search, 2 and 3 the wish list screen, 4 feedback.
        list.add(home);
        list.add(search);
        list.add(wishlist);
        list.add(recently);
        list.add(feedback);
        initAdapter();
    }



    private void initAdapter() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The first call creates the adapter, and later calls only hand it the current list
        // through setNewData; the adapter is set on the RecyclerView in both cases.
        if (commonRecyAdapter==null){
            commonRecyAdapter=new CommonRecyAdapter<PopupItemEntity>(context,list,R.layout.item_popup_deatil){
                @Override
                public void convert(ViewRecyHolder holder, final PopupItemEntity s, int position) {
                    ImageView imageView= (ImageView) holder.getView(R.id.image_popup);
                    TextView textView= (TextView) holder.getView(R.id.text_popup);
                    View view_line=holder.getView(R.id.view_line);
                    // Icon and title are read from the outer list at the bound position.
                    imageView.setImageResource(DetailPopupWindow.this.list.get(position).getId());
                    textView.setText(DetailPopupWindow.this.list.get(position).getTitle());
                    // Hides the divider under the last row only, which with five entries is
                    // position 4.
                    if (position==DetailPopupWindow.this.list.size()-1){
                        view_line.setVisibility(View.GONE);
                    }
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            Activity context = DetailPopupWindow.this.context;
                            // The position is the tapped row's adapter position, compared against
                            // the add order in initData.
                            if (position==0){
                                // Home is opened through JumpUrlManager with an empty parameter,
                                // then the host Activity is finished so it leaves the back stack;
                                // the other entries keep it open.
                                JumpUrlManager.JumpToActivity(context,JumpUrlManager.myclient_Home,"");
                                context.finish();
                            }else if (position==1){
                                Intent intent=new Intent(context, SearchActivity.class);
                                context.startActivity(intent);
                            }else if (position==2){
                                Intent intent=new Intent(context, WishListActivity.class);
                                context.startActivity(intent);
                            }else if (position==3){
                                Intent intent=new Intent(context, WishListActivity.class);
                                context.startActivity(intent);
                            }else if (position==4){
                                Intent intent=new Intent(context, FeedbackActivity.class);
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            // Returning false leaves long presses unconsumed.
                            return false;
                        }
                    });
                }
            };
        }else {
            commonRecyAdapter.setNewData(list);
        }
        recyclerView.setAdapter(commonRecyAdapter);

    }
}
