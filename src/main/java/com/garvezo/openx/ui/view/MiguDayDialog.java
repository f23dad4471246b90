/*
 * Shows a prompt dialog whose confirm button opens the constructor's url as an in-app web page.
 * create() builds the view, wires its three buttons and shows it through DialogManager, keeping
 * the returned Dialog in mDialog, which every button dismisses. On confirm, setItemContent turns
 * the url into a DataFieldUtil.Item, which is wrapped in an Action of type "h5webpage" and used to
 * start a fragment.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

public class MiguDayDialog {

    private static final String TAG = "MiguYuLe-" + MiguDayDialog.class.getSimpleName();

    private Dialog mDialog;

    private Context mContext;

    private ImageView ivClose;

    private TextView tvSure;

    private TextView tvCancel;

    /**
     * Stays empty unless the two-argument constructor is used, and is read only when confirm is
     * pressed.
     */
    private String mUrl = "";

    public MiguDayDialog(Context context) {
        mContext = context;
    }

    public MiguDayDialog(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public void create() {
        View view = createDialogView();
        // The button listeners read mDialog only when clicked, so setting it after the view is
        // built is enough, as long as create() ran first.
        mDialog = DialogManager.showViewDialog(mContext, ResourcesUtil.getRString("migu_day_tip1"), view, null, null, true, false);
    }

    private View createDialogView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("dialog_migu_day"), null);

        ivClose = (ImageView) view.findViewById(ResourcesUtil.getId("ivClose"));
        tvSure = (TextView) view.findViewById(ResourcesUtil.getId("tvSure"));
        tvCancel = (TextView) view.findViewById(ResourcesUtil.getId("tvCancel"));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action action = new Action();
                DataFieldUtil.Item item = new DataFieldUtil.Item();
                item = setItemContent(mUrl);
                action.setType("h5webpage");
                action.setData(item);
                // The context is cast to Activity here, so the dialog must be built with an
                // Activity if confirm can be pressed.
                FragmentFactory.startFragment((Activity) mContext, action, "");
                mDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return view;
    }

    private DataFieldUtil.Item setItemContent(String url) {
        DataFieldUtil.Item item = new DataFieldUtil.Item();
        String[] days = url.split("\\?");
        if (days.length > 0) {
            String day1 = days[0];
            item.put("url", day1);
        }
        if (days.length == 2) {
            String[] params = days[1].split("\\&");
            if (params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    // With "a=b=c" the split gives three parts, and only "b" is kept as the value.
                    String[] pair = params[i].split("=");
                    // parameters without a value are skipped
                    if (pair.length > 1) {
                        item.put(pair[0], pair[1]);
                    }
                }
            }
        }
        // These fixed entries go in last, so they replace any query parameter with the same name.
        item.put("zwh", "zwh");
        item.put("localAction", "{showtitle:1,isMarketing:1}");
        return item;
    }
}
