/*
 * Takes a ShareContent from the "shareContent" extra, builds a Weibo message from it and sends it
 * through the Weibo share SDK. Picture shares carry the decoded file plus a thumbnail scaled to a
 * tenth of each side. Every other type carries a webpage object whose text and thumbnail depend on
 * the type. When the Weibo client is not installed, the request goes with AuthInfo and any stored
 * access token, and a token returned by authorization is saved. The client's answer comes back
 * through onNewIntent, which routes it to onResponse for a toast.
 */
package com.garvezo.openx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.emagsoftware.ui.ToastManager;

import com.garvezo.openx.ui.entity.ShareContent;
import com.garvezo.openx.util.AccessTokenKeeper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareActivity extends BaseActivity implements IWeiboHandler.Response {

	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("share_to_wb"));
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), ShareUtil.WB_SHARE_ID);
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		// Without the extra there is nothing to share, so the activity closes at once.
		ShareContent shareContent = (ShareContent) getIntent().getSerializableExtra("shareContent");
		if (shareContent != null) {
			Share2WB(shareContent);
		} else {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity after it was stopped, such as after switching to the Weibo
		// client, closes it.
		this.finish();
	}

	public void Share2WB(ShareContent shareContent) {
		String shareType = shareContent.getType();
		WeiboMessage weiboMessage = new WeiboMessage();
		// Literal-first comparisons let a null type fall through to the webpage branch instead of
		// throwing.
		if ("picture".equals(shareType)) {
			ImageObject imageObject = new ImageObject();
			Bitmap bitmap = BitmapFactory.decodeFile(shareContent.getImage());
			// decodeFile returns null for a missing or undecodable file; nothing is sent and the
			// activity closes.
			if (bitmap == null) {
				finish();
				return;
			}
			// Each side is cut to 10 percent and truncated, e.g. a 1080x1920 image gives a 108x192
			// thumbnail.
			Bitmap thumImage = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.1),
					(int) (bitmap.getHeight() * 0.1), true);
			// 设置原图和缩略图
			imageObject.setImageObject(bitmap);
			imageObject.setThumbImage(thumImage);
			weiboMessage.mediaObject = imageObject;
		} else {
			// These title, description and default text values are defaults; the type branches
			// below may replace some of them, and an unknown type keeps them with no thumbnail.
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = shareContent.getText();
			mediaObject.description = "还有什么比《" + shareContent.getText() + "》更好啦！";
			mediaObject.actionUrl = shareContent.getUrl();
			mediaObject.defaultText = "《" + shareContent.getText() + "》";
			// For gif the URL becomes the description and the title is emptied, unlike the other
			// types, which keep the title.
			if ("gif".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("share_thumb_emoji"));
				mediaObject.setThumbImage(bmp);
				mediaObject.description = shareContent.getUrl();
				mediaObject.title = "";
			} else if ("music".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("share_thumb_music"));
				mediaObject.setThumbImage(bmp);
			} else if ("video".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("share_thumb_video"));
				mediaObject.setThumbImage(bmp);
			} else if ("game".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("share_thumb_game"));
				mediaObject.setThumbImage(bmp);
			} else if ("read".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("share_thumb_read"));
				mediaObject.setThumbImage(bmp);
			} else if ("comic".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("share_thumb_comic"));
				mediaObject.setThumbImage(bmp);
			} else if ("client".equals(shareType)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId("ic_share_launcher"));
				mediaObject.setThumbImage(bmp);
				mediaObject.description = "因为爱，把angelababy带回家";
			}
			weiboMessage.mediaObject = mediaObject;
		}
		// 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		// 发送请求消息到微博
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			AuthInfo authInfo = new AuthInfo(this, ShareUtil.WB_SHARE_ID, "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			// An empty token is passed when none has been stored.
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
				}

				@Override
				public void onComplete(Bundle bundle) {
					// The token from a completed authorization is saved, so the next share without
					// the client can reuse it.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 show a toast; any other code shows nothing.
		switch (baseResp.errCode) {
		case 0: // 成功
			ToastManager.showShort(this, ResourcesUtil.getRString("share_success"));
			break;
		case 1: // 取消
			ToastManager.showShort(this, ResourcesUtil.getRString("share_cancel"));
			break;
		case 2: // 失败
			ToastManager.showShort(
					this,
					ResourcesUtil.getRString("share_failed") + "Error Message:"
							+ baseResp.errMsg);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 接收微博客户端返回的数据，结果回调到 onResponse
		mWeiboShareAPI.handleWeiboResponse(intent, this);

	}

}
