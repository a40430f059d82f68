/*
 * Lets the user pick a display currency and saves the choice. initView restores the stored choice
 * and shows its flag, then requests the currency list. The list comes from the local cache when
 * the server's version matches the stored one; otherwise the server's list replaces the cache
 * along with its version. Tapping the currency row opens a bottom wheel of currency labels, and
 * confirming it updates the shown text and flag. The change button stores the choice; guests
 * return to MainActivity, while signed-in users also send it to the server, which on success
 * updates the saved user and sets change flags on three fragments.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.application.MyApplication;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.CurrencyEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.MyLoadingDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * @title 切换货币
 */
public class ChangeCurrencyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown when the list request fails or its reply cannot be parsed, with mDataLayout hidden;
	 * tapping text_reload runs the request again.
	 */
	@ViewInject(R.id.page_network_error)
	private RelativeLayout mNetwrokLayout;
	@ViewInject(R.id.text_reload)
	private TextView mReloadText;
	@ViewInject(R.id.layout_data)
	private RelativeLayout mDataLayout;

	@ViewInject(R.id.image_back)
	private ImageView mBackImage;
	@ViewInject(R.id.layout_currency)
	private RelativeLayout mCurrencyLayout;
	@ViewInject(R.id.image_currency)
	private ImageView mCurrencyImage;
	@ViewInject(R.id.text_currency_info)
	private TextView mCurrencyText;
	@ViewInject(R.id.btn_change)
	private Button mChangeBtn;
	
	/**
	 * Rebuilt each time the currency row is tapped, so it is never reused across openings.
	 */
	private BottomDialog dialogBottom;
	private WheelPicker wheelPicker;
	public static boolean FRIST_RUN;
	/**
	 * Replaced in initView by the stored version. Its currency version is sent with the list
	 * request and compared with the version the server returns.
	 */
	private VersionEntity versionEntity=new VersionEntity();
	/**
	 * currencyList holds the entities and nameList their labels in the same order, so a wheel
	 * position indexes both lists alike.
	 */
	private List<CurrencyEntity> currencyList=new ArrayList<>();
	/**
	 * Starts as "USD"; initView replaces it with the stored choice when one is stored.
	 */
	private String currencyChoose="USD";
	private List<String> nameList=new ArrayList<>();
	/**
	 * Ids of views inside item_dialog that BottomDialog reports to onBottomItemClick.
	 */
	private List<Integer> bottomIds=new ArrayList<>();

	@Override
	public void initView(Bundle savedInstanceState) {
		MyApplication.NowActivity=this;
		FRIST_RUN=true;
		// User and version are read before intiSoap, because the request header and the version
		// parameter depend on them.
		mUser=SharePerfaceUtils.getUser(Tag);
		versionEntity=SharePerfaceUtils.getVersion(Tag);
		String stored=SharePerfaceUtils.getCurrencyChoose(Tag);
		if(stored!=null&&!stored.equals("")){
			currencyChoose=stored;
		}
		mCurrencyText.setText(""+currencyChoose);

		// "TRY" maps to the resource name "tryy"; any other code is lower-cased, e.g. "EUR"
		// becomes "eur".
		if(currencyChoose.equals("TRY")){
			mCurrencyImage.setImageResource(CurrencyListActivity
					.getResourceId("tryy"));
		}else {
			mCurrencyImage.setImageResource(CurrencyListActivity
					.getResourceId(currencyChoose.toLowerCase()));
		}

		bottomIds.add(R.id.image_close);
		bottomIds.add(R.id.wheel_sort);
		bottomIds.add(R.id.layout_top);
		bottomIds.add(R.id.text_change);
		
		intiSoap();
		
		mChangeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A guest's choice is only stored locally before returning to MainActivity; a
				// signed-in user's choice is stored locally and then sent to the server.
				// The shown currency is the confirmed one; a wheel pick closed without text_change
				// is not kept.
				currencyChoose=mCurrencyText.getText().toString();
				// mUser is null for a guest, so there is no server call and MainActivity is
				// started again directly.
				if(mUser==null){
					Intent intent1 = new Intent(Tag, MainActivity.class);
					startActivity(intent1);
					SharePerfaceUtils.saveCurrencyChoose(currencyChoose, Tag);
					finish();
				}else{
					SharePerfaceUtils.saveCurrencyChoose(currencyChoose, Tag);
					intiSaveSoap(currencyChoose);
				}
			}
		});
		mReloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intiSoap();
			}
		});
		// Back drops any unconfirmed pick by reloading the stored choice, or "USD" when nothing is
		// stored, and writes it back so a value is stored after leaving. Signed-in users just
		// finish; guests are sent to MainActivity.
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mUser!=null){
					if(SharePerfaceUtils.getCurrencyChoose(Tag)!=null
							&&!SharePerfaceUtils.getCurrencyChoose(Tag).equals("")){
						currencyChoose=SharePerfaceUtils.getCurrencyChoose(Tag);
					}else{
						currencyChoose="USD";
					}
					SharePerfaceUtils.saveCurrencyChoose(currencyChoose, Tag);
					finish();
				}else{
					if(SharePerfaceUtils.getCurrencyChoose(Tag)!=null
							&&!SharePerfaceUtils.getCurrencyChoose(Tag).equals("")){
						currencyChoose=SharePerfaceUtils.getCurrencyChoose(Tag);
					}else{
						currencyChoose="USD";
					}
					SharePerfaceUtils.saveCurrencyChoose(currencyChoose, Tag);
					Intent intent1 = new Intent(Tag, MainActivity.class);
					startActivity(intent1);
					finish();
				}
				
			}
		});
		mCurrencyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initBottomDialog();
			}
		});

	}

	/**
	 * 请求货币
	 */
	private void intiSoap() {
		// A fresh loading dialog is made on each call, so a reload shows its own spinner.
		myLoadingDialog=new MyLoadingDialog(Tag,getResources().getString(R.string.loading));
		myLoadingDialog.show();
		HashMap<String, String> params=new HashMap<>();
		params.put("version",versionEntity.getCurrencyVersion());
		HeaderEntity entity=new HeaderEntity();
		// For a guest, mUser is null and the getter throws, so the header falls back to an empty
		// cid and the stored currency.
		try{
			entity.setCid(mUser.getMemberId());
			entity.setCurrency(mUser.getCurrency());
		}catch(Exception e){
			entity.setCid("");
			entity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
		}
		OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Currency_List, 
				entity, 0, params, new OkHttpManager.ReqCallBack<String>() {

					@Override
					public void onReqSuccess(String result) {
						Log.i("----currency result----", result);
						try {
							JSONObject jsonObject = new JSONObject(result.toString());
							JSONObject jsonObject1 = jsonObject.getJSONObject("response");
							ResponseHeader header=JsonUtils.fromJsonObject
									(jsonObject1.getJSONObject("header").toString(), ResponseHeader.class);
							// A response code of "0" means success; any other code shows the
							// server's description in a toast.
							if(header.getRspCode().equals("0")){
								currencyList.clear();
								String version=jsonObject1.getString("version");
								// E.g. a stored version "3" and a reply version "3" load the list
								// from preferences and ignore the reply's list; a reply version
								// "4" takes the reply's list and saves both the list and version
								// "4".
								if(version.equals(versionEntity.getCurrencyVersion())){
									currencyList.addAll(SharePerfaceUtils.getCurrency(Tag));
									for(int i=0;i<currencyList.size();i++){
										String name=currencyList.get(i).getLabel();
										nameList.add(name);
									}
								}else{
									JSONArray jsonArray=jsonObject1.getJSONArray("list");
									currencyList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), CurrencyEntity.class));
									for(int i=0;i<currencyList.size();i++){
										String name=currencyList.get(i).getLabel();
										nameList.add(name);
									}
									versionEntity.setCurrencyVersion(version);
									SharePerfaceUtils.saveVersion(versionEntity, Tag);
									SharePerfaceUtils.saveCurrency(currencyList, Tag);
								}
							}else{
								Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
							}
							// Reached on both success and non-zero codes, so the data page is
							// shown whenever the reply parses.
							mDataLayout.setVisibility(View.VISIBLE);
							mNetwrokLayout.setVisibility(View.GONE);
							// The reply can arrive after the activity has started finishing, so
							// the dismiss is skipped then.
							if(myLoadingDialog.isShowing() && !isFinishing()){
								myLoadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
							mNetwrokLayout.setVisibility(View.VISIBLE);
							mDataLayout.setVisibility(View.GONE);
							if(myLoadingDialog.isShowing() && !isFinishing()){
								myLoadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						if(myLoadingDialog.isShowing() && !isFinishing()){
							myLoadingDialog.dismiss();
						}
						Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
						mNetwrokLayout.setVisibility(View.VISIBLE);
						mDataLayout.setVisibility(View.GONE);
						Log.e("result--------", errorMsg);
					}
				});

	}

	/**
	 * 底部对话框
	 */
	private void initBottomDialog(){
		dialogBottom = new BottomDialog(Tag, R.layout.item_dialog,bottomIds);
		dialogBottom.show();
		wheelPicker= (WheelPicker) dialogBottom.findViewById(R.id.wheel_sort);
		// Filled from nameList, which stays empty until the list request succeeds.
		wheelPicker.setData(nameList);
		wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position) {
				// Only the field changes here; the label and flag update when text_change is
				// tapped.
				currencyChoose=nameList.get(position);
				Log.i("**********",currencyChoose);
			}
		});

		dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {

			@Override
			public void onBottomItemClick(BottomDialog dialog, View view) {
				// image_close and layout_top both close the dialog without applying the current
				// wheel pick.
				switch (view.getId()) {
				case R.id.image_close:
					dialog.cancel();
					break;
				case R.id.text_change:
					mCurrencyText.setText(currencyChoose);
					if(currencyChoose.equals("TRY")){
						mCurrencyImage.setImageResource(CurrencyListActivity
								.getResourceId("tryy"));
					}else {
						mCurrencyImage.setImageResource(CurrencyListActivity
								.getResourceId(currencyChoose.toLowerCase()));
					}
					dialog.cancel();
					break;
				case R.id.layout_top:
					dialog.cancel();
					break;
				default:
					break;
				}

			}

		});
	}

	/**
	 * 保存所选货币
	 * @param currency
	 */
	private void intiSaveSoap(final String currency) {
		// Uses the click loading helper rather than myLoadingDialog, paired with hideClickLoading
		// on every reply path.
		showClickLoading(getResources().getString(R.string.loading));
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("currency",currency);
		// Same guest fallback as in intiSoap; this method is only reached with a signed-in user.
		HeaderEntity entity=new HeaderEntity();
		try{
			entity.setCid(mUser.getMemberId());
			entity.setCurrency(mUser.getCurrency());
		}catch(Exception e){
			entity.setCid("");
			entity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
		}
		OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Currency_Save, 
				entity, 1, params, new OkHttpManager.ReqCallBack<String>() {

					@Override
					public void onReqSuccess(String result) {
						Log.i("-------saveresult----", result);
						try {
							JSONObject jsonObject = new JSONObject(result.toString());
							JSONObject jsonObject1 = jsonObject.getJSONObject("response");
							ResponseHeader header = JsonUtils.fromJsonObject
									(jsonObject1.getJSONObject("header").toString(), ResponseHeader.class);
							// On success the user object takes the new currency and is saved, and
							// the three fragment flags are set to "yes" before the activity
							// finishes.
							if(header.getRspCode().equals("0")){
								Toast.makeText(Tag, "Set Up OK !", Toast.LENGTH_SHORT).show();
								mUser.setCurrency(currency);
								HomeFragment.HomeChangeCurrency="yes";
								BagFragment.CartChange="yes";
								MeFragment.MeChangeCurrency="yes";
								SharePerfaceUtils.saveUser(mUser, Tag);
								finish();
							}else{
								Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
							}
							hideClickLoading();
						} catch (JSONException e) {
							e.printStackTrace();
							hideClickLoading();
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						hideClickLoading();
						Log.e("result--------", errorMsg);
					}
				});

	}

	/**
	 * The layout whose views the ViewInject fields refer to.
	 */
	@Override
	protected int LayoutResources() {
		return R.layout.activity_change_currency;
	}

	/**
	 * Clicks are handled by the per-view listeners set in initView, so this interface method does
	 * nothing.
	 */
	@Override
	public void onClick(View arg0) {
	
		
	}
}
