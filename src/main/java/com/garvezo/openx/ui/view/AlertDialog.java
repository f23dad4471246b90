/*
 * Builds a dimmed, theme-styled dialog whose layout is inflated once in the constructor and then
 * filled through setView, the title setters and up to three button slots. Each button setter
 * creates a new Button, clears its slot container, makes that slot visible and wires a click. The
 * click reports the matching DialogInterface button constant and then dismisses when autoDismiss
 * is set. The setContentView overrides throw, so setView is the only way to supply content. The
 * positive and negative setters both toggle the two theme-color views, so whichever is called last
 * decides whether themeColorSecond is shown.
 */
package com.garvezo.openx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

public class AlertDialog extends Dialog {

    private TextView title   = null;
    private FrameLayout content = null;
    private FrameLayout bottom1 = null;
    private FrameLayout bottom2 = null;
    private FrameLayout bottom3 = null;
    private Button dismiss;
    private ImageView logo;
    private View themeColorFirst;
    private View themeColorSecond;
    /**
     * Read when a button is clicked, not when it is added, so setAutoDismiss also applies to
     * buttons created before it was called.
     */
    private boolean autoDismiss = true;

    public AlertDialog ( Context context )
    {
        super(context, ResourcesUtil.getStyle("AppTheme"));

        // Goes through super because this class's own setContentView overrides throw; the
        // findViewById calls below depend on this layout being set first.
        super.setContentView(ResourcesUtil.getLayout("alertdialog"));

        // use familiar transparent overlay effect
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Half-strength dim: dimAmount runs from 0 (no dimming) to 1 (fully opaque black).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.5f;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawableResource(ResourcesUtil.getDrawableId("generic_transparent"));

        // The setters below use these fields without null checks, so the layout must contain each
        // of these ids.
        this.title   = (TextView)findViewById(ResourcesUtil.getId("title"));
        this.content = (FrameLayout)findViewById(ResourcesUtil.getId("content"));
        this.bottom1  = (FrameLayout)findViewById(ResourcesUtil.getId("bottom1"));
        this.bottom2  = (FrameLayout)findViewById(ResourcesUtil.getId("bottom2"));
        this.bottom3  = (FrameLayout)findViewById(ResourcesUtil.getId("bottom3"));
        this.dismiss = (Button) findViewById(ResourcesUtil.getId("dismiss"));
        this.logo = (ImageView) findViewById(ResourcesUtil.getId("ivDialogLogo"));
        this.themeColorFirst = findViewById(ResourcesUtil.getId("theme_color_first"));
        this.themeColorSecond = findViewById(ResourcesUtil.getId("theme_color_second"));
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * Not supported. Use setView instead.
     */
    @Override
    public void setContentView ( int layoutResID )
    {
        throw new IllegalStateException("call setView instead.");
    }

    /**
     * Not supported. Use setView instead.
     */
    @Override
    public void setContentView ( View view )
    {
        throw new IllegalStateException("call setView instead.");
    }

    /**
     * Not supported. Use setView instead.
     */
    @Override
    public void setContentView ( View view, ViewGroup.LayoutParams params )
    {
        throw new IllegalStateException("call setView instead.");
    }

    /**
     * @see Dialog#setTitle(CharSequence)
     */
    @Override
    public void setTitle ( CharSequence title )
    {
        super.setTitle(title);
        // super.setTitle sets the window title; the layout's own title TextView is a separate view
        // and is updated here.
        this.title.setText(title);
    }

    /**
     * @see Dialog#setTitle(int)
     */
    @Override
    public void setTitle ( int titleId )
    {
        super.setTitle(titleId);
        this.title.setText(titleId);
    }

    /**
     * Sets the alert dialog's content view.
     *
     * @param view The view to display.
     * @param showShape whether the inner dialog shape should be shown.
     */
    public void setView ( View view ,boolean showShape )
    {
        // Replaces any earlier content, so calling setView twice keeps only the latest view.
        this.content.removeAllViews();
        this.content.addView(view);
        // When showShape is false, the view and its container both get the dialog_shape_bottom
        // background; when it is true, both keep the backgrounds they already had.
        if (!showShape){
            view.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
            this.content.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        }
    }

    /**
     * @param viewResId The layout resource identifier for the view to use.
     * @param showShape whether the inner dialog shape should be shown.
     */
    public void setView ( int viewResId, boolean showShape)
    {
        // Inflated with a null root, so layout params declared on the resource's root element are
        // not applied before addView.
        View view = LayoutInflater.from(getContext()).inflate(viewResId, null);
        setView(view, showShape);
    }

    public void setDisMissButton(boolean show){
        // Only ever turns the button on; passing false leaves its current visibility as it is. The
        // dismiss click handler is attached in either case.
        if(show){
            dismiss.setVisibility(View.VISIBLE);
        }
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setShowLogo(boolean show){
        // As with setDisMissButton, false does not hide a logo that is already shown.
        if(show){
            logo.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveButton ( String text, final DialogInterface.OnClickListener listener )
    {
        Button btn1 = new Button(getContext());
        btn1.setText(text);
        // This white background is replaced by the drawable set further down; the text color comes
        // from the generic_theme_bg color resource.
        btn1.setBackgroundColor(Color.WHITE);
        btn1.setGravity(Gravity.CENTER);
        btn1.setTextColor(getContext().getResources()
                .getColor(ResourcesUtil.getColor("generic_theme_bg")));
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still dismisses when autoDismiss is true.
                if (listener != null) listener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                if(autoDismiss) {
                    dismiss();
                }
            }
        });
        this.bottom1.setVisibility(View.VISIBLE);
        // Clearing first means a second call replaces the earlier positive button instead of
        // adding another one.
        this.bottom1.removeAllViews();
        this.bottom1.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        btn1.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        this.bottom1.addView(btn1);
        // Order matters here: this hides themeColorSecond, so calling setPositiveButton after
        // setNegativeButton hides the themeColorSecond that the negative call showed.
        themeColorFirst.setVisibility(View.VISIBLE);
        themeColorSecond.setVisibility(View.GONE);

    }

    public void setNegativeButton ( String text, final DialogInterface.OnClickListener listener )
    {
        Button btn2 = new Button(getContext());
        btn2.setText(text);
        btn2.setGravity(Gravity.CENTER);
        btn2.setTextColor(Color.BLACK);
        btn2.setBackgroundColor(Color.WHITE);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                if(autoDismiss) {
                    dismiss();
                }
            }
        });
        // The negative button shows both themeColorFirst and themeColorSecond.
        themeColorFirst.setVisibility(View.VISIBLE);
        themeColorSecond.setVisibility(View.VISIBLE);
        // bottom2 has the same replace-on-repeat behavior as the positive slot.
        this.bottom2.setVisibility(View.VISIBLE);
        this.bottom2.removeAllViews();
        this.bottom2.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        btn2.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        this.bottom2.addView(btn2);
    }

    /**
     * Leaves themeColorFirst and themeColorSecond untouched and keeps the platform default text color and gravity.
     */
    public void setNeutralButton ( String text, final DialogInterface.OnClickListener listener )
    {
        Button btn3 = new Button(getContext());
        btn3.setText(text);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEUTRAL);
                if(autoDismiss) {
                    dismiss();
                }
            }
        });
        // Fills bottom3 without touching the theme-color views, so calling it before or after the
        // other setters does not change their state.
        this.bottom3.setVisibility(View.VISIBLE);
        this.bottom3.removeAllViews();
        this.bottom3.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        btn3.setBackgroundDrawable(ResourcesUtil.getDrawable("dialog_shape_bottom"));
        this.bottom3.addView(btn3);
    }

    public void showWrapContent() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;  //设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //设置高度
        // The width and height are written into the window's attribute object before show();
        // setAttributes after show() applies them to the displayed window, filling the screen
        // width and sizing the height to the content.
        show();
        getWindow().setAttributes(lp);
    }

}
