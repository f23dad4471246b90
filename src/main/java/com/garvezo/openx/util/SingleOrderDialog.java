/*
 * Shows a purchase dialog for one content item and hands the chosen item to a payment screen.
 * create calls initSingleOrderData, which inflates the payment layout, fills prices and subjects,
 * picks chapter and content transaction ids from the TransInfo list by subtype, and builds the
 * encoded cpparam strings; DialogManager then shows the view. The order button sends a thirdPay
 * Action to GenericPayActivity, and the outcome returns as a PayCallbackEvent over the EventBus,
 * which every constructor registers for and onDestroy releases. On success the success page
 * appears, a charge log is uploaded, and its button fetches content URLs on a worker thread,
 * delivering them to the SingleBookCallback through mHandler.
 */
package com.garvezo.openx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.dialog.DialogManager;

import android.util.Log;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.eventEntity.PayCallbackEvent;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericPayActivity;
import com.garvezo.openx.ui.entity.PayDetailInfo;
import com.zendarel.sdk.api.MiguSdk;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleOrderDialog {

	private View item_divider;
	private boolean istypeAll = false;//是否为全本
	private String mContentCode;
	private String mChapterCode;
	private String mContentType;
	private String itemPrice;
	private String itemPrice2;
	private String mItemSubject1;
	private String mItemSubject2;
	private String mItemPrice1;
	private String mItemPrice2;
	private String mItemPrice;
	private SingleBookCallback mSingleBookCallback;
	private RadioButton mItemSubjectView1;
	private RadioButton mItemSubjectView2;
	private TextView itemSubject_txt1;
	private String itemName;
	private TextView mItemPriceView1;
	private TextView mItemPriceView2;
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout chose_type;
	private LinearLayout chose_charge_type_item1;
	private RadioButton single_order_bill_payment;
	private LinearLayout chose_charge_type_item2;
	private RadioButton single_order_third_party_payment;
	private TextView mItemVideoTips;
	private TextView mVerifyTip;
	private View mOrderRequestLayout;
	private View mOrderSuccLayout;
	private View mOrderFailLayout;
	private View mOrderLoadingLayout;
	private TextView mOrderFailTips;
	ExecutorService mImageRequestTask = Executors.newSingleThreadExecutor();
	private String mVerifyStamp = "";
	private String mDransId;
	/**
	 * The item that jump2Pay will buy, either BOOK_TYPE_CHAPTER or BOOK_TYPE_CONTENT;
	 * initSingleOrderData maps BOOK_TYPE_ALL to CHAPTER, and the radio listeners switch it later.
	 */
	private int mBookType = 1;
	/**
	 * Server codes compared in SingleOrderResult, where "20000" is the only code treated as
	 * success.
	 */
	static final String STATUS_VERIFY_ERROR = "20001";
	static final String STATUS_FUNCTION_ERROR = "30001";
	private Context context;

	/**
	 * Keys are a content type code followed by a book type digit, e.g. "30" and 2 give "302".
	 * Every value is "%s", so formatting returns the item name unchanged. A missing key yields a
	 * null template, and String.format then throws.
	 */
	static HashMap<String, String> mTemplates = new HashMap<String, String>();
	static {
		mTemplates.put("302", "%s");
		mTemplates.put("301", "%s");
		mTemplates.put("402", "%s");
		mTemplates.put("401", "%s");
		mTemplates.put("502", "%s");
		mTemplates.put("501", "%s");
		mTemplates.put("211", "%s");
		mTemplates.put("202", "%s");
		mTemplates.put("412", "%s");
		mTemplates.put("411", "%s");
	}
	
	/**
	 * Registering here lets onEventMainThread receive pay results; each instance must be paired
	 * with a call to onDestroy.
	 */
	public SingleOrderDialog(Context context){
		this.context = context;
		EventBus.getDefault().register(this);
	}
	
	public SingleOrderDialog(Context context, List<TransInfo> mTransInfoList) {
		this.context = context;
		this.mTransInfoList = mTransInfoList;
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Sets mTransIdList, which initSingleOrderData reads. It also sets tid, which goes into both
	 * cpparam strings as seqid, and cppId, which jump2Pay passes as the cpId.
	 */
	public SingleOrderDialog(Context context, List<TransInfo> transIdList, String tid,String cpId) {
		this.context = context;
		mTransIdList = transIdList;
		this.tid = tid;
		cppId = cpId;
		EventBus.getDefault().register(this);
	}

	/**
	 * Without this the EventBus keeps a reference to this object and keeps delivering pay events
	 * to it.
	 */
	public void onDestroy(){
		EventBus.getDefault().unregister(this);
	}
	
	private Dialog mDialog;
	/**
	 * Receives the URL texts fetched by loadUrl after a successful order; mHandler invokes it when
	 * it handles message 0.
	 */
	public interface SingleBookCallback {
		void onSingleBookResult(String[] url);
	}

	/**
	 * ALL offers both a chapter choice and a whole-content choice; the other two show a single
	 * fixed item.
	 */
	public static final int BOOK_TYPE_ALL = 0;
	public static final int BOOK_TYPE_CONTENT = 1;
	public static final int BOOK_TYPE_CHAPTER = 2;
	private TextView promote_bussiness_tv;
	private TextView customer_service_tel;
	private TextView goods_type_tv;
	private List<TransInfo> mTransIdList;
	private List<TransInfo> mTransInfoList;
	private String transId;
	private String transIdContent;
	private String transIdChapter;
	private String sdkParContent;
	private String sdkParChapter;
	private String cpparamContent;
	private String cpparamChapter;
	private String tid;
	private String cppId = "";
	/**
	 * Overwritten by initSingleOrderData; requestSingleBook sends it only when the content type is
	 * "20".
	 */
	private String mMusicType = "0";

	/**
	 * Returns the inflated dialog view and stores the item data in fields for jump2Pay, loadUrl
	 * and the cpparam builders. It must run before the order button is pressed, and mTransIdList
	 * must already be set.
	 */
	private View initSingleOrderData(int bookType, String contentType, String contentCode, String chapterCode, String price1, String itemName1, String price2, String itemName2, String musicType, SingleBookCallback singleBookCallback) {
		View mView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("layout_dailog_payment"), null);
		mSingleBookCallback = singleBookCallback;
		// For ALL the first (chapter) item starts as the purchase target, so jump2Pay uses chapter
		// fields until the user selects the second item.
		if (bookType == BOOK_TYPE_ALL){
			istypeAll = true;
			mBookType = BOOK_TYPE_CHAPTER;
		}else{
			istypeAll = false;
			mBookType = bookType;
		}

		mContentType = contentType;
		mContentCode = contentCode;
		mChapterCode = chapterCode;
		// The two display prices carry a currency prefix. mItemPrice keeps the bare converted
		// value, while itemPrice and itemPrice2 keep the raw inputs used for payment and logging.
		mItemPrice1 = "\uffe5:" + ToolsUtil.getRealPrice(price1);
		mItemPrice = ToolsUtil.getRealPrice(price1);
		mItemPrice2 = "\uffe5:" + ToolsUtil.getRealPrice(price2);
		mMusicType = musicType;
		// For ALL, subject 1 uses the chapter key and subject 2 the content key: contentType "50"
		// gives keys "502" and "501". Otherwise both use bookType, e.g. "501" for content.
		mItemSubject1 = String.format(mTemplates.get(contentType + (bookType == BOOK_TYPE_ALL ? BOOK_TYPE_CHAPTER : bookType)), itemName1);
		mItemSubject2 = String.format(mTemplates.get(contentType + (bookType == BOOK_TYPE_ALL ? BOOK_TYPE_CONTENT : bookType)), itemName2);
		itemName = String.format(mTemplates.get(contentType + (bookType == BOOK_TYPE_ALL ? BOOK_TYPE_CHAPTER : bookType)), itemName1);
		itemPrice = price1;
		itemPrice2 = price2;
		// SubType "0" fills the chapter id and SDK parameter, and "1" fills the content ones. Only
		// lists of one or two entries are read; with any other size the ids stay unset. When two
		// entries share a subtype, the second one overwrites the first.
		if(mTransIdList.size() == 1){
			if("0".equals(mTransIdList.get(0).getSubType())){//章节
				transIdChapter = mTransIdList.get(0).getTransId();
				sdkParChapter = mTransIdList.get(0).getSdkPar();
			}else if(mTransIdList.get(0).getSubType().equals("1")){//内容
				transIdContent = mTransIdList.get(0).getTransId();
				sdkParContent = mTransIdList.get(0).getSdkPar();
			}
		}else if(mTransIdList.size() == 2){
			if(mTransIdList.get(0).getSubType().equals("0")){//章节
				transIdChapter = mTransIdList.get(0).getTransId();
				sdkParChapter = mTransIdList.get(0).getSdkPar();
			}else if(mTransIdList.get(0).getSubType().equals("1")){//内容
				transIdContent = mTransIdList.get(0).getTransId();
				sdkParContent = mTransIdList.get(0).getSdkPar();
			}
			if(mTransIdList.get(1).getSubType().equals("0")){//章节
				transIdChapter = mTransIdList.get(1).getTransId();
				sdkParChapter = mTransIdList.get(1).getSdkPar();
			}else if(mTransIdList.get(1).getSubType().equals("1")){//内容
				transIdContent = mTransIdList.get(1).getTransId();
				sdkParContent = mTransIdList.get(1).getSdkPar();
			}
		}

		mOrderRequestLayout = mView.findViewById(ResourcesUtil.getId("order_page"));
		item1 = (LinearLayout) mView.findViewById(ResourcesUtil.getId("item1"));
		item_divider = mView.findViewById(ResourcesUtil.getId("item_divider"));
		item2 = (LinearLayout) mView.findViewById(ResourcesUtil.getId("item2"));
		mItemSubjectView1 = (RadioButton)mOrderRequestLayout.findViewById(ResourcesUtil.getId("itemSubject1"));
		mItemSubjectView1.setText(mItemSubject1);
		itemSubject_txt1 = (TextView)mOrderRequestLayout.findViewById(ResourcesUtil.getId("itemSubject_txt1"));
		itemSubject_txt1.setText(mItemSubject1);
		mItemPriceView1 = (TextView) mOrderRequestLayout.findViewById(ResourcesUtil.getId("itemPrice1"));
		mItemPriceView1.setText(mItemPrice1);
		mItemSubjectView2 = (RadioButton)mOrderRequestLayout.findViewById(ResourcesUtil.getId("itemSubject2"));
		mItemSubjectView2.setText(mItemSubject2);
		mItemPriceView2 = (TextView) mOrderRequestLayout.findViewById(ResourcesUtil.getId("itemPrice2"));
		mItemPriceView2.setText(mItemPrice2);
		// Zero is BOOK_TYPE_ALL. It shows the divider, the second row and the radio button, and
		// hides the plain text label. A single-item dialog shows only the label.
		if (bookType == 0){
			item_divider.setVisibility(View.VISIBLE);
			item2.setVisibility(View.VISIBLE);
			mItemSubjectView1.setVisibility(View.VISIBLE);
			itemSubject_txt1.setVisibility(View.GONE);
		}else{
			item_divider.setVisibility(View.GONE);
			item2.setVisibility(View.GONE);
			mItemSubjectView1.setVisibility(View.GONE);
			itemSubject_txt1.setVisibility(View.VISIBLE);
		}

		// The two buttons exclude each other through these listeners. A change takes effect only
		// when the other button is still checked; it then unchecks that button and sets mBookType
		// and transId. Checking a button while both are unchecked changes nothing.
		mItemSubjectView1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if(checked && mItemSubjectView2.isChecked()) {
					mBookType = BOOK_TYPE_CHAPTER;
					mItemSubjectView2.setChecked(false);
					transId = transIdChapter;
				}
			}
		});
		mItemSubjectView2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if(checked && mItemSubjectView1.isChecked()) {
					mBookType = BOOK_TYPE_CONTENT;
					mItemSubjectView1.setChecked(false);
					transId = transIdContent;
				}
			}
		});
		chose_type = (LinearLayout)mView.findViewById(ResourcesUtil.getId("chose_type"));
		chose_charge_type_item1 = (LinearLayout)mView.findViewById(ResourcesUtil.getId("chose_charge_type_item1"));
		single_order_bill_payment = (RadioButton)mView.findViewById(ResourcesUtil.getId("single_order_bill_payment"));
		chose_charge_type_item2 = (LinearLayout)mView.findViewById(ResourcesUtil.getId("chose_charge_type_item2"));
		single_order_third_party_payment = (RadioButton)mView.findViewById(ResourcesUtil.getId("single_order_third_party_payment"));
		// Clicking a payment row checks its button and unchecks the other; clicking the row that
		// is already checked does nothing.
		chose_charge_type_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!single_order_bill_payment.isChecked()){
					single_order_bill_payment.setChecked(true);
					single_order_third_party_payment.setChecked(false);
				}
			}
		});
		chose_charge_type_item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!single_order_third_party_payment.isChecked()){
					single_order_bill_payment.setChecked(false);
					single_order_third_party_payment.setChecked(true);
				}
			}
		});
		mItemVideoTips = (TextView) mOrderRequestLayout.findViewById(ResourcesUtil.getId("videoItemTips"));
		// The video tip is shown only for content type "30"; otherwise it keeps its layout
		// visibility.
		if ("30".equals(contentType)) {
			mItemVideoTips.setVisibility(View.VISIBLE);
		}
		mVerifyTip = (TextView) mOrderRequestLayout.findViewById(ResourcesUtil.getId("verify_prompt_msg"));
		mOrderRequestLayout.findViewById(ResourcesUtil.getId("order_request_btn")).setOnClickListener(mRequestOrderClickListener);
		mOrderSuccLayout = mView.findViewById(ResourcesUtil.getId("order_succ_page"));
		mOrderSuccLayout.findViewById(ResourcesUtil.getId("orderSuccBtn")).setOnClickListener(mOrderSuccClickListener);
		mOrderFailLayout = mView.findViewById(ResourcesUtil.getId("order_fail_page"));
		mOrderFailTips = (TextView) mOrderFailLayout.findViewById(ResourcesUtil.getId("order_fail_tips"));

		goods_type_tv = (TextView) mView.findViewById(ResourcesUtil.getId("goods_type_tv"));
		promote_bussiness_tv = (TextView) mView.findViewById(ResourcesUtil.getId("promote_bussiness_tv"));
		customer_service_tel= (TextView) mView.findViewById(ResourcesUtil.getId("customer_service_tel"));
		// The goods-type and promotion texts embed the category label from getOrderType; for an
		// unknown type that label is empty.
		goods_type_tv.setText(String.format(ResourcesUtil.getRString("goods_type_tv"),getOrderType(contentType)));
		promote_bussiness_tv.setText(String.format(ResourcesUtil.getRString("promote_bussiness_tv"), getOrderType(contentType) + "基地"));
		customer_service_tel.setText(String.format(ResourcesUtil.getRString("customer_service_tel"), ""));
		mOrderFailLayout.findViewById(ResourcesUtil.getId("orderFailBtn")).setOnClickListener(mOrderFailClickListener);
		mOrderLoadingLayout = mView.findViewById(ResourcesUtil.getId("orderLoadingLayout"));
		// Returning true consumes every touch, so nothing under the loading overlay reacts while
		// it is visible.
		mOrderLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// This runs last because both builders read mContentCode, mChapterCode and the transaction
		// ids set above. If it ran earlier, the strings would contain "null".
		cpparamContent = initCpparamContent();
		cpparamChapter = initCpparamChapter();
		return mView;
	}

	//IP地址
	public static String getAddress() {

		StringBuilder IFCONFIG = new StringBuilder();

		try {

			Enumeration<NetworkInterface> en_netInterface = NetworkInterface

					.getNetworkInterfaces();

			while (en_netInterface.hasMoreElements()) {

				NetworkInterface ni = (NetworkInterface) en_netInterface

						.nextElement();

				Enumeration<InetAddress> en_ip = ni.getInetAddresses();

				while (en_ip.hasMoreElements()) {

					InetAddress ip = en_ip.nextElement();

					if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()
							&& ip.isSiteLocalAddress())
						IFCONFIG.append(ip.getHostAddress().toString());

				}

			}

		} catch (SocketException e) {

		}

		String IP = IFCONFIG.toString();
		OpenUtil.log("TAG", IP);

		return IP;

	}

	//md5摘要
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	private static String policy = "";

	//初始化cpparam
	private String initCpparamContent() {
		String address = getAddress().trim();
		String imei = md5(TelephonyMgr.getIMEI(context));
		String imsi = md5(TelephonyMgr.getIMSI(context));

		String chapterid = "0" + "|" + mContentCode + "|";
		StringBuffer sb = new StringBuffer();
		sb.append("Send_Addr:").append(address + ";")
				.append("UserType:").append("1;")
				.append("IMEI:").append(imei + ";")
				.append("IMSI:").append(imsi + ";")
				.append("OSID:").append("1;")
				.append("NetInfo:").append("GPRS;")
				.append("SubsID:").append(transIdContent + ";")
				.append("seqid:").append(tid + ";")
				.append("charpterid:").append(chapterid);
		cpparamContent = sb.toString().trim();
		// Any run of whitespace becomes one space, which URLEncoder then turns into a single "+".
		cpparamContent = cpparamContent.replaceAll("\\s+", " ");
		Log.i("TAG", cpparamContent);
		try {
			cpparamContent = URLEncoder.encode(cpparamContent, "UTF-8").trim();
			Log.i("TAG", cpparamContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpparamContent;
	}

	/**
	 * Same record as initCpparamContent, but SubsID comes from transIdChapter and charpterid is
	 * "1|contentCode|chapterCode".
	 */
	private String initCpparamChapter() {
		String address = getAddress().trim();
		String imei = md5(TelephonyMgr.getIMEI(context));
		String imsi = md5(TelephonyMgr.getIMSI(context));

		String chapterid = "1" + "|" + mContentCode + "|" + mChapterCode;
		StringBuffer sb = new StringBuffer();
		sb.append("Send_Addr:").append(address + ";")
				.append("UserType:").append("1;")
				.append("IMEI:").append(imei + ";")
				.append("IMSI:").append(imsi + ";")
				.append("OSID:").append("1;")
				.append("NetInfo:").append("GPRS;")
				.append("SubsID:").append(transIdChapter + ";")
				.append("seqid:").append(tid + ";")
				.append("charpterid:").append(chapterid);
		cpparamChapter = sb.toString().trim();
		cpparamChapter = cpparamChapter.replaceAll("\\s+", " ");
		Log.i("TAG", cpparamChapter);
		try {
			cpparamChapter = URLEncoder.encode(cpparamChapter, "UTF-8");
			Log.i("TAG", cpparamChapter);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cpparamChapter;
	}
	private void exitMigu() {
		MiguSdk.exitApp(context);
	}

	/**
	 * The order button goes straight to the payment screen; the dialog stays open underneath and
	 * waits for the PayCallbackEvent.
	 */
	private View.OnClickListener mRequestOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				jump2Pay();
		}
	};

	/**
	 * Maps content type codes to category labels, with "20" and "21" sharing one label; any other
	 * code returns an empty string.
	 */
	private String getOrderType(String contentType) {
		String type = "";
		if ("10".equals(contentType)) {
			type = "游戏";
		} else if ("20".equals(contentType)) {
			type = "音乐";
		} else if ("21".equals(contentType)) {
			type = "音乐";
		} else if ("30".equals(contentType)) {
			type = "视频";
		} else if ("40".equals(contentType)) {
			type = "动画";
		} else if ("41".equals(contentType)) {
			type = "漫画";
		} else if ("50".equals(contentType)) {
			type = "阅读";
		}
		return type;
	}

	/**
	 * mDialog is stored because the fail button and loadUrl dismiss it; calling loadUrl before
	 * create leaves mDialog null.
	 */
	public void create(Activity activity, int bookType, String contentType, String contentCode, String chapterCode, String price1, String itemName1, String price2, String itemName2, String musicType, SingleBookCallback singleBookCallback) {
		View view = initSingleOrderData(bookType, contentType, contentCode, chapterCode, price1, itemName1, price2, itemName2, musicType, singleBookCallback);
		mDialog = DialogManager.showViewDialog(activity, ResourcesUtil.getString("order_detail"), view, null, null, true, false);
	}
	
	/**
	 * Posts the order parameters with dianboType taken from mBookType and parses the XML reply. On
	 * code "20000" it collects the text of each child of the url element. If the body is empty or
	 * unparsable, the result is built from the raw body, which is not "20000", so hasError is
	 * true.
	 */
	private SingleOrderResult requestSingleBook(Context context, String verifyCode, String verifyStamp) {
		String orderUri = "http://203.0.113.10:8081/miguInterface/api/migu/dianbo";
		Map<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("dianboType", "" + mBookType);
		requestArgs.put("needUrl", "1");
		requestArgs.put("yzCode", verifyCode);
		requestArgs.put("yzStamp", verifyStamp);
		requestArgs.put("contentCode", mContentCode);
		requestArgs.put("contentType", "" + mContentType);
		requestArgs.put("chapterCode", mChapterCode);
		if ("20".equals("" + mContentType)) {
			requestArgs.put("musicUsingType", "1");
			requestArgs.put("musicType", mMusicType);
		}
		String xml = NetManager.requestWithRawResult(context, orderUri, requestArgs);
		if (!TextUtils.isEmpty(xml)) {
			Element response = DomManager.parseData(xml);
			if (response != null) {
				String status = response.get("code");
				SingleOrderResult result = new SingleOrderResult(status);
				if (!result.hasError()) {
					Element element = response.getAttribute("url");
					if (element != null) {
						List<Element> list = element.getChildren();
						assert list.size() > 0;
						if (list != null && list.size() > 0) {
							String[] contents = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								contents[i] = list.get(i).getText();
							}
							result.putContent(contents);
						}
					}
				}
				return result;
			}
		}
		return new SingleOrderResult(xml);
	}
	
	

	/**
	 * Maps content type codes to service type digits, with pairs such as "40" and "41" sharing
	 * one; an unknown code returns an empty string.
	 */
	private String getServiceType(String contentType) {
		String serviceType = "";
		if ("10".equals(contentType)) {
			serviceType = "3";
		} else if ("20".equals(contentType)) {
			serviceType = "1";
		} else if ("21".equals(contentType)) {
			serviceType = "1";
		} else if ("30".equals(contentType)) {
			serviceType = "5";
		} else if ("40".equals(contentType)) {
			serviceType = "4";
		} else if ("41".equals(contentType)) {
			serviceType = "4";
		} else if ("50".equals(contentType)) {
			serviceType = "2";
		}
		return serviceType;
	}

	/**
	 * Message 0 passes mResults to the callback; this may be null or left from an earlier fetch if
	 * the reply had no url list. Message 1 shows a failure toast. With no Looper argument, the
	 * handler runs on the looper of the thread that built this object.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mSingleBookCallback != null) {
					mSingleBookCallback.onSingleBookResult(mResults);
				}
				break;
			case 1:
				Toast.makeText(context, ResourcesUtil.getRString("toast_message_fail"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * EventBus calls methods with this name on the main thread. "success" switches to the success
	 * page and uploads the charge log, "failed" shows a toast, and any other value is ignored.
	 */
	public void onEventMainThread (PayCallbackEvent payCallback){
		String  result = payCallback.getResult();
		if (result != null && !TextUtils.isEmpty(result)){
			if ("success".equals(result)){
				refreshView();
				sendChargeLog();
			}else if ("failed".equals(result)){
				Toast.makeText(context,"订购失败",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills a PayDetailInfo for the item chosen by mBookType and starts the pay activity. The
	 * chapter item always uses item 1. The content item uses item 2 only when istypeAll; for
	 * example, bookType 0 with the second button picked gives price2, mItemSubject2 and
	 * cpparamContent.
	 */
	private void jump2Pay(){
		Action action = new Action();
		action.setType("thirdPay");
		PayDetailInfo info = new PayDetailInfo();
		info.setContentId(mContentCode);
		info.setType(mContentType);
		info.setCpId(cppId);
		info.setItemId("");
		info.setChapterId(mChapterCode);
		info.setIcon("packageDefault");
		if (BOOK_TYPE_CHAPTER == mBookType){
			info.setTransId(transIdChapter);
			info.setPrice(itemPrice);
			info.setName(mItemSubject1);
			info.setChapterParam(cpparamChapter);
			info.setIsChapter("1");
			info.setSdkPar(sdkParChapter);
		}else if (BOOK_TYPE_CONTENT == mBookType){
			info.setTransId(transIdContent);
			info.setPrice(istypeAll?itemPrice2:itemPrice);
			info.setName(istypeAll? mItemSubject2:mItemSubject1);
			info.setChapterParam(cpparamContent);
			info.setIsChapter("0");
			info.setSdkPar(sdkParContent);
		}

		action.setData(info);
		Intent intent = new Intent(context,GenericPayActivity.class);
		intent.putExtra("PAYACTION",action);
		context.startActivity(intent);
	}

	/**
	 * The request page becomes INVISIBLE rather than GONE, so it keeps its space while the success
	 * page shows.
	 */
	private void refreshView(){
		mOrderSuccLayout.setVisibility(View.VISIBLE);
		chose_type.setVisibility(View.GONE);
		mOrderRequestLayout.setVisibility(View.INVISIBLE);
		mOrderLoadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uploads an event "8" record. pageId and pageType depend on the content type, and "21" or any
	 * unknown type adds neither. The target is itemPrice, the raw first price.
	 */
	private void sendChargeLog(){
		Map<String,String > map = new HashMap<String,String>();
		map.put("event", "8");
		map.put("eventType", "1");
		if ("10".equals(mContentType)) {
			map.put("pageId", "101");
			map.put("pageType", "1");
		} else if ("20".equals(mContentType)) {
			map.put("pageId", "104");
			map.put("pageType", "2");
		} else if ("30".equals(mContentType) ) {
			map.put("pageId", "103");
			map.put("pageType", "3");
		} else if ("40".equals(mContentType) || "41".equals(mContentType)) {
			map.put("pageId", "105");
			map.put("pageType", "4");
		} else if ("50".equals(mContentType)) {
			map.put("pageId", "102");
			map.put("pageType", "5");
		}
		map.put("objectId", "08");
		map.put("object", mContentCode);
		map.put("target", itemPrice);
		CatchLog.uploadLogInfo(context, map, null);
	}
	
	/**
	 * The success button shows the progress dialog before starting the fetch, so loadUrl has a
	 * dialog to dismiss when it finishes.
	 */
	private View.OnClickListener mOrderSuccClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgressDialog();
			loadUrl();
		}
	};
	
	private View.OnClickListener mOrderFailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	};
	
	/**
	 * Fetches content URLs on a new thread. Code "20000" stores the url children's texts in
	 * mResults and posts message 0; any other outcome, including an empty or unparsable body,
	 * posts message 1. Both paths dismiss the progress dialog and mDialog.
	 */
	private void loadUrl() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://203.0.113.10:8081/miguInterface/api/migu/fetchUrl";
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("contentCode", mContentCode);
				paramValues.put("contentType", mContentType);
				paramValues.put("chapterCode", mChapterCode);
				String xml = NetManager.requestWithRawResult(context, url, paramValues);
				if(!TextUtils.isEmpty(xml)) {
					Element response = DomManager.parseData(xml);
					if(response != null) {
						String status = response.get("code");
						if ("20000".equals(status)) {
							Element element = response.getAttribute("url");
							if (element != null) {
								List<Element> list = element.getChildren();
								assert list.size() > 0;
								if (list != null && list.size() > 0) {
									String[] contents = new String[list.size()];
									for (int i = 0; i < list.size(); i++) {
										contents[i] = list.get(i).getText();
									}
									mResults = contents;
								}
							}
							dismisProgressDialog();
							Message message = mHandler.obtainMessage();
							message.what = 0;
							mHandler.sendMessage(message);
							mDialog.dismiss();
							return;
						}
					}
				}
				dismisProgressDialog();
				Message message = mHandler.obtainMessage();
				message.what = 1;
				mHandler.sendMessage(message);
				mDialog.dismiss();
			}
		}).start();
	}
	
	/**
	 * Written by the loadUrl worker thread and read by mHandler when it handles message 0.
	 */
	private String[] mResults;
	
	private void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(context, "提示", "正在获取...", null, null, false, true);
	}
	
	private Dialog mProgressDialog = null;

	/**
	 * Clearing the reference makes a second call do nothing.
	 */
	private void dismisProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Keeps a single character per box and moves focus to the next one. When a box holding "3"
	 * receives "7", its text becomes "37", and deleting all but the last character leaves "7". Any
	 * edit also hides the verify tip.
	 */
	private class OnEditTextContentChanger implements TextWatcher{
		EditText mNextEdit;
		private OnEditTextContentChanger(EditText nextEdit) {
			mNextEdit = nextEdit;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 1) {
				s.delete(0, s.length() - 1);
				if (mNextEdit != null) {
					mNextEdit.requestFocus();
				}
			} else if (s.length() == 1) {
				if (mNextEdit != null) {
					mNextEdit.requestFocus();
				}
			}
			if (mVerifyTip.getVisibility() == View.VISIBLE) {
				mVerifyTip.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A delete key press on an empty box moves focus to the previous box and consumes the key.
	 * Only ACTION_DOWN counts, so each press moves focus once.
	 */
	private class OnVerifyEditKeyListener implements View.OnKeyListener {
		EditText mPrevEdit;
		private OnVerifyEditKeyListener(EditText prevEdit) {
			mPrevEdit = prevEdit;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (mPrevEdit != null) {
				EditText str = (EditText) v;
				if (str.getText().length() == 0 && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					mPrevEdit.requestFocus();
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Only code "20000" clears the error flag, so a null code counts as an error. isOtherError is
	 * true for every code except the verify error and success, so a function error is also an
	 * other error.
	 */
	private class SingleOrderResult {
		String mResultCode;
		boolean mHasError;
		String[] mContents;
		SingleOrderResult(String resultCode) {
			mHasError = true;
			mResultCode = resultCode;
			if("20000".equals(mResultCode)) {
				mHasError = false;
			}
		}

		private boolean isVerifyError() {
			return STATUS_VERIFY_ERROR.equals(mResultCode);
		}
		
		private boolean isOtherError() {
			return !STATUS_VERIFY_ERROR.equals(mResultCode) && !"20000".equals(mResultCode);
		}
		
		private boolean isFunctionError(){
			return STATUS_FUNCTION_ERROR.equals(mResultCode);
		}

		private boolean hasError() {
			return mHasError;
		}
		
		private void putContent(String[] contents) {
			mContents = contents;
		}
		
		private String[] getContent() {
			return mContents;
		}
	}
}
