package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * The settings screen ("setting", from the side menu). Switches: a warning before downloading
 * over mobile data (DataStore SWITCH_TYPE_DOWNLOAD_TIP) and deleting an installed game's package
 * (SWITCH_TYPE_AUTO_DEL, read by MyBootReceiver), both "1" on and "0" off. Rows: the download
 * folder (chosen in the file manager), help, the questionnaire, what the version brings; and
 * logging out while signed in.
 */
public class SettingFragment extends BaseFragment {

	private TextView mDownloadPathText;
	private View mLogoutLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayout("setting"), container, false);

		LinearLayout remind = (LinearLayout) view.findViewById(ResourcesUtil.getId("span_remind"));
		addSwitch(inflater, remind, ResourcesUtil.getRString("core_setting_download_tip"), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);

		CheckBox installChecker = (CheckBox) view.findViewById(ResourcesUtil.getId("install_checker"));
		bindSwitch(installChecker, DataStore.SWITCH_TYPE_AUTO_DEL);

		mDownloadPathText = (TextView) view.findViewById(ResourcesUtil.getId("download_path_tv"));
		view.findViewById(ResourcesUtil.getId("open_download_path")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action action = new Action();
				action.setType("file_manager");
				startFragment(action, "");
			}
		});

		LinearLayout other = (LinearLayout) view.findViewById(ResourcesUtil.getId("span_other"));
		addAction(inflater, other, ResourcesUtil.getRString("setting_help_title"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getRString("setting_help_title"),
						ResourcesUtil.getRString("setting_help_content"), new String[] { ResourcesUtil.getRString("generic_dialog_btn_confirm") },
						null, true, false);
			}
		});
		addAction(inflater, other, ResourcesUtil.getRString("setting_nps_title"), actionClick("questionnaire", "setting_nps_title"));
		addAction(inflater, other, ResourcesUtil.getRString("setting_update_content"), actionClick("versionInfo", "setting_update_content"));

		mLogoutLayout = view.findViewById(ResourcesUtil.getId("cancel_account_layout"));
		view.findViewById(ResourcesUtil.getId("logout")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginRegisterUtil.logout(getActivity(), true);
				mLogoutLayout.setVisibility(View.GONE);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The folder may have been changed in the file manager meanwhile.
		mDownloadPathText.setText(((EmagApplication) getActivity().getApplication()).getOpenSettings().getDownloadDir());
		mLogoutLayout.setVisibility(LoginRegisterUtil.hasLogin() ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener actionClick(final String type, final String titleName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action action = new Action();
				action.setType(type);
				startFragment(action, ResourcesUtil.getRString(titleName));
			}
		};
	}

	private void addSwitch(LayoutInflater inflater, LinearLayout parent, String title, String key) {
		View row = inflater.inflate(ResourcesUtil.getLayout("setting_switch"), parent, false);
		((TextView) row.findViewById(ResourcesUtil.getId("title"))).setText(title);
		bindSwitch((CheckBox) row.findViewById(ResourcesUtil.getId("checker")), key);
		parent.addView(row);
	}

	private void bindSwitch(CheckBox checker, final String key) {
		checker.setChecked("1".equals(DataStore.getInternalData(getActivity(), key)));
		checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataStore.setInternalData(getActivity(), key, isChecked ? "1" : "0");
			}
		});
	}

	private void addAction(LayoutInflater inflater, LinearLayout parent, String title, View.OnClickListener listener) {
		View row = inflater.inflate(ResourcesUtil.getLayout("setting_action"), parent, false);
		((TextView) row.findViewById(ResourcesUtil.getId("title"))).setText(title);
		row.setOnClickListener(listener);
		parent.addView(row);
	}
}
