/*
 * Draws button and input-field backgrounds as a filled shape with a border on top. get maps a
 * ShapeType code to a rectangle or rounded rectangle, a fill colour, a border colour and a border
 * width, and builds a new MyShapeDrawable from them. The constructor prepares one Paint for the
 * fill and one for the stroke. onDraw paints the fill first, then shrinks the canvas by 1 px on
 * every side and strokes the same shape over it.
 */
package com.garvezo.openx.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.garvezo.openx.ui.UIConst;

/**
 * Relies on ShapeDrawable resizing the shape to the drawable's bounds, so shape.getWidth and
 * getHeight in onDraw are the current bounds size; only the painting step is replaced.
 */
public class MyShapeDrawable extends ShapeDrawable {

    /**
     * Type codes 0 to 25, one per case in get; the trailing comments describe each fill, border
     * and corner choice. Normal and pressed looks have separate codes, and each code gives its own
     * drawable.
     */
    public static class ShapeType {

        public static final int BUTTON_RECT = 0;//矩形背景有填充，有边框 填充UIConst.FILL_COLOR_BTN 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_RECT_ROUND = 1;//圆角矩形背景有填充，有边框 填充UIConst.FILL_COLOR_BTN 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_LINE = 2;//矩形背景无填充，有边框 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_LINE_ROUND = 3;//圆角矩形背景无填充，有边框 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int EDIT_BG_ROUND = 4;//圆角矩形背景无填充，有边框 边框-3355444 边框线2
        public static final int BUTTON_RECT_LEFT = 5;//圆角矩形背景有填充，有边框 左圆角 填充UIConst.FILL_COLOR_BTN 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_RECT_RIGHT = 6;//圆角矩形背景有填充，有边框 右圆角 填充UIConst.BG_COLOR_ENTER 边框UIConst.BG_COLOR_ENTER 边框线2
        public static final int BUTTON_RECT_ORANGE = 7;//圆角矩形背景有填充，无边框 填充UIConst.BG_COLOR_ENTER 边框UIConst.BG_COLOR_ENTER 边框线2
        public static final int BUTTON_RECT_GRAY = 8;//矩形背景有填充，无边框 填充-3355444 边框-3355444 边框线2
        public static final int BUTTON_RECT_CHARGE = 9;//圆角矩形背景有填充，有边框 填充UIConst.BG_COLOR_CONVERT 边框UIConst.BG_COLOR_CHILDTITLE 边框线1
        public static final int BUTTON_RECT_EXIT = 10;//圆角矩形背景有填充，无边框 填充UIConst.BG_COLOR_EXIT 边框UIConst.BG_COLOR_EXIT 边框线2
        public static final int BUTTON_LINE_CENTER = 11;//圆角矩形背景无填充，有边框 边框-7829368 边框线2
        public static final int BUTTON_LINE_CENTER_PRESSED = 12;//圆角矩形背景有填充，有边框 填充UIConst.COLOR_CENTER_PRESS 边框-7829368 边框线2
        public static final int BUTTON_RECT_EXIT_PRESSED = 13;//圆角矩形背景有填充，无边框 填充UIConst.BG_COLOR_EXIT_PRESS 边框UIConst.BG_COLOR_EXIT_PRESS 边框线2
        public static final int BUTTON_RECT_PRESSED = 14;//矩形背景有填充，无边框 填充UIConst.BG_COLOR_BTN_PRESS 边框UIConst.BG_COLOR_BTN_PRESS 边框线2
        public static final int BUTTON_RECT_ROUND_PRESSED = 15;//圆角矩形背景有填充，无边框 填充UIConst.BG_COLOR_BTN_PRESS 边框UIConst.BG_COLOR_BTN_PRESS 边框线2
        public static final int BUTTON_RECT_ORANGE_PRESSED = 16;//圆角矩形背景有填充，无边框 填充UIConst.BG_COLOR_ENTER_PRESS 边框UIConst.BG_COLOR_ENTER_PRESS 边框线2
        public static final int BUTTON_RECT_LEFT_PRESSED = 17;//矩形背景有填充，无边框 左圆角 填充UIConst.BG_COLOR_BTN_PRESS 边框UIConst.BG_COLOR_BTN_PRESS 边框线2
        public static final int BUTTON_RECT_RIGHT_PRESSED = 18;//矩形背景有填充，无边框 右圆角 填充UIConst.BG_COLOR_ENTER_PRESS 边框UIConst.BG_COLOR_ENTER_PRESS 边框线2
        public static final int BUTTON_LINE_ROUND_PRESSED = 19;//圆角矩形背景有填充，有边框 填充UIConst.BG_COLOR_LINE_PRESS 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_LINE_ROUND_LEFT = 20;//圆角矩形背景无填充，有边框 左圆角 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_LINE_ROUND_RIGHT = 21;//圆角矩形背景无填充，有边框 右圆角 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_ROUND_RIGHT = 22;//圆角矩形背景有填充，有边框 右圆角 填充UIConst.FILL_COLOR_BTN 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_LINE_ROUND_LEFT_PRESSED = 23;//圆角矩形背景有填充，有边框 左圆角 填充UIConst.BG_COLOR_LINE_PRESS 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_LINE_ROUND_RIGHT_PRESSED = 24;//圆角矩形背景有填充，有边框 右圆角 填充UIConst.BG_COLOR_LINE_PRESS 边框UIConst.BORDER_COLOR_BTN 边框线2
        public static final int BUTTON_ROUND_RIGHT_PRESSED = 25;//圆角矩形背景有填充，有边框 右圆角 填充UIConst.BG_COLOR_BTN_PRESS 边框UIConst.BORDER_COLOR_BTN 边框线2

    }


    /**
     * These two paints replace the single paint ShapeDrawable normally draws with: the fill paint
     * keeps the default fill style and the stroke paint outlines. Both are set once in the
     * constructor and read on every draw.
     */
    private Paint mFillPaint, mStrokePaint;
    /**
     * strokeWidth is in pixels and becomes the stroke paint's width. fillColor may be
     * Color.TRANSPARENT, in which case the fill pass paints nothing visible and only the border
     * shows.
     */
    public MyShapeDrawable(Shape s,int fillColor, int strokeColor, int strokeWidth) {
        super(s);
        // Copying the base drawable's paint keeps its flags and fill style; only the colour is
        // changed afterwards.
        mFillPaint = new Paint(this.getPaint());
        mFillPaint.setColor(fillColor);

        // Anti-aliasing keeps the outline of rounded corners smooth, and the style is switched to
        // STROKE so shape.draw outlines rather than fills.
        mStrokePaint = new Paint(new Paint(Paint.ANTI_ALIAS_FLAG));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mStrokePaint.setColor(strokeColor);
        mStrokePaint.setDither(true);
    }

    /**
     * Ignores the paint argument and draws twice with the prepared paints. The fill comes first so
     * the border lands on top of it, and the matrix is applied after the fill so only the border
     * is shrunk.
     */
    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, mFillPaint);

        // 边框向内缩进1像素绘制，避免被裁剪
        Matrix m = new Matrix();
        // The stroke is fitted to the shape's own size from the origin, so it lines up with the
        // fill whatever the clip is. Example: a
        // 100 x 40 shape maps onto 1..99 by 1..39, scaling x by 0.98 and y by 0.95. The outer half
        // of a 2 px stroke then ends on the edge instead of past it.
        RectF source = new RectF(0, 0, shape.getWidth(), shape.getHeight());
        RectF dest = new RectF(1, 1, shape.getWidth()-1, shape.getHeight()-1);
        m.setRectToRect(source, dest, Matrix.ScaleToFit.FILL);
        // concat multiplies onto the canvas's current transform, so the 1 px inset is taken inside
        // whatever offset the canvas already carries.
        canvas.concat(m);
        shape.draw(canvas, mStrokePaint);
    }


    /**
     * Builds a new drawable on each call, so two calls never return the same object. Several types
     * pass the same colour for fill and border, which makes the border merge into the fill.
     * Rounded types use UIConst.ROUNDS for all corners, or LEFT_ROUNDS and RIGHT_ROUNDS for one
     * side; the two null arguments mean there is no inner cutout.
     */
    public static ShapeDrawable get(int type){
        switch(type){
            case ShapeType.BUTTON_RECT:
                return new MyShapeDrawable(new RectShape(), UIConst.FILL_COLOR_BTN, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_RECT_ROUND:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.FILL_COLOR_BTN, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_LINE:
                return new MyShapeDrawable(new RectShape(), Color.TRANSPARENT, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_LINE_ROUND:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), Color.TRANSPARENT, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.EDIT_BG_ROUND:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), Color.TRANSPARENT, -3355444, 2);
            case ShapeType.BUTTON_RECT_LEFT:
                return new MyShapeDrawable(new RoundRectShape(UIConst.LEFT_ROUNDS,null,null), UIConst.FILL_COLOR_BTN, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_RECT_RIGHT:
                return new MyShapeDrawable(new RoundRectShape(UIConst.RIGHT_ROUNDS,null,null), UIConst.BG_COLOR_ENTER, UIConst.BG_COLOR_ENTER, 2);
            case ShapeType.BUTTON_RECT_ORANGE:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_ENTER, UIConst.BG_COLOR_ENTER, 2);
            case ShapeType.BUTTON_RECT_GRAY:
                return new MyShapeDrawable(new RectShape(), -3355444, -3355444, 2);
            case ShapeType.BUTTON_RECT_CHARGE:
                // The only type with a 1 px border. With the 1 px inset in onDraw, the line is
                // centred 1 px in and spans 0.5 to 1.5 px, so it sits fully inside the edge.
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_CONVERT, UIConst.BG_COLOR_CHILDTITLE, 1);
            case ShapeType.BUTTON_RECT_EXIT:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_EXIT, UIConst.BG_COLOR_EXIT, 2);
            case ShapeType.BUTTON_LINE_CENTER:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), Color.TRANSPARENT, -7829368, 2);
            case ShapeType.BUTTON_LINE_CENTER_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.COLOR_CENTER_PRESS, -7829368, 2);
            case ShapeType.BUTTON_RECT_EXIT_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_EXIT_PRESS, UIConst.BG_COLOR_EXIT_PRESS, 2);
            case ShapeType.BUTTON_RECT_PRESSED:
                return new MyShapeDrawable(new RectShape(), UIConst.BG_COLOR_BTN_PRESS,UIConst.BG_COLOR_BTN_PRESS, 2);
            case ShapeType.BUTTON_RECT_ROUND_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_BTN_PRESS,UIConst.BG_COLOR_BTN_PRESS, 2);
            case ShapeType.BUTTON_RECT_ORANGE_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_ENTER_PRESS, UIConst.BG_COLOR_ENTER_PRESS, 2);
            case ShapeType.BUTTON_RECT_LEFT_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.LEFT_ROUNDS,null,null), UIConst.BG_COLOR_BTN_PRESS,UIConst.BG_COLOR_BTN_PRESS, 2);
            case ShapeType.BUTTON_RECT_RIGHT_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.RIGHT_ROUNDS,null,null), UIConst.BG_COLOR_ENTER_PRESS, UIConst.BG_COLOR_ENTER_PRESS, 2);
            case ShapeType.BUTTON_LINE_ROUND_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.ROUNDS,null,null), UIConst.BG_COLOR_LINE_PRESS, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_LINE_ROUND_LEFT:
                return new MyShapeDrawable(new RoundRectShape(UIConst.LEFT_ROUNDS, null, null), Color.TRANSPARENT, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_LINE_ROUND_RIGHT:
                return new MyShapeDrawable(new RoundRectShape(UIConst.RIGHT_ROUNDS, null, null), Color.TRANSPARENT, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_ROUND_RIGHT:
                return new MyShapeDrawable(new RoundRectShape(UIConst.RIGHT_ROUNDS, null, null), UIConst.FILL_COLOR_BTN, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_LINE_ROUND_LEFT_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.LEFT_ROUNDS, null, null), UIConst.BG_COLOR_LINE_PRESS, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_LINE_ROUND_RIGHT_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.RIGHT_ROUNDS, null, null), UIConst.BG_COLOR_LINE_PRESS, UIConst.BORDER_COLOR_BTN, 2);
            case ShapeType.BUTTON_ROUND_RIGHT_PRESSED:
                return new MyShapeDrawable(new RoundRectShape(UIConst.RIGHT_ROUNDS, null, null), UIConst.BG_COLOR_BTN_PRESS,UIConst.BORDER_COLOR_BTN, 2);
        }
        // Any code outside 0 to 25 falls through the switch and yields null, so callers must check
        // the result before using it.
        return null;
    }
}
