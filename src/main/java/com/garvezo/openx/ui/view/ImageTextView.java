/*
 * Lays out a string containing HTML-like img and a tags by hand and paints it with Canvas calls,
 * without a Spanned. setText removes the anchor markup, records each anchor's character range and
 * collects image urls and tags; the caller supplies bitmaps through getImgs. onMeasure runs
 * calculateDrawEntity, which walks the text line by line with Paint.breakText. It turns the text
 * into DrawEntity records for text runs, link runs, underlines and bitmaps, and it records link
 * hit rectangles. onDraw replays those records, and onTouchEvent matches taps against the
 * rectangles to open links.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类ImageTextView.java的实现描述：通过drawText和drawBitmap(不通过HTML.fromHtml方法)
 * 来动态绘制图文混排.
 */
public class ImageTextView extends TextView {
    private Paint mPaint = null;
    private int mTextWidth = 0;
    private String mText = "";// 要绘制的内容
    /**
     * Keyed by image url, so repeated urls share one entry; setText stores a null placeholder for
     * each url, and the caller replaces it with a bitmap.
     */
    private Map<String, Bitmap> mImgs = null;// 每张图片对应的bitmap

    /**
     * Rebuilt on each measure pass and replayed in order by onDraw; the layout of each entry's
     * parameter array depends on its draw type.
     */
    private List<DrawEntity> entities = null;// 所有渲染实体
    /**
     * Touch-down position, compared on touch-up to tell a tap from a drag.
     */
    private float mXdown = 0;
    private float mYdown = 0;
    /**
     * Height budget for layout: lines are only added while the baseline stays half a text size
     * above it, and calculateDrawEntity then replaces it with the height actually used. When the
     * height spec is not EXACTLY, the value left by the previous pass limits the next one.
     */
    private float mCurrentHeight = 0;// 当前的高度
    private List<String> mImgUrls = null;// 所有图片的url
    private List<String> mImgTags = null;// 所有图片的标签

    private List<String[]> mAnchors = null;// a链接内容，每个数组有四个元素，第一个是标签完整匹配，第二：链接，第三：target属性，第四：锚文本内容
    private List<int[]> mAnchorPoss = null;// a锚文本的开始和结束位置，如果>-1则合法
    /**
     * Indexed in step with mAnchors; holds one rectangle for each line that a link's text spans,
     * so a wrapped link has several.
     */
    private List<List<RectF>> mAnchorRects = null;// a锚文本矩形区域
    /**
     * Offset into the anchor-stripped text where the last layout stopped; it equals the text
     * length when everything fit.
     */
    public int mEndOfTextCount = 0;// 已绘制到的文本位置

    // 计算完渲染实体后通过它发送消息
    public Handler mHandler;

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, Handler handler) {
        super(context);
        this.mHandler = handler;
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Map<String, Bitmap> getImgs() {
        return mImgs;
    }

    public void setImgs(Map<String, Bitmap> mImgs) {
        this.mImgs = mImgs;
    }

    public List<String> getImgUrls() {
        return mImgUrls;
    }

    public void setImgUrls(List<String> mImgUrls) {
        this.mImgUrls = mImgUrls;
    }

    // 设置图文混排内容
    public void setText(String text) {
        // All image and anchor bookkeeping is rebuilt here, so each call discards bitmaps supplied
        // earlier and getImgs must be filled again.
        if (text == null) {
            text = "";
        }
        text = text.replace("\r\n", "\n");// 将\r\n统一为\n
        this.mPaint = this.getPaint();
        this.mImgs = new HashMap<String, Bitmap>();
        this.mImgUrls = new ArrayList<String>();
        this.mImgTags = new ArrayList<String>();
        // Image tags stay in the text; layout skips over them later, so mImgTags keeps the exact
        // markup to search for.
        List<String[]> regExpImgs = getRegExpImgs(text);
        for (String[] img : regExpImgs) {
            this.mImgTags.add(img[0]);
            this.mImgUrls.add(img[1]);
            this.mImgs.put(img[1], null);
        }
        this.mAnchors = getRegExpAnchor(text);
        this.mAnchorPoss = new ArrayList<int[]>(mAnchors.size());
        // Anchors are replaced in match order, and each replacement only changes text at and after
        // its own position, so indexOf still finds later tags and earlier ranges stay valid.
        // Example: in ab<a href="u" target="t">cd</a>ef the tag starts at 2 and becomes cd, giving
        // range {2, 4} in abcdef.
        for (String[] anchor : mAnchors) {
            String anchorText = anchor[3];
            int anchorTextStartIdx = text.indexOf(anchor[0]);
            // 去掉链接标签，只保存锚文本内容
            text = text.substring(0, anchorTextStartIdx) + anchorText
                    + text.substring(anchorTextStartIdx + anchor[0].length());
            int anchorTextEndIdx = anchorTextStartIdx + anchorText.length();// 最终长度
            int[] pos = new int[]{anchorTextStartIdx, anchorTextEndIdx};
            this.mAnchorPoss.add(pos);
        }
        this.mText = text.replace("\r\n", "\n");// 将\r\n统一为\n
        this.mAnchorRects = new ArrayList<List<RectF>>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        // Line breaking needs a fixed drawable width, so any other width mode throws; the text
        // width excludes horizontal padding.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            w = MeasureSpec.getSize(widthMeasureSpec);
            this.mTextWidth = w - this.getPaddingLeft() - this.getPaddingRight();// 这里设置了实际宽度
        } else {
            throw new IllegalStateException("can only run in EXACTLY mode.");
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            this.mCurrentHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        System.out.println("mCurrentHeight=" + mCurrentHeight);
        // Layout happens during measure, so the reported height is the height the text and images
        // actually used.
        calculateDrawEntity();
        setMeasuredDimension(w, (int) this.mCurrentHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mPaint is only set by setText, so nothing is drawn before text is given.
        if (this.mPaint != null) {
            // Each cast below must match the parameter order that calculateDrawEntity builds for
            // that type; a failure is printed and skips the remaining entities.
            try {
                for (DrawEntity entity : entities) {
                    Object[] objs = entity.parameters;
                    switch (entity.drawType) {
                        case DrawEntity.DRAW_TEXT:
                            canvas.drawText((String) objs[0], (Float) objs[1], (Float) objs[2], this.mPaint);
                            break;
                        // Redraws only characters start..end of the line at their own x in the
                        // link colour, over the black copy of the whole line already drawn.
                        case DrawEntity.DRAW_TEXT_WITH_INDEX:
                            this.mPaint.setColor((Integer) objs[5]);
                            canvas.drawText((String) objs[0], (Integer) objs[1], (Integer) objs[2], (Float) objs[3],
                                    (Float) objs[4], this.mPaint);
                            break;
                        case DrawEntity.DRAW_LINE:
                            canvas.drawLine((Float) objs[0], (Float) objs[1], (Float) objs[2], (Float) objs[3],
                                    this.mPaint);
                            // The underline uses the link colour still on the paint; the paint
                            // then returns to the default colour for the text that follows.
                            this.mPaint.setColor((Integer) objs[4]);
                            break;
                        case DrawEntity.DRAW_IMAGE:
                            canvas.drawBitmap((Bitmap) objs[0], (Rect) objs[1], (Rect) objs[2], this.mPaint);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 计算所有渲染实体(文本、图片和线条组成了所有渲染实体)
     */
    private void calculateDrawEntity() {
        // State carried from line to line: count is the next character, y the current baseline,
        // plus the next expected image tag and the next anchor.
        this.entities = new ArrayList<DrawEntity>();
        try {
            int paddingLeft = this.getPaddingLeft();
            int length = this.mText.length();
            int count = 0;
            String currentText = "";
            float y = this.getTextSize() + this.getPaddingTop();
            int imgIdx = -1;
            String imgTag = "";
            String imgUrl = "";
            // Added before a line when the previous line had text, so non-empty lines advance by
            // 1.5 text sizes and empty ones by one.
            float lineHeight = this.getTextSize() / 2;
            // Images are placed strictly in the order they were found; -1 means none are left.
            if (this.mImgUrls.size() != 0) {
                imgIdx = 0;
                imgTag = this.mImgTags.get(imgIdx);
                imgUrl = this.mImgUrls.get(imgIdx);
            }
            int oriColor = Color.rgb(0, 0, 0);// 黑色
            int linkColor = Color.rgb(64, 154, 235);// 蓝色
            this.mPaint.setColor(oriColor);
            int anchorIdx = -1;
            if (mAnchors.size() != 0) {
                anchorIdx = 0;
            }
            this.mAnchorRects.clear();
            // Text that does not fit in the height budget is left undrawn, and count records where
            // layout stopped.
            while (count < length && y < (this.mCurrentHeight - lineHeight)) {
                if (!"".equals(currentText)) {
                    y += lineHeight;
                }
                int lastCount = count;
                count += this.mPaint.breakText(this.mText, count, length, true, this.mTextWidth, null);
                currentText = this.mText.substring(lastCount, count);
                // A newline inside the fitted run ends the line there, and count skips the newline
                // so it is never drawn. Example: for "ab\ncd" from 0, lineIdx is 2, the line is ab
                // and the next starts at 3.
                int lineIdx = this.mText.indexOf("\n", lastCount);
                if (lineIdx > -1 && count > lineIdx && lineIdx >= lastCount) {
                    count = lineIdx + 1;
                    currentText = currentText.substring(0, lineIdx - lastCount);
                }
                // 判断break出来的内容是否包含图片占位符
                int imgTagIdx = -1;
                if (imgIdx > -1) {
                    // Only the next image tag in order is looked for, and indexOf finds its first
                    // occurrence from the start of this line. When it starts on this line, the text is cut
                    // before it and count jumps past the tag, so the tag markup itself is never
                    // drawn.
                    imgTagIdx = this.mText.indexOf(imgTag, lastCount);
                    // A tag that starts past this line's end is left for a later line.
                    if (count > imgTagIdx && imgTagIdx >= lastCount) {
                        currentText = currentText.substring(0, imgTagIdx - lastCount);
                        count = imgTagIdx + imgTag.length();
                    } else {
                        imgTagIdx = -1;
                    }
                }
                // The whole line is first emitted in the default colour; link runs are painted
                // over their part of it.
                entities.add(new DrawEntity(DrawEntity.DRAW_TEXT, new Object[]{currentText, (float) paddingLeft, y}));
                int tmpIdx = anchorIdx;
                // Several links can share a line, so this loop moves through anchors until one
                // runs onto the next line or the next one misses this line.
                while (anchorIdx > -1) {// 判断break出来的内容是包含链接
                    int anchorTextStartIdx = mAnchorPoss.get(anchorIdx)[0];
                    int anchorTextEndIdx = mAnchorPoss.get(anchorIdx)[1];
                    // The anchor touches this line only if it starts before count and does not end
                    // before lastCount.
                    if (count <= anchorTextStartIdx || lastCount > anchorTextEndIdx) {
                        anchorTextStartIdx = -1;
                        anchorTextEndIdx = -1;
                    }
                    if (anchorTextStartIdx <= -1) {// 不包含
                        break;
                    }
                    int currentStartIdx = (anchorTextStartIdx < lastCount ? lastCount : anchorTextStartIdx)
                            - lastCount;// 相对于currentText的开始值
                    int currentEndIdx = (anchorTextEndIdx > count ? count : anchorTextEndIdx) - lastCount;// 相对于currentText结束值
                    float x = this.mPaint.measureText(currentText, 0, currentStartIdx);
                    // 渲染实体
                    entities.add(new DrawEntity(DrawEntity.DRAW_TEXT_WITH_INDEX, new Object[]{currentText,
                            currentStartIdx, currentEndIdx, x + paddingLeft, y, linkColor}));
                    float width = this.mPaint.measureText(currentText, currentStartIdx, currentEndIdx);
                    List<RectF> list = null;
                    // Lists are appended in anchor order, so index anchorIdx lines up with
                    // mAnchors; a link begun on an earlier line reuses its list.
                    if (mAnchorRects.size() > anchorIdx) {
                        list = mAnchorRects.get(anchorIdx);
                    } else {
                        list = new ArrayList<RectF>();
                        mAnchorRects.add(list);
                    }
                    // The hit area runs from one text size above the baseline to 10 px below it,
                    // around the underline at baseline plus 5.
                    RectF rect = new RectF(x + paddingLeft, y - this.getTextSize(), x + paddingLeft + width, y + 10);
                    list.add(rect);
                    entities.add(new DrawEntity(DrawEntity.DRAW_LINE, new Object[]{x + paddingLeft + 1, y + 5, x
                            + paddingLeft + width - 1, y + 5, oriColor}));
                    if (count < anchorTextEndIdx) {// 表明一行内容不够，链接还在继续在下一行(已经渲染完并记录)
                        break;
                    } else {// 要不结束，要不找下一个链接
                        anchorIdx++;
                        if (anchorIdx < mAnchors.size()) {
                            anchorTextStartIdx = mAnchorPoss.get(anchorIdx)[0];
                            anchorTextEndIdx = mAnchorPoss.get(anchorIdx)[1];
                        } else {
                            anchorIdx = -1;
                        }
                        if (tmpIdx == anchorIdx) {
                            break;
                        }
                    }
                }
                if (imgTagIdx > -1) {
                    if (!"".equals(currentText)) {
                        y += lineHeight;
                    }
                    Bitmap img = this.mImgs.get(imgUrl);
                    // Bitmap pixels are scaled by screen density into view pixels.
                    int bitmapWidth = (int) (img.getWidth() * this.getResources().getDisplayMetrics().density);
                    int bitmapHeight = (int) (img.getHeight() * this.getResources().getDisplayMetrics().density);
                    Rect src = new Rect();
                    Rect dst = new Rect();
                    src.left = 0;
                    src.top = 0;
                    src.right = img.getWidth();
                    src.bottom = img.getHeight();
                    int dstTop = (int) y;
                    int dstRight, dstBottom, dstLeft;
                    // Wider images shrink to the text width, keeping aspect; narrower ones are
                    // centred. Example: 400x300 at density 2 is 800x600, and with width 600 it
                    // becomes 600x450; 200 px wide would sit 200 px right of the padding.
                    if (bitmapWidth > this.mTextWidth) {// 比文本区域宽
                        bitmapHeight = this.mTextWidth * bitmapHeight / bitmapWidth;
                        bitmapWidth = this.mTextWidth;
                        dstLeft = paddingLeft;
                        dstRight = dstLeft + this.mTextWidth;// 图片的右部占满文本区域右部
                        dstBottom = dstTop + bitmapHeight;
                    } else {// 居中显示
                        dstLeft = paddingLeft + (this.mTextWidth - bitmapWidth) / 2;
                        dstRight = dstLeft + bitmapWidth;
                        dstBottom = dstTop + bitmapHeight;
                    }
                    dst.left = dstLeft;
                    dst.top = dstTop;
                    dst.right = dstRight;
                    dst.bottom = dstBottom;
                    entities.add(new DrawEntity(DrawEntity.DRAW_IMAGE, new Object[]{img, src, dst}));
                    // The next baseline sits one text size below the image bottom.
                    y = y + this.getTextSize() + (dstBottom - dstTop);
                    imgIdx++;
                    if (imgIdx < mImgUrls.size()) {
                        imgTag = mImgTags.get(imgIdx);
                        imgUrl = mImgUrls.get(imgIdx);
                    } else {
                        imgIdx = -1;
                    }
                } else {
                    y += this.getTextSize();
                }
            }
            y += this.getPaddingBottom();
            entities.add(new DrawEntity(DrawEntity.DRAW_TEXT, new Object[]{"", 0f, y}));
            // 重设高度
            if (y != this.mCurrentHeight) {
                this.mCurrentHeight = y;
            }
            this.mEndOfTextCount = count;
            // What 128 carries the stopping offset as arg1 and this view's hashCode as arg2, sent
            // after every layout pass.
            this.mHandler.obtainMessage(128, count, this.hashCode())
                    .sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter layouts: TEXT {text, x, y}; TEXT_WITH_INDEX {text, start, end, x, y, colour}; LINE
     * {x1, y1, x2, y2, colour}; IMAGE {bitmap, src, dst}.
     */
    private class DrawEntity {
        public static final int DRAW_TEXT = 1;
        public static final int DRAW_TEXT_WITH_INDEX = 2;
        public static final int DRAW_LINE = 3;
        public static final int DRAW_IMAGE = 4;
        public int drawType;
        public Object[] parameters;

        public DrawEntity(int dt, Object[] parms) {
            this.drawType = dt;
            this.parameters = parms;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // A tap is an up within 50 px of the down point on each axis; only a webpage target
            // opens with ACTION_VIEW, but any link hit consumes the event.
            if ((Math.abs(x - mXdown) < 50) && (Math.abs(y - mYdown) < 50)) {
                for (int i = 0; i < mAnchorRects.size(); i++) {
                    String[] anchor = mAnchors.get(i);
                    List<RectF> list = mAnchorRects.get(i);
                    for (RectF rect : list) {
                        if (rect.contains(x, y)) {// 点在了链接上
                            String type = anchor[2];
                            String url = anchor[1];
                            if ("webpage".equals(type)) {// 打开一个互联网网页
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getContext().startActivity(intent);
                            }
                            return true;
                        }
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false for a press that misses every link declines the gesture, so only
            // presses on a link reach the up branch.
            mXdown = event.getX();
            mYdown = event.getY();
            for (int i = 0; i < mAnchorRects.size(); i++) {
                List<RectF> list = mAnchorRects.get(i);
                for (RectF rect : list) {
                    if (rect.contains(mXdown, mYdown)) {// 点在了链接上,要求精确
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 返回文本内所有图片的标签和地址
     */
    public static List<String[]> getRegExpImgs(String content) {
        // Returns the full tag and src value for each match, in order, or an empty list; the
        // pattern needs a space before src and a double-quoted value.
        List<String[]> imgs = new ArrayList<String[]>();
        try {
            // 用于提取内容种的图片
            String regEx = "<img[^>]* src=\"([^\"]*)\"[^>]*>";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String[] img = new String[2];
                img[0] = m.group(0);
                img[1] = m.group(1);
                imgs.add(img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgs;
    }

    /**
     * 返回文本内所有链接的标签、地址、target属性和锚文本
     */
    public static List<String[]> getRegExpAnchor(String content) {
        // Each entry holds the full match, href, target and inner text; href must precede target,
        // and both must be double-quoted.
        List<String[]> anchors = new ArrayList<String[]>();
        try {
            // 用于提取内容种的a链接
            String regEx = "<a[^>]* href=\"([^\"]*)\"[^>]* target=\"([^\"]*)\"[^>]*>([^\"]*)</a>";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String[] anchor = new String[4];
                anchor[0] = m.group(0);
                anchor[1] = m.group(1);
                anchor[2] = m.group(2);
                anchor[3] = m.group(3);
                anchors.add(anchor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anchors;
    }
}
