/*
 * A transparent host activity that shows a home dialog fragment and acts as its EventCallback,
 * turning item clicks into navigation. onCreate reads an Item bundled under the class's simple
 * name, keeps its page value in pageId and loads the transparent layout. onPostCreate adds a
 * homeDialog fragment on first launch only. startActivity maps a numeric startType to an Action
 * type. Each branch then opens a fragment through FragmentFactory, starts GenericActivity or
 * LoginActivity, fetches package pay info, or closes the screen. The last typeData is kept in
 * mItem so that a login started for code 16 can resume the h5webpage in onActivityResult.
 */
package com.garvezo.openx.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.EventCallback;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataFieldUtil.Item;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenericTransparentActivity  extends BaseActivity implements EventCallback {
	/** 打开该界面的Action信息 */
	public static final String EXTRA_ACTION = "EXTRA_ACTION";
	/**
	 * Last typeData passed to startActivity. onActivityResult reuses it to open the h5webpage
	 * after a login started with request code 10087.
	 */
	private DataFieldUtil.Item mItem;
	/**
	 * Set from the page value of the launching Item and empty until onCreate runs.
	 */
	private String pageId = "";

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher must put a Bundle under this class's simple name, holding a serializable
		// Item under the same key. If either is absent, b or item is null and the calls below
		// throw.
		Bundle b = getIntent().getBundleExtra(GenericTransparentActivity.class.getSimpleName());
		DataFieldUtil.Item item = (DataFieldUtil.Item) b.getSerializable(GenericTransparentActivity.class.getSimpleName());
		pageId = item.getValue("page");
		// requestWindowFeature has to run before content is added, so it sits before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourcesUtil.getLayout("activity_transparent"));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After recreation the fragment manager restores the existing dialog fragment, so adding
		// another here would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}
		Action action = new Action();
		action.setType("homeDialog");
		Fragment fragment = FragmentFactory.createFragment(this, action);
		// commitAllowingStateLoss lets the transaction proceed even if state was already saved,
		// accepting that it may be lost on restore.
		getSupportFragmentManager().beginTransaction().add(ResourcesUtil.getId("generic_transparent_content"), fragment).commitAllowingStateLoss();
	}

	/**
	 * Paging, content requests, more-loading and list updates are not handled by this host, and
	 * these callbacks do nothing.
	 */
	@Override
	public void onPageSwitch(BaseInterface.PageSwitcherInterface switcherInterface, int page) {

	}

	@Override
	public void requestPageContent(BaseInterface.PageSwitcherInterface switcherInterface, Item params) {

	}

	@Override
	public void onContentSwitch(View anchor, Item params) {
		// Forwards params to CustomUIActivity, wrapped in a Bundle keyed by that class's simple
		// name. This is the same nesting this activity expects on its own launch.
		Intent intent = new Intent(this,CustomUIActivity.class);
		Bundle bundle =new Bundle();
		bundle.putSerializable(CustomUIActivity.class.getSimpleName(), params);
		intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
		startActivity(intent);
	}
	/**
	 * Set by showProgressDialog while pay info loads. dismisProgressDialog cancels it and resets
	 * it to null, so a second dismiss is harmless.
	 */
	private Dialog progressDialog = null;

	@Override
	public void requestMore(View anchor, Item params) {

	}

	@Override
	public void startActivity(View anchor, int startType, Item typeData) {
		// Stored before the switch so that, after the login round trip in case 16,
		// onActivityResult can still reach this item.
		mItem=typeData;
		Action action = new Action();
		// Codes not listed do nothing. The Action is created once and is only typed by the
		// branches that use it.
		switch (startType) {
		case 0:
			action.setType("search");
			action.setWhat(1);
			FragmentFactory.startFragment(this, action, ResourcesUtil.getRString("title_search"));
			break;
		// Game details open in GenericActivity with share and download on. The item is wrapped
		// with animation start info taken from the clicked anchor view.
		case 3:
			action.setType("GameDetail");

			AnimDataInfo animData = new AnimDataInfo();
			AnimData ad = new AnimData();
			ad.setStartInfo(anchor);

			animData.setAnimData(ad);
			animData.setData(typeData);
			action.setData(animData);

			Intent gameDetail = new Intent();

			gameDetail.putExtra("EXTRA_TITLE_NAME", "");
			gameDetail.putExtra("EXTRA_ACTION", action);
			gameDetail.putExtra("EXTRA_ACTION_SEARCH", false);
			gameDetail.putExtra("EXTRA_ACTION_SHARE", true);
			gameDetail.putExtra("EXTRA_ACTION_DOWNLOAD", true);
			gameDetail.setClass(this, GenericActivity.class);
			startActivity(gameDetail);
			overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
			break;
		case 4:
			action.setType("Single_Music_Detail");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "", false, true, true);
			break;
		case 5:
			action.setType("Album_Detail");
			action.setData(typeData);
			FragmentFactory.startFragment(this,action,"",false,true,true);
			break;
		case 8: { // 动画
			action.setType("Comic_Detail");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
		}
			break;
		case 9: { // 漫画
			action.setType("Cartoon_Detail");
			AnimDataInfo animCOMIC = new AnimDataInfo();
			AnimData adCOMIC = new AnimData();
			adCOMIC.setStartInfo(anchor);
			animCOMIC.setAnimData(adCOMIC);
			animCOMIC.setData(typeData);
			action.setData(animCOMIC);
			FragmentFactory.startFragment(this, action, "");
		}
			break;
		case 7:
			action.setType("Video_Detail");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
			break;
		case 31:
			action.setType("varietyDetail");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
			break;
		case 6: { // 阅读
			action.setType("read_detail");
			AnimDataInfo animData1 = new AnimDataInfo();
			AnimData ad1 = new AnimData();
			ad1.setStartInfo(anchor);

			animData1.setAnimData(ad1);
			animData1.setData(typeData);

			action.setData(animData1);
			FragmentFactory.startFragment(this, action, "");
		}
			break;
		// The download manager opens in GenericActivity with a title and with search, share and
		// download all off.
		case 2:
			action.setType("DownloadManager");

			Intent download = new Intent();

			download.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_download_manager"));
			download.putExtra("EXTRA_ACTION", action);
			download.putExtra("EXTRA_ACTION_SEARCH", false);
			download.putExtra("EXTRA_ACTION_SHARE", false);
			download.putExtra("EXTRA_ACTION_DOWNLOAD", false);
			download.setClass(this, GenericActivity.class);
			startActivity(download);
			overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
			break;
		// Without a logged-in user, LoginActivity is started with request code 0, which
		// onActivityResult does not handle. With a user, OrderHelper opens the package info
		// directly.
		case 11:
			 if (LoginRegisterUtil.getUser() == null) {// 没有登录
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra(OrderHelper.KEY_LOGIN, OrderHelper.VALUE_LOGIN);
				startActivityForResult(intent, 0);
			} else {
				OrderHelper.jumpToPackageInfo(this, typeData);
			}
			break;
		case 13:
			action.setType("image_show");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, null, false, true, false);
			break;
		case 14:
			action.setType("single_image_show");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "", false, true, false);
			break;
		case 15:
			action.setType("custom_web_content");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
			break;
	// An h5webpage opens at once when logged in, or when the item carries a zwh value. Otherwise
	// login starts with request code 10087, and the page opens later from mItem.
	case 16:
		if (!LoginRegisterUtil.hasLogin()) {
			if (typeData.getValue("zwh") == null) {//未登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 10087);
				// Nothing follows the switch, so this return ends the method just as break would.
				return;
			} else {//跳转
				action.setType("h5webpage");
				action.setData(typeData);
				FragmentFactory.startFragment(this, action, "");
				break;
			}
		} else {
			action.setType("h5webpage");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
			break;
		}
	// Dispatches on the item's action value, and unknown values do nothing. For local:drawPacket,
	// checkLogin must pass and packageId must be non-empty before the progress dialog is shown and
	// the fetch starts.
	case 20: {
		String value = typeData.getValue("action");
		if ("local:news".equals(value)) {
			action.setType("infoDetail");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
		} else if ("local:playlist".equals(value)) {
			action.setType("songSheetDetail");
			action.setData(typeData);
			FragmentFactory.startFragment(this, action, "");
		} else if ("local:drawPacket".equals(value)) {
			if (LoginRegisterUtil.checkLogin(this)) {
				String packageId =typeData.getValue("packageId");
				// A null or empty packageId shows no dialog and starts no request.
				if (packageId !=null && !TextUtils.isEmpty(packageId)){
					showProgressDialog();
					getPayInfo(packageId);
				}
			}
		}
	}
	break;
	case 21:
		action.setType("image_show");
		action.setData(typeData);
		FragmentFactory.startFragment(this, action, "");
		break;
		// Closes this screen with the same fade used for the back key.
		case 22:
			finish();
			overridePendingTransition(ResourcesUtil.getAnim("fade_in"), ResourcesUtil.getAnim("fade_out"));
			break;
		}
	}

	private void showProgressDialog() {
		// Replaces any reference already held in progressDialog.
		progressDialog = DialogManager.showProgressDialog(this, "提示", "正在获取...", null, null, false, true);
	}

	private void dismisProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and finishes with a fade. Every other key goes to the
		// default handling, whose result is returned.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(ResourcesUtil.getAnim("fade_in"), ResourcesUtil.getAnim("fade_out"));
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void onUpdateList(boolean isDrag, Item collectParam, BaseInterface.OnDataChangeListener dataChangeListener) {

	}

	@Override
	public SimpleDownlManager getDownloadManager() {
		// Both managers come from the application object, which must be an EmagApplication for
		// these casts to succeed.
		return ((EmagApplication) getApplication()).getDownloadManager();
	}

	@Override
	public OrderManager getOrderManager() {
		return ((EmagApplication) getApplication()).getOrderManager();
	}

	/**
	 * Holds the most recent pay-info task, and each getPayInfo call replaces it.
	 */
	private AsyncWeakTask<Object, Integer, Object> mCheckPayInfoTask;

	/**
	 * doInBackgroundImpl asks OrderHelper for a map of charge data for packageId. onPostExecute
	 * dismisses the progress dialog and turns the map into a single MemberPackageInfo. A null map
	 * shows the undefined-state toast. A missing or empty key leaves the matching field unset.
	 */
	public void getPayInfo(final String packageId) {
		mCheckPayInfoTask = new AsyncWeakTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackgroundImpl(Object... params) throws Exception {
				Map<String, String> vaMap = OrderHelper.getTransIdForMemberCharge(GenericTransparentActivity.this, packageId);
				return vaMap;
			}

			@Override
			protected void onPostExecute(Object[] params, Object result) {
				super.onPostExecute(params, result);
				dismisProgressDialog();
				if (result == null) {
					ToastManager.showShort(GenericTransparentActivity.this, ResourcesUtil.getRString("package_state_undefind"));
				} else {
					Map<String, String> map = (Map<String, String>) result;

					MemberPackageInfo packageInfo = new MemberPackageInfo();
					packageInfo.setPackageId(packageId);
					if (map.containsKey("transId") && !TextUtils.isEmpty(map.get("transId"))) {
						packageInfo.setTransId(map.get("transId"));
					}
					if (map.containsKey("tid") && !TextUtils.isEmpty(map.get("tid"))) {
						packageInfo.setTid(map.get("tid"));
					}
					if (map.containsKey("packageName") && !TextUtils.isEmpty(map.get("packageName"))) {
						packageInfo.setPackageName(map.get("packageName"));
					}

					if (map.containsKey("packagePrice") && !TextUtils.isEmpty(map.get("packagePrice"))) {
						packageInfo.setPackagePrice(map.get("packagePrice"));
					}

					if (map.containsKey("cpId") && !TextUtils.isEmpty(map.get("cpId"))) {
						packageInfo.setCpId(map.get("cpId"));
					}

					// When isSubscribe is exactly "true" the user only gets a toast and no order
					// dialog. The package name is formatted into home_dialog_package when present,
					// otherwise the undefined-state text is shown.
					if (map.containsKey("isSubscribe") && !TextUtils.isEmpty(map.get("isSubscribe")) && "true".equals(map.get("isSubscribe"))) {// 如果已经订购的用户给予提示
						if (map.containsKey("packageName") && !TextUtils.isEmpty(map.get("packageName"))) {
							String homeDialogPackage = ResourcesUtil.getRString("home_dialog_package");
							String homeDialogPackageString = String.format(homeDialogPackage, map.get("packageName"));
							ToastManager.showShort(GenericTransparentActivity.this, homeDialogPackageString);
						} else {
							ToastManager.showShort(GenericTransparentActivity.this, ResourcesUtil.getRString("package_state_undefind"));
						}
						return;
					}
					List<MemberPackageInfo> packageList = new ArrayList<MemberPackageInfo>();
					packageList.add(packageInfo);
					// The order dialog is built from a one-item list holding only this package.
					PackageOrderDialog orderDialog = new PackageOrderDialog(GenericTransparentActivity.this, "0");
					orderDialog.create(packageList);
				}
			}
		};
		// The "" argument reaches doInBackgroundImpl as params, which it does not read.
		mCheckPayInfoTask.execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the case 16 login uses request code 10087. The page opens only when LoginActivity
		// also returns 10087 as its result, using the item from the last startActivity call.
		if (10087 == requestCode && 10087 == resultCode) {
			Action action = new Action();
			action.setType("h5webpage");
			action.setData(mItem);
			FragmentFactory.startFragment(this, action, "");
		}
	}
}
