package com.garvezo.openx.ui.fragment;

import java.io.Serializable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import cn.emagsoftware.ui.GenericActivity;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * Base of the app's content fragments. The Action a fragment was opened with travels in its
 * arguments (with its type under "type", which the history and favourite tabs read), so it
 * survives re-creation. Refresh broadcasts sent through GenericActivity.sendRefresh reach
 * onRefresh for the types getRefreshTypes names while the fragment is created.
 */
public class BaseFragment extends Fragment {

	private static final String ARG_SERIALIZABLE = "serializable";

	private BroadcastReceiver mRefreshReceiver;

	public void setSerializable(Action action) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_SERIALIZABLE, action);
		if (action != null) {
			args.putString("type", action.getType());
		}
		setArguments(args);
	}

	public Serializable getSerializable() {
		Bundle args = getArguments();
		return args == null ? null : args.getSerializable(ARG_SERIALIZABLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] types = getRefreshTypes();
		if (types != null && types.length > 0) {
			mRefreshReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String type = intent.getStringExtra(GenericActivity.EXTRA_REFRESH_TYPE);
					for (String t : types) {
						if (t != null && t.equals(type)) {
							onRefresh(type, intent.getBundleExtra(GenericActivity.EXTRA_REFRESH_BUNDLE));
							return;
						}
					}
				}
			};
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver,
					new IntentFilter(GenericActivity.ACTION_REFRESH));
		}
	}

	@Override
	public void onDestroy() {
		if (mRefreshReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroy();
	}

	/** The refresh types this fragment listens to; none by default. */
	protected String[] getRefreshTypes() {
		return null;
	}

	protected void onRefresh(String refreshType, Bundle bundle) {
	}

	/**
	 * Builds the view again: the fragment is detached and attached, so onCreateView runs anew. The
	 * fragments held in its view (a page's 我的 and 会员 tabs) are removed first: the new view has
	 * no containers for them.
	 */
	public void refresh() {
		if (isAdded() && getFragmentManager() != null) {
			FragmentTransaction children = getChildFragmentManager().beginTransaction();
			for (Fragment child : getChildFragmentManager().getFragments()) {
				children.remove(child);
			}
			children.commitNowAllowingStateLoss();
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	public View createLoadingView() {
		return LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("page_loading"), null);
	}

	public View createFailedView() {
		return LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("generic_failure"), null);
	}

	public void startFragment(Action action, String title) {
		FragmentFactory.startFragment(getActivity(), action, title);
	}

	/** Whether the host hands key presses to onKeyDown before its own handling. */
	public boolean isNeedHandleKeyEvent() {
		return false;
	}

	/** Gives true when the key was consumed. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
