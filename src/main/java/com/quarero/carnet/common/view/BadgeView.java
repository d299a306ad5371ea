/*
 * A TextView with an extra setBackground overload that paints a rounded colour block. The three
 * constructors only pass their arguments through, so the view can be inflated from layouts.
 */
package com.quarero.carnet.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标：可在布局中使用的TextView，背景为圆角色块
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置圆角背景
	 * @param radius 圆角(dp)
	 * @param color  背景色
	 */
	public void setBackground(int radius, int color) {
		// Converts dp to pixels; for example, a radius of 4 at density 2.0 gives 8 px.
		float r = radius * getResources().getDisplayMetrics().density;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(r);
		drawable.setColor(color);
		setBackgroundDrawable(drawable);
	}
}
