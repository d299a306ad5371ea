package com.ellaza.addons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.ellaza.navi.ExpandView;

import java.io.ByteArrayOutputStream;

/**
 * 屏幕背景图快照。
 * <p>
 * 该类用于获取地图背景截图功能；另可将可变背景部分的图片合并到截图中。需要将视觉导航对象ExpandView实例传递给该类。
 * <p>
 * 需要说明的是：<br>
 * 只有调用了 {@link #enable(boolean)} 传入true之后背景图才会更新，之后只需调用 {@link #getMapshotAsBitmap()} 
 * 或者 {@link #getMapshotAsJpg(int)} 获取截图。
 */
public class BackgroundMapshot {
	@SuppressWarnings("unused")
    private static final String TAG = "[BackgroundMapshot]";
    private BMMapView mMapView = null;
	private int mExpandViewWidth = 0;
	private int mExpandViewHeight = 0;
	private int mExpandViewStartX = 0; 
	private int mExpandViewStartY = 0;
	private Matrix mMatrix = null;
	private boolean mEnable = false;
	
	/**
	 * expandView is not stored; the expand image is read from ExpandView's static cache.
	 */
	public BackgroundMapshot(BMMapView mapView, ExpandView expandView) {
		if (mapView == null) {
			throw new NullPointerException("MapView should not be null");
		}
		mMapView = mapView;
		mMatrix = new Matrix();
	}
	
	/**
	 * Calls through only on a real change, and also toggles ExpandView's bitmap cache so the
	 * expand image is available for merging.
	 */
	public void enable(boolean enable) {
		if (mEnable != enable) {
			mMapView.enableBackgroundScreenshot(enable);
			ExpandView.enableCacheBitmap(enable);
			mEnable = enable;
		} 
	}
	
	public boolean isEnable() {
		return mEnable;
	}
	
	public static void enableCacheExpandView(boolean enable) {
		ExpandView.enableCacheBitmap(enable);
	}
	
	/**
	 * 设置背景地图的实际显示大小
	 * @param pixelWidth
	 *            地图实际屏幕像素宽度
	 * @param pixelHeight
	 *            地图实际屏幕像素高度
	 * @param dpi
	 *            地图实际屏幕渲染DPI
	 */
	public void setBackgroundMapSize(int pixelWidth, int pixelHeight, float dpi) {
		mMapView.setBackgroundScreenSize(pixelWidth, pixelHeight, dpi);
	}
	
	/**
	 * 设置背景地图的实际显示大小
	 * @param pixelWidth
	 *            地图实际屏幕像素宽度
	 * @param pixelHeight
	 *            地图实际屏幕像素高度
	 * @param widthInInch
	 *            地图显示区域实际宽度（英寸）
	 * @param heightInInch
	 *            地图显示区域实际高度（英寸）
	 */
	public void setBackgroundMapSize(int pixelWidth, int pixelHeight, float widthInInch, float heightInInch) {
	    // Takes the pixel diagonal divided by the diagonal in inches as the dpi passed on.
	    float dpi = (float) (Math.sqrt((double) pixelWidth * pixelWidth + (double) pixelHeight * pixelHeight)
	            / Math.sqrt(widthInInch * widthInInch + heightInInch * heightInInch));
        setBackgroundMapSize(pixelWidth, pixelHeight, dpi);
    }
	
	/**
	 * 设置可变背景部分的范围，设置这个后可将可变背景部分的图像合并到截图中。
	 * @param rect
	 *            可变背景的范围，实际屏幕像素，对应的是MapView View的像素坐标系
	 */
	public void setBackgroundExpandRect(Rect rect) {
		// Stored in MapView pixel coordinates; a zero width or height turns merging off.
		mExpandViewWidth = rect.width();
		mExpandViewHeight = rect.height();
		mExpandViewStartX = rect.left;
		mExpandViewStartY = rect.top;
	}
	
	/**
	 * 获取截图
	 * @return
	 *            最近一次调用 {@link #enable(boolean)} 后截取的位图
	 */
	public Bitmap getMapshotAsBitmap() {
		if (mEnable) {
			return getBackgroundBitmap();
		}
		return null;
	}
	
	/**
	 * 获取截图
	 * @param quality
	 *            JPG压缩比
     * @return 
     *            最近一次调用 {@link #enable(boolean)} 后截取的Jpg图片流
     */
	public byte[] getMapshotAsJpg(int quality) {

		if (mEnable) {
			Bitmap bitmap = getBackgroundBitmap();
			if (bitmap != null) {
				final ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				return stream.toByteArray();
			}
		}
		return null;
				
	}
	
	/**
	 * 判断最近一次调用 {@link #enable(boolean)} 后获取的截图与上一次获取的截图是否有变化
	 * @return
	 *            true - 有变化<br>
	 *            false - 无变化
	 */
	public boolean isMapshotChanged() {
		if (mEnable) {
			return mMapView.isBackgroundScreenChanged();
		}
		return false;
	}
	
	/**
	 * Draws the cached expand image scaled into the expand rect directly onto the shared
	 * background bitmap, so each call paints over the previous merge.
	 */
	private Bitmap getBackgroundBitmap() {
		Bitmap backBitmap = mMapView.getBackgroundScreenBitmap();
		Bitmap expandBitmap = ExpandView.getBitmap();
		if (backBitmap != null && expandBitmap != null 
				&& mExpandViewWidth > 0 && mExpandViewHeight > 0) {
			final Canvas canvas = new Canvas(backBitmap);
			mMatrix.reset();
			final float x_sc = mExpandViewWidth * 1.0f / expandBitmap.getWidth();
			final float y_sc = mExpandViewHeight * 1.0f / expandBitmap.getHeight();
			mMatrix.setScale(x_sc, y_sc);
			mMatrix.postTranslate(mExpandViewStartX, mExpandViewStartY);
			// Holds ExpandView's lock so its cached bitmap is not replaced while it is being
			// drawn.
			synchronized (ExpandView.SyncObject) {
				canvas.drawBitmap(expandBitmap, mMatrix, null); 
			}
		}
		return backBitmap;
	}
	
	/**
	 * 将位图转换为JPG格式
	 * @param bitmap
	 *            作为源数据的位图
	 * @param quality
	 *            JPG压缩比
	 * @return
	 *            Jpg压缩后的图片流
	 */
	public static byte[] bitmap2Jpg(Bitmap bitmap, int quality) {
		byte[] jpgStream = null;
		if (bitmap != null) {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			jpgStream = stream.toByteArray();
		}
		return jpgStream;
	}
}
