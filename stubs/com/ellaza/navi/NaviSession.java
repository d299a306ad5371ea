/*
 * Stand-in for the navigation SDK's NaviSession; not the real router or guidance engine.
 * route() plans straight routes between the two points (RouteBase) and reports event 3 with
 * three routes (recommended, shortest, fastest), or event 5 (RouterErrorInfo) when the points
 * are too close. After takeRoute, a simulation moves the car along the route once a second
 * (speed x 20 metres a step) with event 8 updates and ends with event 17; real guidance follows
 * the GPS fixes (event 8) and ends with event 7 at the destination. Without a route, GPS fixes
 * come as event 8 as well. Voice prompts come as events 21/22 (NaviSpeaker).
 * Events reach the handler on the main thread.
 */
package com.ellaza.navi;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.Places;

public class NaviSession {
	public static final int EVENT_ROUTE_COMPLETE = 3;
	public static final int EVENT_ROUTE_TAKEN = 4;
	public static final int EVENT_ROUTE_FAILED = 5;
	public static final int EVENT_ARRIVED = 7;
	public static final int EVENT_UPDATE = 8;
	public static final int EVENT_SIM_END = 17;
	public static final int EVENT_TTS_BEGIN = 21;
	public static final int EVENT_TTS_END = 22;

	/** closer than this, no route is planned (error 1) */
	static final int MIN_ROUTE_LENGTH = 50;
	static final int ARRIVAL_DISTANCE = 30;
	static final int SIM_STEP_MS = 1000;
	static final float SIM_METRES_PER_SPEED = 20f;
	/** average speeds in m/s of the recommended, shortest and fastest route */
	static final float[] ROUTE_SPEEDS = { 11.1f, 10f, 13.9f };

	public interface EventHandler {
		void onNaviSessionEvent(int event, Object data);
	}

	private static NaviSession sInstance;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private Context mContext;
	private EventHandler mHandler;
	private NaviSessionParams mParams;
	private String mRouteUrlBase;
	private int mNaviMode;
	private boolean mDestinationOrientation;

	private RouteBase mRoute;
	private Runnable mRouting;
	private boolean mInSimulation;
	private boolean mSimulationPaused;
	private float mSimulationSpeed = 1;
	private int mTravelled;
	private boolean mNaviPaused;
	private Point mCarPos;

	private final Runnable mSimStep = new Runnable() {
		@Override
		public void run() {
			if (!mInSimulation || mSimulationPaused || mRoute == null) {
				return;
			}
			mTravelled = Math.min(mRoute.getLength(), mTravelled + Math.round(mSimulationSpeed * SIM_METRES_PER_SPEED));
			mCarPos = mRoute.pointAt(mTravelled);
			send(EVENT_UPDATE, update(mRoute, mTravelled, mCarPos));
			if (mTravelled >= mRoute.getLength()) {
				mInSimulation = false;
				speak("到达目的地");
				send(EVENT_SIM_END, null);
			} else {
				mMain.postDelayed(this, SIM_STEP_MS);
			}
		}
	};

	private final LocationListener mGps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onGpsFix(new Point((int) (location.getLongitude() * 1e5), (int) (location.getLatitude() * 1e5)));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static synchronized NaviSession getInstance() {
		if (sInstance == null) {
			sInstance = new NaviSession();
		}
		return sInstance;
	}

	public void init(Context context, EventHandler handler, NaviSessionParams params, Object userData, int dataModule) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mHandler = handler;
		mParams = params;
		if (params != null && params.useNaviCoreGPS) {
			try {
				LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGps, Looper.getMainLooper());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void cleanup() {
		removeRoute();
		cancelRouting();
		if (mContext != null) {
			((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mGps);
		}
		mHandler = null;
	}

	public void setRouteUrlBase(String url) {
		mRouteUrlBase = url;
	}

	public void setNaviMode(int mode) {
		mNaviMode = mode;
	}

	public void enableDestinationOrientation(boolean enable) {
		mDestinationOrientation = enable;
	}

	private void send(final int event, final Object data) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.onNaviSessionEvent(event, data);
				}
			}
		});
	}

	void speak(String text) {
		send(EVENT_TTS_BEGIN, null);
		send(EVENT_TTS_END, null);
	}

	/** Plans the routes of the plan; the answer comes as event 3 or 5. */
	public void route(final RoutePlan plan) {
		cancelRouting();
		mRouting = new Runnable() {
			@Override
			public void run() {
				mRouting = null;
				if (plan.start == null) {
					send(EVENT_ROUTE_FAILED, new RouterErrorInfo(2));
				} else if (plan.destination == null) {
					send(EVENT_ROUTE_FAILED, new RouterErrorInfo(3));
				} else if (Places.distance(plan.start, plan.destination) < MIN_ROUTE_LENGTH) {
					send(EVENT_ROUTE_FAILED, new RouterErrorInfo(1));
				} else {
					RouteCollection c = new RouteCollection();
					c.routes = new RouteBase[ROUTE_SPEEDS.length];
					for (int i = 0; i < c.routes.length; i++) {
						c.routes[i] = new RouteBase(plan.start, plan.destination, ROUTE_SPEEDS[i]);
					}
					send(EVENT_ROUTE_COMPLETE, c);
				}
			}
		};
		mMain.post(mRouting);
	}

	public void cancelRouting() {
		if (mRouting != null) {
			mMain.removeCallbacks(mRouting);
			mRouting = null;
		}
	}

	public void takeRoute(RouteBase route) {
		mRoute = route;
		mTravelled = 0;
		mNaviPaused = false;
		mCarPos = route == null ? null : new Point(route.start);
		if (route != null) {
			speak("开始导航");
		}
	}

	public RouteBase getRoute() {
		return mRoute;
	}

	public void removeRoute() {
		endSimulation();
		mRoute = null;
		mTravelled = 0;
	}

	public void endManeualStartState() {
	}

	public boolean isInSimulation() {
		return mInSimulation;
	}

	public boolean isSimulationPaused() {
		return mSimulationPaused;
	}

	public void startSimulation() {
		if (mRoute == null) {
			return;
		}
		mInSimulation = true;
		mSimulationPaused = false;
		mTravelled = 0;
		mMain.removeCallbacks(mSimStep);
		mMain.postDelayed(mSimStep, SIM_STEP_MS);
	}

	public void pauseSimulation() {
		if (mInSimulation) {
			mSimulationPaused = true;
			mMain.removeCallbacks(mSimStep);
		}
	}

	public void resumeSimulation() {
		if (mInSimulation && mSimulationPaused) {
			mSimulationPaused = false;
			mMain.postDelayed(mSimStep, SIM_STEP_MS);
		}
	}

	public void endSimulation() {
		mInSimulation = false;
		mSimulationPaused = false;
		mMain.removeCallbacks(mSimStep);
	}

	public void setSimulationSpeed(float speed) {
		mSimulationSpeed = speed;
	}

	public void pauseNavi() {
		mNaviPaused = true;
	}

	public void resumeNavi() {
		mNaviPaused = false;
	}

	public boolean isNaviPaused() {
		return mNaviPaused;
	}

	private void onGpsFix(Point pos) {
		if (mInSimulation) {
			return;
		}
		if (mRoute == null || mNaviPaused) {
			NaviSessionData d = new NaviSessionData();
			d.carPos = pos;
			d.carOri = 0;
			d.roadName = "";
			d.nextRoadName = "";
			send(EVENT_UPDATE, d);
			return;
		}
		int remaining = (int) Places.distance(pos, mRoute.destination);
		mTravelled = Math.max(0, mRoute.getLength() - remaining);
		mCarPos = pos;
		send(EVENT_UPDATE, update(mRoute, mTravelled, pos));
		if (remaining <= ARRIVAL_DISTANCE) {
			speak("到达目的地");
			mRoute = null;
			send(EVENT_ARRIVED, null);
		}
	}

	private NaviSessionData update(RouteBase route, int travelled, Point pos) {
		NaviSessionData d = new NaviSessionData();
		d.carPos = new Point(pos);
		d.carOri = (float) Places.bearing(route.start, route.destination);
		d.roadName = route.startRoad;
		d.nextRoadName = route.destinationName;
		d.routeLength = route.getLength();
		d.travelledDistance = travelled;
		d.distanceToTurn = route.getLength() - travelled;
		d.hasTurn = true;
		d.turnIcon = RouteBase.ICON_ARRIVAL;
		d.turnIconProgress = route.getLength() == 0 ? 128 : 128f * travelled / route.getLength();
		d.remainingTime = route.timeFor(route.getLength() - travelled);
		return d;
	}
}
