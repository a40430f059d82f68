/*
 * Builds or edits one shipping address through a form of text fields, each with a label that fades
 * in on focus and fades out when the field is left empty. Picking a country starts
 * CountryListActivity, and its result loads that country's states and per-field regex rules into
 * the shared fields. The edit-mode extra decides what the confirm button does: "yes" posts an
 * update, "yes1" hands the address back to the caller without a network call, and any other value
 * posts a new address when logged in and otherwise hands it back. mAddress collects the values,
 * while countryEntity, stateList and the rule lists must be loaded before validation can reject
 * anything. Both edit modes also call intiCountrySoap so the rules for the saved country id are
 * restored, from the server or from the cached country list.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.moudle.CountryEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.ValidateUtil;
import com.Brivovo.views.BottomDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Tag, mUser and mTracker are not declared in this class, so they come from BaseActivity; Tag is
 * passed wherever a Context is needed, for example to Toast.makeText and new Intent. Clicks on the
 * back, confirm, country and state views are routed to onClick, which is registered in initView.
 */
public class NewAddressActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.edit_add_country)
    private EditText mCountryEdit;
    @ViewInject(R.id.edit_add_state)
    private EditText mStateEdit;
    @ViewInject(R.id.edit_add_city)
    private EditText mCityEdit;
    @ViewInject(R.id.edit_add_street)
    private EditText mStreetEdit;
    @ViewInject(R.id.edit_add_lastname)
    private EditText mLastnameEdit;
    @ViewInject(R.id.edit_add_fristname)
    private EditText mFirstnameEdit;
    @ViewInject(R.id.edit_add_postcode)
    private EditText mPostcodeEdit;
    @ViewInject(R.id.edit_add_phone)
    private EditText mPhoneEdit;
    @ViewInject(R.id.scrollview)
    private ScrollView mScrollView;
    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;
    @ViewInject(R.id.image_sure)
    private ImageView mSureImg;
    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    /**
     * Arrow shown next to the state field only while the selected country has a non-empty list of
     * states, which tells the user to pick from the dialog instead of typing.
     */
    @ViewInject(R.id.iamge_address_state)
    private ImageView mStateImg;
    /**
     * Floating labels above each field: hidden in initView, faded in on focus or prefill, coloured
     * pink when a field is missing or fails its rules, and coloured blue when it passes.
     */
    @ViewInject(R.id.text_add_city)
    private TextView mCityText;
    @ViewInject(R.id.text_add_state)
    private TextView mStateText;
    @ViewInject(R.id.text_add_street)
    private TextView mStreetText;
    @ViewInject(R.id.text_add_postcode)
    private TextView mPostcodeText;
    @ViewInject(R.id.text_add_fristname)
    private TextView mFirstnameText;
    @ViewInject(R.id.text_add_lastname)
    private TextView mLastnameText;
    @ViewInject(R.id.text_add_phone)
    private TextView mPhoneText;
    @ViewInject(R.id.text_add_country)
    private TextView mCountryText;

    /**
     * Regex lists and alert texts copied from the selected country's address rules, each time a
     * country is loaded. Every list starts empty, and an empty list lets the matching get...Right
     * check pass without running any pattern.
     */
    private String regionAlert;
    private List<String> regionRule = new ArrayList<>();
    private List<String> cityRule = new ArrayList<>();
    private String cityAlert;
    /**
     * Last result of getCityRight. It is returned unchanged when cityRule is empty, so it is true
     * until a failed check sets it false; the same holds for streetRight, postcodeRight and
     * telephoneRight below.
     */
    private boolean cityRight = true;
    private List<String> nameRule = new ArrayList<>();
    private String nameAlert;
    private List<String> streetRule = new ArrayList<>();
    private String streetAlert;
    private boolean streetRight = true;
    private List<String> postcodeRule = new ArrayList<>();
    private String postcodeAlert;
    private boolean postcodeRight = true;
    private List<String> telephoneRule = new ArrayList<>();
    private String telephoneAlert;
    private boolean telephoneRight = true;

    /**
     * Mode read from the "edit" intent extra in initView: "yes" and "yes1" prefill the form from
     * the "address" extra, and any other value starts a new address.
     */
    private String edit = "no";
    /**
     * Bottom dialog for choosing a state. A new dialog is built each time initBottomDialog runs,
     * and dialogIds lists the view ids whose clicks it forwards to the listener.
     */
    private BottomDialog dialogBottom;
    private List<Integer> dialogIds = new ArrayList<>();
    private List<String> stateNameList = new ArrayList<>();
    /**
     * States of the selected country. An empty list means the state is typed into mStateEdit; a
     * non-empty list means it is chosen in the dialog. It is reassigned to the country's own subs
     * list, not copied.
     */
    private List<CountryEntity.State> stateList = new ArrayList<>();
    /**
     * Adapter for the state dialog, created on the first dialog and fed the current stateList on
     * later ones.
     */
    private CommonRecyAdapter<CountryEntity.State> commonStateRecyAdapter;
    private RecyclerView stateRecycleView;

    private WheelPicker wheelPicker;


    /**
     * Cached country-list version from SharePerfaceUtils. It is sent to the server, compared with
     * the version the server returns, and saved again when the server's version differs.
     */
    private VersionEntity versionEntity = new VersionEntity();
    private List<CountryEntity> countryList = new ArrayList<>();
    /**
     * Selected country. In edit modes it first holds only the saved country id, and it is then
     * replaced by the full entity once the country list is loaded or a country is picked.
     */
    private CountryEntity countryEntity = new CountryEntity();
    /**
     * Address being built. Edit modes replace it with the intent's "address" extra, state-dialog
     * clicks write region and regionId straight into it, and onClick fills the remaining fields
     * before submit.
     */
    private AddressEntity mAddress = new AddressEntity();

    private String country = "";
    private String state = "";


    /**
     * Layout resource for this screen, requested by BaseActivity.
     */
    @Override
    protected int LayoutResources() {
        return R.layout.activity_address_new;
    }

    /**
     * Sets up analytics, the user and the cached version, hides all labels, makes the country
     * field act as a button, registers click, scroll and focus listeners, and in edit modes
     * prefills the form and starts the country-rule load.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        versionEntity = SharePerfaceUtils.getVersion(Tag);
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, GAUtils.GA_Activity_AddShippingAddress, GAUtils.GA_Activity_AddShippingAddress);
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_AddShippingAddress);
        // Read before the branch below, which calls equals on it to choose between prefilling and
        // a blank form.
        edit = getIntent().getStringExtra("edit");
        mUser = SharePerfaceUtils.getUser(Tag);
        // Labels start invisible and only appear through startAlphaAnimation, or through the
        // validation paths in onClick that set them VISIBLE.
        mStateText.setVisibility(View.INVISIBLE);
        mCityText.setVisibility(View.INVISIBLE);
        mStreetText.setVisibility(View.INVISIBLE);
        mPostcodeText.setVisibility(View.INVISIBLE);
        mFirstnameText.setVisibility(View.INVISIBLE);
        mLastnameText.setVisibility(View.INVISIBLE);
        mPhoneText.setVisibility(View.INVISIBLE);
        // The country field cannot receive keyboard focus or show a cursor, so a tap reaches
        // onClick, which opens CountryListActivity; its text changes only from onActivityResult or
        // the prefill.
        mCountryEdit.setFocusable(false);
        mCountryEdit.setCursorVisible(false);
        mCountryEdit.setFocusableInTouchMode(false);
        // Clicks on these ids are reported to the listener set in initBottomDialog. Close, top
        // layout and change have cases there, while the recycler id has none and does nothing.
        dialogIds.add(R.id.image_close);
        dialogIds.add(R.id.recyclerview_pay);
        dialogIds.add(R.id.layout_top);
        dialogIds.add(R.id.text_change);
        mCountryEdit.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mSureImg.setOnClickListener(this);
        mStateEdit.setOnClickListener(this);

        // View.setOnScrollChangeListener exists only from API 23 (M), so on older devices the
        // title text is never toggled by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // location[1] is the big title's y position in the window. While it is below
                    // 100 px the small title is blank, and once scrolled up to 100 or above the
                    // add-address string appears; for example, y = 240 gives an empty title and y
                    // = 80 shows the string.
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    if (location[1] > 100) {
                        mTitleText.setText("");
                    } else {
                        mTitleText.setText(getResources().getString(R.string.add_address));
                    }
                }
            });
        }

        // Both edit modes prefill the fields from the serialized "address" extra and then load the
        // country rules for its country id.
        if (edit.equals("yes") || edit.equals("yes1")) {
            mAddress = (AddressEntity) getIntent().getSerializableExtra("address");
            if (mAddress != null) {
                mCountryEdit.setText(mAddress.getCountry());
                mStateEdit.setText(mAddress.getRegion());
                mCityEdit.setText(mAddress.getCity());
                mStreetEdit.setText(mAddress.getStreet());
                mFirstnameEdit.setText(mAddress.getFirstName());
                mPostcodeEdit.setText(mAddress.getPostcode());
                mLastnameEdit.setText(mAddress.getLastName());
                mPhoneEdit.setText(mAddress.getTelephone());
                // Only the id is set, so that onClick's
                // mAddress.setCountryId(countryEntity.getValue()) keeps the saved country even if
                // the user never picks another one and the country list has not loaded.
                countryEntity.setValue(mAddress.getCountryId());

                // The fields already contain text, so their labels are faded in at once instead of
                // waiting for focus.
                startAlphaAnimation(mCountryText);
                startAlphaAnimation(mStateText);
                startAlphaAnimation(mCityText);
                startAlphaAnimation(mStreetText);
                startAlphaAnimation(mPostcodeText);
                startAlphaAnimation(mFirstnameText);
                startAlphaAnimation(mLastnameText);
                startAlphaAnimation(mPhoneText);
            }
            // Asynchronous: until the reply arrives the rule lists stay empty, and a submit made
            // in that window passes every regex check.
            intiCountrySoap();
        }
        // Each field follows the same pattern: gaining focus fades its label in, and losing focus
        // with empty text fades it out. The city, street, postcode and phone listeners also run
        // their validator when focus leaves a non-empty field.
        mCountryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mCountryText);
                } else {
                    if (mCountryEdit.getText() == null || mCountryEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mCountryText);
                    }
                }
            }
        });

        mStateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mStateText);
                } else {
                    Log.e("=============", ValidateUtil.isAccount("my 123") + "");
                    if (mStateEdit.getText() == null || mStateEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mStateText);
                    }
                }
            }
        });

        mCityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mCityText);
                } else {
                    if (mCityEdit.getText() == null || mCityEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mCityText);
                    } else {
                        // Gives feedback as soon as the field is left (label colour and alert
                        // toast); the boolean is ignored here and computed again at submit.
                        getCityRight();
                    }
                }
            }
        });

        mStreetEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mStreetText);
                } else {
                    if (mStreetEdit.getText() == null || mStreetEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mStreetText);
                    } else {
                        getStreetRight();
                    }
                }
            }
        });

        mPostcodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mPostcodeText);
                } else {
                    if (mPostcodeEdit.getText() == null || mPostcodeEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mPostcodeText);
                    } else {
                        getPostCodeRight();
                    }
                }
            }
        });

        mFirstnameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mFirstnameText);
                } else {
                    if (mFirstnameEdit.getText() == null || mFirstnameEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mFirstnameText);
                    }
                }
            }
        });

        mLastnameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mLastnameText);
                } else {
                    if (mLastnameEdit.getText() == null || mLastnameEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mLastnameText);
                    }
                }
            }
        });

        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startAlphaAnimation(mPhoneText);
                } else {
                    if (mPhoneEdit.getText() == null || mPhoneEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mPhoneText);
                    } else {
                        getPhoneRight();
                    }
                }
            }
        });
    }

    /**
     * Fades a view from alpha 0 to 1 over 1000 ms. setFillAfter keeps the final alpha once the
     * animation ends, and the view's visibility flag is not changed.
     */
    private void startAlphaAnimation(View view) {
        AlphaAnimation an = new AlphaAnimation(0, 1);
        an.setFillAfter(true);
        an.setDuration(1000);
        view.startAnimation(an);
    }

    /**
     * Reverse of startAlphaAnimation: fades from 1 to 0 over 1000 ms and keeps the view
     * transparent afterwards.
     */
    private void closeAlphaAnimation(View view) {
        AlphaAnimation an = new AlphaAnimation(1, 0);
        an.setFillAfter(true);
        an.setDuration(1000);
        view.startAnimation(an);
    }

    /**
     * Shows a fresh state-picker dialog, fills its RecyclerView from stateList and handles its
     * buttons. Only onClick calls it, and only when stateList is not empty.
     */
    private void initBottomDialog() {
        dialogBottom = new BottomDialog(Tag, R.layout.item_address_dialog, dialogIds);
        dialogBottom.show();
        stateRecycleView = (RecyclerView) dialogBottom.findViewById(R.id.recyclerview_pay);
        initStateItemAdapter();
        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog bottomDialog, View v) {
                switch (v.getId()) {
                    case R.id.image_close:
                        bottomDialog.cancel();
                        break;
                    case R.id.layout_top:
                        bottomDialog.cancel();
                        break;

                    // Copies the region chosen in the list into the state field. Item clicks
                    // already wrote region and regionId into mAddress, so closing the dialog any
                    // other way leaves mAddress changed while the text field still shows the old
                    // value.
                    case R.id.text_change:
                        mStateEdit.setText(mAddress.getRegion());
                        bottomDialog.cancel();
                        break;
                }
            }
        });
    }

    //初始化adapter
    private void initStateItemAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Tag);
        stateRecycleView.setLayoutManager(linearLayoutManager);
        if (commonStateRecyAdapter == null) {
            commonStateRecyAdapter = new CommonRecyAdapter<CountryEntity.State>(Tag, stateList, R.layout.item_address_state) {
                @Override
                public void convert(ViewRecyHolder holder, CountryEntity.State state, int position) {
                    TextView textState = (TextView) holder.getView(R.id.text_state_name);
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_state);
                    // A row is checked when its label equals the region currently held in
                    // mAddress; TextUtils.equals treats two nulls as equal and a single null as
                    // different.
                    if (TextUtils.equals(mAddress.getRegion(), state.getLabel())) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    textState.setText(state.getLabel());
                    // Clicking a row stores that state's label and value as region and regionId,
                    // then notifyDataSetChanged rebinds every row so only the new match is
                    // checked. For example, tapping the second row sets region to
                    // stateList.get(1).getLabel().
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup viewGroup, View v, Object o, int position) {
                            mAddress.setRegion(stateList.get(position).getLabel());
                            mAddress.setRegionId(stateList.get(position).getValue());
                            notifyDataSetChanged();
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup viewGroup, View v, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonStateRecyAdapter.setNewData(stateList);
        }
        stateRecycleView.setAdapter(commonStateRecyAdapter);
    }

    //增加地址
    private void initAddSoap() {
        showClickLoading(getResources().getString(R.string.loading));
        Map<String, String> parames = new HashMap<>();
        parames.put("street", mAddress.getStreet());
        parames.put("lastName", mAddress.getLastName());
        parames.put("postcode", mAddress.getPostcode());
        parames.put("region", mAddress.getRegion());
        parames.put("regionId", mAddress.getRegionId());
        parames.put("isDefaultShipping", mAddress.getIsDefaultShipping());
        parames.put("firstName", mAddress.getFirstName());
        parames.put("telephone", mAddress.getTelephone());
        parames.put("city", mAddress.getCity());
        parames.put("fax", mAddress.getFax());
        parames.put("countryId", mAddress.getCountryId());

        // Header carries the member id and currency of the logged-in user. If reading them throws,
        // for example a NullPointerException when mUser is null, it falls back to an empty cid and
        // the currency saved in preferences.
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Address_Edit, headerEntity, 1, parames, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddreAdd result----", result);
                try {
                    // Expected reply is {"response":{"header":{...},"address":{...}}}, where an
                    // rspCode of "0" means success and any other code shows rspDesc as a toast.
                    JSONObject toJsonObject = new JSONObject(result.toString());
                    JSONObject toResponseObject = toJsonObject.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(toResponseObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        // Raises the static flag AddressListActivity.AddressChange, then hands the
                        // address parsed from the server reply, not the local mAddress, back to
                        // the caller with result code 3003.
                        AddressListActivity.AddressChange = true;
                        AddressEntity entity = JsonUtils.fromJsonObject(toResponseObject.getString("address"), AddressEntity.class);
                        Intent intent = new Intent();
                        intent.putExtra("address",entity);
                        setResult(3003, intent);
                        finish();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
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
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    //国家列表
    private void intiCountrySoap() {
        Map<String, String> parames = new HashMap<>();
        Log.i("//*/*//////", versionEntity.getCountryVersion());
        parames.put("version", versionEntity.getCountryVersion());
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Country, headerEntity, 0, parames, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-------result----", result);
                try {
                    JSONObject toJsonObject = new JSONObject(result.toString());
                    JSONObject toResponseObject = toJsonObject.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(toResponseObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        // Cleared first so the list is not doubled when it is filled from the
                        // response or the cache.
                        countryList.clear();
                        String countryVersion = toResponseObject.getString("version");
                        // 版本号不一样时
                        if (!countryVersion.equals(versionEntity.getCountryVersion())) {
                            //保存列表
                            JSONArray commonArray = toResponseObject.getJSONArray("commonList");
                            // commonList entries come first and list entries after them, and the
                            // merged list is what gets saved.
                            countryList.addAll(JsonUtils.fromJsonList(commonArray.toString(), CountryEntity.class));
                            JSONArray otherArray = toResponseObject.getJSONArray("list");
                            countryList.addAll(JsonUtils.fromJsonList(otherArray.toString(), CountryEntity.class));
                            //保存版本
                            versionEntity.setCountryVersion(countryVersion);
                            SharePerfaceUtils.saveVersion(versionEntity, Tag);
                            SharePerfaceUtils.saveCountry(countryList, Tag);
                        } else {
                            countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                            Log.i("///////22///", countryList.size() + "");
                        }
                        // Linear scan by country id. If several entries match, the last one wins,
                        // and if none match, countryEntity keeps just its id and the rule lists
                        // stay as they were.
                        for (int i = 0; i < countryList.size(); i++) {
                            if (countryList.get(i).getValue().equals(mAddress.getCountryId())) {
                                countryEntity = countryList.get(i);
                                // A country with states turns the state field into a non-focusable
                                // picker. Otherwise the field becomes typeable again, since
                                // setFocusableInTouchMode(true) also makes a view focusable, and
                                // stateList is emptied so onClick reads the typed text.
                                if (countryEntity.getSubs() != null && countryEntity.getSubs().size() >= 1) {
                                    mStateImg.setVisibility(View.VISIBLE);
                                    stateList = countryEntity.getSubs();
                                    mStateEdit.setFocusable(false);
                                    mStateEdit.setCursorVisible(false);
                                    mStateEdit.setFocusableInTouchMode(false);
                                } else {
                                    mStateImg.setVisibility(View.GONE);
                                    mStateEdit.setCursorVisible(true);
                                    mStateEdit.setFocusableInTouchMode(true);
                                    stateList.clear();
                                }
                                // Each getAddressRule() chain expects the country to carry every
                                // sub-rule: region, city, name, street, postcode and telephone.
                                regionAlert = countryEntity.getAddressRule().getRegion().getAlertText();
                                regionRule = countryEntity.getAddressRule().getRegion().getRegular();
                                cityRule = countryEntity.getAddressRule().getCity().getRegular();
                                cityAlert = countryEntity.getAddressRule().getCity().getAlertText();
                                nameRule = countryEntity.getAddressRule().getFirstNameAndLastName().getRegular();
                                nameAlert = countryEntity.getAddressRule().getFirstNameAndLastName().getAlertText();
                                streetRule = countryEntity.getAddressRule().getStreet().getRegular();
                                streetAlert = countryEntity.getAddressRule().getStreet().getAlertText();
                                postcodeAlert = countryEntity.getAddressRule().getPostcode().getAlertText();
                                postcodeRule = countryEntity.getAddressRule().getPostcode().getRegular();
                                telephoneRule = countryEntity.getAddressRule().getTelephone().getRegular();
                                telephoneAlert = countryEntity.getAddressRule().getTelephone().getAlertText();
                            }
                        }
                    } else {
                        // The server reported an error: its description is shown and the cached
                        // list is used to restore the rules, the same lookup as the success
                        // branch.
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                        for (int i = 0; i < countryList.size(); i++) {
                            if (countryList.get(i).getValue().equals(mAddress.getCountryId())) {
                                countryEntity = countryList.get(i);
                                if (countryEntity.getSubs() != null && countryEntity.getSubs().size() >= 1) {
                                    mStateImg.setVisibility(View.VISIBLE);
                                    stateList = countryEntity.getSubs();
                                    mStateEdit.setFocusable(false);
                                    mStateEdit.setCursorVisible(false);
                                    mStateEdit.setFocusableInTouchMode(false);
                                } else {
                                    mStateImg.setVisibility(View.GONE);
                                    mStateEdit.setCursorVisible(true);
                                    mStateEdit.setFocusableInTouchMode(true);
                                }
                                regionAlert = countryEntity.getAddressRule().getRegion().getAlertText();
                                regionRule = countryEntity.getAddressRule().getRegion().getRegular();
                                cityRule = countryEntity.getAddressRule().getCity().getRegular();
                                cityAlert = countryEntity.getAddressRule().getCity().getAlertText();
                                nameRule = countryEntity.getAddressRule().getFirstNameAndLastName().getRegular();
                                nameAlert = countryEntity.getAddressRule().getFirstNameAndLastName().getAlertText();
                                streetRule = countryEntity.getAddressRule().getStreet().getRegular();
                                streetAlert = countryEntity.getAddressRule().getStreet().getAlertText();
                                postcodeAlert = countryEntity.getAddressRule().getPostcode().getAlertText();
                                postcodeRule = countryEntity.getAddressRule().getPostcode().getRegular();
                                telephoneRule = countryEntity.getAddressRule().getTelephone().getRegular();
                                telephoneAlert = countryEntity.getAddressRule().getTelephone().getAlertText();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable reply: the cached country list is used for the same lookup,
                    // without a toast.
                    e.printStackTrace();
                    countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                    for (int i = 0; i < countryList.size(); i++) {
                        if (countryList.get(i).getValue().equals(mAddress.getCountryId())) {
                            countryEntity = countryList.get(i);
                            if (countryEntity.getSubs() != null && countryEntity.getSubs().size() >= 1) {
                                mStateImg.setVisibility(View.VISIBLE);
                                stateList = countryEntity.getSubs();
                                mStateEdit.setFocusable(false);
                                mStateEdit.setCursorVisible(false);
                                mStateEdit.setFocusableInTouchMode(false);
                            } else {
                                mStateImg.setVisibility(View.GONE);
                                mStateEdit.setCursorVisible(true);
                                mStateEdit.setFocusableInTouchMode(true);
                            }
                            regionAlert = countryEntity.getAddressRule().getRegion().getAlertText();
                            regionRule = countryEntity.getAddressRule().getRegion().getRegular();
                            cityRule = countryEntity.getAddressRule().getCity().getRegular();
                            cityAlert = countryEntity.getAddressRule().getCity().getAlertText();
                            nameRule = countryEntity.getAddressRule().getFirstNameAndLastName().getRegular();
                            nameAlert = countryEntity.getAddressRule().getFirstNameAndLastName().getAlertText();
                            streetRule = countryEntity.getAddressRule().getStreet().getRegular();
                            streetAlert = countryEntity.getAddressRule().getStreet().getAlertText();
                            postcodeAlert = countryEntity.getAddressRule().getPostcode().getAlertText();
                            postcodeRule = countryEntity.getAddressRule().getPostcode().getRegular();
                            telephoneRule = countryEntity.getAddressRule().getTelephone().getRegular();
                            telephoneAlert = countryEntity.getAddressRule().getTelephone().getAlertText();
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                for (int i = 0; i < countryList.size(); i++) {
                    if (countryList.get(i).getValue().equals(mAddress.getCountryId())) {
                        countryEntity = countryList.get(i);
                        if (countryEntity.getSubs() != null && countryEntity.getSubs().size() >= 1) {
                            mStateImg.setVisibility(View.VISIBLE);
                            stateList = countryEntity.getSubs();
                            mStateEdit.setFocusable(false);
                            mStateEdit.setCursorVisible(false);
                            mStateEdit.setFocusableInTouchMode(false);
                        } else {
                            mStateImg.setVisibility(View.GONE);
                            mStateEdit.setCursorVisible(true);
                            mStateEdit.setFocusableInTouchMode(true);
                        }
                        regionAlert = countryEntity.getAddressRule().getRegion().getAlertText();
                        regionRule = countryEntity.getAddressRule().getRegion().getRegular();
                        cityRule = countryEntity.getAddressRule().getCity().getRegular();
                        cityAlert = countryEntity.getAddressRule().getCity().getAlertText();
                        nameRule = countryEntity.getAddressRule().getFirstNameAndLastName().getRegular();
                        nameAlert = countryEntity.getAddressRule().getFirstNameAndLastName().getAlertText();
                        streetRule = countryEntity.getAddressRule().getStreet().getRegular();
                        streetAlert = countryEntity.getAddressRule().getStreet().getAlertText();
                        postcodeAlert = countryEntity.getAddressRule().getPostcode().getAlertText();
                        postcodeRule = countryEntity.getAddressRule().getPostcode().getRegular();
                        telephoneRule = countryEntity.getAddressRule().getTelephone().getRegular();
                        telephoneAlert = countryEntity.getAddressRule().getTelephone().getAlertText();
                    }
                }
            }
        });
    }

    //更新地址
    private void initEditAddressSoap() {
        showClickLoading(getResources().getString(R.string.loading));
        Log.i("----a----", "???????");
        Map<String, String> parames = new HashMap<>();
        parames.put("street", mAddress.getStreet());
        parames.put("lastName", mAddress.getLastName());
        parames.put("postcode", mAddress.getPostcode());
        parames.put("region", mAddress.getRegion());
        parames.put("regionId", mAddress.getRegionId());
        parames.put("isDefaultShipping", mAddress.getIsDefaultShipping());
        parames.put("firstName", mAddress.getFirstName());
        parames.put("telephone", mAddress.getTelephone());
        parames.put("city", mAddress.getCity());
        parames.put("fax", mAddress.getFax());
        parames.put("countryId", mAddress.getCountryId());
        parames.put("addressId", mAddress.getAddressId());
        Log.i("----n---", "???????");
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Address_Edit, headerEntity, 1, parames, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddreAdd result----", result);
                try {
                    JSONObject toJsonObject = new JSONObject(result.toString());
                    JSONObject toResponseObject = toJsonObject.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(toResponseObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        AddressListActivity.AddressChange = true;
                        AddressEntity entity = JsonUtils.fromJsonObject(toResponseObject.getString("address"), AddressEntity.class);
                        Intent intent = new Intent();
                        intent.putExtra("address",entity);
                        setResult(3003, intent);
                        finish();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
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
     * CountryListActivity answers request 1000 with result code 1001 and the chosen CountryEntity
     * under "result". This updates the country text, switches the state field between picker and
     * free text, and replaces every rule list and alert with the new country's values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001) {
            countryEntity = (CountryEntity) data.getSerializableExtra("result");
            mCountryEdit.setText(countryEntity.getLabel());
            if (countryEntity.getSubs() != null && countryEntity.getSubs().size() >= 1) {
                mStateImg.setVisibility(View.VISIBLE);
                stateList = countryEntity.getSubs();
                mStateEdit.setFocusable(false);
                mStateEdit.setCursorVisible(false);
                mStateEdit.setFocusableInTouchMode(false);
            } else {
                mStateImg.setVisibility(View.GONE);
                mStateEdit.setCursorVisible(true);
                mStateEdit.setFocusableInTouchMode(true);
                stateList.clear();
            }
            regionAlert = countryEntity.getAddressRule().getRegion().getAlertText();
            regionRule = countryEntity.getAddressRule().getRegion().getRegular();
            cityRule = countryEntity.getAddressRule().getCity().getRegular();
            cityAlert = countryEntity.getAddressRule().getCity().getAlertText();
            nameRule = countryEntity.getAddressRule().getFirstNameAndLastName().getRegular();
            nameAlert = countryEntity.getAddressRule().getFirstNameAndLastName().getAlertText();
            streetRule = countryEntity.getAddressRule().getStreet().getRegular();
            streetAlert = countryEntity.getAddressRule().getStreet().getAlertText();
            postcodeAlert = countryEntity.getAddressRule().getPostcode().getAlertText();
            postcodeRule = countryEntity.getAddressRule().getPostcode().getRegular();
            telephoneRule = countryEntity.getAddressRule().getTelephone().getRegular();
            telephoneAlert = countryEntity.getAddressRule().getTelephone().getAlertText();
        }
    }

    /**
     * Dispatches the clicks registered in initView: back, confirm, country field and state field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Back closes the screen with result code 4 and an empty Intent, leaving mAddress
                // unused.
                setResult(4, new Intent());
                finish();
                break;

            case R.id.image_sure:
                // Update mode: the form is copied into mAddress, the country id comes from
                // countryEntity rather than from the text, and region is handled separately below.
                if (edit.equals("yes")) {
                    //判断条件
                    mAddress.setCountry(mCountryEdit.getText().toString());
                    mAddress.setCountryId(countryEntity.getValue());
                    mAddress.setCity(mCityEdit.getText().toString());
                    mAddress.setFirstName(mFirstnameEdit.getText().toString());
                    mAddress.setLastName(mLastnameEdit.getText().toString());
                    mAddress.setPostcode(mPostcodeEdit.getText().toString());
                    mAddress.setStreet(mStreetEdit.getText().toString());
                    mAddress.setTelephone(mPhoneEdit.getText().toString());

                    // With no states for the country, the typed state text becomes the region and
                    // regionId is cleared. Otherwise region and regionId are whatever the dialog
                    // last wrote, and the text in mStateEdit is ignored.
                    if (stateList.size() <= 0) {
                        mAddress.setRegion(mStateEdit.getText().toString());
                        mAddress.setRegionId("");
                        Log.i("--*-*****////**-", mAddress.getRegion() + "-");
                    }
                    // Required-field checks run in a fixed order (region, country, city, street,
                    // postcode, first name, last name, phone) and only the first empty one is
                    // flagged. For example, an empty city and an empty phone flag only the city.
                    if (mAddress.getRegion() == null || mAddress.getRegion().equals("")) {
                        mStateText.setVisibility(View.VISIBLE);
                        mStateText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getResources().getString(R.string.fill_all_infomation_info),Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getCountry().equals("") || mAddress.getCountry() == null) {
                        mCountryText.setVisibility(View.VISIBLE);
                        mCountryText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getCity().equals("") || mAddress.getCity() == null) {
                        mCityText.setVisibility(View.VISIBLE);
                        mCityText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getStreet().equals("") || mAddress.getStreet() == null) {
                        mStreetText.setVisibility(View.VISIBLE);
                        mStreetText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getPostcode().equals("") || mAddress.getPostcode() == null) {
                        mPostcodeText.setVisibility(View.VISIBLE);
                        mPostcodeText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getFirstName().equals("") || mAddress.getFirstName() == null) {
                        mFirstnameText.setVisibility(View.VISIBLE);
                        mFirstnameText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getLastName().equals("") || mAddress.getLastName() == null) {
                        mLastnameText.setVisibility(View.VISIBLE);
                        mLastnameText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getTelephone().equals("") || mAddress.getTelephone() == null) {
                        mPhoneText.setVisibility(View.VISIBLE);
                        mPhoneText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The && short-circuits, so the first failing validator stops the rest and
                        // only one alert toast appears. For example, a failing city rule means
                        // street, postcode and phone are not checked.
                        if (getCityRight() && getStreetRight() && getPostCodeRight() && getPhoneRight()) {
                            initEditAddressSoap();
                        }
                    }
                } else if (edit.equals("yes1")) {
                    mAddress.setCountry(mCountryEdit.getText().toString());
                    mAddress.setCountryId(countryEntity.getValue());
                    mAddress.setCity(mCityEdit.getText().toString());
                    mAddress.setFirstName(mFirstnameEdit.getText().toString());
                    mAddress.setLastName(mLastnameEdit.getText().toString());
                    mAddress.setPostcode(mPostcodeEdit.getText().toString());
                    mAddress.setStreet(mStreetEdit.getText().toString());
                    mAddress.setTelephone(mPhoneEdit.getText().toString());

                    if (stateList.size() <= 0) {
                        mAddress.setRegion(mStateEdit.getText().toString());
                        mAddress.setRegionId("");
                        Log.i("--*-*****////**-", mAddress.getRegion() + "-");
                    }
                    if (mAddress.getRegion() == null || mAddress.getRegion().equals("")) {
                        mStateText.setVisibility(View.VISIBLE);
                        mStateText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info),Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getCountry().equals("") || mAddress.getCountry() == null) {
                        mCountryText.setVisibility(View.VISIBLE);
                        mCountryText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getCity().equals("") || mAddress.getCity() == null) {
                        mCityText.setVisibility(View.VISIBLE);
                        mCityText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getStreet().equals("") || mAddress.getStreet() == null) {
                        mStreetText.setVisibility(View.VISIBLE);
                        mStreetText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getPostcode().equals("") || mAddress.getPostcode() == null) {
                        mPostcodeText.setVisibility(View.VISIBLE);
                        mPostcodeText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getFirstName().equals("") || mAddress.getFirstName() == null) {
                        mFirstnameText.setVisibility(View.VISIBLE);
                        mFirstnameText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getLastName().equals("") || mAddress.getLastName() == null) {
                        mLastnameText.setVisibility(View.VISIBLE);
                        mLastnameText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getTelephone().equals("") || mAddress.getTelephone() == null) {
                        mPhoneText.setVisibility(View.VISIBLE);
                        mPhoneText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (getCityRight() && getStreetRight() && getPostCodeRight() && getPhoneRight()) {
                            Intent intent = new Intent();
                            intent.putExtra("address", mAddress);
                            setResult(3003, intent);
                            finish();
                        } else {
                            Toast.makeText(Tag, getString(R.string.fill_right_infomation_info), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    mAddress.setCountry(mCountryEdit.getText().toString());
                    mAddress.setCountryId(countryEntity.getValue());
                    mAddress.setCity(mCityEdit.getText().toString());
                    mAddress.setIsDefaultShipping("0");
                    mAddress.setFax("");
                    mAddress.setFirstName(mFirstnameEdit.getText().toString());
                    mAddress.setLastName(mLastnameEdit.getText().toString());
                    mAddress.setPostcode(mPostcodeEdit.getText().toString());
                    mAddress.setStreet(mStreetEdit.getText().toString());
                    mAddress.setTelephone(mPhoneEdit.getText().toString());

                    if (stateList.size() <= 0) {
                        mAddress.setRegion(mStateEdit.getText().toString());
                        mAddress.setRegionId("");
                        Log.i("--*-*****////**-", mAddress.getRegion() + "-");
                    }
                    if (mAddress.getRegion() == null || mAddress.getRegion().equals("")) {
                        mStateText.setVisibility(View.VISIBLE);
                        mStateText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info),Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getCountry().equals("") || mAddress.getCountry() == null) {
                        mCountryText.setVisibility(View.VISIBLE);
                        mCountryText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getCity().equals("") || mAddress.getCity() == null) {
                        mCityText.setVisibility(View.VISIBLE);
                        mCityText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getStreet().equals("") || mAddress.getStreet() == null) {
                        mStreetText.setVisibility(View.VISIBLE);
                        mStreetText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getPostcode().equals("") || mAddress.getPostcode() == null) {
                        mPostcodeText.setVisibility(View.VISIBLE);
                        mPostcodeText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getFirstName().equals("") || mAddress.getFirstName() == null) {
                        mFirstnameText.setVisibility(View.VISIBLE);
                        mFirstnameText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getLastName().equals("") || mAddress.getLastName() == null) {
                        mLastnameText.setVisibility(View.VISIBLE);
                        mLastnameText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    } else if (mAddress.getTelephone().equals("") || mAddress.getTelephone() == null) {
                        mPhoneText.setVisibility(View.VISIBLE);
                        mPhoneText.setTextColor(getResources().getColor(R.color.color_main_pink));
                        Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (getCityRight() && getStreetRight() && getPostCodeRight() && getPhoneRight()) {
                            // A login state that is present and not "nologin" sends the address to
                            // the server through initAddSoap; otherwise the address is only
                            // returned to the caller with 3003.
                            if (SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
                                initAddSoap();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("address", mAddress);
                                setResult(3003, intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(Tag, getString(R.string.fill_right_infomation_info), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            // Request code 1000 is the one onActivityResult checks for the returned country.
            case R.id.edit_add_country:
                Intent intentCountry = new Intent(Tag, CountryListActivity.class);
                startActivityForResult(intentCountry, 1000);
                break;
            // The dialog opens only when the current country has states; otherwise the tap does
            // nothing and the field is typed into.
            case R.id.edit_add_state:
                if (stateList.size() > 0) {
                    initBottomDialog();
                }
                break;
        }
    }

    /**
     * Checks the city text against every pattern in cityRule with ValidateUtil.isMatches. The
     * first mismatch turns the label pink, shows cityAlert and returns false at once, and if all
     * match the label turns blue and true is returned. For example, rules [a, b] where a matches
     * and b fails give false and one toast, and an empty list returns cityRight unchanged.
     */
    private boolean getCityRight() {
        for (String rule : cityRule) {
            Log.i(";;;;rule;;;;", rule);
            Log.i(";;;;ruletext;;;;", mCityEdit.getText() + "");
            if (ValidateUtil.isMatches(mCityEdit.getText(), rule)) {
                Log.i(";;::::::;;", "true");
                mCityText.setTextColor(getResources().getColor(R.color.text_blue));
                cityRight = true;
            } else {
                Log.i(";;::::::;;", "false");
                mCityText.setTextColor(getResources().getColor(R.color.color_main_pink));
                Toast.makeText(Tag, cityAlert, Toast.LENGTH_SHORT).show();
                cityRight = false;
                return cityRight;
            }
        }
        return cityRight;
    }

    /**
     * Same all-rules-must-match check as getCityRight, applied to the street text with streetRule
     * and streetAlert, returning false on the first mismatch.
     */
    private boolean getStreetRight() {
        for (String rule : streetRule) {
            Log.i(";streettext;;;;", mStreetEdit.getText() + "");
            Log.i("streerule;;;;", rule);
            if (ValidateUtil.isMatches(mStreetEdit.getText(), rule)) {
                Log.i(";;::::::;;", "true");
                mStreetText.setTextColor(getResources().getColor(R.color.text_blue));
                streetRight = true;
            } else {
                Log.i(";;::::::;;", "false");
                streetRight = false;
                mStreetText.setTextColor(getResources().getColor(R.color.color_main_pink));
                Toast.makeText(Tag, streetAlert, Toast.LENGTH_SHORT).show();
                return streetRight;
            }
        }
        return streetRight;
    }

    /**
     * Same all-rules-must-match check, applied to the postcode text with postcodeRule and
     * postcodeAlert, and it stops at the first pattern that fails.
     */
    private boolean getPostCodeRight() {
        for (String rule : postcodeRule) {
            Log.i(";;;post;rule;;;;", rule);
            Log.i(";;;;ruletext;;;;", mPostcodeEdit.getText() + "");
            if (ValidateUtil.isMatches(mPostcodeEdit.getText(), rule)) {
                Log.i(";;;;;;;", "true");
                mPostcodeText.setTextColor(getResources().getColor(R.color.text_blue));
                postcodeRight = true;
            } else {
                Log.i(";;;;;;;", "false");
                postcodeRight = false;
                mPostcodeText.setTextColor(getResources().getColor(R.color.color_main_pink));
                Toast.makeText(Tag, postcodeAlert, Toast.LENGTH_SHORT).show();
                return postcodeRight;
            }
        }
        return postcodeRight;
    }

    /**
     * Same all-rules-must-match check, applied to the phone text with telephoneRule and
     * telephoneAlert. Like the others it is run on blur for feedback and again on confirm.
     */
    private boolean getPhoneRight() {
        for (String rule : telephoneRule) {
            Log.i(";;;post;rule;;;;", rule);
            Log.i(";;;;ruletext;;;;", mPhoneEdit.getText() + "");
            if (ValidateUtil.isMatches(mPhoneEdit.getText(), rule)) {
                Log.i(";;;;;;;", "true");
                mPhoneText.setTextColor(getResources().getColor(R.color.text_blue));
                telephoneRight = true;
            } else {
                Log.i(";;;;;;;", "false");
                mPhoneText.setTextColor(getResources().getColor(R.color.color_main_pink));
                Toast.makeText(Tag, telephoneAlert, Toast.LENGTH_SHORT).show();
                telephoneRight = false;
                return telephoneRight;
            }
        }
        return telephoneRight;
    }

    /**
     * onStart and onStop report this screen's start and stop to GAUtils as a pair, each after the
     * superclass call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }
}
