/*
 * Builds the account screen: a header with the user's name, email and avatar, a four-column grid
 * of shortcut tiles, and a two-page pager switched by a pair of radio buttons. Each load reads the
 * stored user, login state and settings links, and the login state picks which tile set fills the
 * shared list behind the single grid adapter. The view-created flag, the loaded flag and the
 * visibility hint decide when lazyLoad rebuilds the grid and the pager. Tile taps are routed by
 * matching each tile's label text. A static instance and a static currency flag are shared with
 * other code.
 */
package com.Brivovo.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.Brivovo.R;
import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.ChangePasswordActivity;
import com.Brivovo.activity.CurrencyListActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.OrderListActivity;
import com.Brivovo.activity.SettingActivity;
import com.Brivovo.activity.SettingDeatilActivity;
import com.Brivovo.activity.UserInfoActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewPageAdapter;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.chat.IntentKayaKoUtil;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.MeItemEntity;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.services.PasteCopyService;
import com.Brivovo.utils.ActivityManagerUtils;
import com.Brivovo.utils.EmailUtils;
import com.Brivovo.utils.ImageViewAnimationHelper;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.NewViewPager;
import com.Brivovo.views.NoSignInDialog;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @ViewInject(R.id.rb_recommend)
    private RadioButton mRecommedRB;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.rg_me)
    private RadioGroup mRadioGroup;//切换布局
    @ViewInject(R.id.rb_recently)
    private RadioButton mRecentlyRB;
    @ViewInject(R.id.vp_tabs)
    private NewViewPager mViewPager;
    @ViewInject(R.id.lineImage)
    private ImageView mLineImage;
    @ViewInject(R.id.layout_me_title)
    private RelativeLayout mTitleLayout;
    @ViewInject(R.id.text_username)
    private TextView mUsernameText;
    @ViewInject(R.id.text_email)
    private TextView mUseremialText;
    @ViewInject(R.id.image_user)
    private ImageView mUserImage;
    @ViewInject(R.id.recyclerview_me)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.refreshLayout)
    public RefreshLayout mRefreshLayout;
    @ViewInject(R.id.scrollview)
    public NestedScrollView mScrollView;
    /**
     * Static "yes"/"no" flag read by isCanLoadData; a "yes" forces one fresh lazyLoad the next
     * time this fragment is visible, after which it is set back to "no".
     */
    public static String MeChangeCurrency = "no";
    /**
     * Login state as read from storage; "nologin" or an empty string means signed out, and any
     * other value is treated as signed in.
     */
    private String status;
    private NoSignInDialog mNoSignInDialog;
    private LinearLayout.LayoutParams params;
    private int width;
    private SettingUrlEntity settingUrlEntity;
    /**
     * Tiles backing the grid, cleared and refilled on every rebuild; adapter positions index
     * straight into it, and the order tile always sits at index 0.
     */
    private List<MeItemEntity> list = new ArrayList<>();
    private CommonRecyAdapter<MeItemEntity> commonRecyAdapter;
    private Fragment recommendFragment, recentlyFragment;
    private ImageViewAnimationHelper helper;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * isInit becomes true once the views exist, and isLoad records that lazyLoad has run for the
     * current visible period; isCanLoadData uses both.
     */
    protected boolean isInit = false;
    protected boolean isLoad = false;
    /**
     * Replaced with the live fragment in onViewCreated, so getInstance hands back whichever
     * instance last created its views.
     */
    private static MeFragment meFragment;

    public static MeFragment getInstance() {
        if (meFragment == null) {
            synchronized (MeFragment.class) {
                meFragment = new MeFragment();
            }
        }
        return meFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned root view comes from xUtils, which binds the annotated fields on the way.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meFragment = this;
        isInit = true;
        // userEntity and Tag come from BaseFragment; Tag is passed wherever a Context is needed in
        // this class.
        userEntity = SharePerfaceUtils.getUser(getContext());
        settingUrlEntity = SharePerfaceUtils.getSettingURL(getContext());
        status = SharePerfaceUtils.getLoginState(Tag);
        // When no login state has been stored yet, it is seeded from whether a saved user record
        // exists: a user gives "login", none gives "nologin".
        if (status == null){
            if (userEntity != null){
                SharePerfaceUtils.saveLoginState("login",Tag);
            }else {
                SharePerfaceUtils.saveLoginState("nologin",Tag);
            }
        }
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh reruns lazyLoad, which rebuilds both the tile grid and the pager;
        // loading more is turned off.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                lazyLoad();
            }
        });
        mTitleLayout.setOnClickListener(this);
        // Reports the screen to both the app's default tracker and Firebase Analytics under the
        // same screen name.
        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        MyApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), GAUtils.GA_Activity_Me, GAUtils.GA_Activity_Me);
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_Me);
        // Called here because setUserVisibleHint may have arrived before the views existed, when
        // isInit was still false and the load was skipped.
        isCanLoadData();
        if (status.equals("nologin") || status.equals("")) {
            mRecommedRB.setText(getString(R.string.recommended));
            initNoLoginData();
        } else {
            mRecommedRB.setText(getString(R.string.wishlist));
            initLoginData();
        }
        // View.OnScrollChangeListener exists only from API 23, so older devices never toggle the
        // title.
        if (Build.VERSION.SDK_INT >= 23) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int[] location = new int[2];
                    mTitleLayout.getLocationInWindow(location);
                    // Uses the header's window y position: for example at 250 px the header is
                    // still in view and the title stays blank, while at 40 px it has scrolled up
                    // and the "me" title appears in its place.
                    if (location[1] > 100) {
                        mTitleText.setText("");
                    } else {
                        mTitleText.setText(getResources().getString(R.string.me));
                    }
                }
            });
        }
        // Added alongside the listener set in initView; this one only asks the pager to resize
        // itself for the newly selected page index.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Forwards a page view and its index to the pager; resetHeight is later called with such
     * indices.
     */
    public void setChildObjectForPosition(View view, int position) {
        mViewPager.setObjectForPosition(view, position);
    }

    /**
     * Keeps the radio buttons in step with the selected page: index 0 checks the first button,
     * index 1 the second, and any other index is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mRecommedRB.setChecked(true);
                break;
            case 1:
                mRecentlyRB.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Installed by initView as the pager's page listener; checking a button fires
     * onCheckedChanged, which sets the same page again, and a button that is already checked does
     * not fire again, so the two listeners do not loop.
     */
    class vpOnChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            switch (position) {
                case 0:
                    mRecommedRB.setChecked(true);
                    break;
                case 1:
                    mRecentlyRB.setChecked(true);
                    break;
            }
        }
    }

    /**
     * The signed-out set has five tiles, leaving the address and change tiles out; with four
     * columns that gives a row of four and a row of one.
     */
    private void initNoLoginData() {
        list.clear();
        mUsernameText.setText(getString(R.string.SignIn));
        mUseremialText.setVisibility(View.GONE);
        // The order tile carries MainActivity.ME_NUMBER as its badge count; every other tile
        // starts at zero.
        MeItemEntity order = new MeItemEntity(getString(R.string.order), R.mipmap.me_order, MainActivity.ME_NUMBER);
        MeItemEntity support = new MeItemEntity(getString(R.string.support), R.mipmap.me_support, 0);
        MeItemEntity currency = new MeItemEntity(getString(R.string.currency), R.mipmap.me_currency, 0);
        MeItemEntity faq = new MeItemEntity(getString(R.string.faq), R.mipmap.me_faq, 0);
        MeItemEntity setting = new MeItemEntity(getString(R.string.settings), R.mipmap.me_setting, 0);
        list.add(order);
        list.add(support);
        list.add(currency);
        list.add(faq);
        list.add(setting);
        initBestAdapter();
    }

    /**
     * Relies on userEntity having been read from storage first, since it fills the name and email
     * and picks the avatar.
     */
    private void initLoginData() {
        list.clear();
        mUsernameText.setText(userEntity.getFirstName());
        mUseremialText.setVisibility(View.VISIBLE);
        mUseremialText.setText(userEntity.getEmail());
        // Gender codes "1", "2" and "3" show the women's avatar, "4" shows the men's avatar, and
        // any other value, such as "0", shows the neutral one.
        if (userEntity.getGender().equals("1") || userEntity.getGender().equals("2") || userEntity.getGender().equals("3")) {
            mUserImage.setImageResource(R.mipmap.user_women);
        } else if (userEntity.getGender().equals("4")) {
            mUserImage.setImageResource(R.mipmap.user_man);
        } else {
            mUserImage.setImageResource(R.mipmap.user_normal);
        }
        MeItemEntity order = new MeItemEntity(getString(R.string.order), R.mipmap.me_order, MainActivity.ME_NUMBER);
        MeItemEntity support = new MeItemEntity(getString(R.string.support), R.mipmap.me_support, 0);
        MeItemEntity address = new MeItemEntity(getString(R.string.address), R.mipmap.me_address, 0);
        MeItemEntity currency = new MeItemEntity(getString(R.string.currency), R.mipmap.me_currency, 0);
        MeItemEntity faq = new MeItemEntity(getString(R.string.faq), R.mipmap.me_faq, 0);
        MeItemEntity changes = new MeItemEntity(getString(R.string.change), R.mipmap.me_change, 0);
        // The signed-in set has seven tiles, so the four-column grid shows a row of four and a row
        // of three.
        MeItemEntity setting = new MeItemEntity(getString(R.string.settings), R.mipmap.me_setting, 0);
        list.add(order);
        list.add(support);
        list.add(address);
        list.add(currency);
        list.add(faq);
        list.add(changes);
        list.add(setting);
        initBestAdapter();
    }

    /**
     * The layout manager is replaced on every call, while the adapter is created only once and
     * afterwards just gets the same list again through setNewData.
     */
    private void initBestAdapter() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 4));
        if (commonRecyAdapter == null) {
            commonRecyAdapter = new CommonRecyAdapter<MeItemEntity>(Tag, list, R.layout.item_me_recyleview) {
                @Override
                public void convert(ViewRecyHolder holder, MeItemEntity item, int position) {
                    holder.setText(R.id.text_name, item.getName());
                    TextView bagCountText = (TextView) holder.getView(R.id.text_bag_count);
                    TextView textViewCurrency = (TextView) holder.getView(R.id.text_me_currency);
                    ImageView itemImage = (ImageView) holder.getView(R.id.image_me);
                    // Tile icons are drawable resource ids stored on the entity and loaded through
                    // Glide.
                    Glide.with(Tag).load(item.getId()).into(itemImage);
                    // Only the tile whose label contains the currency string shows a currency
                    // code: signed out it shows the stored choice, signed in the user's own
                    // currency.
                    if (list.get(position).getName().contains(getResources().getString(R.string.currency))) {
                        textViewCurrency.setVisibility(View.VISIBLE);
                        try {
                            if (status.equals("nologin") || status.equals("")) {
                                textViewCurrency.setText(SharePerfaceUtils.getCurrencyChoose(getContext()));
                            } else {
                                Log.i("getCurrency()=====", userEntity.getCurrency());
                                textViewCurrency.setText(userEntity.getCurrency());
                            }

                        } catch (Exception e) {
                            // If either lookup throws, the label falls back to "USD".
                            textViewCurrency.setText("USD");
                        }
                    } else {
                        textViewCurrency.setVisibility(View.GONE);
                    }
                    // The badge shows only a positive count; zero or a negative number hides it.
                    if (item.getNum() > 0) {
                        bagCountText.setVisibility(View.VISIBLE);
                        bagCountText.setText(item.getNum() + "");
                    } else {
                        bagCountText.setVisibility(View.GONE);
                    }
                    // The listener is registered during each bind and works from the position it
                    // is handed, looking the tile up in the shared list.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }

                        @Override
                        public void onItemClick(ViewGroup parent, View itemView, Object o, int position) {
                            Log.i("=========", list.get(position).getName());
                            // Tiles are matched by label text in this order, so when one label
                            // contains another's text, the earlier check wins.
                            if (list.get(position).getName().contains(getResources().getString(R.string.currency))) {
                                Intent mIntent = new Intent(getActivity(), CurrencyListActivity.class);
                                startActivity(mIntent);
                            } else if (list.get(position).getName().contains(getResources().getString(R.string.address))) {
                                textViewCurrency.setVisibility(View.GONE);
                                Intent mIntent = new Intent(getActivity(), AddressListActivity.class);
                                // Opens the address list as a plain list rather than a picker,
                                // with no address preselected.
                                mIntent.putExtra("choose", "no");
                                mIntent.putExtra("address", "");
                                startActivity(mIntent);
                            } else if (list.get(position).getName().contains(getResources().getString(R.string.settings))) {
                                textViewCurrency.setVisibility(View.GONE);
                                Intent mIntent = new Intent(getActivity(), SettingActivity.class);
                                startActivity(mIntent);
                            } else if (list.get(position).getName().contains(getResources().getString(R.string.faq))) {
                                textViewCurrency.setVisibility(View.GONE);
                                // Before any settings links are stored the tile does nothing.
                                if (settingUrlEntity == null) return;
                                Intent mIntent = new Intent(getActivity(), SettingDeatilActivity.class);
                                mIntent.putExtra("url", settingUrlEntity.getFaqUrl());
                                mIntent.putExtra("title", getResources().getString(R.string.faq));
                                startActivity(mIntent);
                            } else if (list.get(position).getName().contains(getResources().getString(R.string.order))) {
                                textViewCurrency.setVisibility(View.GONE);
                                Intent mIntent = new Intent(Tag, OrderListActivity.class);
                                // Opens the order list without going straight to any single order.
                                mIntent.putExtra("goDetail", "no");
                                mIntent.putExtra("orderId", "");
                                startActivity(mIntent);
                            } else if (list.get(position).getName().contains(getResources().getString(R.string.support))) {
                                textViewCurrency.setVisibility(View.GONE);
                                // Reads the login state from storage at tap time rather than from
                                // the status field: signed-out users get the email dialog, others
                                // open support with their email and full name.
                                if (SharePerfaceUtils.getLoginState(Tag).equals("nologin") || SharePerfaceUtils.getLoginState(Tag).equals("")) {
                                    showSignInDialog();
                                } else {
                                    IntentKayaKoUtil.IntentKayako(userEntity.getEmail(), userEntity.getFirstName() + " " + userEntity.getLastName(), Tag);
                                }
                            } else if (list.get(position).getName().contains(getResources().getString(R.string.change))) {
                                textViewCurrency.setVisibility(View.GONE);
                                Intent mIntent = new Intent(getActivity(), ChangePasswordActivity.class);
                                startActivity(mIntent);
                            }


                        }
                    });
                }
            };
        } else {
            commonRecyAdapter.setNewData(list);
        }
        mRecyclerView.setAdapter(commonRecyAdapter);
    }

	/*===================ViewPage切换===================================*/

    private void initView() {
        // The page list is cleared first because lazyLoad can run more than once and each run
        // builds fresh child fragments.
        fragments.clear();
        recommendFragment = new MeRecommendFragment();
        recentlyFragment = new MeRecentlyFragment();
        fragments.add(recommendFragment);
        fragments.add(recentlyFragment);
        ViewPageAdapter adapter = new ViewPageAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive when switching between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new vpOnChangeListener());
        mRecommedRB.setChecked(true);
        // Half the screen width per tab, for example 1080 px gives 540 px, handed to the helper
        // that slides the indicator line across two tabs.
        int width = mRadioGroup.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        helper = new ImageViewAnimationHelper(getContext(), mLineImage, 2, width);
        mViewPager.resetHeight(0);
        // In right-to-left layouts the pager is mirrored and each page is mirrored back, so page
        // content still reads normally while swipes follow the mirrored direction.
        if (ActivityManagerUtils.isRTL(getContext())) {
            mViewPager.setRotationY(180);
            mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setRotationY(180);
                }
            });
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_recommend:
                        helper.startAnimation(0);
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_recently:
                        if (ActivityManagerUtils.isRTL(getContext())) {
                            // The indicator slides toward -1 instead of 1 because the tab row runs
                            // the other way in right-to-left layouts.
                            helper.startAnimation(-1);
                        } else {
                            helper.startAnimation(1);
                        }
                        mViewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLoadData();
    }

    /**
     * Does nothing until the views exist. When visible it loads at most once per visible period,
     * unless the currency flag asks for a reload; when hidden after a load it calls stopLoad.
     */
    private void isCanLoadData() {
        if (!isInit) {
            return;
        }
        if (getUserVisibleHint()) {
            if (MeChangeCurrency.equals("yes")) {
                isLoad = false;
                MeChangeCurrency = "no";
            }
            if (!isLoad) {
                lazyLoad();
                isLoad = true;
            }
        } else {
            if (isLoad) {
                stopLoad();
            }
        }
    }

    /**
     * Rebuilds the tile grid for the current login state and then builds the pager and its radio
     * wiring.
     */
    protected void lazyLoad() {
        if (status.equals("nologin") || status.equals("")) {
            mRecommedRB.setText(getString(R.string.recommended));
            initNoLoginData();
        } else {
            mRecommedRB.setText(getString(R.string.wishlist));
            initLoginData();
        }
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the user, the settings links and the login state, since another screen may have
        // signed the user in or out while this one was paused.
        userEntity = SharePerfaceUtils.getUser(getContext());
        settingUrlEntity = SharePerfaceUtils.getSettingURL(getContext());
        status = SharePerfaceUtils.getLoginState(Tag);
        // Runs before the grid rebuild below, so when a load is due the grid gets built twice in a
        // row from the same data.
        isCanLoadData();
        try {
            // Stops the paste/copy service whenever this screen comes back; any failure while
            // stopping it is ignored.
            Intent intent = new Intent(getContext(), PasteCopyService.class);
            getActivity().stopService(intent);
        } catch (Exception e) {
        }
        if (status.equals("nologin") || status.equals("")) {
            mRecommedRB.setText(getString(R.string.recommended));
            initNoLoginData();
        } else {
            mRecommedRB.setText(getString(R.string.wishlist));
            initLoginData();
        }
    }

    /**
     * Refreshes the order tile's badge at index 0 from MainActivity.ME_NUMBER; it does nothing to
     * the list if the list is still empty, and redraws only once an adapter exists.
     */
    public void ChangeNum() {
        if (list.size() > 0) {
            list.get(0).setNum(MainActivity.ME_NUMBER);
        }
        if (commonRecyAdapter != null)
            commonRecyAdapter.notifyDataSetChanged();
    }

	/*
	 * ===========================KayaKo接入
	 * =========================
	 */

    private void showSignInDialog() {
        // Ids the dialog reports through its bottom-item click listener: the close button, the
        // send icon and the sign-in link.
        List<Integer> list = new ArrayList<>();
        list.add(R.id.image_close);
        list.add(R.id.image_nologin_dialog);
        list.add(R.id.text_dialog_signin);
        mNoSignInDialog = new NoSignInDialog(Tag, R.layout.dialog_nologin, list);
        mNoSignInDialog.show();
        ImageView nologinImage = (ImageView) mNoSignInDialog.findViewById(R.id.image_nologin_dialog);
        EditText editText = (EditText) mNoSignInDialog.findViewById(R.id.edit_dialog_nologin);
        TextView signInText = (TextView) mNoSignInDialog.findViewById(R.id.text_dialog_signin);
        signInText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signInText.getPaint().setAntiAlias(true);
        mNoSignInDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(NoSignInDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.image_nologin_dialog:
                        // The send icon opens support with the typed email and a blank name, but
                        // only when EmailUtils accepts the address; otherwise a toast shows and
                        // the dialog stays open.
                        if (EmailUtils.EmailVerify(editText.getText())) {
                            IntentKayaKoUtil.IntentKayako(editText.getText().toString(), "", Tag);
                            dialog.cancel();
                        } else {
                            Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.text_dialog_signin:
                        Intent intent = new Intent(Tag, LoginActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_user:
                break;
            case R.id.layout_me_title:
                if (status.equals("nologin") || status.equals("")) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
                break;
        }
    }

    /**
     * Called by isCanLoadData when the fragment is hidden after a load; it is protected, so
     * subclasses can override it.
     */
    protected void stopLoad() {
    }

}
