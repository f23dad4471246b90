/*
 * Shows a feedback form after a questionnaire, with a text box, a submit button and a back
 * control. Submitting empty text just closes the host activity. Otherwise the text is stored, a
 * progress dialog is shown and a SuggestLoader is started. Whether that load succeeds or fails,
 * the dialog is dismissed and the activity is finished. The progress dialog reference is the only
 * state shared between the submit step and the loader callbacks.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.bean.SuggestInfo;
import com.garvezo.openx.loader.SuggestLoader;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.ResourcesUtil;

public class QuestionnaireResultFragment extends BaseFragment {
    public static final String TAG="MiguYuLe-QuestionnaireResultFragment";
    private Dialog progressDialog = null;
    private Button btnMine;
    private RelativeLayout wholeView;

    private LinearLayout llBack;
    private EditText etContent;
    /**
     * Captured at submit time so that the loader built later in onCreateLoader sends the text as
     * it was when the button was pressed.
     */
    private String mAdvice;

    public static QuestionnaireResultFragment getInstance(){

        return new  QuestionnaireResultFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((GenericActivity) getActivity()).showTitleBar(false);
        wholeView = (RelativeLayout) inflater.inflate(ResourcesUtil.getLayout("layout_question_result"), null);
        // Must run after inflation, because it looks up every control inside wholeView.
        InitView();

        return wholeView;
    }

    // 初始化界面
   private void InitView() {
        llBack = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llQuestionBackBtn"));
        etContent = (EditText) wholeView.findViewById(ResourcesUtil.getId("etContent"));
        btnMine = (Button) wholeView.findViewById(ResourcesUtil.getId("btnBackHome"));
        btnMine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitSuggestion();
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both Done from the soft keyboard and a hardware Enter key close the keyboard;
                // event can be null for IME actions, so it is checked before its key code is read.
                if(actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    View view = getActivity().getWindow().peekDecorView();
                    // peekDecorView returns null when the window has no decor view yet, and then
                    // there is no window token to hide the keyboard from.
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(
                                view.getWindowToken(), 0);
                    }
                    // Returning true consumes the action; any other action returns false and keeps
                    // its default handling.
                    return true;
                }
                return false;
            }
        });
    }
    private void commitSuggestion(){
        // Empty input sends nothing and simply closes the screen.
        if (etContent.getText().toString() == null || TextUtils.isEmpty(etContent.getText().toString())){
            getActivity().finish();
            return;
        }
        mAdvice = etContent.getText().toString();
        showProgressDialog();
        // restartLoader with id 0 drops any earlier submission still using that id, so a second
        // tap starts a fresh request.
        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<SuggestInfo>() {

                    @Override
                    public Loader<LoaderResult<SuggestInfo>> onCreateLoader(int arg0,
                                                                            Bundle arg1) {
                        return new SuggestLoader(getActivity(), mAdvice);
                    }

                    @Override
                    protected void onLoadSuccess(Loader<LoaderResult<SuggestInfo>> loader,
                                                 SuggestInfo detailInfo, boolean clean) {
                        dismisProgressDialog();
                        // A null result is handled as a failure, and that path also ends by
                        // finishing the activity.
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, clean);
                        } else {
                            getActivity().finish();
                        }
                    }

                    @Override
                    protected void onLoadFailure(Loader<LoaderResult<SuggestInfo>> loader,
                                                 Exception exception, boolean clean) {
                        dismisProgressDialog();
                        // The activity closes even when sending failed, and no error is shown to
                        // the user.
                        getActivity().finish();
                    }
                });
    }
    private void showProgressDialog() {
        progressDialog = DialogManager.showProgressDialog(
                getActivity(), "提示",
                "提交反馈中...", null, null, false, true);
    }

    private void dismisProgressDialog() {
        // The null check and reset turn a second call into a no-op, which happens when
        // onLoadSuccess dismisses and then forwards a null result to onLoadFailure.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
