/*
 * Busy dialog that cannot be cancelled, whose text cycles through frames with one, two and three
 * dots. A Timer started in onStart fires on its own thread, first after 200ms and then every
 * 500ms, and posts the current dotCount to a Handler. The Handler sets the matching frame and
 * advances the count, so view updates run on the Handler's thread. dismiss cancels the timer and
 * clears it so that a later show starts a fresh one.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理中对话框
 */
public final class ProcessingDialog extends Dialog {

    /**
     * 第一帧
     */
    private final String frameOne = "处理中.  ";
    /**
     * 第二帧
     */
    private final String frameTwo = "处理中.. ";
    /**
     * 第三帧
     */
    private final String frameThree = "处理中...";
    /**
     * 业务相关上下文
     */
    private Context context;
    /**
     * 根控件
     */
    private View rootView;
    /**
     * 提示控件
     */
    private TextView textView;
    /**
     * 记录当前已显示的点数量(循环)
     */
    private int dotCount = 1;
    /**
     * 定时刷新显示
     */
    private Timer timer;
    /**
     * 刷新消息显示handler
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // The message number is the dot count. Cases 1 and 2 show their frame and step the
            // count, and case 3 shows the last frame and wraps the count back to 1, so the text
            // goes 1, 2, 3, then 1 dot again. Any other value is ignored.
            switch (msg.what) {
            case 1:
                textView.setText(frameOne);
                dotCount++;
                break;
            case 2:
                textView.setText(frameTwo);
                dotCount++;
                break;
            case 3:
                textView.setText(frameThree);
                dotCount = 1;
                break;
            default:
                break;
            }
        }
    };

    /**
     * 构造函数
     * 
     * @param context
     *            业务相关上下文
     */
    public ProcessingDialog(Context context) {
        // The handler field is initialized before this body runs and is bound to the Looper of the
        // constructing thread. Construction must therefore happen on a thread with a Looper,
        // normally the UI thread that owns the TextView.
        super(context);
        this.context = context;
        LinearLayout rootLayout = new LinearLayout(this.context);
        rootLayout
                .setLayoutParams(new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 创建背景
        float r = ViewUtil.dpToPx(this.context, 5);
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable backgroundDrawable = new ShapeDrawable(
                roundRectShape);
        // 设置背景透明度
        backgroundDrawable.getPaint()
                .setColor((int) (0xFF * 0.8) << 24);
        // The panel color is (int)(0xFF * 0.8) = 204 shifted into the top byte, giving 0xCC000000:
        // black with alpha 204.
        rootLayout.setBackgroundDrawable(backgroundDrawable);

        textView = new TextView(this.context);
        LinearLayout.LayoutParams messageTVParams = new LinearLayout.LayoutParams(
                ViewUtil.dpToPx(this.context, 125),
                ViewUtil.dpToPx(this.context, 25));
        textView.setLayoutParams(messageTVParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        // Starts on the one-dot frame, matching the initial dotCount of 1.
        textView.setText(frameOne);
        rootLayout.addView(textView);

        this.rootView = rootLayout;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 设置屏幕居中显示,不透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window alpha of 0.8 fades the panel further, on top of its own alpha.
        params.alpha = 0.8f;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // 对话框不受返回键和Touch屏幕外关闭
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch can cancel it; only dismiss closes it and
        // stops the timer.
        setCancelable(false);
        setContentView(this.rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, and the null check prevents a second timer while one is
        // still running.
        if (timer == null) {
            // 开启定时刷新消息任务
            timer = new Timer();
            // The task only posts a message and never touches the view from the timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // Clamps the shared counter to the range 1 to 3 before posting, so the handler
                    // always receives a case it handles.
                    if (dotCount > 3 || dotCount <= 0) {
                        dotCount = 1;
                    }
                    handler.sendEmptyMessage(dotCount);
                }
            }, 200, 500);
        }
    }

    @Override
    public final void dismiss() {
        // Cancelling stops further ticks. The field is cleared so the null check in onStart would
        // allow a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }

}
