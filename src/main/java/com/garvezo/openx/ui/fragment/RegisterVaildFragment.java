/*
 * Second registration step. It shows the phone number handed over by the previous screen and reads
 * the verification code the user typed. Once the code is non-empty, it swaps itself for
 * RegisterSubmitFragment in the activity's content container and passes both the code and the
 * phone number on as arguments.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.util.StringUtilities;

import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

public class RegisterVaildFragment extends Fragment {
	private EditText mEditTextCode;
	private Button mBtnGoSubmit;
	private Activity activity;
	/**
	 * phoneNo is fixed from the arguments in onCreateView, while vaildCode is read again from the
	 * input on every click.
	 */
	private String phoneNo, vaildCode;
	private TextView mTextPhoneDesc;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Log.d("", "---->onAttach");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("", "---->onActivityCreated");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The caller must set arguments holding phoneNo before the view is created, because
		// getArguments returns null when none were set and the next call would throw.
		Bundle bundle = getArguments();
		phoneNo = bundle.getString("phoneNo");

		View wholeView = inflater.inflate(ResourcesUtil.getLayout("fragment_vaild_code"), null);
		mBtnGoSubmit = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_go_vaild"));
		mEditTextCode = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_vaild_code"));
		mTextPhoneDesc = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_phone_desc"));
		// The resource text holds a {0} placeholder, and every occurrence of it is replaced by the
		// phone number taken from the arguments.
		final String descStr = getActivity().getResources().getString(ResourcesUtil.getString("register_userphone_desc"));
		mTextPhoneDesc.setText(StringUtilities.replaceWordsAll(descStr, "{0}", phoneNo));

		((TextView) getActivity().findViewById(ResourcesUtil.getId("title"))).setText(ResourcesUtil.getString("register"));

		mBtnGoSubmit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				vaildCode = mEditTextCode.getText().toString();
				// An empty field stops here with a toast, so the next screen never receives an
				// empty code.
				if (TextUtils.isEmpty(vaildCode)) {
					showToast("请输入验证码");
					return;
				}
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				RegisterSubmitFragment newFragment = new RegisterSubmitFragment();
				Bundle bundle = new Bundle();
				bundle.putString("vaildCode", vaildCode);
				bundle.putString("phoneNo", phoneNo);
				newFragment.setArguments(bundle);
				transaction.replace(ResourcesUtil.getId("content"), newFragment);
				// Recording the replace on the back stack lets Back return to this screen with its
				// typed code still in the field.
				transaction.addToBackStack(null);
				transaction.commit();
				// The keyboard is hidden through the activity saved in onAttach, because the
				// field's screen is being replaced.
				LoginRegisterUtil.hideInputMethod(activity, mEditTextCode);
			}
		});
		return wholeView;
	}

	private void showToast(String message){
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

}
