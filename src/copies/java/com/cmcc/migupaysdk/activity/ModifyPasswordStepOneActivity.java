/*
 * Asks for the current payment password as the first step of changing it and checks it with
 * PasswordVerifier. On success it hands the same passId and phoneNo extras to
 * PasswordManageStepOneActivity, with passwordManageType 2 and entrance_type 0, then finishes.
 * onCreate binds views by resource name through ResourceUtil and wires the password grid's
 * callbacks. onResume calls InputUtil.showSoftInput on the grid each time the screen comes back to
 * the front. A failed check keeps the user here with a hint, and the forget-password link routes
 * by UrlUtil.getUserType to one of two reset screens.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.widget.PasswordVerifier;
import com.cmcc.util.InputUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.UrlUtil;
import com.jungly.gridpasswordview.GridPasswordView;

public class ModifyPasswordStepOneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private TextView accountView;
    /**
     * Read from the "passId" extra in onCreate, null when the caller left that extra out, and
     * passed as is to PasswordVerifier.
     */
    String passId;
    Context context;
    /**
     * Holds the last value handed to the grid's one-argument callback; it starts empty, is
     * overwritten on every attempt and is never cleared after a failure.
     */
    String password = "";
    GridPasswordView passwordView; 
    TextView editHintView;
    private TextView forgetView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        this.context = this;
        setContentView(ResourceUtil.getLayoutId(this.context, "activity_modify_password_step_one"));
        passId = getIntent().getStringExtra("passId");
        
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        titleView.setText(ResourceUtil.getStringId(context, "modify_passwordstepone_title"));
        backView = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        accountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account"));
        accountView.setText(getIntent().getStringExtra("phoneNo"));
        editHintView = (TextView) findViewById(ResourceUtil.getId(context, "tv_edit_hint"));
        
        forgetView = (TextView) findViewById(ResourceUtil.getId(context, "tv_forget"));
        // Only user types 1 and 3 keep the forget link visible, matching the two branches in
        // onClick; for any other type the link is hidden but still takes layout space, because
        // INVISIBLE is used rather than GONE.
        if (UrlUtil.getUserType(context) != 1 && UrlUtil.getUserType(context) != 3) {
            forgetView.setVisibility(View.INVISIBLE);
        }
        // 支付密码输入框
        passwordView = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
        // 支付密码输入监听

        passwordView.a(new GridPasswordView.a() {

            // Hides the error hint so a message from an earlier failed check does not linger;
            // nothing else happens here.
            @Override
            public void a() {
                editHintView.setVisibility(View.INVISIBLE);
            }

            // Stores the entered value and builds a fresh PasswordVerifier for it, so each attempt
            // gets its own verifier; the outcome arrives in one of the two callbacks below.
            @Override
            public void a(String password) {
                ModifyPasswordStepOneActivity.this.password = password;
             // verify password
                PasswordVerifier passwordVerifier = new PasswordVerifier(context, passId, ModifyPasswordStepOneActivity.this.password);
                passwordVerifier.verify(new PasswordVerifier.PasswordVerifyCallback() {

                    @Override
                    public void onSuccess() {
                        //密码正确
                        editHintView.setVisibility(View.INVISIBLE);
                        // passId and phoneNo are read again from this screen's intent, so the next
                        // step sees exactly the values the caller supplied here; finish() then
                        // removes this step, so Back from the next screen skips the password
                        // prompt.
                        Intent intent = new Intent(context, PasswordManageStepOneActivity.class);
                        intent.putExtra("passwordManageType", 2);
                        intent.putExtra("entrance_type", 0);
                        intent.putExtra("passId", getIntent().getStringExtra("passId"));
                        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                        startActivity(intent);
                        finish();
                    }
                    
                    @Override
                    public void onFailure(int resultCode, String resultMsg) {
                        // Calls b() on the grid before showing the hint; code 9102 gets a fixed
                        // prompt to re-enter the password, and any other code shows resultMsg as
                        // the verifier gave it.
                        passwordView.b();
                        editHintView.setVisibility(View.VISIBLE);
                        if (resultCode == 9102) {
                            editHintView.setText("支付密码输入错误，请重新输入");
                        } else {
                            editHintView.setText(resultMsg);
                        }
                    }
                });
            }
        });
        backView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, including after the forget-password screens,
        // which leave this screen in place because neither branch calls finish().
        InputUtil.showSoftInput(passwordView);
    }
    
    @Override
    public void onClick(View v) {
        // Compares ids looked up by name at click time rather than constant ids, so this one
        // handler serves both the back arrow and the forget link registered in onCreate.
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(context, "tv_forget")) {
            //点击进入第二个界面or 用户中心（忘记密码）
            if (UrlUtil.getUserType(context) == 1) {
                // User type 1 opens ForgetPasswordStepOneActivity, type 3 opens
                // PasswordByUserCenter with isSetPassword false, and any other type does nothing;
                // neither branch finishes this screen, so Back returns to the prompt.
                Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
                intent.putExtra("passId", getIntent().getStringExtra("passId"));
                intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                startActivity(intent);
            } else if (UrlUtil.getUserType(context) == 3) {
                Intent intent =  new Intent(context, PasswordByUserCenter.class);
                intent.putExtra("isSetPassword", false);
                intent.putExtra("passId", getIntent().getStringExtra("passId"));
                intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                startActivity(intent);
            }
        }
    }
}
