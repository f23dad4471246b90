/*
 * Confirmation dialog docked to the bottom of the screen at full display width, offering a delete
 * option and a dismiss option. It is built through the static create method, which applies the
 * "dialog" style, runs init to set the layout and click handlers, shows the dialog, and then
 * widens and anchors its window. The delete option calls the listener with DELETE_MUSIC_AND_FILE
 * and then dismisses. The dismiss option closes the dialog without calling the listener.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

public class SongSheetSingleMenuDeleteDialog extends Dialog {

    public SongSheetSingleMenuDeleteDialog(Context context) {
        super(context);
    }

    public SongSheetSingleMenuDeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    OnDeleteChooseListener mListener;
    public interface OnDeleteChooseListener{
        void onDeleteChoose(String type);
    }
    /**
     * The only value this class ever passes to onDeleteChoose.
     */
    static final String DELETE_MUSIC_AND_FILE="1";
    static final String DIALOG_DISMISS="2";
    /**
     * Must run before show, because requestFeature has to be called before setContentView or the
     * window throws.
     */
    private void init(final OnDeleteChooseListener listener){
        mListener = listener;
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(ResourcesUtil.getLayout("layout_dialog_songsheet_menu_delete"));

        TextView dialog_deletefile=(TextView) findViewById(ResourcesUtil.getId("dialog_delete_file"));
        TextView dialog_dismiss=(TextView) findViewById(ResourcesUtil.getId("dialog_dismiss"));

        dialog_deletefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the listener parameter directly, so a null listener causes an exception
                // when delete is tapped; the listener runs before the dialog closes.
                listener.onDeleteChoose(DELETE_MUSIC_AND_FILE);
                dismiss();
            }
        });
        dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    public static void create(Activity activity, OnDeleteChooseListener listener) {
        SongSheetSingleMenuDeleteDialog dialog = new SongSheetSingleMenuDeleteDialog(activity, ResourcesUtil.getStyle("dialog"));
        dialog.init(listener);
        dialog.show();
        // Width and gravity are set on the shown dialog's window, e.g. a 1080 px wide display
        // gives a 1080 px wide dialog sitting at the bottom edge.
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        layoutParams.width = display.getWidth(); // 宽度为屏幕寬度
        dialog.getWindow().setGravity(Gravity.BOTTOM);// 设置显示位置
        dialog.getWindow().setAttributes(layoutParams);
    }
}
