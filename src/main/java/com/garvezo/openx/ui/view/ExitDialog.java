/*
 * Shows an exit dialog with a start button, a quit button, a close icon and a recommendation image
 * loaded from the url passed to the constructor. Views are found and wired in onCreate, and the
 * window width is then set to 90% of the screen width. Every click goes through one listener class
 * that matches the view id and calls the corresponding method of the ClickListenerInterface set
 * through setClicklistener.
 */
package com.garvezo.openx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

public class ExitDialog extends Dialog{

    private Context mContext;
    private ImageView mIconView;
    private RelativeLayout mNoImageLayout;
    private ImageView mIconClose;
    private Button mStartBtn;
    private Button mQuitBtn;
    /**
     * Must be set before the user can click, because onClick calls it with no null check.
     */
    private ClickListenerInterface clickListenerInterface;
    private String url;

    public ExitDialog(Context context, String url){
        super(context, ResourcesUtil.getStyle("dialog"));
        mContext = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("quit_dialog"));

        mStartBtn = (Button)findViewById(ResourcesUtil.getId("btn_start"));
        mQuitBtn = (Button)findViewById(ResourcesUtil.getId("btn_quit"));
        mIconView = (ImageView) findViewById(ResourcesUtil.getId("icon_recommend"));

        mStartBtn.setOnClickListener(new clickListener());
        mQuitBtn.setOnClickListener(new clickListener());
        mIconView.setOnClickListener(new clickListener());
        // The url is stored at construction and used only here, after mIconView has been found.
        ImageLoaderUtil.getInstance().loadImage(url, mIconView);
        mIconClose = (ImageView)findViewById(ResourcesUtil.getId("icon_close"));
        mIconClose.setOnClickListener(new clickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: a 1080-pixel-wide screen gives 1080 * 0.9 = 972 pixels; the cast drops any
        // fractional part.
        lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(lp);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Ids are resolved by name on each click and compared with the clicked view's id; a
            // view matching none of the four ids is ignored.
            if(id == ResourcesUtil.getId("btn_start")){
                clickListenerInterface.doConfirm();
            } else if(id == ResourcesUtil.getId("btn_quit")){
                clickListenerInterface.doCancel();
            } else if(id == ResourcesUtil.getId("icon_close")){
                clickListenerInterface.doClose();
            } else if(id == ResourcesUtil.getId("icon_recommend")){
                clickListenerInterface.doFunction();
            }
        }
    }

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();

        public void doClose();

        public void doFunction();
    }
}
