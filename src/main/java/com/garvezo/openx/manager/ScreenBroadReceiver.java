/*
 * Waits for the user to unlock the device, then fetches one push message over HTTP and shows it as
 * a notification that opens MainActivity. The work runs in a fixed order: onReceive calls
 * loadData, which starts AsyncHttpRequest. Its doInBackground has requestByPost store the raw
 * response in resultData. Its onPostExecute, back on the main thread, calls readStream, which
 * checks and parses the response, copies title, content, start time, jumpType and item into
 * fields, and calls parseItem to turn item into the pushItem extras; initViews then builds and
 * posts the notification. The stages pass data only through shared instance fields, so each stage
 * relies on the one before it having already filled them.
 */
package com.garvezo.openx.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.garvezo.openx.bean.PushMessageInfo;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * Its only constructor takes a Context, so the platform cannot build it from the manifest, which
 * needs a public no-argument constructor; it has to be created and registered in code.
 */
public class ScreenBroadReceiver extends BroadcastReceiver {

    private AsyncHttpRequest ahRequest;
    private Context context;
    String path = "http://203.0.113.14:8081/miguInterface/api/service/pushMessage";
    private String resultData;
    private NotificationManager manager;
    private String id;
    private String title;
    private String appId;
    private String userId;
    private String wapUrl;
    private String detailParam;
    private String functionUrl;
    private String jumpType;
    private String pkgId;
    private String platform;
    private String pushContent;
    private String startTime;
    private String updateTime;
    private String versionId;
    private String status;
    private String item;
    private String type;
    private String contentId;
    private String wrapUrlParameters;

    /**
     * Holds the extras parsed from the message's item string; parseItem replaces it with a fresh
     * instance each time, so keys from an earlier message are not carried over.
     */
    private DataFieldUtil.Item pushItem = new DataFieldUtil.Item();

    public static final int LOCAL_TYPE_SEARCH = 0;
    public static final int LOCAL_TYPE_BOOKDETAIL = 6;

    /**
     * Caches the NotificationManager that initViews later posts through.
     */
    public ScreenBroadReceiver(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {//覆写方法
        String action = intent.getAction();

        // Only ACTION_USER_PRESENT, the actual unlock, starts a fetch; screen off and screen on
        // are only logged, so turning the screen on without unlocking fetches nothing.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            //锁屏
            Log.i("TAG", "屏幕锁屏ACTION_SCREEN_OFF");
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            //亮屏
            Log.i("TAG", "屏幕解屏ACTION_SCREEN_ON");

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            //开屏, 解锁
            Log.i("TAG", "屏幕解屏ACTION_USER_PRESENT");
            // Any exception while starting the task is printed and swallowed, so a failed fetch
            // never escapes onReceive.
            try {
                loadData(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("TAG", "启动PushService");
        }
    }


    /**
     * Uses title, pushContent and startTime as readStream left them, so it must run after
     * readStream has parsed a message.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        int icon = ResourcesUtil.getDrawableId("icon_push_info");

        CharSequence tickerText = title;                //通知开始时的提示；
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped, and DEFAULT_SOUND plays the
        // default sound without vibration or lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        RemoteViews view = new RemoteViews(context.getPackageName(), ResourcesUtil.getLayout("layout_push_info"));
        view.setImageViewResource(ResourcesUtil.getId("icon_push_iv"), ResourcesUtil.getDrawableId("icon_push_info"));

        view.setTextViewText(ResourcesUtil.getId("title_push_tv"), title);
        view.setTextViewText(ResourcesUtil.getId("content_push_tv"), pushContent);
        view.setTextViewText(ResourcesUtil.getId("time_push_iv"), startTime);
        notification.contentView = view;

        // The notification is posted only when jumpType is non-empty; otherwise the built
        // notification is dropped and nothing appears.
        if (!"".equals(pushItem) && pushItem != null) {
            if (!"".equals(jumpType) && jumpType != null) {
                Bundle bundle = new Bundle();

                if (bundle != null) {
                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    // MainActivity always receives jumpType and pushItem under "item"; for
                    // jumpType "3" it also receives the type parsed from item.
                    bundle.putString("jumpType",jumpType);
                    if ("3".equals(jumpType)) {
                        bundle.putSerializable("item",pushItem);
                        bundle.putString("type",type);
                    } else if ("2".equals(jumpType)) {
                        bundle.putSerializable("item",pushItem);
                    } else {
                        bundle.putSerializable("item",pushItem);
                    }
                    notificationIntent.putExtras(bundle);

                    // With request code 0 and FLAG_CANCEL_CURRENT, any earlier PendingIntent of
                    // this kind is cancelled, so a tap always carries the newest message's extras.
                    notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // The fixed id 17 makes each new message replace the one already shown instead
                    // of stacking.
                    manager.notify(17, notification);
                }

            }
        }
    }

    /**
     * Runs the network request off the main thread in doInBackground and does parsing and
     * notification work in onPostExecute on the main thread.
     */
    private class AsyncHttpRequest extends AsyncTask<String, Integer, String> {
        Context mContext;

        AsyncHttpRequest(Context context) {
            mContext = context;
        }


        @Override
        protected String doInBackground(String... params) {

            // resultData is cleared first, so if requestByPost throws it stays empty, readStream
            // returns null, and the previous unlock's response is not shown again.
            if (!"".equals(resultData)) {
                resultData = "";
            }


            try {
                requestByPost(mContext);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // The result always travels through resultData rather than this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // No notification appears when readStream returns null because the response was
                // empty or did not parse, or when it throws because the server code was not
                // "20000"; the exception is only printed.
                if (readStream() != null) {
                    initViews();
                }
            } catch (DataloaderException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the server's raw response text in resultData for readStream; the value it returns is
     * always null.
     */
    private String requestByPost(Context context) throws Throwable {
        resultData = NetManager.requestWithRawResult(context, path, null);
        OpenUtil.log("TAG", resultData);
        return null;
    }


    private void loadData(Context context) throws Exception {
        ahRequest = new AsyncHttpRequest(context);
        ahRequest.execute(path);
    }


    /**
     * Returns null when resultData is empty or DomManager cannot parse it; otherwise returns the
     * filled PushMessageInfo, with the fields initViews and parseItem need already set.
     */
    private PushMessageInfo readStream() throws DataloaderException {
        PushMessageInfo msgInfo = null;
        if (!TextUtils.isEmpty(resultData)) {
            Log.i("TAG", "解析前的resultData:" + resultData);

            Element wrapData = DomManager.parseData(resultData);

            if (wrapData != null) {
                String code = wrapData.get("code");
                // Any code other than "20000", including a missing one, aborts with the server's
                // msg, and no fields are updated.
                if (!"20000".equals(code)) {
                    String msg = wrapData.get("msg");
                    throw new DataloaderException(code, msg);
                }
                msgInfo = new PushMessageInfo();

                Element messageinfo = wrapData.find("messageInfo");

                msgInfo.setId(messageinfo.get("id"));
                msgInfo.setTitle(messageinfo.get("title"));
                msgInfo.setAppId(messageinfo.get("appId"));
                msgInfo.setUserId(messageinfo.get("userId"));
                msgInfo.setWapUrl(messageinfo.get("wapUrl"));
                msgInfo.setDetailParam(messageinfo.get("detailParam"));
                msgInfo.setFunctionUrl(messageinfo.get("functionUrl"));
                msgInfo.setJumpType(messageinfo.get("jumpType"));
                msgInfo.setPkgId(messageinfo.get("pkgId"));
                msgInfo.setPushContent(messageinfo.get("pushContent"));
                msgInfo.setStartTime(messageinfo.get("startTime"));
                msgInfo.setUpdateTime(messageinfo.get("pdateTime"));
                msgInfo.setVersionId(messageinfo.get("versionId"));
                msgInfo.setStatus(messageinfo.get("status"));
                msgInfo.setItem(messageinfo.get("item"));
                // Only these five values are copied into fields; they are the ones initViews and
                // parseItem read.
                title = msgInfo.getTitle();
                startTime = msgInfo.getStartTime();
                pushContent = msgInfo.getPushContent();
                jumpType = msgInfo.getJumpType();
                item = msgInfo.getItem();
                // Must run after jumpType and item are assigned, because parseItem chooses its
                // format from jumpType.
                parseItem();

            }
        }
        return msgInfo;
    }

    /**
     * Resets pushItem, type, contentId and pkgId first, so any early return on malformed input
     * leaves them empty rather than holding the previous message's values.
     */
    private void parseItem() {
        pushItem = new DataFieldUtil.Item();
        type = null;
        contentId = null;
        pkgId = null;
        if (!"".equals(item) && item != null) {
            // jumpType "3" example: "<onclick>T?contentId=C#pkgId=P</onclick>" splits on "?" into
            // "<onclick>T" and "contentId=C#pkgId=P</onclick>"; stripping the tags gives type "T"
            // and params "contentId=C#pkgId=P".
            if ("3".equals(jumpType)) {

                String[] temp = item.split("\\?");
                if (temp.length < 2) {
                    return;
                }
                type = temp[0];
                type = type.replace("<onclick>", "");
                String params = temp[1];

                params = params.replace("</onclick>", "");
                // Continuing the example, splitting on "#" and then "=" gives contentid "C" and
                // packageId "P"; this branch stores no "type" key, though type still reaches
                // MainActivity as its own extra.
                if (params.contains("pkgId")) {
                    // 参数形如 contentId=xxx#pkgId=yyy
                    String[] paramsGroup = params.split("#");
                    if (paramsGroup.length < 2) {
                        return;
                    }
                    String[] contentPair = paramsGroup[0].split("=");
                    String[] pkgPair = paramsGroup[1].split("=");
                    if (contentPair.length < 2 || pkgPair.length < 2) {
                        return;
                    }
                    contentId = contentPair[1];
                    pkgId = pkgPair[1];
                    pushItem.put("contentid", contentId);
                    pushItem.put("packageId", pkgId);

                } else {

                    // For params such as "contentId=C", only the text after the first "=" and
                    // before any second "=" is kept, so "contentId=a=b" yields "a".
                    String[] contentPair = params.split("=");
                    if (contentPair.length < 2) {
                        return;
                    }
                    contentId = contentPair[1];
                    pushItem.put("contentid", contentId);
                    pushItem.put("type", type);

                }
                Log.i("TAG", contentId + "    " + pkgId + "    " + type);
            } else if ("2".equals(jumpType)) {
                String url = item.replace("<![CDATA[<onclick>wapurl:", "");
                url = url.replace("<onclick>wapurl:", "");
                url = url.replace("</onclick>", "");
                url = "http://" + url;
                Log.i("TAG", url);
                pushItem.put("url", url);
            } else {
                // Other jumpTypes without "?", for example "<onclick>page:P</onclick>": splitting
                // on "?" returns the whole string, and the part after the first ":" with the
                // closing tag stripped gives page "P".
                if (!item.contains("?")) {
                    String page = item.split("\\?")[0];
                    page = page.replace("<onclick>", "");
                    String[] pageParts = page.split(":");
                    if (pageParts.length < 2) {
                        return;
                    }
                    String pId = pageParts[1];
                    String pageId = pId.replace("</onclick>", "");
                    pushItem.put("page", pageId);
                } else {

                    // With "?", for example "<onclick>page:P?x=1</onclick>", the result is page
                    // "P" and pageParams "x=1"; the closing tag is stripped from the parameters
                    // only.
                    String[] sevtoIndex = item.split("\\?");
                    if (sevtoIndex.length < 2) {
                        return;
                    }
                    String page = sevtoIndex[0];
                    page = page.replace("<onclick>", "");
                    String[] pageParts = page.split(":");
                    // Only the text between the first and second ":" becomes the page id, so any
                    // further colon-separated parts are dropped.
                    if (pageParts.length < 2) {
                        return;
                    }
                    String pageId = pageParts[1];
                    String pageParams = sevtoIndex[1];
                    pageParams = pageParams.replace("</onclick>", "");
                    Log.i("TAG", "pageId= " + pageId + "   pageParams=" + pageParams);
                    pushItem.put("page", pageId);
                    pushItem.put("pageParams", pageParams);
                }

            }

        }
    }


}
