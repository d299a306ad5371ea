/*
 * Stand-in for the map SDK's MapRenderer; not the real renderer (nothing is drawn).
 * It keeps the camera (world centre, zoom level 0..14, heading), the viewport, the marks and
 * overlays, and converts between screen pixels and world units (degrees x 1e5).
 * Zoom level n shows SCALES[n] metres per 100 pixels.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.Places;

import java.util.ArrayList;
import java.util.List;

public class MapRenderer {
	/** Camera change causes, as MapView.onCameraChanged gets them. */
	public static final int CameraChange_center = 1;
	public static final int CameraChange_zoom = 2;
	public static final int CameraChange_heading = 4;

	static final int[] SCALES = { 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000,
			100000, 200000, 500000, 1000000 };
	public static final float MIN_ZOOM = 0;
	public static final float MAX_ZOOM = SCALES.length - 1;

	private final MapView mView;
	private final Point mCenter = new Point(11639524, 3999300);
	private float mZoom = 2;
	private float mHeading;
	private Rect mViewport = new Rect();
	private float mDpiFactor = 1;
	private boolean mTmc;
	private int mDataMode;
	private boolean mCameraEvents = true;
	private String mStyleSheet;
	private final List<Annotation> mAnnotations = new ArrayList<Annotation>();
	private final List<IconOverlay> mOverlays = new ArrayList<IconOverlay>();

	MapRenderer(MapView view) {
		mView = view;
	}

	private void changed(int cause) {
		if (mCameraEvents && mView != null) {
			mView.onCameraChanged(cause);
		}
	}

	public void setWorldCenter(Point p) {
		mCenter.set(p.x, p.y);
		changed(CameraChange_center);
	}

	public Point getWorldCenter() {
		return new Point(mCenter);
	}

	public void setZoomLevel(float level) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		changed(CameraChange_zoom);
	}

	public float getZoomLevel() {
		return mZoom;
	}

	/** Metres that 100 pixels show at the current zoom level. */
	public float getScale() {
		return SCALES[Math.round(mZoom)];
	}

	public void setHeading(float heading) {
		mHeading = heading;
		changed(CameraChange_heading);
	}

	public float getHeading() {
		return mHeading;
	}

	/** Centres on the area (top is the larger y) and picks the closest level that shows it whole. */
	public void fitWorldArea(Rect area) {
		mCenter.set((area.left + area.right) / 2, (area.top + area.bottom) / 2);
		double w = Math.abs(area.right - area.left) * Places.metresPerUnitX(mCenter.y);
		double h = Math.abs(area.top - area.bottom) * Places.metresPerUnitY();
		int vw = mViewport.width() > 0 ? mViewport.width() : 480;
		int vh = mViewport.height() > 0 ? mViewport.height() : 800;
		int level = SCALES.length - 1;
		for (int i = 0; i < SCALES.length; i++) {
			double mpp = SCALES[i] / 100.0;
			if (mpp * vw >= w && mpp * vh >= h) {
				level = i;
				break;
			}
		}
		mZoom = level;
		changed(CameraChange_center | CameraChange_zoom);
	}

	public void setDataMode(int mode) {
		mDataMode = mode;
	}

	public void clearAll() {
		mAnnotations.clear();
		mOverlays.clear();
	}

	public void enableTmc(boolean enable) {
		mTmc = enable;
	}

	public boolean isTmcEnabled() {
		return mTmc;
	}

	public void addAnnotation(Annotation an) {
		if (!mAnnotations.contains(an)) {
			mAnnotations.add(an);
		}
	}

	public void removeAnnotation(Annotation an) {
		mAnnotations.remove(an);
	}

	public List<Annotation> getAnnotations() {
		return new ArrayList<Annotation>(mAnnotations);
	}

	public void addOverlay(IconOverlay overlay) {
		if (!mOverlays.contains(overlay)) {
			mOverlays.add(overlay);
		}
	}

	public void removeOverlay(IconOverlay overlay) {
		mOverlays.remove(overlay);
	}

	public void setViewport(Rect viewport) {
		mViewport = new Rect(viewport);
	}

	public void setViewport(Rect viewport, boolean resetCamera) {
		setViewport(viewport);
	}

	public Rect getViewport() {
		return new Rect(mViewport);
	}

	public void setDpiFactor(float dpi) {
		mDpiFactor = dpi;
	}

	public void loadStyleSheet(String path) {
		mStyleSheet = path;
	}

	public void copyMapState(MapRenderer other) {
		mCenter.set(other.mCenter.x, other.mCenter.y);
		mZoom = other.mZoom;
		mHeading = other.mHeading;
	}

	public void enableCameraEvents(boolean enable, boolean notifyNow) {
		mCameraEvents = enable;
	}

	public void moveAnnotations(MapRenderer from) {
		mAnnotations.addAll(from.mAnnotations);
		from.mAnnotations.clear();
	}

	public void moveOverlays(MapRenderer from) {
		mOverlays.addAll(from.mOverlays);
		from.mOverlays.clear();
	}

	/** No GL surface: nothing to draw. */
	public void draw() {
	}

	public void drawWithRefreshingPOI() {
	}

	private double metresPerPixel() {
		return getScale() / 100.0 / mDpiFactor;
	}

	/** Screen pixel (inside the viewport) to world point; the viewport centre is the world centre. */
	public Point screen2World(Point px) {
		double mpp = metresPerPixel();
		double dx = (px.x - mViewport.centerX()) * mpp;
		double dy = (mViewport.centerY() - px.y) * mpp;
		return new Point(mCenter.x + (int) Math.round(dx / Places.metresPerUnitX(mCenter.y)),
				mCenter.y + (int) Math.round(dy / Places.metresPerUnitY()));
	}

	public Point world2Screen(Point w) {
		double mpp = metresPerPixel();
		double dx = (w.x - mCenter.x) * Places.metresPerUnitX(mCenter.y) / mpp;
		double dy = (w.y - mCenter.y) * Places.metresPerUnitY() / mpp;
		return new Point(mViewport.centerX() + (int) Math.round(dx), mViewport.centerY() - (int) Math.round(dy));
	}
}
