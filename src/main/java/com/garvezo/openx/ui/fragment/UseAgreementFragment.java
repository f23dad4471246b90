package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvezo.openx.util.ResourcesUtil;

/**
 * The user agreement, opened from the registration screen ("useagreement").
 */
public class UseAgreementFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourcesUtil.getLayout("fragment_user_agreement"), container, false);
	}
}
