/*
 * A ProgressBar that draws one line of text centered over the bar, after the normal bar drawing.
 * The text starts empty and the paint starts black. Setters change the text, a density-scaled
 * size, the color and a bold sans-serif typeface. None of the setters invalidates the view, so
 * changes appear on the next redraw.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgress extends ProgressBar{  
  
    public TextProgress(Context context) {     
        super(context);     
        initText();   
    }
  
    public TextProgress(Context context, AttributeSet attrs, int defStyle) {     
        super(context, attrs, defStyle);  
        initText();  
    }
  
    public TextProgress(Context context, AttributeSet attrs) {     
        super(context, attrs);     
        initText();  
    }
    
    private Paint mPaint;
    private String text;      
  
    /**
     * Every constructor calls this, so mPaint exists and text is non-null before the first draw.
     */
    private void initText(){        
      this.text = "";        
      this.mPaint = new Paint();        
      mPaint.setColor(Color.BLACK);
    }   
  
    /*     
     * 在进度条中央写字 *  
   */        
    @Override      
    protected synchronized void onDraw(Canvas canvas) { 
        super.onDraw(canvas);
        Rect rect = new Rect();       
        this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);      
        // Subtracting the text bounds' center from the view's center centers the text; bounds are
        // relative to the baseline, so for a 40 px tall view with bounds top -20 and bottom 4,
        // centerY is -8 and the baseline y is 28.
        int x = (getWidth() / 2) - rect.centerX();        
        int y = (getHeight() / 2) - rect.centerY();     
        canvas.drawText(this.text, x, y, this.mPaint);  
      
    }
  
    /**     
     * 为进度设置要显示的文字     
     *      
     * @param text     
     */   
  
    public void setText(String text) {         
        this.text = text;  
    }
  
    // 设置显示字体大小   
  
    public void setTextSize(int textSize) {  
        // textSize is in dp and values of zero or less are ignored; 14 at density 2.0 gives
        // 14*2+0.5 = 28.5, truncated to 28 px.
        if (textSize > 0) {  
            float fPxs = getContext().getResources().getDisplayMetrics().density;  
            this.mPaint.setTextSize((int) (textSize * fPxs + 0.5f));  
        }  
    }
  
    // 设置显示字体颜色  
  
    public void setTextColor(int color) {  
        this.mPaint.setColor(color);  
    }
    
    public void setTextBoldStyle(){
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);              
        mPaint.setTypeface(font); 
    }  
}
