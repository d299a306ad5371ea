/*
 * Caches one vehicle type row's image, letter, name and banner views, used by both type adapters.
 */
package com.elranex.carnet.violation.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VechileTypeHolder {
	
	public ImageView ivImage;

	public TextView tvABC;

	public TextView tvTypeName;

	public LinearLayout lineBanner;
}
