/*
 * Builds a digital-style readout by inflating the ledview layout into this LinearLayout and giving
 * its two TextViews one asset font. setColor tints both views and puts a glow only on the front
 * one. setText changes only the front one, so the other keeps the text the layout gives it.
 */
package com.meldedex.noisechecker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class LEDView extends LinearLayout {

    private TextView clocktime;
    private TextView clockbg;

    /**
     * Asset paths are relative to the assets root, so this opens assets/fonts/digital-7.ttf.
     */
    private final String fontPath = "fonts" + File.separator + "digital-7.ttf";

    public LEDView(Context context) {
        super(context);
        initView(context);
    }

    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public LEDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ledview, this);
        clocktime = view.findViewById(R.id.ledview_clock_time);
        clockbg = view.findViewById(R.id.ledview_clock_bg);
        // One Typeface object is shared by both TextViews, so the font file is read only once per
        // view.
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(), fontPath);
        clocktime.setTypeface(fontFace);
        clockbg.setTypeface(fontFace);
    }

    public void setColor(int color) {
        clocktime.setTextColor(color);
        // A shadow with radius 10 and zero offset sits centred under the glyphs, so it shows as a
        // glow in the same colour.
        clocktime.setShadowLayer(10, 0, 0, color);//设置字体阴影
        clockbg.setTextColor(color);
    }

    /**
     * Only clocktime takes the text; clockbg keeps whatever its layout set.
     */
    public void setText(String text) {
        clocktime.setText(text);
    }

}
