/*
 * Shows one advertisement image as a pager page and, once the image has been laid out, overlays a
 * transparent button on one cell of a 3-by-5 grid that opens the ad's link in a browser. onCreate
 * reads the Advertise, its index and a main-page flag from the fragment arguments and builds the
 * image options. onCreateView then loads the image and registers a one-shot layout listener whose
 * measured size feeds loadMoreButton. The arguments must be supplied before onCreate runs.
 */
package com.elranex.carnet.adCenter.ad;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.Advertise;

public class AdPageFragment extends Fragment {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Advertise mAd;
	private int mIndex;
	private boolean mIsAdMainPage;

	private int width;
	private int height;

	/**
	 * On the main page the loading, empty and failure placeholders are all the indexed default
	 * picture, so a missing image falls back to a fixed per-slot picture. Other pages use generic
	 * loading and failure drawables. Both variants round corners with radius 8 and cache in memory
	 * and on disc.
	 */
	private void initImageLoader() {
		if (mIsAdMainPage) {
			int drawable = getDefaultDrawableById(mIndex);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable).showImageOnFail(drawable)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(8)).build();
		} else {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ad_loading)
					.showImageForEmptyUri(R.drawable.ad_failed)
					.showImageOnFail(R.drawable.ad_failed).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(8)).build();
		}

	}

	/**
	 * Index 0, 1 and 2 pick the three default pictures; any other value keeps carnet_ad.
	 */
	private int getDefaultDrawableById(int index) {
		int drawable = R.drawable.carnet_ad;

		switch (mIndex) {
		case 0:
			drawable = R.drawable.ad_default_1;
			break;

		case 1:
			drawable = R.drawable.ad_default_2;
			break;

		case 2:
			drawable = R.drawable.ad_default_3;
			break;

		}
		return drawable;
	}

	public AdPageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mAd = (Advertise) args.getSerializable("Advertise");
		mIndex = args.getInt("i");
		mIsAdMainPage = args.getBoolean("isAdMainPage");
		initImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_ad_page, container, false);

		final ImageView img = (ImageView) rootView.findViewById(R.id.ad_img);

		// Only URLs beginning with "http" go to the image loader; anything else, including the
		// default empty string, shows the indexed default picture directly.
		if (mAd.imgeDownloadUrl.startsWith("http")) {
			imageLoader.displayImage(mAd.imgeDownloadUrl, img, options, null);
		} else {
			int drawable = getDefaultDrawableById(mIndex);
			img.setImageResource(drawable);
		}

		ViewTreeObserver vto2 = img.getViewTreeObserver();

		// Width and height are zero until the view is laid out, so the listener waits for the
		// first layout pass that reports a positive size.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// The flag and the listener removal together make sure the button is added once, even
			// if another layout callback is already queued.
			private boolean bGet = false;

			@Override
			public void onGlobalLayout() {
				if (!bGet) {
					int w = img.getWidth();
					int h = img.getHeight();

					if (w > 0 && h > 0) {
						img.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						bGet = true;
						loadMoreButton(rootView, w, h);

					}

				}
			}

		});

		return rootView;
	}

	private void loadMoreButton(ViewGroup parentView, int w, int h) {
		// A null or empty btnLoc means the page gets no button.
		if (mAd.btnLoc != null && mAd.btnLoc.length() > 0) {
			String mathSet = "A1A2A3A4A5B1B2B3B4B5C1C2C3C4C5";
			int width = w;
			int height = h;
			Point p = new Point();
			// Each cell code is two characters, so halving the offset gives a cell number from 0
			// to 14. For example, "B3" sits at offset 14, giving cell 7, column 1 and row 2. A
			// code not in the list gives -1 / 2 = 0 and lands on A1.
			int index = mathSet.indexOf(mAd.btnLoc) / 2;
			int columIndex = index / 5;
			int rowIndex = index % 5;

			// 3 * 5
			int columWidth = width / 3;
			// Columns are a third of the width and rows a fifth of the height. With a 300x500
			// image, B3 gets a 100x100 button at margins (100, 200).
			int rowHeight = height / 5;
			int marginLeft = columIndex * columWidth;
			int marginTop = rowIndex * rowHeight;

			p.x = marginLeft;
			p.y = marginTop;
			Button ib = new Button(getActivity());
			ib.setHeight(rowHeight);
			ib.setWidth(columWidth);
			// The button is transparent, so the image shows through and only a clickable area is
			// added.
			ib.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The margins offset the button from the top-left corner of the root view; setWidth
			// and setHeight size it inside the wrap-content params.
			lp.setMargins(p.x, p.y, 0, 0);

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only links starting with "http" are opened. Each such click is recorded as
					// an AD_VIEW action before the browser intent starts.
					if (mAd.linkedUrl != null
							&& mAd.linkedUrl.startsWith("http")) {

						// 用户点击广告次数
						MobileActionMonitor.getInstance(getActivity())
								.recordActionMonitor(MobileActionEvent.AD_VIEW);

						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(mAd.linkedUrl));
						startActivity(it);
					}
				}
			});

			parentView.addView(ib, lp);
		}

	}

}
