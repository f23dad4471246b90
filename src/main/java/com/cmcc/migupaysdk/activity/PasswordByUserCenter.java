/*
 * Shows a fixed instruction screen that points the user to an account website, either to set a
 * payment password (isSetPassword true) or, by default, to recover a forgotten one. The extra only
 * selects the title and the two description strings. The link text and both buttons behave the
 * same in either mode, and both buttons just close the screen.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;

public class PasswordByUserCenter extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private TextView urlView;
    private TextView descHeadView;
    private TextView descTailView;

    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceUtil.getLayoutId(context, "activity_forget_email_password"));

        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        urlView = (TextView) findViewById(ResourceUtil.getId(context, "tv_url"));
        descHeadView = (TextView) findViewById(ResourceUtil.getId(context, "tv_desc_head"));
        descTailView = (TextView) findViewById(ResourceUtil.getId(context, "tv_desc_tail"));
        // Defaults to false, so a launch without the extra shows the forgotten-password texts;
        // MyMiGuActivity passes true.
        boolean isSetPassword = getIntent().getBooleanExtra("isSetPassword", false);
        if (isSetPassword) {
            titleView.setText(ResourceUtil.getStringId(context, "setpassword_title"));
            descHeadView.setText(ResourceUtil.getStringId(context, "set_password_by_usercenter"));
            descTailView.setText(ResourceUtil.getStringId(context,
                    "set_password_by_usercenter_text"));
        } else {
            titleView.setText(ResourceUtil
                    .getStringId(context, "forget_passwordstepone_title"));
            descHeadView.setText(ResourceUtil.getStringId(context, "forget_password_email"));
            descTailView.setText(ResourceUtil.getStringId(context, "forget_password_email_text"));
        }
        backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        backButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        confirmButton.setOnClickListener(this);

        SpannableString ss = new SpannableString("http://passport.example");
        String url = "http://passport.example";
        // The span runs from 0 to 23, the full length of the text, so the whole line is one link
        // whose target is the same literal.
        ss.setSpan(new UnderlineUrlSpan(url), 0, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        urlView.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the span. With it, a tap
        // makes URLSpan open the url through an ACTION_VIEW intent.
        urlView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {

        // Back and confirm do the same thing: they close the screen without returning a result.
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(context, "btn_confirm")) {
            finish();
        }
    }

    /**
     * Draws the link blue without an underline. super.updateDrawState applies the default link
     * styling first, and the two calls after it override that, so their order matters.
     */
    final class UnderlineUrlSpan extends URLSpan {
        public UnderlineUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.BLUE);
        }
    }
}
