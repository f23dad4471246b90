/*
 * Shows a list of share-target tiles (an icon and a label) in an adapter view and, when a tile is
 * tapped, shares a ShareContent to WeChat chat, the WeChat timeline, QQ, Qzone or Weibo. The Weibo
 * tile hands the content to a separate activity. The two view callbacks read the tile's type code
 * and call the matching Send method, which branches on the content type to pick a title, summary,
 * URL and thumbnail from a bundled drawable, a local file or an in-memory bitmap. SendToWX,
 * SendToFC, SendToQQ and SendToQZone first upload an analytics event through sendShareLog. WeChat
 * and Weibo requests use API objects created in the constructor; QQ and Qzone requests are posted
 * to the main thread and use the Tencent instance held by MainActivity, whose success callback may
 * start a background report call.
 */
package com.garvezo.openx.ui.dataholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.adapterview.DataHolder;

import android.util.Log;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.ui.activity.WBShareActivity;
import com.garvezo.openx.ui.entity.ShareContent;
import com.garvezo.openx.ui.entity.ShareItem;
import com.garvezo.openx.ui.fragment.CustomWebFragment;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.garvezo.openx.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter data holder whose data object is the whole list of ShareItem; the position passed to
 * each callback selects which tile is bound.
 */
public class ShareItemDataHolder extends DataHolder {

	private static Tencent mTencent;

	/**
	 * Static, so it is shared by every instance; each constructor call replaces it, and the most
	 * recently built holder's context backs all WeChat calls.
	 */
	private static IWXAPI wxApi;

	/**
	 * Static like wxApi and replaced on every construction; it is registered once per construction
	 * before any Weibo request is sent.
	 */
	private static IWeiboShareAPI mWeiboShareAPI;

	private Context mContext;

	/**
	 * The same object as mContext, cast once so the Weibo and Tencent SDK calls can be given an
	 * activity.
	 */
	FragmentActivity activity;

	public ShareItemDataHolder(Object object, DisplayImageOptions[] options,
			Context context) {
		super(object, options);
		mContext = context;
		// The context passed in must be a FragmentActivity, otherwise this cast throws
		// ClassCastException during construction.
		activity = (FragmentActivity) context;
		wxApi = WXAPIFactory.createWXAPI(context, ShareUtil.WX_SHARE_ID, false);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext,
				ShareUtil.WB_SHARE_ID);
		// Registers the Weibo app id with the client so that later sendRequest calls in SendToWB
		// are accepted.
		mWeiboShareAPI.registerApp();
	}

	@Override
	public View onCreateView(Context context, int position, Object object) {
		RelativeLayout view = null;
		if (object != null) {
			// Unchecked cast of the data object; position must lie within the list, or get throws
			// IndexOutOfBoundsException.
			final List<ShareItem> listShare = (List<ShareItem>) object;
			final ShareItem item = listShare.get(position);
			view = (RelativeLayout) LayoutInflater.from(context).inflate(
					ResourcesUtil.getLayout("share_item"), null);
			ImageView image = (ImageView) view.findViewById(ResourcesUtil
					.getId("shareIcon"));
			TextView text = (TextView) view.findViewById(ResourcesUtil
					.getId("shareText"));
			text.setText(item.getText());
			// getIcon() is used as a drawable resource id and set as the view background, not as
			// the image content.
			image.setBackgroundResource(item.getIcon());

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "wx" shares to WeChat chat, but only after confirming the WeChat app is
					// installed; otherwise a short toast is shown instead.
					if ("wx".equals(item.getType())) {
						if (wxApi.isWXAppInstalled()) {
							SendToWX(item.getContent());
						} else {
							ToastManager.showShort(mContext, "未安装微信");
						}
					} else if ("fc".equals(item.getType())) {
						// In this callback the "fc" tile tests only the supported-API value
						// against 0x21020001; any lower value, for any reason, shows the
						// not-installed toast.
						if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
							SendToFC(item.getContent());
						} else {
							ToastManager.showShort(mContext, "未安装微信");
						}
					} else if ("qq".equals(item.getType())) {
						SendToQQ(item.getContent());
					} else if ("qzone".equals(item.getType())) {
						SendToQZone(item.getContent());
					} else if ("wb".equals(item.getType())) {
						// Weibo sharing is not sent from here: the content travels as a
						// Serializable extra under "shareContent" to WBShareActivity, which
						// receives it from the intent.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("shareContent", item.getContent());
						intent.putExtras(bundle);
						intent.setClass(mContext, WBShareActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onUpdateView(Context context, int position, View view,
			Object object) {
		final ArrayList<ShareItem> listShare = (ArrayList<ShareItem>) object;
		final ShareItem item = listShare.get(position);
		ImageView image = (ImageView) view.findViewById(ResourcesUtil
				.getId("shareIcon"));
		TextView text = (TextView) view.findViewById(ResourcesUtil
				.getId("shareText"));
		// The label, the icon and the click listener are all rebound.
		text.setText(item.getText());
		image.setBackgroundResource(item.getIcon());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("wx".equals(item.getType())) {
					if (wxApi.isWXAppInstalled()) {
						SendToWX(item.getContent());
					} else {
						ToastManager.showShort(mContext, "未安装微信");
					}
				} else if ("fc".equals(item.getType())) {
					// Here "fc" requires both an installed app and a supported-API value of at
					// least 0x21020001, and the else branch tells the two failures apart with
					// different toasts.
					if (wxApi.isWXAppInstalled()
							&& wxApi.getWXAppSupportAPI() >= 0x21020001) {
						SendToFC(item.getContent());
					} else {
						// The status is queried again here to pick the toast: not installed is
						// reported first; otherwise a low API value gives the version-too-low
						// message.
						if (!wxApi.isWXAppInstalled()) {
							ToastManager.showShort(mContext, "未安装微信");
						} else if (wxApi.getWXAppSupportAPI() < 0x21020001) {
							ToastManager.showShort(mContext, "微信版本过低");
						}
					}

				} else if ("qq".equals(item.getType())) {
					SendToQQ(item.getContent());
				} else if ("qzone".equals(item.getType())) {
					SendToQZone(item.getContent());
				} else if ("wb".equals(item.getType())) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("shareContent", item.getContent());
					intent.putExtras(bundle);
					intent.setClass(mContext, WBShareActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds and uploads one analytics record for a share. event is always "9", objectId always
	 * "06", object is the content URL and target is the caller's code ("1" from SendToWX, "2" from
	 * SendToFC, "3" from both SendToQQ and SendToQZone). eventType, pageId and pageType are added
	 * only for the five content types below; for example "video" gives 3, 103 and 3. Types such as
	 * "h5", "picture", "gif" or "client" send the record without those three keys.
	 */
	private void sendShareLog(ShareContent content, String target) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("event", "9");
		if ("game".equals(content.getType())) {
			map.put("eventType", "1");
			map.put("pageId", "101");
			map.put("pageType", "1");
		} else if ("video".equals(content.getType())) {
			map.put("eventType", "3");
			map.put("pageId", "103");
			map.put("pageType", "3");
		} else if ("music".equals(content.getType())) {
			map.put("eventType", "2");
			map.put("pageId", "104");
			map.put("pageType", "2");
		} else if ("read".equals(content.getType())) {
			map.put("eventType", "5");
			map.put("pageId", "102");
			map.put("pageType", "5");
		} else if ("comic".equals(content.getType())) {
			map.put("eventType", "4");
			map.put("pageId", "105");
			map.put("pageType", "4");
		}
		map.put("objectId", "06");
		map.put("object", content.getUrl());
		map.put("target", target);
		CatchLog.uploadLogInfo(mContext, map, null);
	}

	/** 发送消息到微博 **/
	public void SendToWB(ShareContent shareContent) {
		String type = shareContent.getType();
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// "h5" shares a web page using the content's own text, description and URL; only the
		// thumbnail source depends on whether an image path is set.
		if ("h5".equals(type)) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = shareContent.getText();
			mediaObject.description = shareContent.getDesc();
			mediaObject.actionUrl = shareContent.getUrl();
			mediaObject.defaultText = shareContent.getText();
			if(TextUtils.isEmpty(shareContent.getImage())){
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_default_icon"));
				mediaObject.setThumbImage(bmp);
			}else{
				Bitmap bmp = BitmapFactory.decodeFile(shareContent.getImage());
				// The file's image is forced to a 100 by 100 thumbnail whatever its aspect ratio,
				// so a 400 by 200 image is stretched into a square.
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, true);
				mediaObject.setThumbImage(thumb);
			}			
			weiboMessage.mediaObject = mediaObject;
		} else if ("picture".equals(type)) {
			ImageObject imageObject = new ImageObject();
			Bitmap bmp = BitmapFactory.decodeFile(shareContent.getImage());
			// "picture" sends the full decoded image plus a thumbnail at one tenth of each side,
			// truncated to int; for example 1080 by 720 gives 108 by 72.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp,
					(int) (bmp.getWidth() * 0.1),
					(int) (bmp.getHeight() * 0.1), true);
			imageObject.setImageObject(bmp);
			imageObject.setThumbImage(thumb);
			weiboMessage.mediaObject = imageObject;
		} else {
			// Every other type becomes a web page whose description and default text wrap the
			// title in 《》 inside fixed phrases; the branches below only change the thumbnail and
			// sometimes the text. A type with no matching branch, such as "none", is sent with no
			// thumbnail set.
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = shareContent.getText();
			mediaObject.description = "还有什么比《" + shareContent.getText()
					+ "》更好啦！";
			mediaObject.actionUrl = shareContent.getUrl();
			mediaObject.defaultText = "《" + shareContent.getText() + "》";
			// For "gif" the fixed phrase is discarded: the description becomes the URL and the
			// title is emptied.
			if ("gif".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_emoji"));
				mediaObject.setThumbImage(bmp);
				mediaObject.description = shareContent.getUrl();
				mediaObject.title = "";
			} else if ("music".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_music"));
				mediaObject.setThumbImage(bmp);
			} else if ("video".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_video"));
				mediaObject.setThumbImage(bmp);
			} else if ("game".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_game"));
				mediaObject.setThumbImage(bmp);
			} else if ("read".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_read"));
				mediaObject.setThumbImage(bmp);
			} else if ("comic".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_comic"));
				mediaObject.setThumbImage(bmp);
			} else if ("client".equals(type)) {
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						ResourcesUtil.getDrawableId("ic_share_launcher"));
				mediaObject.setThumbImage(bmp);
				// "client" replaces the description with a fixed phrase built around the app_name
				// string resource.
				mediaObject.description = "因为爱，把"
						+ ResourcesUtil.getRString("app_name") + "带回家";
			}
			weiboMessage.mediaObject = mediaObject;
		}
		// 向微博发送请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id, so two requests
		// in the same millisecond share one id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/** 发送消息到QQ **/
	public void SendToQQ(ShareContent shareContent) {
		String type = shareContent.getType();
		sendShareLog(shareContent, "3");
		Bundle bundle = new Bundle();
		if ("h5".equals(type)) {
			bundle.putInt("req_type", 1);
			bundle.putString("title", shareContent.getText());
			bundle.putString("targetUrl",
					shareContent.getUrl());
			bundle.putString("summary",
					shareContent.getDesc());
			// With no image path, an in-memory bitmap is preferred and saved through getShareIcon
			// under the name "share_h5_icon"; failing that, the bundled default icon is used.
			if(TextUtils.isEmpty(shareContent.getImage())){
				if(null != shareContent.getBitmap()){
					Bitmap bmp = shareContent.getBitmap();
					String localUrl = ImageLoaderUtil.getInstance().getShareIcon(mContext, bmp, "share_h5_icon");
					bundle.putString("imageLocalUrl", localUrl);
				}else{
					String localUrl = ImageLoaderUtil.getInstance().getShareIcon(mContext, ResourcesUtil.getDrawableId("share_default_icon"), "share_default_icon");
					bundle.putString("imageLocalUrl", localUrl);
				}
			}else{
				// A non-empty image path only selects this branch; the thumbnail still comes from
				// getBitmap(), not from that path.
				Bitmap bmp = shareContent.getBitmap();
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(mContext, bmp, "share_h5_icon");
				bundle.putString("imageLocalUrl", localUrl);
			}
		} else if ("picture".equals(type) || "gif".equals(type)) {
			bundle.putInt("req_type", 5);
			if ("picture".equals(type)) {
				bundle.putString("imageLocalUrl",
						shareContent.getImage());
			} else if ("gif".equals(type)) {
				// A "gif" share sends the emoji file path, not getImage(), as the local image.
				bundle.putString("title", "表情");
				bundle.putString("imageLocalUrl",
						shareContent.getEmoji());
			}
		} else {
			bundle.putInt("req_type", 1);
			bundle.putString("title", shareContent.getText());
			bundle.putString("targetUrl",
					shareContent.getUrl());
			// Default summary for non-h5 link shares; the "client" branch below overwrites it with
			// the app-name phrase. Types that match no inner branch get no image path.
			bundle.putString("summary", "还有什么比《"
					+ shareContent.getText() + "》更好啦!");
			if ("music".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_music"),
						"share_thumb_music");
				bundle.putString("imageLocalUrl", localUrl);
			} else if ("video".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_video"),
						"share_thumb_video");
				bundle.putString("imageLocalUrl", localUrl);
			} else if ("game".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_game"),
						"share_thumb_game");
				bundle.putString("imageLocalUrl", localUrl);
			} else if ("read".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_read"),
						"share_thumb_read");
				bundle.putString("imageLocalUrl", localUrl);
			} else if ("comic".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_comic"),
						"share_thumb_comic");
				bundle.putString("imageLocalUrl", localUrl);
			} else if ("client".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("ic_share_launcher"),
						"ic_share_launcher");
				bundle.putString("imageLocalUrl", localUrl);
				bundle.putString("summary", "因为爱，把"
						+ ResourcesUtil.getRString("app_name") + "带回家");
			}
		}
		bundle.putString("appName",
				ResourcesUtil.getRString("app_name"));
		share2QQ(bundle);
	}

	/** 分享到qq **/
	private void share2QQ(final Bundle bundle) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.mTencent != null) {
					MainActivity.mTencent.shareToQQ(activity, bundle,
							new BaseUiListener() {
								@Override
								public void onCancel() {
									Log.d("shareInfo",
											"------------->onCancel");
									ToastManager.showShort(mContext, "取消分享");
								}

								@Override
								protected void doComplete(Object values) {
									Log.d("shareInfo", "------------->complete");
									ToastManager.showShort(mContext, "分享成功");
									if (CustomWebFragment.isNeedReport) {
										report();
									}
								}

								@Override
								public void onError(UiError error) {
									Log.d("shareInfo", "------------->error");
									ToastManager.showShort(mContext, "分享错误");
								}
							});
				}
			}
		});
	}

	/** 分享到qq空间 */
	private void share2QZone(final Bundle bundle) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.mTencent != null) {
					MainActivity.mTencent.shareToQzone(activity, bundle,
							new BaseUiListener() {
								@Override
								public void onCancel() {
									Log.d("shareInfo",
											"------------->onCancel");
									ToastManager.showShort(mContext, "取消分享");
								}

								@Override
								protected void doComplete(Object values) {
									Log.d("shareInfo", "------------->complete");
									ToastManager.showShort(mContext, "分享成功");
									if (CustomWebFragment.isNeedReport) {
										report();
									}
								}

								@Override
								public void onError(UiError error) {
									Log.d("shareInfo", "------------->error");
									ToastManager.showShort(mContext, "分享错误");
								}
							});
				}
			}
		});
	}

	/**
	 * Sends one request with an empty parameter map on a new thread, since NetManager's network
	 * call must not run on the main thread; the raw result is only logged.
	 */
	private void report() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://203.0.113.14:8081/campaignInterface/api/campaign/executeCampaign";

				Map<String, String> param = new HashMap<String, String>();
				final String xml = NetManager.requestWithRawResult(mContext,
						url, param);
				OpenUtil.log("OpenX-WXEntryActivity", "xml------>" + xml);
			}
		}).start();
	}

	/** 发送消息到QQ空间 **/
	public void SendToQZone(ShareContent shareContent) {
		String type = shareContent.getType();
		sendShareLog(shareContent, "3");
		final Bundle bundle = new Bundle();
		// Collects at most one entry; types with no matching branch below leave it empty, and the
		// empty list is still put into the bundle.
		ArrayList<String> imgList = new ArrayList<String>();
		if ("h5".equals(type)) {
			bundle.putInt("req_type", 1);
			bundle.putString("title", shareContent.getText());
			bundle.putString("targetUrl",
					shareContent.getUrl());
			bundle.putString("summary",
					shareContent.getDesc());
			if(TextUtils.isEmpty(shareContent.getImage())){
				if(null != shareContent.getBitmap()){
					Bitmap bmp = shareContent.getBitmap();
					String localUrl = ImageLoaderUtil.getInstance().getShareIcon(mContext, bmp, "share_h5_icon");
					imgList.add(localUrl);
				}else{
					String localUrl = ImageLoaderUtil.getInstance().getShareIcon(mContext, ResourcesUtil.getDrawableId("share_default_icon"), "share_default_icon");
					imgList.add(localUrl);
				}
			}else{
				// Unlike SendToQQ, a non-empty image path is added to the list as it stands.
				imgList.add(shareContent.getImage());
			}
		} else if ("picture".equals(type) || "gif".equals(type)) {
			ToastManager.showShort(mContext,
					ResourcesUtil.getRString("share_failed_with_no_text"));
			return;
		} else {
			bundle.putInt("req_type", 1);
			bundle.putString("title", shareContent.getText());
			bundle.putString("targetUrl",
					shareContent.getUrl());
			bundle.putString("summary", "还有什么比《"
					+ shareContent.getText() + "》更好啦!");
			if ("music".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_music"),
						"share_thumb_music");
				imgList.add(localUrl);
			} else if ("video".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_video"),
						"share_thumb_video");
				imgList.add(localUrl);
			} else if ("game".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_game"),
						"share_thumb_game");
				imgList.add(localUrl);
			} else if ("read".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_read"),
						"share_thumb_read");
				imgList.add(localUrl);
			} else if ("comic".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("share_thumb_comic"),
						"share_thumb_comic");
				imgList.add(localUrl);
			} else if ("client".equals(type)) {
				String localUrl = ImageLoaderUtil.getInstance().getShareIcon(
						mContext,
						ResourcesUtil.getDrawableId("ic_share_launcher"),
						"ic_share_launcher");
				imgList.add(localUrl);
				bundle.putString("summary", "因为爱，把"
						+ ResourcesUtil.getRString("app_name") + "带回家");
			}
		}
		bundle.putStringArrayList("imageUrl",
				imgList);
		bundle.putString("appName",
				ResourcesUtil.getRString("app_name"));
		share2QZone(bundle);
	}

	/** 发送消息到微信朋友圈 **/
	public void SendToFC(ShareContent shareContent) {
		String description = shareContent.getText();
		sendShareLog(shareContent, "2");
		String type = shareContent.getType();
		if ("picture".equals(type)) {
			String path = shareContent.getImage();
			File file = new File(path);
			// The existence check alone is not enough: a file that exists but fails to decode is
			// caught by the null test below.
			if (!file.exists()) {
				ToastManager.showShort(mContext,
						ResourcesUtil.getRString("share_file_no_exist"));
			} else {
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(path);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap bmp = BitmapFactory.decodeFile(path);
				if (bmp == null) {
					ToastManager.showShort(mContext,
							ResourcesUtil.getRString("share_file_no_exist"));
					return;
				}
				// Thumbnail at one tenth of each side, truncated to int; a 2000 by 1500 photo
				// gives 200 by 150. The full bitmap is recycled right after, since only the scaled
				// copy is used afterwards and the image itself goes by path.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
						(int) (bmp.getWidth() * 0.1),
						(int) (bmp.getHeight() * 0.1), true);
				bmp.recycle();
				msg.thumbData = Utilities.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}
		} else if ("none".equals(type)) {
			// For "none", the emoji file comes from getEmoji() and its thumbnail file from
			// getImage().
			String EMOJI_FILE_PATH = shareContent.getEmoji();
			final String EMOJI_THUMB_FILE_PATH = shareContent.getImage();

			WXEmojiObject emoji = new WXEmojiObject();
			emoji.emojiPath = EMOJI_FILE_PATH;

			WXMediaMessage msg = new WXMediaMessage(emoji);
			msg.title = "";
			msg.description = "";

			// Thumbnail bytes are read from the thumbnail file starting at offset 0, for the
			// file's whole length cast to int.
			msg.thumbData = Utilities.readFromFile(EMOJI_THUMB_FILE_PATH, 0,
					(int) new File(EMOJI_THUMB_FILE_PATH).length());

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("emoji");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} else if ("client".equals(type) || "gif".equals(type)
				|| "game".equals(type) || "music".equals(type)
				|| "video".equals(type) || "comic".equals(type)
				|| "read".equals(type) || "photo".equals(type)
				|| "h5".equals(type)){
			WXWebpageObject webpage = new WXWebpageObject();
			Bitmap thumb;
			webpage.webpageUrl = shareContent.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Each type picks a bundled thumbnail and usually a fixed title and description
			// wrapping the text in 《》; "photo" sets only the thumbnail, leaving title and
			// description unset.
			if ("game".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_game"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "还有什么比《" + shareContent.getText() + "》更好玩啦!";
				msg.title = "还有什么比《" + shareContent.getText() + "》更好玩啦!";
			} else if ("music".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_music"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "没有什么比《" + shareContent.getText() + "》更走心了!";
				msg.title = "还有什么比《" + shareContent.getText() + "》更走心了!";
			} else if ("video".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_video"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "不看《" + shareContent.getText() + "》你就low咯!";
				msg.title = "不看《" + shareContent.getText() + "》你就low咯!";
			} else if ("photo".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_photo"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
			} else if ("read".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_read"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "不看《" + shareContent.getText() + "》你就low咯!";
				msg.title = "不看《" + shareContent.getText() + "》你就low咯!";
			} else if ("comic".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_comic"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "不看《" + shareContent.getText() + "》你就low咯!";
				msg.title = "不看《" + shareContent.getText() + "》你就low咯!";
			} else if ("gif".equals(type)) {
				msg.title = "baby最萌微表情";
				// For "gif" the description carries the URL and the title is a fixed phrase.
				msg.description = shareContent.getUrl();
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_emoji"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
			} else if ("client".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("ic_share_launcher"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "因为爱，把"
						+ ResourcesUtil.getRString("app_name") + "带回家";
				msg.title = "因为爱，把" + ResourcesUtil.getRString("app_name")
						+ "带回家";
			} else if ("h5".equals(type)) {
				// Same thumbnail choice as the QQ h5 case: an empty image path prefers
				// getBitmap(), else the default icon; a non-empty path still uses getBitmap().
				if(TextUtils.isEmpty(shareContent.getImage())){
					if(null != shareContent.getBitmap()){
						thumb = shareContent.getBitmap();
					}else{
						thumb = BitmapFactory.decodeResource(mContext.getResources(),
								ResourcesUtil.getDrawableId("share_default_icon"));
					}					
				}else{
					thumb = shareContent.getBitmap();
				}
				// The h5 thumbnail is converted with false, while every decoded resource above
				// passes true.
				msg.thumbData = Utilities.bmpToByteArray(thumb, false);
				msg.description = shareContent.getDesc();
				msg.title = shareContent.getText();
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The prefix records the message kind in the transaction id, for example "webpage"
			// followed by the current milliseconds.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	/** 发送消息到微信 **/
	public void SendToWX(ShareContent shareContent) {
		String description = shareContent.getText();
		sendShareLog(shareContent, "1");
		String type = shareContent.getType();
		if ("picture".equals(type)) {
			String path = shareContent.getImage();
			File file = new File(path);
			if (!file.exists()) {
				ToastManager.showShort(mContext,
						ResourcesUtil.getRString("share_file_no_exist"));
			} else {
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(path);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap bmp = BitmapFactory.decodeFile(path);
				// A file that exists but cannot be decoded shows the same not-exist toast and
				// sends nothing.
				if (bmp == null) {
					ToastManager.showShort(mContext,
							ResourcesUtil.getRString("share_file_no_exist"));
					return;
				}
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
						(int) (bmp.getWidth() * 0.1),
						(int) (bmp.getHeight() * 0.1), true);
				bmp.recycle();
				msg.thumbData = Utilities.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);
			}
		} else if ("gif".equals(type)) {
			String EMOJI_FILE_PATH = shareContent.getEmoji();
			shareContent.getImage();

			// The thumbnail is built from the GIF's first frame, while the emoji itself is sent by
			// path.
			Bitmap bmp = ImageLoaderUtil.getInstance().loadGifFirstFrame(EMOJI_FILE_PATH);
			// Scaled to half of each side, truncated to int; a 240 by 240 frame gives a 120 by 120
			// thumbnail.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp,
					(int) (bmp.getWidth() * 0.5),
					(int) (bmp.getHeight() * 0.5), true);

			WXEmojiObject emoji = new WXEmojiObject();
			emoji.emojiPath = EMOJI_FILE_PATH;
			WXMediaMessage msg = new WXMediaMessage(emoji);
			msg.title = "";
			msg.description = "";
			msg.thumbData = Utilities.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("emoji");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} else if ("client".equals(type) || "game".equals(type)
				|| "music".equals(type) || "video".equals(type)
				|| "comic".equals(type) || "read".equals(type)
				|| "photo".equals(type) || "h5".equals(type)) {
			WXWebpageObject webpage = new WXWebpageObject();
			Bitmap thumb;
			webpage.webpageUrl = shareContent.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Title is set once for all link types; the branches below set only the thumbnail and
			// description, with "photo" given an empty description.
			msg.title = description;
			if ("game".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_game"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "还有什么比《" + description + "》更好玩啦!";
			} else if ("music".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_music"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "没有什么比《" + description + "》更走心了!";
			} else if ("video".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_video"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "不看《" + description + "》你就low咯!";
			} else if ("photo".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_photo"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "";
			} else if ("read".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_read"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "不看《" + description + "》你就low咯!";
			} else if ("comic".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("share_thumb_comic"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "不看《" + description + "》你就low咯!";
			} else if ("client".equals(type)) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						ResourcesUtil.getDrawableId("ic_share_launcher"));
				msg.thumbData = Utilities.bmpToByteArray(thumb, true);
				msg.description = "因为爱，把"
						+ ResourcesUtil.getRString("app_name") + "带回家";
			} else if ("h5".equals(type)) {
				if(TextUtils.isEmpty(shareContent.getImage())){
					if(null != shareContent.getBitmap()){
						thumb = shareContent.getBitmap();
					}else{
						thumb = BitmapFactory.decodeResource(mContext.getResources(),
								ResourcesUtil.getDrawableId("share_default_icon"));
					}					
				}else{
					thumb = shareContent.getBitmap();					
				}
				// As in SendToFC, the h5 bitmap is converted with false, unlike the decoded
				// resources.
				msg.thumbData = Utilities.bmpToByteArray(thumb, false);
				msg.description = shareContent.getDesc();
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		}
	}

	/**
	 * Returns the type followed by the current milliseconds, or just the milliseconds when type is
	 * null; for example "img" and 12345 give "img12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Base Tencent callback that only logs; share2QQ and share2QZone subclass it, overriding
	 * onCancel and onError and putting success handling in doComplete.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object values) {
			Log.d("shareInfo", "complete------------->" + values.toString());
			doComplete(values);
		}

		/**
		 * Empty hook for subclasses; the base class does nothing extra on success.
		 */
		protected void doComplete(Object values) {

		}

		@Override
		public void onError(UiError e) {
			Log.d("shareInfo", "error------------->" + e.errorCode + "--->"
					+ e.errorDetail + "----->" + e.errorMessage);
		}

		@Override
		public void onCancel() {
			Log.d("shareInfo", "------------->onCancel");
		}
	}

}
