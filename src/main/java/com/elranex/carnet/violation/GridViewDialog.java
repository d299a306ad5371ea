/*
 * Shows a titled dialog with a grid of strings, one per cell, laid out in the given number of
 * columns. Tapping a cell passes its string to the ItemClickListener and closes the dialog, while
 * the cancel button just closes it. The constructor does all the setup, and the inner DataAdapter
 * draws each cell from mData using the caller's item layout. The cell at mCurrentIndex gets the
 * selectedId background, and every other cell gets the defaultId one.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.carnet.R;

public class GridViewDialog extends Dialog {
    private String[] mData;
    private GridView mGridView;
    private ItemClickListener mSelectProvince;
    private Activity mContext;
    private TextView mBtnCancel;
    private TextView mDialogTitle;
    /**
     * Set once from defaultSelected and not changed afterwards, so the highlight stays on the
     * starting cell.
     */
    private int mCurrentIndex = 0; // 当前选中
    private int mItemLayoutResId;
    private int mDefaultId;
    private int mSelectedId;

    public GridViewDialog(Activity activity, int titleId, int defaultSelected, ItemClickListener selectProvince,
                          String data[], int columnCount, int itemLayout, int defaultId, int selectedId) {
        super(activity, R.style.MyDialog);
        // The content view must be set before any findViewById call, or those lookups find
        // nothing.
        setContentView(R.layout.province_dialog);

        mBtnCancel = (TextView) findViewById(R.id.bt_cancel);
        mDialogTitle = (TextView) findViewById(R.id.dialog_title);
        mDialogTitle.setText(titleId);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mItemLayoutResId = itemLayout;
        mDefaultId = defaultId;
        mSelectedId = selectedId;
        mCurrentIndex = defaultSelected;
        mContext = activity;
        mSelectProvince = selectProvince;
        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridView.setNumColumns(columnCount);

        // The caller's array is kept by reference, not copied. It must not be null, because
        // getCount reads its length.
        mData = data;
        mGridView.setAdapter(new DataAdapter());
        // Scrolls the grid to the initially highlighted cell without changing which cell is
        // highlighted.
        mGridView.setSelection(defaultSelected);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so the caller must supply one.
                mSelectProvince.OnItemSelected(mData[position]);
                dismiss();
            }
        });
    }

    public class DataAdapter extends BaseAdapter {

        public DataAdapter() {
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public String getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // The item layout must contain a TextView with the id item_title. The holder
                // caches it so that recycled views skip the lookup.
                convertView = LayoutInflater.from(mContext).inflate(mItemLayoutResId, parent, false);
                holder.tvButton = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvButton.setTextColor(Color.BLACK);
            holder.tvButton.setGravity(Gravity.CENTER);
            holder.tvButton.setText(mData[position]);

            // Both branches set a background because a recycled view keeps the one from its
            // previous position.
            if (mCurrentIndex == position) {
                holder.tvButton.setBackgroundDrawable(mContext.getResources().getDrawable(mSelectedId));
            } else {
                holder.tvButton.setBackgroundDrawable(mContext.getResources().getDrawable(mDefaultId));
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView tvButton;
        }

    }

    public interface ItemClickListener {
        public void OnItemSelected(String name);
    }

}
