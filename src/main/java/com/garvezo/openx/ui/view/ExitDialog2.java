/*
 * Shows a second exit dialog with start, quit and close controls, plus a tip text built from
 * string resources in onCreate. Clicks are routed by view id to the three methods of this class's
 * own ClickListenerInterface, which is set through setClicklistener.
 */
package com.garvezo.openx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

public class ExitDialog2 extends Dialog{

    private Context mContext;
    private ImageView mCloseIv;
    private Button mStartBtn;
    private Button mQuitBtn;
    /**
     * Must be set before any click, because onClick calls it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;

    public ExitDialog2(Context context){
        super(context, ResourcesUtil.getStyle("dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("dialog_quit2"));

        mStartBtn = (Button)findViewById(ResourcesUtil.getId("btn_start"));
        mQuitBtn = (Button)findViewById(ResourcesUtil.getId("btn_quit"));
        mCloseIv = (ImageView)findViewById(ResourcesUtil.getId("icon_close"));
        TextView tvContent = (TextView) findViewById(ResourcesUtil.getId("tv"));
        String format = ResourcesUtil.getRString("quit_recommend_tip");
        // The quit_recommend_tip resource is used as a String.format pattern with app_name as its
        // single argument; a pattern without a format specifier simply ignores the argument.
        String tip = String.format(format, ResourcesUtil.getRString("app_name"));
        tvContent.setText(tip);

        // Each control gets its own listener instance, but all of them share the same id dispatch
        // below.
        mStartBtn.setOnClickListener(new clickListener());
        mQuitBtn.setOnClickListener(new clickListener());
        mCloseIv.setOnClickListener(new clickListener());
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == ResourcesUtil.getId("btn_start")){
                clickListenerInterface.doConfirm();
            } else if(id == ResourcesUtil.getId("btn_quit")){
                clickListenerInterface.doCancel();
            } else if(id == ResourcesUtil.getId("icon_close")){
                clickListenerInterface.doClose();
            }
        }
    }

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();

        public void doClose();
    }
}
