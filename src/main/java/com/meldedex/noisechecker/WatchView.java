/*
 * Draws a round gauge: a white disc, 60 ticks 6° apart with labelled major ticks, and a needle
 * turned to the current number. The constructor starts from fixed pixel values and overrides them
 * with any XML attributes, found through the ResourceIds indices. onDraw moves the origin to the
 * view's centre, then draws the face, scale and hand in that order. The face step creates
 * facePaint, which the scale step then changes. setNumber stores a new value and invalidates the
 * view, so the next onDraw shows it.
 */
package com.meldedex.noisechecker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldedex.noisechecker.resources.ResourceIds;

/**
 * <p/>
 * 类描述：时间表的自定义View
 */
public class WatchView extends View {

    /**
     * 表盘半径
     */
    private float radius;
    /**
     * 表盘与边界之间的距离
     */
    private float watchPadding;
    /**
     * 刻度与表盘之间的距离
     */
    private float scalePadding;
    /**
     * 刻度的颜色
     */
    private int scaleColor;
    /**
     * 小时刻度的颜色
     */
    private int hourScaleColor;
    /**
     * 时针的颜色
     */
    private int hourPointColor;
    /**
     * 分针的颜色
     */
    private int minutePointColor;
    /**
     * 秒的指针颜色
     */
    private int secondPointColor;

    /**
     * 秒针的长度
     */
    private float secondPointLength;
    /**
     * 时针的长度
     */
    private float hourPointLength;
    /**
     * 分钟指针的长度
     */
    private float minutePointLength;

    /**
     * These Paints are rebuilt on each draw by initFacePaint and initHandPaints, so setting a
     * colour field before the next draw is enough for it to take effect.
     */
    private Paint facePaint;
    private Paint hourPaint;
    private Paint minutePaint;
    private Paint secondPaint;
    /**
     * 刻度的长度
     */
    private float scaleLength;
    /**
     * 整点时间刻度的长度
     */
    private float hourScaleLength;
    /**
     * 时间文字的颜色
     */
    private int timeTextColor;

    /**
     * 时间文字的大小
     */
    private int timeTextSize;

    /**
     * Reset to 0 in initHandPaints on each draw; it is the length of the needle's second segment.
     */
    private float hourHandLength;

    /**
     * One label per major tick, clockwise from the top. Index 0 is "60" at the top, index 4 is
     * "120" at 120°, index 8 is "0" at 240° (-120°), and the scale climbs 15 units per 30°.
     * Entries 5 to 7 are never drawn, because ticks 25, 30 and 35 take the minor branch.
     */
    private String[] scaleLabels = new String[]{"60", "75", "90", "105", "120", "", " ", " ", "0", "15", "30", "45"};

    public WatchView(Context context) {
        this(context, null);
    }

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These are raw pixel values, not dip, and they apply whenever the matching XML attribute
        // is absent.
        radius = 250;
        watchPadding = 5;
        scalePadding = 5;
        scaleColor = Color.BLACK;
        hourScaleLength = 8;
        hourScaleColor = 0XFF0000FF;
        hourPointColor = Color.BLACK;
        hourPointLength = 100;
        minutePointColor = Color.BLACK;
        minutePointLength = 130;
        secondPointColor = Color.RED;
        secondPointLength = 160;
        timeTextColor = Color.BLACK;
        timeTextSize = 15;

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.WatchViewStyleable.WatchView);
        int count = ta.getIndexCount();
        // getIndexCount and getIndex cover only attributes set in XML, so each case runs only for
        // a present attribute. The dip defaults passed to the getters are TypedArray fallbacks,
        // not values used when an attribute is missing.
        for (int i = 0; i < count; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case ResourceIds.WatchViewStyleable.WatchView_watchRadius:
                    radius = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 60));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_watchPadding:
                    watchPadding = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 5));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_watchScalePadding:
                    scalePadding = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 3));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_watchScaleColor:
                    scaleColor = ta.getColor(index, Color.parseColor("#50000000"));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_watchScaleLength:
                    scaleLength = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 5));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_watchHourScaleColor:
                    hourScaleColor = ta.getColor(index, 0xFF000000);
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_watchHourScaleLength:
                    hourScaleLength = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 10));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_hourPointColor:
                    hourPointColor = ta.getColor(index, 0xFF000000);
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_hourPointLength:
                    hourPointLength = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 35));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_minutePointColor:
                    minutePointColor = ta.getColor(index, 0xFF000000);
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_minutePointLength:
                    minutePointLength = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 40));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_secondPointColor:
                    secondPointColor = ta.getColor(index, 0xFF0000FF);
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_secondPointLength:
                    secondPointLength = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 50));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_timeTextSize:
                    timeTextSize = ta.getDimensionPixelSize(index, DensityUtil.dip2px(context, 15));
                    break;
                case ResourceIds.WatchViewStyleable.WatchView_timeTextColor:
                    timeTextColor = ta.getColor(index, 0xFF000000);
                    break;
            }
        }
        // A TypedArray must be recycled after use; none of its values are read after this point.
        ta.recycle();
    }

    /**
     * 初始化表盘画笔
     */
    private void initFacePaint() {
        facePaint = new Paint();
        // 抗锯齿
        facePaint.setAntiAlias(true);
        facePaint.setColor(Color.WHITE);
        facePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制表盘
     *
     * @param canvas
     */
    private void drawFace(Canvas canvas) {
        // Runs before drawScale, which reuses facePaint and would find it null on the first draw
        // otherwise.
        initFacePaint();
        canvas.save();
        canvas.drawCircle(0, 0, radius, facePaint);
        canvas.restore();
    }

    /**
     * 初始化指针画笔
     */
    private void initHandPaints() {
        hourPaint = new Paint();
        hourPaint.setAntiAlias(true);
        hourPaint.setStyle(Paint.Style.FILL);
        hourPaint.setStrokeWidth(16);
        hourPaint.setColor(hourPointColor);
        minutePaint = new Paint();
        // set copies anti-alias, style, width and colour from hourPaint; only width and colour are
        // then changed.
        minutePaint.set(hourPaint);
        minutePaint.setStrokeWidth(12);
        minutePaint.setColor(minutePointColor);
        secondPaint = new Paint();
        secondPaint.set(hourPaint);
        secondPaint.setStrokeWidth(7);
        secondPaint.setColor(secondPointColor);
        hourHandLength = 0;
    }

    /**
     * 绘制刻度
     *
     * @param canvas
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        // Major ticks are 8 dip long and minor ticks 5 dip; both start scalePadding inside the
        // rim.
        int hourScale = DensityUtil.dip2px(getContext(), 8);
        int longScaleLength = DensityUtil.dip2px(getContext(), 5);
        for (int i = 0; i < 60; i++) {
            // Every fifth tick is major except 25, 30 and 35, which leaves the bottom 60° (150° to
            // 210°) without labels, between the "120" and "0" ends.
            if (i % 5 == 0 && i != 25 && i != 30 && i != 35) {
                facePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1.5f));
                facePaint.setColor(hourScaleColor);
                canvas.drawLine(0, -radius + scalePadding, 0, -radius
                        + scalePadding + hourScale, facePaint);
                facePaint.setColor(timeTextColor);
                facePaint.setTextSize(timeTextSize);
                // The canvas is rotated, so each label is drawn upright relative to its own tick.
                // timeTextSize is an int, so -timeTextSize / 2 truncates: 15 gives -7, which
                // roughly centres the text on the tick.
                canvas.drawText(scaleLabels[i / 5], -timeTextSize / 2, -radius
                        + scalePadding + hourScale + timeTextSize, facePaint);
            } else {
                facePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 0.8f));
                facePaint.setColor(scaleColor);
                canvas.drawLine(0, -radius + scalePadding, 0, -radius
                        + scalePadding + longScaleLength, facePaint);
            }
            // 6度一格
            canvas.rotate(6);
        }
        // Sixty 6° turns add up to 360°; restore also resets the canvas matrix saved above.
        canvas.restore();
    }

    /**
     * Before the first setNumber, 10 gives (10/5)*10-120 = -100°, just past the "0" label.
     */
    private int number = 10;

    private void drawHands(Canvas canvas) {
        initHandPaints();
        canvas.save();
        // Integer division moves the needle in 10° steps, one step per 5 units, so that a value
        // points at its label: 0 gives -120°, 60 to 64 give 0° (straight up), and 120 gives 120°.
        canvas.rotate((number/5) * 10 - 120);
        // 秒针
        canvas.drawLine(0, 0, 0, -secondPointLength,
                secondPaint);
        canvas.drawLine(0, 0, 0, hourHandLength,
                secondPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paired with the restore at the end, so the translation to the centre does not leak into
        // later drawing on this canvas.
        canvas.save();
        // 将坐标系移动到画布的中间
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Drawn back to front: disc, then ticks and labels, then the needle on top.
        drawFace(canvas);
        drawScale(canvas);
        drawHands(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only when both modes are UNSPECIFIED does the view choose its own size: max(1000, 250+5)
        // gives 1000 px square with the defaults.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                && heightSpecMode == MeasureSpec.UNSPECIFIED) {
            int measureSize = (int) Math
                    .max(1000, radius + watchPadding);
            setMeasuredDimension(measureSize, measureSize);
        } else {
            // For EXACTLY and AT_MOST specs the given sizes are taken as they are, so under
            // wrap_content the view fills the space it is offered.
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }

    /**
     * Called on the main thread from MainActivity's handler; invalidate only schedules a redraw.
     */
    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }
}
