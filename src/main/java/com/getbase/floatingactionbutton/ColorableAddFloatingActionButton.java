/*
 * Add button whose fill color can be set at runtime, with a plus sign that turns white when
 * UIUtils calls the fill dark and black otherwise, so the sign stays readable on the new fill.
 */
package com.getbase.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import panama.android.notes.support.UIUtils;

public class ColorableAddFloatingActionButton extends AddFloatingActionButton {

	public ColorableAddFloatingActionButton(Context context) {
		this(context, null);
	}

	public ColorableAddFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorableAddFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both color fields are assigned before updateBackground runs, so the redraw sees the new fill
	 * and plus color together.
	 */
	public void setColor(int color) {
		mColorNormal = color;
		mPlusColor = UIUtils.INSTANCE.isDarkColor(color)? Color.WHITE : Color.BLACK;
		updateBackground();
	}
}
