/*
 * Caches one city row's title, arrow and bar views so CityAdapter looks them up only once.
 */
package com.elranex.carnet.violation.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CityViewHolder {

	public TextView tvTitle;

	public ImageView more;

	public LinearLayout lineBar;

}
