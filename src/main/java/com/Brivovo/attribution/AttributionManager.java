/*
 * Sends attribution and analytics requests and keeps a stored queue of event requests, grouped by
 * tracker ID, for resending. initAnalyticsEvent builds a request, adds it to its group in the
 * stored list, saves the list and calls initCheckErrorSend. That method starts a chain in
 * initFailSoaps for each of up to six groups; a chain sends its group's requests one at a time and
 * saves the list again after each success. The static sendingList and sending counter are shared
 * so that events logged during a replay join the list being sent. initTimeDiffer sets the clock
 * offset and then logs the start event, while the remaining methods send one request without
 * queuing.
 */
package com.Brivovo.attribution;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.Brivovo.application.MyApplication;
import com.Brivovo.moudle.NetErrorSaveEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.TrackerIDEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.thirdparty.paypal.PayPalHelper;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.UrlUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.example.network.okhttp.okhttp.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionManager {

    /**
     * Filled only by getInstance; the callbacks in initTimeDiffer call through this field, so
     * getInstance must have run before they fire.
     */
    private static AttributionManager attributionManager;


    /**
     * Returns the shared instance, creating it when the field is still null.
     */
    public static AttributionManager getInstance() {
        if (attributionManager == null) {
            synchronized (PayPalHelper.class) {
                attributionManager = new AttributionManager();
            }
        }
        return attributionManager;
    }


    private boolean installError = false;
    private boolean startError = false;
    // The queue while a replay sends it, and how many entries are being sent: events logged
    // meanwhile join this same list, so they are neither dropped by its saves nor sent twice.
    private static List<NetErrorSaveEntity> sendingList;
    /**
     * Raised once for each chain that initCheckErrorSend starts and lowered once when that chain
     * ends, by success or by giving up; when it is back at zero, sendingList is cleared.
     */
    public static int sending = 0;


    /**
     * Replays stored requests. A pending first-install record takes priority: while one exists,
     * only it is resent, and queued events wait for a later call. While a replay runs, new events
     * are left to it.
     */
    public void initCheckErrorSend(Context context) {
        // A stored first-install record means initFirstLink has not yet had a success callback,
        // since only that callback clears it.
        NetErrorSaveEntity.NetErrorChildEntity firstInstall = SharePerfaceUtils.getFirstInstall(context);
        if (firstInstall != null) {
            // initFirstLink stores the record again before resending it, with the stored event
            // type as the isCoverInstall value.
            initFirstLink(context, firstInstall.getEventType());
        } else if (sending == 0) {
            List<NetErrorSaveEntity> errorList = SharePerfaceUtils.getNetErrorList(context);
            // Nothing stored yields null; the empty list used then makes both loops below do
            // nothing.
            if (errorList == null) {
                errorList = new ArrayList<>();
            }
            // Set before any send starts, because initAnalyticsEvent only switches to this list
            // once sending is above zero.
            sendingList = errorList;

            // drop stored entries that have no pending requests left
            for (int j = 0; j < errorList.size(); j++) {
                Log.e("是否删除:::", "-----" + (errorList.get(j).getNewErrorList() == null ? 0 : errorList.get(j).getNewErrorList().size()));
                if (errorList.get(j).getNewErrorList() == null || errorList.get(j).getNewErrorList().size() <= 0) {
                    // j-- keeps the loop on the element that shifted into the freed slot; with
                    // request counts [0, 0, 2], both empty groups go and the loop ends on the
                    // group holding 2.
                    errorList.remove(j);
                    j--;
                    SharePerfaceUtils.saveNetErrorList(errorList, context);
                }
            }


            // At most six chains start per call: with nine groups, indexes 0 to 5 are sent and 6
            // to 8 wait for a later call.
            if (errorList.size() > 6) {
                for (int z = 0; z < 6; z++) {
                    if (errorList.get(z).getNewErrorList() != null && errorList.get(z).getNewErrorList().size() > 0) {
                        // failCount is reset for each started group because initFailSoaps gives up
                        // once this count reaches five.
                        errorList.get(z).setFailCount(0);
                        sending++;
                        initFailSoaps(context, errorList, z, 0);
                    }
                }
            } else {
                for (int j = 0; j < errorList.size(); j++) {
                    Log.e("巡皇调用:::", errorList.size() + "-----" + errorList.get(j).getNewErrorList().size());
                    if (errorList.get(j).getNewErrorList() != null && errorList.get(j).getNewErrorList().size() > 0) {
                        errorList.get(j).setFailCount(0);
                        sending++;
                        initFailSoaps(context, errorList, j, 0);
                    }
                }
            }


        }


    }


    /**
     * Sends the request at childindex of group index; each success removes it and sends the next,
     * so a group drains in order. Each call passes childindex unchanged, so it stays 0 in a chain
     * started from initCheckErrorSend. The chain ends when the group is empty or a request is
     * given up, and only then is sending lowered.
     */
    private void initFailSoaps(final Context context, final List<NetErrorSaveEntity> errorList, final int index, final int childindex) {
        Log.e("**send again**", errorList.size() + "-------" + index + "-----" + childindex);
        // Kept as an object so the removal below goes by value, not position: a startEvent logged
        // during the send is inserted at index 0 of this same list and shifts the sent request to
        // index 1.
        final NetErrorSaveEntity.NetErrorChildEntity sent = errorList.get(index).getNewErrorList().get(childindex);
        OkHttpManager.getInstance(context).requestAsyn(
                errorList.get(index).getNewErrorList().get(childindex).getUrl(),
                errorList.get(index).getNewErrorList().get(childindex).getHeaderEntity(),
                errorList.get(index).getNewErrorList().get(childindex).getRequestType(),
                errorList.get(index).getNewErrorList().get(childindex).getParamsMap(), new OkHttpManager.ReqCallBack<String>() {

                    @Override
                    public void onReqSuccess(String result) {
                        Log.e("**send again**", errorList.get(index).getNewErrorList().get(childindex).getEventType()+"OKOKOKOKOK");
                        try {
                            // A JSONException here is only printed and the removal below still
                            // happens, so any success callback counts as delivered.
                            JSONObject jsonObj = new JSONObject(result).getJSONObject("response");
                            ResponseHeader responseHeader = JsonUtils.fromJsonObject(
                                    jsonObj.getJSONObject("header").toString(), ResponseHeader.class);
                            responseHeader.getRspCode().equals("0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // the sent request is removed, so the next one now sits at the same position
                        errorList.get(index).getNewErrorList().remove(sent);
                        // Example: a group of three requests takes this branch twice and then ends
                        // the chain on the third success.
                        if (childindex < errorList.get(index).getNewErrorList().size()) {
                            initFailSoaps(context, errorList, index, childindex);
                        } else if (--sending == 0) {
                            sendingList = null;
                        }
                        Log.e("成功调用后删除", "========" + errorList.size() + "-----" + errorList.get(index).getNewErrorList().size());
                        // Stored after every success, so a later replay resends only what is still
                        // queued.
                        SharePerfaceUtils.saveNetErrorList(errorList, context);



                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("**send again**", "FailLLLLLLLLL");
                        // The count belongs to the group and is not reset by successes within the
                        // chain.
                        errorList.get(index).setFailCount(errorList.get(index).getFailCount() + 1);
                        // After initCheckErrorSend resets the count, failures 1 to 4 resend the
                        // same request and the fifth ends the chain, leaving the request stored
                        // for a later replay.
                        if (childindex == 0 && errorList.get(index).getFailCount() < 5)
                            initFailSoaps(context, errorList, index, childindex);
                        else if (--sending == 0)
                            sendingList = null;
                    }
                });
    }


    /**
     * Sends the first-install request with isCoverInstall set to coverInstall, which must not be
     * null because of the toString call below. The request is stored as the pending first-install
     * record before sending, so it stays for initCheckErrorSend to resend until a success callback
     * clears it; a failure leaves it in place.
     */
    public void initFirstLink(final Context context, final String coverInstall) {
        HashMap<String, String> params = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();

        params.put("isCoverInstall", coverInstall);
        Log.e("归因首次安装------", "param==" + coverInstall.toString());


        NetErrorSaveEntity.NetErrorChildEntity firstNetError = new NetErrorSaveEntity.NetErrorChildEntity();
        firstNetError.setHeaderEntity(headerEntity);
        firstNetError.setUrl(UrlManager.URL_Analytics_First);
        firstNetError.setParamsMap(params);
        firstNetError.setRequestType(5);
        firstNetError.setEventType(coverInstall);
        SharePerfaceUtils.saveFirstInstall(firstNetError,context);


        OkHttpManager.getInstance(context).requestAsyn(UrlManager.URL_Analytics_First, headerEntity, 5, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Cleared before the body is parsed, so any success response stops further resends
                // whatever its content.
                SharePerfaceUtils.clearFirstInstall(context);
                try {
                    JSONObject jsonObj = new JSONObject(result).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(
                            jsonObj.getJSONObject("header").toString(), ResponseHeader.class);
                    Log.e("归因首次安装---返回---", jsonObj.toString());
                    responseHeader.getRspCode().equals("0");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {


            }
        });
    }


    /**
     * Queues one event under the device tracker ID and starts a replay; it never sends directly.
     * Params hold the user ID, earnings, tracker ID, current server time in seconds, event type
     * and link.
     */
    public void initAnalyticsEvent(final Context context, final String event, final String link, final String earnings) {

        TrackerIDEntity entity = SharePerfaceUtils.getTrackerID(context);
        // The tracker identity is created only by the first startEvent and then reused, so every
        // later event carries the same tracker ID.
        if (entity == null && event.equals("startEvent")) {
            entity = new TrackerIDEntity();
            entity.setDeviceID(PhoneUtils.getAndroidId(context));
            // Integer division gives whole seconds, e.g. 12,345 ms becomes 12.
            entity.setTime("" + (DateUtils.getServiceTime() / 1000));
            SharePerfaceUtils.saveTrackerID(entity, context);
        }
        String trackerId;


        // Base64 of deviceID&time; entity is dereferenced here, so any other event needs a saved
        // tracker identity first.
        trackerId = Base64Utils.encodeToString((entity.getDeviceID() + "&" + entity.getTime()).getBytes(), "UTF-8");



        final NetErrorSaveEntity netErrorSaveEntity = new NetErrorSaveEntity();
        netErrorSaveEntity.setTrackerID(trackerId);


        UserEntity userInfo;
        try {
            userInfo = SharePerfaceUtils.getUser(context);
        } catch (Exception E) {
            userInfo = new UserEntity();
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("userId", userInfo.getMemberId());

        } catch (Exception e) {
            params.put("userId", "");

        }
        params.put("earnings", earnings);

        params.put("trackerId", trackerId);
        params.put("trackerIdTimestamp", "" + (DateUtils.getServiceTime() / 1000));
        params.put("eventType", event);
        params.put("overheadInformation", link);


        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userInfo.getMemberId());
            headerEntity.setCurrency(userInfo.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(context));
        }


        // This object is what is stored and later replayed, so its header and params are fixed
        // when the event is logged.
        NetErrorSaveEntity.NetErrorChildEntity netErrorEntity = new NetErrorSaveEntity.NetErrorChildEntity();
        netErrorEntity.setHeaderEntity(headerEntity);
        netErrorEntity.setUrl(UrlManager.URL_Analytics_Event);
        netErrorEntity.setParamsMap(params);
        netErrorEntity.setRequestType(5);
        netErrorEntity.setEventType(event);


        // During a replay the shared sendingList is used, so the new request joins a group its
        // chain is already draining; otherwise the list is read from storage.
        List<NetErrorSaveEntity> errorList = sending > 0 ? sendingList : SharePerfaceUtils.getNetErrorList(context);
        List<NetErrorSaveEntity.NetErrorChildEntity> saveSoapList = new ArrayList<>();
        int saveIndex = -1;
        if (errorList != null && errorList.size() > 0) {
            // The first group with this tracker ID and a request list wins. A match with a null
            // list is remembered and the search goes on, so if no match has a list, the last
            // null-list match is used.
            for (int i = 0; i < errorList.size(); i++) {
                if (errorList.get(i).getTrackerID().equals(trackerId)) {
                    if (errorList.get(i).getNewErrorList() != null) {
                        saveSoapList = errorList.get(i).getNewErrorList();
                        saveIndex = i;
                        break;
                    } else {
                        saveIndex = i;
                    }
                }
            }

        } else {
            errorList = new ArrayList<>();
        }


        // startEvent goes to the front and other events to the back, so a start is replayed before
        // events queued earlier under the same tracker ID.
        if (event.equals("startEvent"))
            saveSoapList.add(0, netErrorEntity);
        else
            saveSoapList.add(netErrorEntity);
        // This entity only enters the list when no group matched.
        netErrorSaveEntity.setNewErrorList(saveSoapList);


        // For a matched group this sets back the same list it already had, or installs the new one
        // where its list was null.
        if (saveIndex == -1)
            errorList.add(netErrorSaveEntity);
        else
            errorList.get(saveIndex).setNewErrorList(saveSoapList);

        SharePerfaceUtils.saveNetErrorList(errorList, context);


        Log.e("请求放入队列中:::", event + "========" + SharePerfaceUtils.getNetErrorList(context).size() + "-----" + saveSoapList.size());
        // Every new event also triggers a replay of the whole stored queue, older entries
        // included, unless a replay already runs and sends this event too.
        initCheckErrorSend(context);


    }

    /**
     * Sends channel and campaign once without queuing; a failure is only logged and is not stored
     * for replay.
     */
    public void initFacebookAnalytics(final Context context, final String channel, final String scampaign) {


        HashMap<String, String> params = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();

        params.put("channel", channel);
        params.put("campaign", scampaign);

        OkHttpManager.getInstance(context).requestAsyn(UrlManager.URL_Analytics_FBCampaign, headerEntity, 5, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(
                            jsonObj.getJSONObject("header").toString(), ResponseHeader.class);
                    Log.e("**URL_Analytics_First**", jsonObj.toString());
                    responseHeader.getRspCode().equals("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
            }
        });
    }

    /**
     * Only uuid and link are sent, and channel is only logged. replaceAll drops just the marker,
     * so for a/ChannelAttributionInfo?ch1&uuid=7, channel becomes a/ch1.
     */
    public void initLinkParams(final Activity context, String url, final String link) {
        String channel = "";
        String index = "ChannelAttributionInfo?";
        if (url.contains(index)) {
            channel = url.replaceAll("ChannelAttributionInfo\\?", "");
            if (channel.contains("&")) {
                channel = channel.substring(0, channel.indexOf("&"));
            }
        }

        String uuid = UrlUtils.getValueByName(url, "uuid");

        Log.e("initLinkParams===", channel + "***" + uuid + "***");

        HashMap<String, String> params = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        params.put("uuid", uuid);
        params.put("linkFrom", link);

        OkHttpManager.getInstance(context).requestAsyn(UrlManager.URL_Analytics_Linkparam, headerEntity, 5, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(
                            jsonObj.getJSONObject("header").toString(), ResponseHeader.class);
                    Log.e("**URL_Analytics_First**", jsonObj.toString());
                    responseHeader.getRspCode().equals("0");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }


    /**
     * Requests the server time and stores the offset between the local and server clocks in
     * MyApplication.DIFFER_TIME. It then logs startEvent and an activation event whether the call
     * succeeds or fails.
     */
    public void initTimeDiffer(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();

        OkHttpManager.getInstance(context).requestAsyn(UrlManager.URL_Analytics_Time_Differ, headerEntity, 5, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(
                            jsonObj.getJSONObject("header").toString(), ResponseHeader.class);
                    Log.e("**time**", jsonObj.toString());
                    boolean isSuccess = responseHeader.getRspCode().equals("0");
                    if (isSuccess) {
                        long nowTime = DateUtils.getNowTime();
                        // rspServerTime is multiplied by 1000, so 10 becomes 10000; with nowTime
                        // 10500, the stored offset is 500.
                        long serviceTime = Long.parseLong(responseHeader.getRspServerTime()) * 1000;
                        MyApplication.DIFFER_TIME = nowTime - serviceTime;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so a JSONException still leads to the start event being
                // logged.
                AttributionManager.attributionManager.initAnalyticsEvent(context, "startEvent", "", "0");
                MyApplication.mFacebookLogger.logEvent("fb_mobile_activate_app");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                AttributionManager.attributionManager.initAnalyticsEvent(context, "startEvent", "", "0");
                MyApplication.mFacebookLogger.logEvent("fb_mobile_activate_app");
            }
        });
    }

}
