/*
 * Keeps small pieces of app state in Android SharedPreferences through static save, get and clear
 * methods, where each group uses its own preferences file named the same as the one key it writes.
 * Single objects are stored as Gson JSON and read back through JsonUtils.fromJsonObject. Lists are
 * stored as Gson JSON and read back through Gson with a TypeToken. Plain strings are stored as
 * they are. Every write ends with commit(), which writes synchronously before the method returns.
 * The static mSharedPreferences and editor fields are reassigned on each call, so they point at
 * whichever file was used last.
 */
package com.Brivovo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.moudle.CountryEntity;
import com.Brivovo.moudle.CurrencyEntity;
import com.Brivovo.moudle.ForceUpdateEntity;
import com.Brivovo.moudle.NetErrorSaveEntity;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.moudle.TrackerIDEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.UtmEntity;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.moudle.WelADEntity;
import com.Brivovo.moudle.ZipFileEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SharePerfaceUtils {
	/**
	 * Every getter and setter assigns this before using it, and the clear methods do not touch it,
	 * so no value carries from one call into the next and the methods can run in any order.
	 */
	public static SharedPreferences mSharedPreferences;
	/**
	 * Assigned from edit() in each save and clear method, and every one of them ends with
	 * commit(), so no edits are left pending here between calls.
	 */
	public static SharedPreferences.Editor editor;



	/**
	 * Shared serializer for the single-object save methods; the list methods create a local
	 * default Gson that shadows this field, and it produces the same output.
	 */
	public static Gson gson = new Gson();


	/**
	 * 用户信息保存、获取、清除
	 */
	public static void saveUser(UserEntity entity, Context context) {
		// The file and the key are both named UserEntity; getUser and clearUser must use the same
		// name to reach the JSON written here.
		mSharedPreferences = context.getSharedPreferences("UserEntity",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Passing the class makes Gson serialize by the declared UserEntity type rather than by
		// the runtime class of entity.
		String json = gson.toJson(entity, UserEntity.class);
		editor.putString("UserEntity", json);
		// commit() returns whether the write succeeded; that result is dropped here and in every
		// other save and clear method.
		editor.commit();
	}

	public static UserEntity getUser(Context context) {
		mSharedPreferences = context.getSharedPreferences("UserEntity",
				Context.MODE_PRIVATE);
		// When nothing has been saved, or after clearUser, getString yields its empty default and
		// that is handed to JsonUtils.fromJsonObject, so callers get whatever that method returns
		// for empty input.
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("UserEntity", ""), UserEntity.class);
	}

	public static void clearUser(Context context) {
		// Builds the editor straight from the file without setting mSharedPreferences; clear()
		// removes every key in the UserEntity file, and only this one key is ever written there.
		editor = context
				.getSharedPreferences("UserEntity", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 版本强制更新保存、获取、清除
	 */
	public static void saveForceUpdate(ForceUpdateEntity entity, Context context) {
		// Same single-key JSON pattern as saveUser, under the name ForceUpdateEntity for both the
		// file and the key.
		mSharedPreferences = context.getSharedPreferences("ForceUpdateEntity",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		String json = gson.toJson(entity, ForceUpdateEntity.class);
		editor.putString("ForceUpdateEntity", json);
		editor.commit();
	}

	public static ForceUpdateEntity getForceUpdate(Context context) {
		mSharedPreferences = context.getSharedPreferences("ForceUpdateEntity",
				Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("ForceUpdateEntity", ""), ForceUpdateEntity.class);
	}

	/**
	 * After this, getForceUpdate finds no JSON and falls back to the empty default.
	 */
	public static void clearForceUpdate(Context context) {
		editor = context
				.getSharedPreferences("ForceUpdateEntity", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}

	/*广告图保存、获取*/
	public static void saveWelAD(WelADEntity entity, Context context) {
		// The name here is the lowercase weladEntity, not the class name used by the other object
		// stores; getWelAD reads the same spelling.
		mSharedPreferences = context.getSharedPreferences("weladEntity",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		String json = gson.toJson(entity, WelADEntity.class);
		editor.putString("weladEntity", json);
		editor.commit();
	}

	public static WelADEntity getWelAD(Context context) {
		mSharedPreferences = context.getSharedPreferences("weladEntity",
				Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("weladEntity", ""), WelADEntity.class);
	}

	/**
	 * 用户收货地址
	 */
	public static void saveAddress(AddressEntity entity, Context context){
		// Only one address is kept: each save replaces the previous JSON under addressEntity.
		mSharedPreferences = context.getSharedPreferences("addressEntity",
								Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		String json = gson.toJson(entity, AddressEntity.class);
		editor.putString("addressEntity", json);
		editor.commit();
	}

	public static AddressEntity getAddress(Context context){
		mSharedPreferences = context.getSharedPreferences("addressEntity",
								Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("addressEntity", ""), AddressEntity.class);
	}

	/**
	 * 存储地址、获取地址
	 */
	public static void saveSettingURL(SettingUrlEntity entity, Context context){
		// One SettingUrlEntity at a time; a new save overwrites the old JSON.
		mSharedPreferences = context.getSharedPreferences("SettingUrlEntity",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		String json = gson.toJson(entity, SettingUrlEntity.class);
		editor.putString("SettingUrlEntity", json);
		editor.commit();
	}

	public static SettingUrlEntity getSettingURL(Context context){
		mSharedPreferences = context.getSharedPreferences("SettingUrlEntity",
				Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("SettingUrlEntity", ""), SettingUrlEntity.class);
	}

	/**
	 * 登录状态存储、获取
	 */
	public static void saveLoginState(String loginState, Context context) {
		// Logs the login state value before it is written.
		Log.i("存了吗？？？？？？？？？？？？？",loginState);
		mSharedPreferences = context.getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Stored as a raw string with no JSON; getLoginState returns the empty default until this
		// has run once.
		editor.putString("loginstate", loginState);
		editor.commit();
	}

	public static String getLoginState(Context context) {
		mSharedPreferences = context.getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("loginstate", "");
	}

	/**
	 * 存储版本号
	 */
	public static void saveVersion(VersionEntity entity, Context context) {
		// Holds a single VersionEntity as JSON; each save replaces the last.
		mSharedPreferences = context.getSharedPreferences("VersionEntity",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		String json = gson.toJson(entity, VersionEntity.class);
		editor.putString("VersionEntity", json);
		editor.commit();
	}

	public static VersionEntity getVersion(Context context) {
		mSharedPreferences = context.getSharedPreferences("VersionEntity",
				Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("VersionEntity", ""), VersionEntity.class);
	}

	/**
	 * 第一次开机
	 */
	public static void saveFirst(Context context) {
		mSharedPreferences = context.getSharedPreferences("first",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Only the fixed value nofirst is ever written, so getFirst returns nofirst once this has
		// run and the empty default before that.
		editor.putString("first", "nofirst");
		editor.commit();
	}

	public static String getFirst(Context context) {
		mSharedPreferences = context.getSharedPreferences("first",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("first", "");
	}

	/**
	 * tracker id 保存、获取
	 */

	public static void saveTrackerID(TrackerIDEntity entity, Context context) {
		// Same single-object JSON pattern under TrackerIDEntity; there is one tracker entry, and
		// it is replaced on every save.
		mSharedPreferences = context.getSharedPreferences("TrackerIDEntity",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		String json = gson.toJson(entity, TrackerIDEntity.class);
		editor.putString("TrackerIDEntity", json);
		editor.commit();
	}
	public static TrackerIDEntity getTrackerID(Context context) {
		mSharedPreferences = context.getSharedPreferences("TrackerIDEntity",
				Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("TrackerIDEntity", ""), TrackerIDEntity.class);
	}


	/**
	 * versionName保存、获取
	 */
	public static void saveAppVersionName(String versionName, Context context) {
		Log.i("存了吗？？？？？？？？？？？？？",versionName);
		mSharedPreferences = context.getSharedPreferences("versionName",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Raw string with no JSON; getAppVersionName returns the empty default until this has run.
		editor.putString("versionName", versionName);
		editor.commit();
	}

	public static String getAppVersionName(Context context) {
		mSharedPreferences = context.getSharedPreferences("versionName",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("versionName", "");
	}



	/**
	 * 货币汇率选择
	 */

	public static void saveCurrencyChoose(String currencyChoose, Context context) {
		Log.i("存了吗？？？？？？？？？？？？？",currencyChoose);
		mSharedPreferences = context.getSharedPreferences("currency_choose",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Stores the chosen currency as a plain string, kept apart from the currency list saved by
		// saveCurrency.
		editor.putString("currency_choose", currencyChoose);
		editor.commit();
	}

	public static String getCurrencyChoose(Context context) {
		mSharedPreferences = context.getSharedPreferences("currency_choose",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("currency_choose", "");
	}


	/**
	 * 新用户未登录存储和获取电邮
	 */
	public static void saveNologinEmail(String email,Context context){
		Log.i("存了吗？？？？？？？？？？？？？", email);
		mSharedPreferences = context.getSharedPreferences("email_nologin",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Raw string under email_nologin; the empty default is returned until this has run.
		editor.putString("email_nologin", email);
		editor.commit();
	}

	public static String getNologinEmail(Context context){
		mSharedPreferences = context.getSharedPreferences("email_nologin",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("email_nologin", "");
	}

	/**
	 * 新用户未登录存储和获取同意选项
	 */
	public static void saveNologinAgree(String agree,Context context){
		Log.i("存了吗？？？？？？？？？？？？？", agree);
		mSharedPreferences = context.getSharedPreferences("agree_nologin",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// The agree choice is kept as a string, not a boolean, so callers compare text.
		editor.putString("agree_nologin", agree);
		editor.commit();
	}

	public static String getNologinAgree(Context context){
		mSharedPreferences = context.getSharedPreferences("agree_nologin",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("agree_nologin", "");
	}

	/**
	 * 存储、获取、清除CardNumber
	 */
	public static void saveCardNumber(String cardNumber, Context context){
		// Logs the fixed text cardnumber, not the value passed in.
		Log.i("存了吗？？？？？？？？？？？？？","cardnumber");
		mSharedPreferences = context.getSharedPreferences("cardnumber",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		editor.putString("cardnumber", cardNumber);
		editor.commit();
	}

	public static String getCardNumber(Context context){
		mSharedPreferences = context.getSharedPreferences("cardnumber",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("cardnumber", "");
	}

	/**
	 * Empties the cardnumber file, so getCardNumber goes back to the empty default.
	 */
	public static void clearCardNumber(Context context){
		editor = context
				.getSharedPreferences("cardnumber", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 存储、获取首单
	 */
	public static void saveFristBuy(String firstBuy, Context context) {
		mSharedPreferences = context.getSharedPreferences("firstBuy",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Stored as a plain string under firstBuy, in its own file.
		editor.putString("firstBuy", firstBuy);
		editor.commit();
	}

	public static String getFristBuy(Context context) {
		mSharedPreferences = context.getSharedPreferences("firstBuy",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString("firstBuy", "");
	}


	/**
	 * 存储、获取首次安装
	 */
	public static void saveFirstInstall(NetErrorSaveEntity.NetErrorChildEntity entity, Context context){

		mSharedPreferences = context.getSharedPreferences("firstInstall",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Serialized by the nested type NetErrorSaveEntity.NetErrorChildEntity, the same class
		// getFirstInstall passes when reading.
		String json = gson.toJson(entity, NetErrorSaveEntity.NetErrorChildEntity.class);
		editor.putString("firstInstall", json);
		editor.commit();
	}

	public static NetErrorSaveEntity.NetErrorChildEntity getFirstInstall(Context context) {
		mSharedPreferences = context.getSharedPreferences("firstInstall",
				Context.MODE_PRIVATE);
		return JsonUtils.fromJsonObject(mSharedPreferences.getString("firstInstall", ""),
				NetErrorSaveEntity.NetErrorChildEntity.class);
	}

	/**
	 * Clears the firstInstall file, after which getFirstInstall gets the empty default.
	 */
	public static void clearFirstInstall(Context context) {
		editor = context
				.getSharedPreferences("firstInstall", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 存储、获取货币汇率列表
	 */
	public static void saveCurrency(List<CurrencyEntity> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("currency",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// With no type argument Gson uses the runtime class of list and its elements; a null list
		// is written as the JSON text null.
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// An editor applies clear() before any puts on commit, so the file ends up holding only
		// the currency key.
		editor.clear();
		editor.putString("currency", json);
		editor.commit();
	}

	public static List<CurrencyEntity> getCurrency(Context context) {
		mSharedPreferences = context.getSharedPreferences("currency",
				Context.MODE_PRIVATE);
		List<CurrencyEntity> list = new ArrayList<>();
		Gson gson = new Gson();
		// When nothing is saved, the null default returns the empty list created above.
		String json = mSharedPreferences.getString("currency", null);
		if (json == null) {
			return list;
		}
		// The TypeToken keeps the element type that erasure drops; without it Gson would fill the
		// list with generic maps instead of CurrencyEntity objects. If the stored text is the JSON
		// literal null, as after saveCurrency(null), the result is null, not an empty list.
		list = gson.fromJson(json, new TypeToken<List<CurrencyEntity>>() {
		}.getType());
		return list;
	}

	/**
	 * 存储、获取utm列表
	 */
	public static void saveUtmList(List<UtmEntity> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("UtmEntity",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// Replaces the whole stored UTM list; adding one item means reading the list, changing it
		// and saving it all back.
		editor.clear();
		editor.putString("UtmEntity", json);
		editor.commit();
	}

	public static List<UtmEntity> getUtmList(Context context) {
		mSharedPreferences = context.getSharedPreferences("UtmEntity",
				Context.MODE_PRIVATE);
		List<UtmEntity> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved.
		String json = mSharedPreferences.getString("UtmEntity", null);
		if (json == null) {
			return list;
		}
		// Elements come back as UtmEntity through the TypeToken; a list saved as null comes back
		// as null.
		list = gson.fromJson(json, new TypeToken<List<UtmEntity>>() {
		}.getType());
		return list;
	}




	/**
	 * 存储、获取网络失败信息列表
	 */
	public static void saveNetErrorList(List<NetErrorSaveEntity> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("NetErrorSaveEntity",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// The whole error list is rewritten on each save, so its size drives the size of the
		// stored JSON.
		editor.clear();
		editor.putString("NetErrorSaveEntity", json);
		editor.commit();
	}

	public static List<NetErrorSaveEntity> getNetErrorList(Context context) {
		mSharedPreferences = context.getSharedPreferences("NetErrorSaveEntity",
				Context.MODE_PRIVATE);
		List<NetErrorSaveEntity> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved.
		String json = mSharedPreferences.getString("NetErrorSaveEntity", null);
		if (json == null) {
			return list;
		}
		// Rebuilds NetErrorSaveEntity objects with the TypeToken, including any nested child
		// entities that Gson finds in the JSON.
		list = gson.fromJson(json, new TypeToken<List<NetErrorSaveEntity>>() {
		}.getType());
		return list;
	}



	/**
	 * 存储、获取下载文件
	 */
	public static void saveZipFile(List<ZipFileEntity> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("ZipFileEntity",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// Clearing and then putting leaves only the latest ZipFileEntity list in this file.
		editor.clear();
		editor.putString("ZipFileEntity", json);
		editor.commit();
	}

	public static List<ZipFileEntity> getZipFile(Context context) {
		mSharedPreferences = context.getSharedPreferences("ZipFileEntity",
				Context.MODE_PRIVATE);
		List<ZipFileEntity> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved.
		String json = mSharedPreferences.getString("ZipFileEntity", null);
		if (json == null) {
			return list;
		}
		// Returns the list exactly as last saved, in the same order; an empty saved list comes
		// back empty, not null.
		list = gson.fromJson(json, new TypeToken<List<ZipFileEntity>>() {
		}.getType());
		return list;
	}


	/**
	 * 存储、获取国家列表
	 */

	public static void saveCountry(List<CountryEntity> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("country",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// Each call replaces the stored country list in full.
		editor.clear();
		editor.putString("country", json);
		editor.commit();
	}

	public static List<CountryEntity> getCountry(Context context) {
		mSharedPreferences = context.getSharedPreferences("country",
				Context.MODE_PRIVATE);
		List<CountryEntity> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved.
		String json = mSharedPreferences.getString("country", null);
		if (json == null) {
			return list;
		}
		// CountryEntity elements are rebuilt through the TypeToken in their saved order.
		list = gson.fromJson(json, new TypeToken<List<CountryEntity>>() {
		}.getType());
		return list;
	}


	/**
	 * 存储、获取、清除已读列表
	 */
	public static void saveReadList(List<String> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("read",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// The read list is stored as a JSON string array, so entries keep their order and
		// duplicates.
		editor.clear();
		editor.putString("read", json);
		editor.commit();
	}

	public static List<String> getReadList(Context context) {
		mSharedPreferences = context.getSharedPreferences("read",
				Context.MODE_PRIVATE);
		List<String> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved, and again after clearReadList.
		String json = mSharedPreferences.getString("read", null);
		if (json == null) {
			return list;
		}
		// Duplicates survive the round trip, because nothing here removes them.
		list = gson.fromJson(json, new TypeToken<List<String>>() {
		}.getType());
		return list;
	}

	/**
	 * Drops the whole read list; the next getReadList finds no key and returns a new empty list.
	 */
	public static void clearReadList(Context context) {
		editor = context
				.getSharedPreferences("read", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}


	/**
	 * 存储、获取搜索词条
	 */
	public static void saveSearchList(List<String> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("search",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// Search terms are written as one JSON array in the given order; trimming or removing
		// duplicates is left to the caller.
		editor.clear();
		editor.putString("search", json);
		editor.commit();
	}

	public static List<String> getSearchList(Context context) {
		mSharedPreferences = context.getSharedPreferences("search",
				Context.MODE_PRIVATE);
		List<String> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved.
		String json = mSharedPreferences.getString("search", null);
		if (json == null) {
			return list;
		}
		// Returns the terms in the same order in which they were saved.
		list = gson.fromJson(json, new TypeToken<List<String>>() {
		}.getType());
		return list;
	}

	/**
	 * 清除taskID
	 */
	public static void clearTaskID(Context context){
		// Empties the file named taskid, removing every key it holds.
		editor = context
				.getSharedPreferences("taskid", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 存储、获取law列表
	 * @param list
	 * @param context
     */
	public static void saveLaws(List<String> list, Context context) {
		mSharedPreferences = context.getSharedPreferences("law",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor = mSharedPreferences.edit();
		// Same clear-then-put pattern as the other lists, so the law file holds only the latest
		// list.
		editor.clear();
		editor.putString("law", json);
		editor.commit();
	}

	public static List<String> getLaws(Context context) {
		mSharedPreferences = context.getSharedPreferences("law",
				Context.MODE_PRIVATE);
		List<String> list = new ArrayList<>();
		Gson gson = new Gson();
		// Same as getCurrency: an empty list when nothing has been saved.
		String json = mSharedPreferences.getString("law", null);
		if (json == null) {
			return list;
		}
		// A List<String> TypeToken rebuilds the saved strings in order; a list saved as null comes
		// back as null.
		list = gson.fromJson(json, new TypeToken<List<String>>() {
		}.getType());
		return list;
	}
}
