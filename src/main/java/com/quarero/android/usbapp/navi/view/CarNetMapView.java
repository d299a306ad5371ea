/*
 * Extends the library map view to track the car marker, route points and camera state, and
 * forwards map events to a handler supplied by the map screen as MapbarConfig.HANDLER_* messages.
 * The car icon overlay can only be built once the GL surface exists. Until then, the car position
 * is kept in its own Point and applied when onSurfaceCreated creates the overlay. After each zoom
 * step the zoom buttons are re-enabled or disabled from the renderer's current level.
 */
package com.quarero.android.usbapp.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ellaza.addons.BMMapView;
import com.ellaza.map.Annotation;
import com.ellaza.map.IconOverlay;
import com.ellaza.map.MapRenderer;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.ExpandView;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RoutePlan;
import com.ellaza.poiquery.ReverseGeocoder;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.carnet.common.util.NetworkUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图主视图：车标位置与朝向、缩放按钮及其上下限、起终点与路线、箭头，
 * 并把地图事件以 MapbarConfig.HANDLER_* 消息发给地图界面。
 */
public class CarNetMapView extends BMMapView {

	private Handler mZoomHandler;
	private ReverseGeocoder mReverseGeocoder;
	private boolean mInited = false;
	private IconOverlay mCarIcon;
	/**
	 * Copied from MapbarConfig.centerPoint, so later set() calls change this view's point rather
	 * than the shared config value. It is final, so its contents are changed in place.
	 */
	private final Point mCarPosition = new Point(MapbarConfig.centerPoint);
	/**
	 * When true, each setCarPosition also recenters the map, and setCarOriented applies any
	 * heading.
	 */
	private boolean mLockCar = false;
	private Point mStartPoint, mDestPoint;
	private RouteBase mRoute;
	private RouteBase mArrowRoute;
	private Point[] mCameras;
	/**
	 * Bitmap last taken from ExpandView by drawExpandView.
	 */
	private Bitmap mExpandView;

	public CarNetMapView(Context context) {
		super(context);
	}

	public CarNetMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoomHandler(Handler handler) {
		mZoomHandler = handler;
	}

	public void setReverseGeocoder(ReverseGeocoder reverseGeocoder) {
		mReverseGeocoder = reverseGeocoder;
	}

	public boolean isOpenNet() {
		return NetworkUtil.isNetworkAvailable(getContext());
	}

	public boolean isOpenGps() {
		LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 渲染器已就绪 */
	public boolean isInited() {
		return mInited;
	}

	/**
	 * Messages are dropped while no handler is set. arg1 carries extra int data such as an
	 * annotation tag, obj a point or favorite, and data a Bundle.
	 */
	private void send(int what, int arg1, Object obj, Bundle data) {
		if (mZoomHandler != null) {
			Message msg = mZoomHandler.obtainMessage(what, arg1, 0, obj);
			if (data != null) {
				msg.setData(data);
			}
			mZoomHandler.sendMessage(msg);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		MapRenderer renderer = getMapRenderer();
		// The overlay is made here because the renderer is only ready once the GL surface exists.
		// mCarPosition carries any position set before that.
		mCarIcon = new IconOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.point), true);
		mCarIcon.setPosition(mCarPosition);
		renderer.addOverlay(mCarIcon);
		// Set before the ready message is sent, so a handler reacting to HANDLER_MAPVIEW_OK
		// already sees isInited() as true.
		mInited = true;
		send(MapbarConfig.HANDLER_MAPVIEW_OK, 0, null, null);
	}

	@Override
	public void onCameraChanged(int cause) {
		super.onCameraChanged(cause);
		// cause is a bit set, so one camera move can send the zoom, heading and center messages
		// together. The heading travels in the Bundle under "heading".
		if ((cause & MapRenderer.CameraChange_zoom) != 0) {
			send(MapbarConfig.HANDLER_SCALE_CHANGE, 0, null, null);
		}
		if ((cause & MapRenderer.CameraChange_heading) != 0) {
			Bundle b = new Bundle();
			b.putFloat("heading", getMapRenderer().getHeading());
			send(MapbarConfig.HANDLER_HEADING_CHANGE, 0, null, b);
		}
		if ((cause & MapRenderer.CameraChange_center) != 0) {
			send(MapbarConfig.HANDLER_WORLDCENTER, 0, null, null);
		}
	}

	@Override
	public void onAnnotationClicked(Annotation annotation, int area) {
		switch (area) {
		case Annotation.Area_LeftButton:
			send(MapbarConfig.HANDLER_POI_CLICKE_LEFT, 0, annotation.getPosition(), null);
			break;
		case Annotation.Area_RightButton:
			PoiFavorite fav = new PoiFavorite();
			fav.name = annotation.getTitle();
			fav.pos = annotation.getPosition();
			send(MapbarConfig.HANDLER_POI_CLICKE_RIGHT, 0, fav, null);
			break;
		// Clicks elsewhere on an annotation pass its tag in arg1, so the receiver can tell which
		// result was picked.
		default:
			send(MapbarConfig.HANDLER_POI_RESULT_CHANGE, annotation.getTag(), null, null);
			break;
		}
	}

	@Override
	public void onMapClicked(Point worldPoint) {
		send(MapbarConfig.HANDLER_POI_SELECT, 0, worldPoint, null);
	}

	// ---- 车标 ----

	public void setCarPosition(Point p) {
		// Values are copied into the owned Point, so the caller can reuse p afterwards.
		mCarPosition.set(p.x, p.y);
		if (mCarIcon != null) {
			mCarIcon.setPosition(p);
		}
		if (mLockCar) {
			getMapRenderer().setWorldCenter(p);
		}
	}

	public Point getCarPosition() {
		// Returns a copy, so callers cannot move the stored position.
		return new Point(mCarPosition);
	}

	/** GPS 给出的车位置：只移动车标 */
	public void setCarGps(Point p) {
		// Unlike setCarPosition, this never recenters the map, even when the car is locked.
		mCarPosition.set(p.x, p.y);
		if (mCarIcon != null) {
			mCarIcon.setPosition(p);
		}
	}

	/** 锁车时地图按车的朝向旋转 */
	public void setCarOriented(float ori) {
		// A heading of 0 is always applied, so the map can return to heading 0 while unlocked. Any
		// other heading is applied only when locked.
		if (mLockCar || ori == 0) {
			getMapRenderer().setHeading(ori);
		}
	}

	public void setCarOrientAngle(float ori) {
		if (mCarIcon != null) {
			// The angle is truncated to an int; 89.7 becomes 89.
			mCarIcon.setOrientAngle((int) ori);
		}
	}

	public void setCarIcon(Bitmap bitmap) {
		MapRenderer renderer = getMapRenderer();
		if (mCarIcon != null) {
			// The old overlay is removed first so two car icons never show at once. The new one
			// takes the stored position.
			renderer.removeOverlay(mCarIcon);
		}
		mCarIcon = new IconOverlay(bitmap, true);
		mCarIcon.setPosition(mCarPosition);
		renderer.addOverlay(mCarIcon);
	}

	/** 锁车：地图中心跟随车标 */
	public void lockCar(boolean lock) {
		mLockCar = lock;
	}

	// ---- 地图 ----

	public void setWorldCenter(Point p) {
		getMapRenderer().setWorldCenter(p);
	}

	public void mapZoomIn(ImageButton btnIn, ImageButton btnOut) {
		MapRenderer renderer = getMapRenderer();
		// Zooming in lowers the renderer's level by one. The buttons are then updated from the new
		// level.
		renderer.setZoomLevel(renderer.getZoomLevel() - 1);
		updateZoomButtons(btnIn, btnOut);
	}

	public void mapZoomOut(ImageButton btnIn, ImageButton btnOut) {
		MapRenderer renderer = getMapRenderer();
		renderer.setZoomLevel(renderer.getZoomLevel() + 1);
		updateZoomButtons(btnIn, btnOut);
	}

	private void updateZoomButtons(ImageButton btnIn, ImageButton btnOut) {
		float level = getMapRenderer().getZoomLevel();
		// In stays enabled while the level is above MIN_ZOOM, and Out while it is below MAX_ZOOM.
		// Stepping down to MIN_ZOOM, for example, disables In.
		btnIn.setEnabled(level > MapRenderer.MIN_ZOOM);
		btnOut.setEnabled(level < MapRenderer.MAX_ZOOM);
	}

	/** 比例尺变化后通知界面更新 */
	public void zoomChange() {
		send(MapbarConfig.HANDLER_SCALE_CHANGE, 0, null, null);
	}

	// ---- 路线 ----

	public void setStartPoint(Point p) {
		// Stored as a copy, so later changes to p do not move the route's start. Null clears it.
		mStartPoint = p == null ? null : new Point(p);
	}

	public void setDestination(Point p) {
		mDestPoint = p == null ? null : new Point(p);
	}

	/**
	 * 按起终点和躲避方式请求算路，结果由 NaviSession 事件送回；起点或终点未设时不请求，返回 false
	 */
	public boolean startRoute(int avoidType) {
		if (mStartPoint == null || mDestPoint == null) {
			return false;
		}
		// A new RoutePlan is built from the current points on every call.
		NaviSession.getInstance().route(new RoutePlan(mStartPoint, mDestPoint, avoidType));
		return true;
	}

	public void setRoute(RouteBase route, boolean tmc) {
		mRoute = route;
	}

	public void removeRoute() {
		// Clears both the route and its arrow.
		mRoute = null;
		mArrowRoute = null;
	}

	public void drawArrow(RouteBase route) {
		mArrowRoute = route;
	}

	public void delArrow() {
		mArrowRoute = null;
	}

	public void drawCameras(Point[] cameras) {
		mCameras = cameras;
	}

	public void drawExpandView() {
		// Reads the bitmap while holding ExpandView.SyncObject, so the fetch never overlaps other
		// code that locks the same object.
		synchronized (ExpandView.SyncObject) {
			mExpandView = ExpandView.getBitmap();
		}
	}

	public void drawHighwayGuide() {
	}
}
