/*
 * Stand-in for the navigation SDK's RouteBase; not the real router.
 * A straight line from start to destination: length from the great-circle distance, time at
 * the route's average speed, one description item (go on to the destination, icon 1).
 */
package com.ellaza.navi;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.Places;

public class RouteBase {
	/** turn icon of the arrival */
	static final int ICON_ARRIVAL = 1;

	final Point start;
	final Point destination;
	final String startRoad;
	final String destinationName;
	private final int mLength;
	private final float mSpeed;

	RouteBase(Point start, Point destination, float metresPerSecond) {
		this.start = new Point(start);
		this.destination = new Point(destination);
		Places.Place s = Places.nearest(start);
		Places.Place d = Places.nearest(destination);
		startRoad = s == null ? "" : s.road;
		destinationName = d == null ? "" : d.name;
		mLength = (int) Math.round(Places.distance(start, destination));
		mSpeed = metresPerSecond;
	}

	public int getLength() {
		return mLength;
	}

	/** left/right the x range, top the larger and bottom the smaller y */
	public Rect getBoundingBox() {
		Rect r = new Rect();
		r.left = Math.min(start.x, destination.x);
		r.right = Math.max(start.x, destination.x);
		r.top = Math.max(start.y, destination.y);
		r.bottom = Math.min(start.y, destination.y);
		return r;
	}

	public RouteDescriptionItem getDescriptionItem(int index, int flags) {
		RouteDescriptionItem item = new RouteDescriptionItem();
		item.distance = index == 0 ? mLength : 0;
		item.iconId = ICON_ARRIVAL;
		return item;
	}

	public int getEstimatedTime() {
		return timeFor(mLength);
	}

	int timeFor(int metres) {
		return (int) (metres / mSpeed);
	}

	/** The point after travelled metres along the line. */
	Point pointAt(int travelled) {
		double f = mLength == 0 ? 1 : Math.min(1.0, travelled / (double) mLength);
		return new Point(start.x + (int) Math.round((destination.x - start.x) * f),
				start.y + (int) Math.round((destination.y - start.y) * f));
	}
}
