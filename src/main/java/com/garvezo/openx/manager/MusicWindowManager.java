/*
 * Shows a draggable 90 by 90 floating music button as a system alert window and handles touches on
 * it. The static create sets the shared context and WindowManager, then builds an instance whose
 * init adds the view; later show, close and clean calls work on that static view and its layout
 * params. Dragging moves the button, a long release snaps it to the nearer side, and a quick tap
 * opens MusicWindowDialog. The button fades to half opacity after a delay and comes back to full
 * on touch. isShow is true while the view is detached and false while it is attached.
 */
package com.garvezo.openx.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.util.ResourcesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MusicWindowManager {
    public static Context mContext;
    public static WindowManager mWindowManager;
    public static WindowManager.LayoutParams mParams;
    public static ImageView myView;
    private int windowWidth, windowHeight, startX;
    private float mLastMotionX, mLastMotionY, mNewMotionX, mNewMotionY;
    private long startTime, stopTime;

    private AnimatorSet mShowAnimatorSet;
    private AnimatorSet mHideAnimatorSet;
    public static boolean isShow = true;

    private Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);

    /**
     * Returning true consumes the whole gesture. DOWN and UP read the view-relative getX, while
     * MOVE and the edge test use raw screen coordinates.
     */
    public View.OnTouchListener landTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getRawX();
            float y = event.getRawY();

            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date now = new Date(System.currentTimeMillis());
            Log.i("OnTouchListener", now.getTime() + "###");

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    setShowAnimator();

                    Date nowone = new Date(System.currentTimeMillis());
                    startTime = nowone.getTime();
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:

                    setHideAnimator();

                    mNewMotionX = event.getX();
                    Date nowTwo = new Date(System.currentTimeMillis());
                    stopTime = nowTwo.getTime();
                    long time = stopTime - startTime;
                    float move = mNewMotionX - mLastMotionX;
                    // 设置滑动到边界吸附
                    Log.i("windowservice", x + "--" + (windowWidth / 2));
                    // On a 1080-pixel-wide screen, a hold released at raw x 300 is left of 540 and
                    // snaps to x 0, and one released at 800 snaps to 1080. A hold released exactly
                    // at the midpoint matches no branch, so the button stays where it is.
                    if (x < windowWidth / 2
                            && time > ViewConfiguration.getTapTimeout()) {
                        musicbgMove(0, (int) y);
                        Log.i("OnTouchListener", "1111111");
                    } else if (x > windowWidth / 2
                            && time > ViewConfiguration.getTapTimeout()) {
                        musicbgMove(windowWidth, (int) y);
                        Log.i("OnTouchListener", "2222222");
                    } else if (move < 50
                            && time < ViewConfiguration.getTapTimeout()) {
                        // A quick release with horizontal travel under 50 pixels counts as a tap,
                        // and negative travel also passes that check. The dialog's static flag
                        // stops a second dialog from opening.
                        if (!MusicWindowDialog.isShowDialog()) {
                            MusicWindowDialog musicWindowDialog = new MusicWindowDialog(
                                    mContext
                            );
                            musicWindowDialog.showMusicWindowDialog();
                        }

                    }
                    Log.i("OnTouchListener", time + "--" + startTime + "--"
                            + stopTime + "--" + ViewConfiguration.getTapTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float move2 = x - mLastMotionX;
                    float move3 = y - mLastMotionY;
                    // Follows the finger in raw screen coordinates, so the button tracks the touch
                    // point.
                    musicbgMove((int) x, (int) y);
                    break;
            }
            return true;
        }

    };
    /**
     * Message what 1 starts the delayed fade-out; other codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setHideAnimator();
                    break;
            }
        }
    };

    /**
     * Must run after mContext and mWindowManager are set, as create does. The window is not
     * focusable, so key input still goes to the window beneath it.
     */
    public void init() {
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.width = 90;
        mParams.height = 90;
        windowWidth = mWindowManager.getDefaultDisplay().getWidth();
        windowHeight = mWindowManager.getDefaultDisplay().getHeight();
        // Offsets are measured from the screen centre, so minus half the width starts the button
        // at the left edge, vertically centred.
        mParams.x = -(windowWidth / 2);
        mParams.y = 0;

        myView = new ImageView(mContext);
        myView.setBackgroundDrawable(ResourcesUtil
                .getDrawable("music_playing_all_fragment"));
        myView.setOnTouchListener(landTouchListener);

        mWindowManager.addView(myView, mParams);

        setHideAnimator();
    }

    public static void create(Context context) {
        // Removes the previous button only while it is attached, so a repeated create replaces the
        // view instead of stacking a second one.
        if (mWindowManager != null && myView != null && !isShow) {
            mWindowManager.removeView(myView);
        }
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        MusicWindowManager musicMusicWindowManager = new MusicWindowManager();
        musicMusicWindowManager.init();
        isShow = false;
    }

    public static void showWindowManager() {
        if (mWindowManager != null) {
            // When detached, the view is added. When attached, it is removed and added again with
            // the current params.
            if (isShow) {
                mWindowManager.addView(myView, mParams);
                isShow = false;
            } else {
                mWindowManager.removeView(myView);
                mWindowManager.addView(myView, mParams);
            }
        }
    }

    public static void closeWindowManager() {
        try {
            if (mWindowManager != null && myView != null) {
                mWindowManager.removeView(myView);
                isShow = true;
                // Dropping the WindowManager once playback has stopped makes showWindowManager do
                // nothing until create runs again.
                if (NetMusicAgent.getInstance(mContext).getCurrentPlayState() == PlayState.STOP) {
                    mWindowManager = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void cleanWindowManager() {
        if (mWindowManager != null) {
            // Unlike closeWindowManager, this always drops the WindowManager, so only create can
            // bring the button back.
            mWindowManager.removeView(myView);
            mWindowManager = null;
        }
    }

    private void setShowAnimator() {
        mShowAnimatorSet = new AnimatorSet();
        Animator ShowAnimator[] = {ObjectAnimator.ofFloat(myView, "alpha",
                0.5f, 1f)};
        mShowAnimatorSet.playTogether(ShowAnimator);
        mShowAnimatorSet.setDuration(1000).start();
    }

    private void setHideAnimator() {
        mHideAnimatorSet = new AnimatorSet();
        Animator hideAnimator[] = {ObjectAnimator.ofFloat(myView, "alpha",
                1f, 0.5f)};
        mHideAnimatorSet.playTogether(hideAnimator);
        // Waits 3000 ms, then fades from full to half opacity over another 3000 ms.
        mHideAnimatorSet.setDuration(3000).setStartDelay(3000);
        mHideAnimatorSet.start();
    }

    private void musicbgMove(int MoveX, int MoveY) {
        // Converts a screen point to a centre-based offset: on a 1080 by 1920 screen, point (0,
        // 600) becomes x -540, y -360.
        mParams.x = MoveX - windowWidth / 2;
        mParams.y = MoveY - windowHeight / 2 + 0;
        mWindowManager.updateViewLayout(myView, mParams);
    }

}
