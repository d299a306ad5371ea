/*
 * Renders a second "background" map in the bottom-left corner of the same GL surface and reads its
 * pixels back, so callers can get a bitmap of a map sized for another screen.
 * setBackgroundScreenSize and onSurfaceChanged fit the requested size into the surface, scaling it
 * down when needed, and allocate the pixel buffers and bitmaps. With background capture enabled,
 * every frame in onDrawFrame draws the small renderer, reads its pixels into a temp buffer, then
 * redraws the main map. getBackgroundScreenBitmap later converts those pixels on the caller's
 * thread. smallScreenShot instead blocks its caller until the render thread captures one frame.
 */
package com.ellaza.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.mapdal.NativeEnv;

import java.lang.ref.SoftReference;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds two renderers from the base view: the main map and a small renderer whose viewport is the
 * capture area.
 */
public class BMMapView extends MapView {
	@SuppressWarnings("unused")
    private static final String TAG = "[BMMapView]";
    private MapRenderer mMapRenderer = null;
	private MapRenderer mSmallMapRenderer = null;
	/**
	 * Set only internally from the background size, in view coordinates with y growing downward,
	 * so the area always sits at the bottom-left of the view.
	 */
	private Rect mSmallViewport = new Rect(0, 0, 0, 0);
	private Bitmap mSmallSnapShot = null;
	/**
	 * The volatile flags below pass state between the render thread and the thread that requests
	 * or reads a capture.
	 */
	private volatile boolean mIsOnPause = false;
	private volatile boolean mSnapShotSucc = false;
	private volatile Rect mSmallSnapViewRect = null;
	private volatile boolean mNeedSmallSnapshot = false;
	private volatile boolean mSmallSnapShotDone = false;
	private IntBuffer mSmallPixelsBuffer = null;
	/**
	 * Soft references let the small capture bitmaps be reclaimed; smallScreenShot recreates them
	 * when get() returns null.
	 */
	private SoftReference<Bitmap> mSmallSnapBitmapReference = null;
	private SoftReference<Bitmap> mSmallRealSnapBitmapReference = null;
	
	private boolean mEnableBackgroundScreenshot = false;
	private int mBackgroundScreenWidth = 0;
    private int mBackgroundScreenHeight = 0;
	private Bitmap mBackgroundImage = null;
	private IntBuffer mBackgroundPixelTempBuffer = null;
	private IntBuffer mBackgroundPixelBuffer = null;
	private Rect mBackgroundScreenRect = null;
	private Rect mScreenRect = null;
	/**
	 * Set on the render thread when the temp buffer holds new pixels, and cleared once
	 * getBackgroundScreenBitmap has copied them.
	 */
	private volatile boolean mBackgroundImageChanged = false;
	private volatile boolean mBackgroundImageValid = false;
	private BackgroundScreenshotListener mBackgroundScreenshotListener = null;
	/**
	 * True only during a background capture frame; redraw requests that arrive then are dropped by
	 * onNeedsDisplay.
	 */
	private volatile boolean mBackgroundSnap = false;
	private float mBackgroundScreenDpi = -1;
	
	private int mBackgroundRealScreenWidth = 0;
	private int mBackgroundRealScreenHeight = 0;
	private float mBackgroundRealScreenDpi = -1;
	private Bitmap mBackgroundRealImage = null;
	private Canvas mBackgroundRealCanvas = null;
	private Matrix mBackgroundRealMatrix = null;
	private boolean mNeedBackgroundScale = false;
	private Paint mBackgroundPaint = null;
	
	/**
	 * Guards the background sizes, buffers and scale objects between the render thread and the
	 * sizing and reading methods.
	 */
	private Object mSyncObject = new Object();
	
	public BMMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BMMapView(Context context) {
        super(context);
    }
    
    /**
     * Left empty: the small viewport is derived only from the background size.
     */
    @Override
    public void setSmallViewport(Rect viewport) {
    }
    
    @Override
    public Rect getSmallViewport() {
        return mSmallViewport;
    }

    /**
     * Left empty so that outside callers cannot show the small view; this class calls the base
     * method directly when it needs to.
     */
    @Override
    public void setSmallViewVisiable(boolean visiable) {
    }
    
    @Override
	public void onNeedsDisplay() {
		if (!mBackgroundSnap) {
			super.onNeedsDisplay();
		}
	}
    
    /**
     * While capturing, main-camera moves are copied to the small renderer so the background
     * follows the visible map.
     */
    @Override
    public void onCameraChanged(int cause) {
    	if (mEnableBackgroundScreenshot 
    			&& mMapRenderer != null 
    			&& mSmallMapRenderer != null) {
    		mSmallMapRenderer.copyMapState(mMapRenderer);
    	} else {
    		super.onCameraChanged(cause);
    	}
    }

    /**
     * Chooses one of three paths: a background capture, a one-off small capture requested by
     * smallScreenShot, or a plain frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
    	if (mEnableBackgroundScreenshot 
    			&& mBackgroundImage != null
    			&& mMapRenderer != null
    			&& mSmallMapRenderer != null) {
    		// setBackgroundScreenSize and setBackgroundSnapshotListener take this same lock, so
    		// the size and listener cannot change partway through a capture.
    		synchronized (NativeEnv.SyncObject) {
		    	mBackgroundSnap = true;
		    	mMapRenderer.enableCameraEvents(false, false);
		    	mSmallMapRenderer.enableCameraEvents(false, false);
		    	if (mBackgroundScreenshotListener != null) {
		    		mBackgroundScreenshotListener.onPreScreenshot();
		    	}
		    	// Annotations and overlays are lent to the small renderer for its draw and
		    	// returned before the main map draws again; otherwise they would be missing from
		    	// one of the two images.
		    	mSmallMapRenderer.moveAnnotations(mMapRenderer);
		    	mSmallMapRenderer.moveOverlays(mMapRenderer);
		    	mSmallMapRenderer.drawWithRefreshingPOI();
		    	// The pixels must be read now, before the main map draws over the same
		    	// framebuffer.
		    	mBackgroundImageValid = 
		    			snapshot(gl, mBackgroundScreenRect, mBackgroundImage, mBackgroundPixelTempBuffer, true);
		    	mMapRenderer.moveAnnotations(mSmallMapRenderer);
		    	mMapRenderer.moveOverlays(mSmallMapRenderer);
		    	if (mBackgroundScreenshotListener != null) {
		    		mBackgroundScreenshotListener.onPostScreenshot();
		    	}
		    	if (mMapRenderer != null) {
                    mMapRenderer.drawWithRefreshingPOI();
                }
		    	mMapRenderer.enableCameraEvents(true, true);
		    	mBackgroundSnap = false;	
    		}
    	} else if (mNeedSmallSnapshot) {
	    	if (mSmallMapRenderer != null) {
	    		mSmallMapRenderer.drawWithRefreshingPOI();
	    	}
			try {
				if (mSmallSnapShot != null) {
					mSnapShotSucc = snapshot(gl, mSmallSnapViewRect, mSmallSnapShot, mSmallPixelsBuffer, false);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (mSmallSnapShot != null) {
					synchronized (mSmallSnapShot) {
						mSmallSnapShotDone = true;
						mSmallSnapShot.notify();
					}
				}
			}
			// Repaints the main map over the area used by the small render.
			if (mMapRenderer != null) {
				mMapRenderer.draw();
			}
		} else {
	        super.onDrawFrame(gl);
		}
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mMapRenderer != null) {
    		mScreenRect = new Rect(0, 0, width, height);
        	mMapRenderer.setViewport(mScreenRect);
        }
    	// Runs only once a background size has been set. If the requested size exceeds the
    	// surface, it is shrunk by the larger ratio; for example, 1000x400 on an 800x600 surface
    	// gives scale max(1.25, 0.67) = 1.25 and a size of 800x320, with +0.5 rounding.
    	if (mSmallMapRenderer != null && mBackgroundScreenHeight > 0) {
    		int needWidth = 0;
    		int needHeight = 0;
    		float scaleFactor = 1;
    		synchronized (mSyncObject) {
    			if (mBackgroundRealScreenWidth > width || mBackgroundRealScreenHeight > height) {
            		scaleFactor = Math.max(mBackgroundRealScreenWidth * 1.0f / width, mBackgroundRealScreenHeight * 1.0f / height);
            		needWidth = (int) (mBackgroundRealScreenWidth / scaleFactor + 0.5f);
            		needHeight = (int) (mBackgroundRealScreenHeight / scaleFactor + 0.5f);
            		mNeedBackgroundScale = true;
        		} else {
        			needWidth = mBackgroundRealScreenWidth;
        			needHeight = mBackgroundRealScreenHeight;
        			mNeedBackgroundScale = false;
        		}
    			initBackgroundSnapshotParams(needWidth, needHeight, scaleFactor);
    		}
    		// The dpi shrinks by the same factor so the map keeps its proportions at the smaller
    		// size; 320 / 1.25 gives 256.
    		mBackgroundScreenDpi = mBackgroundRealScreenDpi / scaleFactor;
    		mSmallViewport.set(0, height - needHeight, needWidth, height);
    		mSmallMapRenderer.setViewport(mSmallViewport, false);
    		mSmallMapRenderer.setDpiFactor(mBackgroundScreenDpi);
		}
    }
    
    /**
     * Renderers exist only after surface creation, so a size and dpi set earlier are applied here;
     * mBackgroundScreenDpi is positive only once a size has been set.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    	mMapRenderer = getMapRenderer();
    	mSmallMapRenderer = getSmallMapRenderer();
    	super.setSmallViewVisiable(false);
    	mSmallMapRenderer.loadStyleSheet("res/map3_style_sheet.json");
    	if (mBackgroundScreenDpi > 0) {
    		mSmallMapRenderer.setDpiFactor(mBackgroundScreenDpi);
        	mSmallMapRenderer.setViewport(mSmallViewport);
    	}
    }
    
    /**
     * Each bitmap is recycled only when a reference to it still exists.
     */
    private void freeBitmap() {
    	if (mSmallSnapBitmapReference != null) {
			Bitmap bitmap = mSmallSnapBitmapReference.get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		if (mSmallRealSnapBitmapReference != null) {
			Bitmap bitmap = mSmallRealSnapBitmapReference.get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		if (mBackgroundImage != null) {
			mBackgroundImage.recycle();
		}
		if (mBackgroundRealImage != null) {
		    mBackgroundRealImage.recycle();
		    mBackgroundRealImage = null;
		}
    }
    
    @Override
    public void onDestroy() {
    	freeBitmap();
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	mIsOnPause = true;
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	mIsOnPause = false;
    	super.onResume();
    }
    
    @Override
    protected void finalize() {
    	freeBitmap();
    	try {
    		super.finalize();
    	} catch (Throwable e) {
    	}
    }
    
    /**
     * Reads a block the size of the target bitmap, starting at the rect's left and top in GL
     * coordinates, where the origin is bottom-left. A background read only fills the buffer under
     * the lock and flags it changed; conversion is left to getBackgroundScreenBitmap on the
     * reader's thread. A small read is converted at once. It returns false when gl is null or the
     * read throws.
     */
    private boolean snapshot(GL10 gl, Rect snapViewRect, Bitmap snapShot, IntBuffer pixelsBuffer, boolean backgroundSnapshoot) {
		try {
			if (!(gl instanceof GL10)) {
				return false;
			}
			final int snapShotWidth = snapShot.getWidth();
    		final int snapShotHeight = snapShot.getHeight();
    		pixelsBuffer.position(0);
    		if (backgroundSnapshoot) {
    			synchronized (mSyncObject) {
    	    		gl.glReadPixels(snapViewRect.left, snapViewRect.top, snapShotWidth, snapShotHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelsBuffer);
    	    		mBackgroundImageChanged = true;
    			}
    		} else {
    			gl.glReadPixels(snapViewRect.left, snapViewRect.top, snapShotWidth, snapShotHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelsBuffer);
    		}
    		if (!backgroundSnapshoot) {
    			convertPixelToBitmap(pixelsBuffer, snapShot);
    		}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }
    
    /**
     * Runs on the caller's thread and blocks until onDrawFrame sets the done flag. It must
     * therefore not be called from the render thread, since that frame could never be drawn.
     */
    private boolean trySmallScreenShot(Rect snapViewRect, Bitmap snapShot) {
    	try {
    		mSmallSnapShot = snapShot;
    		mSmallSnapViewRect = snapViewRect;
    		mSnapShotSucc = false;
    		mSmallSnapShotDone = false;
    		// A paused view renders no frames, so rendering is resumed for this one capture and
    		// paused again afterward.
    		if (mIsOnPause) {
    			super.onResume();
    		}
    		requestRender();
    		synchronized (mSmallSnapShot) {
    			// Looping on the flag handles spurious wakeups and a notify that came before the
    			// wait, because the flag was reset before requestRender.
    			while (!mSmallSnapShotDone) {
    				mSmallSnapShot.wait();
    			}
    		}
    		if (mIsOnPause) {
    			super.onPause();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return mSnapShotSucc;
    }
    
    /**
     * Returns null when the small renderer is absent or the capture fails.
     */
    public Bitmap smallScreenShot() {
    	if (mSmallMapRenderer == null) {
			return null;
		}
    	Bitmap snapShot = null;
    	try {
			final Rect mapViewport = mMapRenderer.getViewport();
			// Converts the view-coordinate viewport to bottom-up GL rows. With a view height of
			// 1000 and a viewport of (0, 700, 400, 1000), this gives (0, 0, 400, 300).
			final Rect snapViewRect = new Rect(mSmallViewport.left, mapViewport.height() - mSmallViewport.bottom,
     											mSmallViewport.right, mapViewport.height() - mSmallViewport.top);
     		final int snapShotWidth = snapViewRect.width();
     		final int snapShotHeight = snapViewRect.height();
     		if (mSmallSnapBitmapReference == null || mSmallSnapBitmapReference.get() == null) {
     			mSmallSnapBitmapReference = new SoftReference<Bitmap>(Bitmap.createBitmap(snapShotWidth, snapShotHeight, Bitmap.Config.ARGB_8888));
     		}
     		snapShot = mSmallSnapBitmapReference.get();
     		if (snapShot.getWidth() != snapShotWidth || snapShot.getHeight() != snapShotHeight) {
     			snapShot.recycle();
     			snapShot = Bitmap.createBitmap(snapShotWidth, snapShotHeight, Bitmap.Config.ARGB_8888);
     			mSmallSnapBitmapReference = new SoftReference<Bitmap>(snapShot);
     		}
     		// The buffer is reused when it is large enough, and the limit restricts the read to
     		// width*height ints.
     		if (mSmallPixelsBuffer == null || mSmallPixelsBuffer.capacity() < snapShotWidth * snapShotHeight) {
     			mSmallPixelsBuffer = IntBuffer.wrap(new int[snapShotWidth * snapShotHeight]);
     		}
			mSmallPixelsBuffer.clear();
			mSmallPixelsBuffer.limit(snapShotWidth * snapShotHeight);
			mNeedSmallSnapshot = true;
			final boolean succeeded = trySmallScreenShot(snapViewRect, snapShot);
			mNeedSmallSnapshot = false;
			if (succeeded) {
				// A capture that was taken at the real size is returned as is. Otherwise it is
				// scaled up to the real size; for example, 800x320 becomes 1000x400 with x and y
				// scales of 1.25.
				if (snapShot.getWidth() == mBackgroundRealScreenWidth
						&& snapShot.getHeight() == mBackgroundRealScreenHeight) {
					return snapShot;
				}
				if (mSmallRealSnapBitmapReference == null || mSmallRealSnapBitmapReference.get() == null
						|| mSmallRealSnapBitmapReference.get().getWidth() != mBackgroundRealScreenWidth
						|| mSmallRealSnapBitmapReference.get().getHeight() != mBackgroundRealScreenHeight) {
	     			mSmallRealSnapBitmapReference = new SoftReference<Bitmap>(Bitmap.createBitmap(mBackgroundRealScreenWidth, mBackgroundRealScreenHeight, Bitmap.Config.ARGB_8888));
	     		}
				Bitmap realSnapShot = mSmallRealSnapBitmapReference.get();
				Canvas canvas = new Canvas(realSnapShot);
				final Matrix matrix = new Matrix();
				final float x_sc = mBackgroundRealScreenWidth * 1.0f / snapShot.getWidth();
				final float y_sc = mBackgroundRealScreenHeight * 1.0f / snapShot.getHeight();
				matrix.setScale(x_sc, y_sc);
				final Paint pnt = new Paint();
	            pnt.setAntiAlias(true);
	            canvas.drawBitmap(snapShot, matrix, pnt);// 将图片画到画布上
				return realSnapShot;
    		}
     		return null;
    	} catch (Exception e) {
    		e.printStackTrace();
		} finally {
			mNeedSmallSnapshot = false;
		}
    	// Reached only after an exception, and returns whatever bitmap had been prepared by then.
    	return snapShot;
    }
    
    /**
     * Both callbacks run on the render thread while NativeEnv.SyncObject is held, before and after
     * the small render.
     */
    public static interface BackgroundScreenshotListener {
    	void onPreScreenshot();
    	void onPostScreenshot();
    }

    public void enableBackgroundScreenshot(boolean enable) {
    	mEnableBackgroundScreenshot = enable;
    	// Copies the camera first so the first background frame matches the visible map;
    	// onNeedsDisplay then schedules that frame.
    	if (enable && mMapRenderer != null && mSmallMapRenderer != null) {
    		mSmallMapRenderer.copyMapState(mMapRenderer);
    	}
    	onNeedsDisplay();
    }
    
    public boolean isBackgroundScreenshotEnabled() {
    	return mEnableBackgroundScreenshot;
    }
    
    /**
     * Buffers are reallocated only when the size changes. Two buffers let the render thread write
     * into the temp buffer while the reader converts its own copy. When scaling is needed, the
     * real-size image is drawn through a matrix that enlarges by scaleFactor.
     */
    private void initBackgroundSnapshotParams(int width, int height, float scaleFactor) {
    	if (mBackgroundScreenWidth != width || mBackgroundScreenHeight != height) {
			mBackgroundScreenWidth = width;
    		mBackgroundScreenHeight = height;

			mBackgroundPixelTempBuffer = IntBuffer.wrap(new int[width * height]);
			mBackgroundPixelBuffer = IntBuffer.wrap(new int[width * height]);
    		mBackgroundScreenRect = 
    				new Rect(0, 0, mBackgroundScreenWidth, mBackgroundScreenHeight);
    		mBackgroundImage = Bitmap.createBitmap(mBackgroundScreenWidth, 
    				mBackgroundScreenHeight, Bitmap.Config.ARGB_8888);
    	}
    	if (mNeedBackgroundScale) {
    		if (mBackgroundRealImage != null
    				&& (mBackgroundRealImage.getWidth() != width || mBackgroundRealImage.getHeight() != height)) {
    	    	mBackgroundRealImage = null;
        	}
        	if (mBackgroundRealImage == null) {
        		mBackgroundRealImage = Bitmap.createBitmap(mBackgroundRealScreenWidth, mBackgroundRealScreenHeight, Bitmap.Config.ARGB_8888);
        		mBackgroundRealMatrix = new Matrix();
        		mBackgroundRealMatrix.setScale(scaleFactor, scaleFactor);
        		mBackgroundPaint = new Paint();
        		mBackgroundPaint.setAntiAlias(true);
        		mBackgroundRealCanvas = new Canvas(mBackgroundRealImage);
        	}
        } else {
        	mBackgroundRealImage = null;
        }
    }
    
    public void setBackgroundScreenSize(int width, int height, float dpi) {
    	float scaleFactor = 1;
    	// Locks are taken in the same order as onDrawFrame followed by snapshot:
    	// NativeEnv.SyncObject first, then mSyncObject.
    	synchronized (NativeEnv.SyncObject) {
    	    synchronized (mSyncObject) {
    	        // Recomputes only for a new size, a swapped one included. A surface with no size yet
    	        // uses the requested size unscaled.
    	        if (width > 0 && height > 0 && (mBackgroundRealScreenWidth != width || mBackgroundRealScreenHeight != height)) {
    	            final int screenWidth = getWidth();
    	            final int screenHeight = getHeight();
    	            int needWidth, needHeight;
    	            if ((width <= screenWidth && height <= screenHeight) 
    	                || (screenWidth == 0 || screenHeight == 0)) {
    	                needWidth = width;
    	                needHeight = height;
    	                mNeedBackgroundScale = false;
    	            } else {
    	                scaleFactor = Math.max(width * 1.0f / screenWidth, height * 1.0f / screenHeight);
    	                mNeedBackgroundScale = true;
    	                needWidth = (int) (width / scaleFactor + 0.5f);
    	                needHeight = (int) (height / scaleFactor + 0.5f);
    	            }
    	            
    	            mBackgroundRealScreenWidth = width;
    	            mBackgroundRealScreenHeight = height;
    	            
    	            initBackgroundSnapshotParams(needWidth, needHeight, scaleFactor);
    	        }
    	        // The viewport is rebuilt from the current view height on every call, even when
    	        // the size is unchanged.
    	        super.setSmallViewVisiable(false);
        		mBackgroundRealScreenDpi = dpi;
        		mSmallViewport.set(0, getHeight() - mBackgroundScreenHeight, mBackgroundScreenWidth, getHeight());
        		mBackgroundScreenDpi = mBackgroundRealScreenDpi / scaleFactor;
        		if (mSmallMapRenderer != null) {
        			mSmallMapRenderer.setDpiFactor(mBackgroundScreenDpi);
            		mSmallMapRenderer.setViewport(mSmallViewport, false);
            	}
            	if (mMapRenderer != null && mSmallMapRenderer != null) {
                    mSmallMapRenderer.copyMapState(mMapRenderer);
                }
                super.onNeedsDisplay();
            }
        }
	}
    
    /**
     * Returns null until one background frame has been read successfully. The returned bitmap is
     * shared and is overwritten by the next call that finds new pixels.
     */
    public Bitmap getBackgroundScreenBitmap() {
    	Bitmap bitmap = null;
    	if (mBackgroundImageValid) {
    		if (mBackgroundImageChanged) {
    			synchronized (mSyncObject) {
    				final int[] src = mBackgroundPixelTempBuffer.array();
    				System.arraycopy(src, 0, mBackgroundPixelBuffer.array(), 0, src.length);
    				mBackgroundImageChanged = false;
    			}
    			// Conversion runs outside the lock so the render thread can write the next frame
    			// into the temp buffer in the meantime.
    			convertPixelToBitmap(mBackgroundPixelBuffer, mBackgroundImage);
    			synchronized (mSyncObject) {
    			    if (mNeedBackgroundScale && mBackgroundRealImage != null 
	                        && !mBackgroundRealImage.isRecycled() && !mBackgroundImage.isRecycled()) {
	                    mBackgroundRealCanvas.drawBitmap(mBackgroundImage, mBackgroundRealMatrix, mBackgroundPaint);
	                }
                }
    		}
    		if (mNeedBackgroundScale && mBackgroundRealImage != null) {
    			bitmap = mBackgroundRealImage;
    		} else {
    			bitmap = mBackgroundImage;
    		}
    	}
    	return bitmap;
    }
    
    /**
     * Returns true from the time the render thread writes new pixels until
     * getBackgroundScreenBitmap copies them.
     */
    public boolean isBackgroundScreenChanged() {
    	return mBackgroundImageChanged;
    }
    
    public void setBackgroundSnapshotListener(BackgroundScreenshotListener listener) {
    	synchronized (NativeEnv.SyncObject) {
    		mBackgroundScreenshotListener = listener;
        }
    }
}
