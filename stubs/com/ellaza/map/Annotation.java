/*
 * Stand-in for the map SDK's Annotation (a mark with a callout); not the real engine.
 * Nothing is drawn: the mark keeps its state, and MapView hit-tests taps against it.
 */
package com.ellaza.map;

import android.graphics.Point;

public class Annotation {
	/** Tapped parts, as MapView.onAnnotationClicked reports them. */
	public static final int Area_None = 0;
	public static final int Area_Icon = 1;
	public static final int Area_Middle = 2;
	public static final int Area_LeftButton = 3;
	public static final int Area_RightButton = 4;

	private final int mType;
	private final Point mPosition;
	private int mIconId;
	private Vector2D mPivot;
	private CalloutStyle mCalloutStyle = new CalloutStyle();
	private String mTitle;
	private int mTag;
	private boolean mCalloutShown;
	private String mIconText;
	private int mIconTextColor;
	private int mIconTextSize;

	public Annotation(int type, Point pos, int iconId, Vector2D pivot) {
		mType = type;
		mPosition = new Point(pos);
		mIconId = iconId;
		mPivot = pivot;
	}

	public CalloutStyle getCalloutStyle() {
		return mCalloutStyle;
	}

	public void setCalloutStyle(CalloutStyle style) {
		mCalloutStyle = style;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void showCallout(boolean show) {
		mCalloutShown = show;
	}

	public Point getPosition() {
		return new Point(mPosition);
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;
	}

	public void setIconText(String text, int color, Vector2D anchor) {
		mIconText = text;
		mIconTextColor = color;
	}

	public void setIconTextSize(int size) {
		mIconTextSize = size;
	}

	public void setIcon(int iconId, Vector2D pivot) {
		mIconId = iconId;
		mPivot = pivot;
	}

	public int getIcon() {
		return mIconId;
	}

	/** The mark whose callout is shown counts as selected. */
	public boolean isSelected() {
		return mCalloutShown;
	}
}
