/*
 * Stand-in for the map SDK's MapView; not the real map (no GL thread, nothing is drawn).
 * The main and the small MapRenderer exist from construction. Attaching to a window stands for
 * the GL surface being created, a size change for the surface size. Touches pan the map, and
 * a tap is reported as a tapped mark (onAnnotationClicked) or a tapped world point (onMapClicked).
 */
package com.ellaza.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private static final int ICON_SIZE = 40;
	private static final int CALLOUT_WIDTH = 240;
	private static final int CALLOUT_HEIGHT = 60;

	private MapRenderer mRenderer;
	private MapRenderer mSmallRenderer;
	private Rect mSmallViewport = new Rect();
	private boolean mSmallViewVisible;
	private boolean mSurfaceCreated;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mMoved;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mRenderer = new MapRenderer(this);
		mSmallRenderer = new MapRenderer(null);
	}

	public MapRenderer getMapRenderer() {
		return mRenderer;
	}

	public MapRenderer getSmallMapRenderer() {
		return mSmallRenderer;
	}

	public void setSmallViewport(Rect viewport) {
		mSmallViewport = new Rect(viewport);
		mSmallRenderer.setViewport(viewport);
	}

	public Rect getSmallViewport() {
		return mSmallViewport;
	}

	public void setSmallViewVisiable(boolean visible) {
		mSmallViewVisible = visible;
	}

	/** Asks for a redraw; without a GL surface there is none. */
	public void onNeedsDisplay() {
	}

	/** Called by the main renderer when its camera changes (MapRenderer.CameraChange_*). */
	public void onCameraChanged(int cause) {
		onNeedsDisplay();
	}

	/** A mark was tapped; area is one of Annotation.Area_*. */
	public void onAnnotationClicked(Annotation annotation, int area) {
	}

	/** The map was tapped away from any mark. */
	public void onMapClicked(Point worldPoint) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mRenderer.draw();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mRenderer.setViewport(new Rect(0, 0, width, height));
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onDestroy() {
		mRenderer.clearAll();
		mSmallRenderer.clearAll();
	}

	/**
	 * Empty, unlike GLSurfaceView, which resumes and pauses its render thread here; this class
	 * never calls setRenderer.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * Empty, unlike GLSurfaceView, which asks its render thread to draw a frame.
	 */
	@Override
	public void requestRender() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mSurfaceCreated) {
			mSurfaceCreated = true;
			// Called on the UI thread with a null GL10, unlike GLSurfaceView, which calls its
			// renderer on the GL thread.
			onSurfaceCreated(null, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		onSurfaceChanged(null, w, h);
	}

	/** GL pixels (RGBA, rows from the bottom) into an ARGB bitmap of the same size. */
	protected void convertPixelToBitmap(IntBuffer pixels, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] src = pixels.array();
		int[] dst = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int p = src[row * w + col];
				int r = p & 0xff, g = (p >> 8) & 0xff, b = (p >> 16) & 0xff, a = (p >>> 24);
				dst[(h - 1 - row) * w + col] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		bitmap.setPixels(dst, 0, w, 0, 0, w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mMoved = true;
			}
			if (mMoved) {
				Rect vp = mRenderer.getViewport();
				Point c = new Point(vp.centerX() - Math.round(event.getX() - mLastX),
						vp.centerY() - Math.round(event.getY() - mLastY));
				mRenderer.setWorldCenter(mRenderer.screen2World(c));
				mLastX = event.getX();
				mLastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				tap(Math.round(event.getX()), Math.round(event.getY()));
			}
			return true;
		default:
			return true;
		}
	}

	private void tap(int x, int y) {
		List<Annotation> list = mRenderer.getAnnotations();
		for (int i = list.size() - 1; i >= 0; i--) {
			Annotation an = list.get(i);
			Point s = mRenderer.world2Screen(an.getPosition());
			if (an.isSelected()) {
				int top = s.y - ICON_SIZE - CALLOUT_HEIGHT;
				int left = s.x - CALLOUT_WIDTH / 2;
				if (y >= top && y < s.y - ICON_SIZE && x >= left && x < left + CALLOUT_WIDTH) {
					int third = (x - left) * 3 / CALLOUT_WIDTH;
					onAnnotationClicked(an, third == 0 ? Annotation.Area_LeftButton
							: third == 2 ? Annotation.Area_RightButton : Annotation.Area_Middle);
					return;
				}
			}
			if (Math.abs(x - s.x) <= ICON_SIZE / 2 && y <= s.y && y >= s.y - ICON_SIZE) {
				onAnnotationClicked(an, Annotation.Area_Icon);
				return;
			}
		}
		onMapClicked(mRenderer.screen2World(new Point(x, y)));
	}
}
