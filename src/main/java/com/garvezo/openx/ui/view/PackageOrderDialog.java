/*
 * Shows a dialog where the user picks one of up to two member packages, pays for the chosen one
 * through the SDK pay call, and then shows the outcome in a second dialog. The radio buttons keep
 * chargeInfo and the encoded cpparam matched to the current choice. The pay button shows a
 * progress dialog before payment starts. The SDK reports back through payCallback, which closes
 * the progress dialog. On success it opens the result dialog, uploads a charge log, notifies the
 * server and stores the package name for the local user; on failure the result dialog offers a
 * retry. create must run first, because refreshView dismisses the picker dialog that create
 * stores.
 */
package com.garvezo.openx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.GenericActivity;
import cn.emagsoftware.ui.dialog.DialogManager;

import android.util.Log;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericPayActivity;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.PayDetailInfo;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.UserUtil;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.CommonPayInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayCallBack;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageOrderDialog {
	public static final String TAG = "PackageOrderDialog";
	
	/**默认分享渠道*/
	public static final String DEFAULT = "0";
	/**游戏*/
	public static final String SHARE_GAME = "1";
	/**音乐*/
	public static final String SHARE_MUSIC = "2";
	/**视频*/
	public static final String SHARE_VIDEO = "3";
	/**漫画*/
	public static final String SHARE_COMIC = "4";
	/**小说*/
	public static final String SHARE_READ = "5";

	/**
	 * Used to inflate views, build dialogs and start activities; on Android, dialogs shown from a
	 * context need an Activity context.
	 */
	private Context mContext;
	
	/**
	 * The package currently selected. It starts as the first list entry and changes with the radio
	 * group. DoPay, the result dialog, the charge log and the server notice all read it, so create
	 * must set it before any of them run.
	 */
	private MemberPackageInfo chargeInfo;

	private RadioGroup mRadioGroup;
	private TextView tvShowLableFirst;
	private TextView tvShowPriceFirst;

	private TextView tvShowLableSecond;
	private TextView tvShowPriceSecond;
	
	private RadioButton rBtnFirst;

	private RadioButton rBtnSecond;

	private RelativeLayout rlChargeItem;

	private TextView tvShowTip;

	private Button btnPay;

	/**
	 * Package level of the current selection, updated together with chargeInfo.
	 */
	private String level = "3";

	/**
	 * URL-encoded pay parameter string for chargeInfo. initCpparam rebuilds it whenever the
	 * selection changes, so it always matches the chosen package.
	 */
	private String cpparam;

	private String packagePrice;

	/**
	 * Non-null only while a payment is running; dismisProgressDialog sets it back to null, so
	 * further calls do nothing.
	 */
	private Dialog progressDialog = null;
	/**
	 * Set by the constructor and read only by sendPackageChargeLog. Values "0" to "5" map to page
	 * keys; any other value, including this empty default, leaves pageId and pageType out of the
	 * log.
	 */
	private String shareType = "";

	/** 订购结果展示对话框 */
	private Dialog mDialogShowResult = null;

	/** 定义结果展示对话框中的各view */
	/** 会员订购结果 */
	private TextView tvResultShowTitle;

	/** 失败之后：提示加载内容和取消和确定按钮 */
	private LinearLayout llShowDialogBtn;

	private Button btnCancle;

	private Button btnSure;

	/** 会员订购结果内容 */
	private TextView tvResultShowContent;

	/** 订购成功之后的提示 */
	private TextView tvResultShowTip;

	/** 订购失败之后的提示 */
	private TextView tvResultShowFailedTip;

	/**
	 * Inflated once in refreshView and reused for every later result, together with the views
	 * found inside it.
	 */
	private View resultView;

	private ImageView dialog_dismiss;

	/** 会员包月对话框 */
	private Dialog mDialog;

	/** 判断是否是第一次显示 */
	private boolean isShowFirst = true;

	public PackageOrderDialog(Context context, String shareType) {
		this.mContext = context;
		this.shareType = shareType;
	}

	public void onDestroy() {

	}

	/**
	 * 创建订购对话框
	 */
	public void create(final List<MemberPackageInfo> list) {
		// list must hold at least one package. createDialogView reads index 0 and, when there are
		// two or more, index 1; it ignores later entries.
		View view = createDialogView(list);
		// Kept in mDialog so refreshView can dismiss the picker once a payment result arrives.
		mDialog = DialogManager.showViewDialog(mContext,
				ResourcesUtil.getRString("order_detail"), view, null, null,
				true, false);
	}

	private View createDialogView(final List<MemberPackageInfo> list) {
		View view = LayoutInflater.from(mContext).inflate(
				ResourcesUtil.getLayout("package_order_dialog"), null);
		mRadioGroup = (RadioGroup) view.findViewById(ResourcesUtil.getId("rpChargeDetail"));
		rBtnFirst = (RadioButton) view.findViewById(ResourcesUtil.getId("rbChargeItemFirst"));
		rBtnSecond = (RadioButton) view.findViewById(ResourcesUtil.getId("rbChargeItemSecond"));

		tvShowLableFirst = (TextView) view.findViewById(ResourcesUtil.getId("tvPackageMemberLevelFirst"));
		tvShowLableSecond = (TextView) view.findViewById(ResourcesUtil.getId("tvPackageMemberLevelSecond"));

		tvShowPriceFirst = (TextView) view.findViewById(ResourcesUtil.getId("tvPackageMemberPriceFirst"));
		tvShowPriceSecond = (TextView) view.findViewById(ResourcesUtil.getId("tvPackageMemberPriceSecond"));

		tvShowTip = (TextView) view.findViewById(ResourcesUtil.getId("tvShowPackageAdv"));

		rlChargeItem = (RelativeLayout) view.findViewById(ResourcesUtil.getId("rlChargeItemSecond"));
		btnPay = (Button) view.findViewById(ResourcesUtil.getId("btnPackagePay"));

		// The first package is selected by default, and cpparam is built right away. Paying
		// without touching the radio group therefore still sends matching parameters.
		chargeInfo = list.get(0);
		level = list.get(0).getPackageLevel();
		cpparam = initCpparam();

		tvShowLableFirst.setText(chargeInfo.getPackageName());
		
		tvShowLableFirst.setTextColor(ResourcesUtil.getColor("main_tab_tem"));
		String price = "";
		if (chargeInfo.getPackagePrice() != null) {
			// Prices are stored in hundredths and shown as whole units using integer division:
			// "1550" gives "15". A non-integer string throws NumberFormatException here. A null
			// price leaves the label with only the currency text around an empty number.
			price = "" + Integer.parseInt(chargeInfo.getPackagePrice()) / 100;
			double priceDouble2 = Double
					.parseDouble(chargeInfo.getPackagePrice());

			// A zero price leaves packagePrice unset; otherwise the price is multiplied by ten, so
			// "1550" gives "15500".
			if (0 != priceDouble2) {
				double priceLi2 = priceDouble2 * 10.0;
				BigDecimal decimal = new BigDecimal(priceLi2);
				decimal.setScale(0, BigDecimal.ROUND_HALF_UP);
				packagePrice = String.valueOf(decimal.toString());
			}

		}

		tvShowPriceFirst.setText(ResourcesUtil.getRString("generic_rmb") + price
				+ ResourcesUtil.getRString("generic_rmb_per"));

		// 设置提示
		String showtipFormat = ResourcesUtil.getRString("member_bronze_tip");
		String showTip = String.format(showtipFormat,
				chargeInfo.getPackageName());

		tvShowTip.setText(showTip);

		// With one package, the second row and the radio group are hidden, so the first package
		// stays selected.
		if (list.size() == 1) {

			rlChargeItem.setVisibility(View.GONE);
			mRadioGroup.setVisibility(View.GONE);

		} else {

			tvShowLableSecond.setText(list.get(1).getPackageName());

			// The second price is parsed without a null check, so the second entry must carry a
			// numeric price string.
			String priceSec = "" + Integer.parseInt(list.get(1).getPackagePrice()) / 100;

			tvShowPriceSecond.setText(ResourcesUtil.getRString("generic_rmb") + priceSec
					+ ResourcesUtil.getRString("generic_rmb_per"));

		}

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each choice copies its entry into level and chargeInfo and rebuilds
						// cpparam before updating the tip, so the next payment uses the new
						// package.
						if (checkedId == rBtnFirst.getId()) {

							level = list.get(0).getPackageLevel();
							chargeInfo = list.get(0);
							cpparam = initCpparam();
							// 设置提示
							String showtipFormat = ResourcesUtil.getRString("member_bronze_tip");

							String showTip = String.format(showtipFormat,
									chargeInfo.getPackageName());

							tvShowTip.setText(showTip);

						} else if (checkedId == rBtnSecond.getId()) {
							level = list.get(1).getPackageLevel();
							chargeInfo = list.get(1);
							cpparam = initCpparam();
							// 设置提示
							String showtipFormat = ResourcesUtil
									.getRString("member_bronze_tip");

							String showTip = String.format(showtipFormat,
									chargeInfo.getPackageName());
							tvShowTip.setText(showTip);
						}
					}

				});

		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog is closed at the top of payCallback, whatever the result.
				showProgressDialog();
				DoPay();
			}

		});

		return view;

	}

	/** 计费方法 */
	private void DoPay() {
		// 渠道号
		String channelIds = LoginRegisterUtil.pCpsChannel;
		String cType = "0";
		String memberType = "";
		// 获取用户的电话号码
		String tel = LoginRegisterUtil.getMsisdn();

		// The channel id and every chargeInfo field used below must be non-null, because each one
		// is trimmed when the pay info is built.
		CommonInfo commonInfo = new CommonInfo();
		commonInfo.setcType(cType);
		commonInfo.setMemberType(memberType);
		commonInfo.setOrderId(chargeInfo.getTransId());
		commonInfo.setPrice(chargeInfo.getPackagePrice());
		// These are single-element arrays, so the loop builds one CommonPayInfo and makes one pay
		// call. The result arrives later through payCallback.
		String[] channelId = { channelIds };
		String[] contentId = { "" };
		String[] cpId = { chargeInfo.getCpId() };
		String[] productId = { chargeInfo.getPackageId() };
		String[] orderId = { chargeInfo.getTransId() };
		String[] price = { chargeInfo.getPackagePrice() };
		String[] desc = { chargeInfo.getPackageName() };
		CommonPayInfo[] payInfos = new CommonPayInfo[channelId.length];
		for (int i = 0; i < channelId.length; i++) {
			payInfos[i] = new CommonPayInfo();
			payInfos[i].setOrderId(orderId[i].trim());
			payInfos[i].setPrice(price[i].trim());
			payInfos[i].setChannelId(channelId[i].trim());
			payInfos[i].setCpId(cpId[i].trim());
			payInfos[i].setProductId(productId[i].trim());
			payInfos[i].setContentId(contentId[i].trim());
			payInfos[i].setDescription(desc[i].trim());
			// Passes the encoded cpparam of the current selection along with the array filled so
			// far.
			MiguSdk.pay(mContext, commonInfo, payInfos, cpparam, "", payCallback);

		}
		Log.i(TAG,
				" cType=0 desc=" + chargeInfo.getPackageName() +
						" tel=" + tel + " orderId= " + chargeInfo.getTransId() +
						" channelId=" + channelIds + " contentId=" +
						" cpId = " + chargeInfo.getCpId() +
						"  productId=" + chargeInfo.getPackageId() +
						"  price=" + chargeInfo.getPackagePrice());

	}

	/**
	 * Another pay path: it hands the selected package to GenericPayActivity as a thirdPay Action
	 * under the PAYACTION extra instead of calling the SDK directly.
	 */
	private void jump2Pay() {
		Action action = new Action();

		action.setType("thirdPay");
		PayDetailInfo info = new PayDetailInfo();
		info.setContentId("");
		info.setTransId(chargeInfo.getTransId());
		info.setType("package");
		info.setPrice(chargeInfo.getPackagePrice());

		info.setCpId(chargeInfo.getCpId());

		info.setItemId(chargeInfo.getPackageId());
		info.setName(chargeInfo.getPackageName());
		info.setIcon("packageDefault");
		info.setPackageParam(cpparam);

		action.setData(info);
		Intent intent = new Intent(mContext, GenericPayActivity.class);
		intent.putExtra("PAYACTION", action);
		mContext.startActivity(intent);
	}

	/**
	 * 保存用户信息
	 * 
	 * @param context
	 * @param optionCode
	 */
	public void saveUserInfo(final Context context, final int optionCode) {
		// Runs on a background thread, so the shared-preferences read and write stay off the
		// caller's thread. If no user is stored, nothing changes; otherwise only the package name
		// of chargeInfo is written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/*
				 * 逻辑: 1.取出userInfo信息 2.如果有，则保存, 如果没有直接返回
				 */
				LocalUserInfo info = null;
				if (UserUtil.getUserFromSP(context) != null) {
					info = UserUtil.getUserFromSP(context);
					info.setPackageName(chargeInfo.getPackageName());
					UserUtil.saveUserToSP(context, info);
				}
			}
		}).start();
	}

	private void refreshView(final int optionCode) {
		// Closes the picker first. mDialog must have been set by create, or this throws
		// NullPointerException.
		mDialog.dismiss();
		// The result dialog and its views are built on the first result only and reused after
		// that.
		if (null == mDialogShowResult) {

			mDialogShowResult = new Dialog(mContext,
					ResourcesUtil.getStyle("dialog"));
			resultView = LayoutInflater.from(mContext).inflate(
					ResourcesUtil.getLayout("package_order_generic_dialog"),
					null);

			tvResultShowTitle = (TextView) resultView
					.findViewById(ResourcesUtil.getId("tvDialogTitle"));
			tvResultShowContent = (TextView) resultView
					.findViewById(ResourcesUtil.getId("tvDialogShowContent"));
			tvResultShowTip = (TextView) resultView
					.findViewById(ResourcesUtil.getId("tvDialogShowTip"));

			tvResultShowFailedTip = (TextView) resultView
					.findViewById(ResourcesUtil.getId("tvDialogShowFailedTip"));

			llShowDialogBtn = (LinearLayout) resultView
					.findViewById(ResourcesUtil.getId("llShowDialogBtn"));

			btnCancle = (Button) resultView
					.findViewById(ResourcesUtil.getId("btnCancle"));
			btnSure = (Button) resultView.findViewById(ResourcesUtil
					.getId("btnSure"));
			dialog_dismiss = (ImageView) resultView
					.findViewById(ResourcesUtil.getId("dialog_dismiss"));

		}

		

		dialog_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogShowResult.dismiss();

			}

		});

		// optionCode 1 shows the success layout with the package name and tip. 0 shows the failure
		// layout with cancel and retry buttons. Any other value changes no text.
		if (optionCode == 1) {
			// 成功
			tvResultShowFailedTip.setVisibility(View.GONE);
			llShowDialogBtn.setVisibility(View.GONE);
			tvResultShowContent.setVisibility(View.VISIBLE);
			tvResultShowTip.setVisibility(View.VISIBLE);

			tvResultShowTitle.setText(ResourcesUtil
					.getRString("member_result_success"));

			String content = ResourcesUtil.getRString("member_order_content")
					+ chargeInfo.getPackageName();
			tvResultShowContent.setText(content);

			String showtipFormat = ResourcesUtil.getRString("member_tip_gold");
			String showTip = String.format(showtipFormat,
					chargeInfo.getPackageName());
			tvResultShowTip.setText(showTip);
			


		} else if (optionCode == 0) {
			// 失败
			tvResultShowTip.setVisibility(View.GONE);
			tvResultShowContent.setVisibility(View.VISIBLE);
			tvResultShowFailedTip.setVisibility(View.VISIBLE);
			llShowDialogBtn.setVisibility(View.VISIBLE);

			tvResultShowTitle.setText(ResourcesUtil
					.getRString("member_result_failed"));
			String content = ResourcesUtil.getRString("member_order_content")
					+ chargeInfo.getPackageName();
			tvResultShowContent.setText(content);

			String showtipFormat = ResourcesUtil
					.getRString("member_order_failed_gold");
			String showTip = String.format(showtipFormat,
					chargeInfo.getPackageName());
			tvResultShowFailedTip.setText(showTip);

			btnCancle.setText(ResourcesUtil
					.getRString("member_order_btn_cancle"));
			btnSure.setText(ResourcesUtil.getRString("member_order_btn_sure"));

			btnCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					mDialogShowResult.dismiss();

				}
			});

			// Retry pays again with the same chargeInfo and cpparam, and the new result comes back
			// through payCallback.
			btnSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					mDialogShowResult.dismiss();
					 showProgressDialog();
					 DoPay();
					

				}
			});

		}

		// On Android, requestWindowFeature must come before setContentView and only once per
		// dialog, so window setup runs only on the first showing.
		if (isShowFirst) {

			mDialogShowResult.requestWindowFeature(Window.FEATURE_NO_TITLE);

			mDialogShowResult.setContentView(resultView);

			Window dialogwindow = mDialogShowResult.getWindow();
			WindowManager.LayoutParams params = dialogwindow.getAttributes();

			dialogwindow.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);

			// The width is 90 percent of the display width: a 1080-pixel-wide screen gives 972.
			params.width = (int) (((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth() * 0.9);

			dialogwindow.setAttributes(params);

			isShowFirst = false;
		}

		if (null != mDialogShowResult) {
			mDialogShowResult.show();
		}

	}

	/**
	 * 发包月支付上报日志
	 */
	private void sendPackageChargeLog() {
		// 支付
		Map<String, String> map = new HashMap<String, String>();
		// Fixed event keys plus page keys chosen by shareType; object and target carry the package
		// id and its raw price string.
		map.put("event", "11");
		map.put("eventType", "1");
		if (SHARE_GAME.equals(shareType)) {
			// 游戏
			map.put("pageId", "101");
			map.put("pageType", "1");
		} else if (SHARE_MUSIC.equals(shareType)) {
			// 音乐
			map.put("pageId", "104");
			map.put("pageType", "2");
		} else if (SHARE_VIDEO.equals(shareType)) {
			// 视频
			map.put("pageId", "103");
			map.put("pageType", "3");
		} else if (SHARE_COMIC.equals(shareType)) {
			// 漫画
			map.put("pageId", "105");
			map.put("pageType", "4");
		} else if (SHARE_READ.equals(shareType)) {
			// 小说
			map.put("pageId", "102");
			map.put("pageType", "5");
		} else if (DEFAULT.equals(shareType)){
			// 通用包
			map.put("pageId", "106");
			map.put("pageType", "10");
		}
		map.put("objectId", "09");
		map.put("object", chargeInfo.getPackageId());
		map.put("target", chargeInfo.getPackagePrice());

		CatchLog.uploadLogInfo(mContext, map, null);
	}
	

	/**
	 * 计费成功提示后台
	 */
	private void sendChargeSuccess() {
		// The network request runs on a new thread and sends only the package id. After it
		// returns, a refresh named orderStateChanged is broadcast through the application context.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String url = "http://203.0.113.14:8081/miguInterface/api/migu/notify";
				Map<String, String> param = new HashMap<String, String>();

				// 包id
				param.put("packageId", chargeInfo.getPackageId());

				NetManager.requestWithRawResult(mContext, url, param);

				GenericActivity.sendRefresh(mContext.getApplicationContext(), "orderStateChanged",null);
			}
		}).start();
	}

	/**
	 * 方法描述 :获得cpparam
	 * 
	 * @return 返回值说明
	 */
	private String initCpparam() {

		// Example: package id P1 gives "0|P1|".
		String chapterid = "0|" + chargeInfo.getPackageId() + "|";

		String address = SingleOrderDialog.getAddress().trim();

		// IMEI and IMSI are sent only as md5 digests.
		String imei = SingleOrderDialog.md5(TelephonyMgr.getIMEI(mContext));

		String imsi = SingleOrderDialog.md5(TelephonyMgr.getIMSI(mContext));

		StringBuffer sb = new StringBuffer();
		// Builds Key:value; pairs in a fixed order, ending with the chapter id, which carries no
		// trailing semicolon.
		sb.append("Send_Addr:").append(address + ";").append("UserType:")
				.append("1;").append("IMEI:").append(imei + ";")
				.append("IMSI:").append(imsi + ";").append("OSID:")
				.append("1;").append("NetInfo:").append("GPRS;")
				.append("SubsID:").append(chargeInfo.getTransId() + ";")
				.append("seqid:").append(chargeInfo.getTid() + ";")
				.append("charpterid:").append(chapterid);

		cpparam = sb.toString().trim();
		// Collapses each run of whitespace into one space before encoding; URLEncoder then writes
		// that space as '+'.
		cpparam = cpparam.replaceAll("\\s+", " ");
		OpenUtil.log("TAG", cpparam);
		try {
			// Colons, semicolons and bars become percent escapes. If encoding fails, the unencoded
			// string is returned. The field is assigned in both cases, as well as returned.
			cpparam = URLEncoder.encode(cpparam, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpparam;

	}

	/**
	 * 方法描述 :显示加载框
	 */
	private void showProgressDialog() {
		// With a null context, no progress dialog is created, and dismisProgressDialog then has
		// nothing to close.
		if (mContext != null) {
			progressDialog = DialogManager.showProgressDialog(mContext,
					"提示", "正在订购...", null, null, false, true);
		}

	}

	/**
	 * 方法描述 :取消加载框
	 * 
	 */
	private void dismisProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}

	}

	/**
	 * Result codes: 1 is success, 2 is failure, 3 is cancel, and any other code is treated like
	 * failure. On success the result dialog opens first, then the log upload, the server notice
	 * and the user save follow, the last two on their own threads.
	 */
	PayCallBack.IPayCallback payCallback = new PayCallBack.IPayCallback() {

		@Override
		public void onResult(int resultCode, String statusCode, String message) {
			// 计费结果回调：1 成功，2 失败，3 取消
			dismisProgressDialog();
			String result = null;
			switch (resultCode) {
			case 1:
				result = "购买道具成功！resultCode：" + resultCode + "statusCode："
						+ statusCode + "message：" + message;
				refreshView(1);
	            // 发包月支付上报日志
				sendPackageChargeLog();
				// 计费成功提示后台
				sendChargeSuccess();
				saveUserInfo(mContext, 1);
				Log.i("TAG", result);
				break;

			case 2:
				result = "购买道具失败！resultCode：" + resultCode + "statusCode："
						+ statusCode + "message：" + message;
				refreshView(0);
				
				break;

			case 3:
				result = "购买道具取消！resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + message;

				// Cancel does not call refreshView, so the picker dialog stays open for another
				// try.
				break;
			default:
				result = "购买道具取消！resultCode：" + resultCode + "statusCode："
						+ statusCode + "message：" + message;
				// Unknown codes show the failure dialog, although the log text reports a cancel.
				refreshView(0);
				break;
			}
			Log.i("TAG", "计费result:" + result);
		}
	};
}
