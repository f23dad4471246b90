/*
 * Lets the user type a suggestion of up to 200 characters and submit it through a loader. A text
 * watcher keeps a remaining-character counter under the box and trims input that goes past the
 * limit. The submit button checks OrderHelper.checkAuthentication and non-empty text before
 * calling promoteSuggestion. That method reads the content field set by the click handler and
 * shows a progress dialog; the loader callbacks then close the dialog and report the outcome with
 * a toast, clearing the box on success.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.bean.SuggestInfo;
import com.garvezo.openx.loader.SuggestLoader;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;

public class SuggestFragment extends BaseFragment {
    /**
     * Set by showProgressDialog and reset to null by dismisProgressDialog, so a second dismiss
     * call does nothing.
     */
    private Dialog mProgressDialog = null;

    private EditText mSuggestProblemText;
    private TextView mSuggestInputNumView;

    /**
     * Holds the latest text from onTextChanged; afterTextChanged reads its length, which relies on
     * onTextChanged running first for each edit.
     */
    private CharSequence temp;

    /**
     * Selection bounds read after each edit; when typing, editStart sits just past the newly
     * entered character.
     */
    private int editStart;

    private int editEnd;

    private Button mPromotBtn;

    private ImageView mBackIv;

    /**
     * Text captured on each submit tap and read later when promoteSuggestion's loader is created.
     */
    private String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((GenericActivity) getActivity()).showTitleBar(false);
        View view = inflater.inflate(ResourcesUtil.getLayout("layout_suggest"), null);
        mSuggestProblemText = (EditText) view.findViewById(ResourcesUtil
                .getId("suggest_problem_text"));
        mSuggestInputNumView = (TextView) view.findViewById(ResourcesUtil
                .getId("suggest_inputalert_view"));
        mPromotBtn = (Button) view.findViewById(ResourcesUtil.getId("btn_left_promote"));
        mBackIv = (ImageView) view.findViewById(ResourcesUtil.getId("back_btn"));

        mBackIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mSuggestProblemText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mSuggestProblemText.getSelectionStart();
                editEnd = mSuggestProblemText.getSelectionEnd();
                // Remaining count is 200 minus the current length, e.g. 198 characters shows 2;
                // past the limit it briefly shows a negative number until the trim below runs.
                mSuggestInputNumView.setText("还可以输入" + (200 - temp.length()) + "字");

                // Over the 200 character limit: drop the character before the cursor
                if (temp.length() > 200) {
                    Toast.makeText(getActivity(), "您输入的字数已超出限制，请修改", Toast.LENGTH_SHORT).show();
                    // Removes the character just before the cursor, e.g. a 201st character typed
                    // at cursor position 150 deletes the range 149 to 150; setText then runs the
                    // watcher again, refreshing the counter.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    mSuggestProblemText.setText(s);
                    // setText moves the cursor, so the position saved before it is restored.
                    mSuggestProblemText.setSelection(tempSelection);
                }

            }
        });

        mPromotBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Captured before the authentication check so the loader created in
                // promoteSuggestion sees this tap's text.
                content = mSuggestProblemText.getText().toString();
                if (OrderHelper.checkAuthentication(getActivity())) {
                    if (content != null && !"".equals(content)) {

                        String contentWithoutSpaces = mSuggestProblemText.getText().toString().replace(" ", "");
                        if ("".equals(contentWithoutSpaces)) {
                            Toast.makeText(getActivity(), "提交建议成功", Toast.LENGTH_SHORT)
                                    .show();
                            mSuggestProblemText.setText("");
                        } else {
                            if (content.length() > 0) {
                                promoteSuggestion();
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), "请输入建议内容", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    private void promoteSuggestion() {
        showProgressDialog();
        // Restarting id 0 drops any earlier loader, so each tap creates a new SuggestLoader built
        // from the current content field.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<SuggestInfo>() {

            @Override
            public Loader<LoaderResult<SuggestInfo>> onCreateLoader(int id, Bundle args) {
                return new SuggestLoader(getActivity(), content);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<SuggestInfo>> loader,
                    SuggestInfo result, boolean valid) {
                dismisProgressDialog();
                if (result == null) {
                    // A null result takes the failure path; the second dismisProgressDialog call
                    // there is harmless because the dialog field is already null.
                    onLoadFailure(loader, null, valid);
                } else {

                    Toast.makeText(getActivity(), "提交建议成功", Toast.LENGTH_SHORT).show();
                    mSuggestProblemText.setText("");
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<SuggestInfo>> loader, Exception error,
                    boolean valid) {
                dismisProgressDialog();
                // Shown both for loader errors and for a null result passed on from onLoadSuccess.
                Toast.makeText(getActivity(), "提交建议失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null,
                null, false, true);
    }

    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

}
