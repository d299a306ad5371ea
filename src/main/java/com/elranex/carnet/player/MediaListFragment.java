/*
 * Abstract list screen shared by media types. Subclasses supply icon loading, the second text
 * line, click handling, database deletion, the post-delete update and the playing index. A long
 * press enters batch mode with that row selected; taps then toggle selection, delete removes
 * selected items through deleteItem and hands the remaining list to onItemsDeleted, and cancel
 * clears every selection. A side letter bar jumps to the first row with a matching sort letter.
 * Media.OnUpdate callbacks either replace the list or just redraw to move the playing highlight.
 */
package com.elranex.carnet.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐/视频列表的共同部分: 列表, 字母索引, 批量选择删除.
 */
abstract class MediaListFragment extends android.app.Fragment implements Media.OnUpdate {

	protected MediaPlayerActivity mActivity;
	protected List<Media.Info> mList;
	private boolean mBatchMode;
	private ListView mListView;
	private TextView mEmpty;
	private View mBatchBar;
	/**
	 * Created with the fragment, so notifyDataSetChanged can be called even before onCreateView
	 * attaches it to a list.
	 */
	private final MediaAdapter mAdapter = new MediaAdapter();

	MediaListFragment(MediaPlayerActivity activity, List<Media.Info> list) {
		mActivity = activity;
		mList = list;
	}

	/** 行图标, 由各自的 AsyncTask 加载 */
	protected abstract void loadIcon(ImageView icon, int position);

	/** 行的第二行文字 */
	protected abstract String getInfoText(Media.Info info);

	/** 点击一行 */
	protected abstract void onItemClick(int position);

	/** 从数据库删除一条 */
	protected abstract void deleteItem(Media.Info info);

	/** 删除完成后更新 MediaPlayerActivity 中的列表 */
	protected abstract void onItemsDeleted(List<Media.Info> list);

	protected abstract int getPlayingIndex();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.local_media_list, container, false);
		mListView = (ListView) root.findViewById(R.id.lvMedia);
		mEmpty = (TextView) root.findViewById(R.id.tvMediaEmpty);
		mBatchBar = root.findViewById(R.id.llMediaBatch);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mBatchMode) {
					// Selection is stored on the Media.Info objects themselves, so it stays with
					// the item rather than the row position.
					Media.Info info = mList.get(position);
					info.mSelected = !info.mSelected;
					mAdapter.notifyDataSetChanged();
				} else {
					MediaListFragment.this.onItemClick(position);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mBatchMode) {
					showBatchOption(true);
					mList.get(position).mSelected = true;
					mAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the long press, so a normal click is not delivered as
				// well.
				return true;
			}
		});
		((SideBar) root.findViewById(R.id.sidrbar)).setOnTouchingLetterChangedListener(
				new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						int position = getPositionForSection(s);
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
		root.findViewById(R.id.btnMediaDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		root.findViewById(R.id.btnMediaCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBatchOption(false);
			}
		});
		updateEmpty();
		return root;
	}

	/** 第一个以该字母开头的位置, 没有时为 -1 */
	private int getPositionForSection(String letter) {
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				// Linear scan in list order, so on a letter-sorted list this finds the start of
				// that letter's block; matching is exact, so "a" does not match "A".
				if (letter.equals(mList.get(i).mSortLetters)) {
					return i;
				}
			}
		}
		return -1;
	}

	private void updateEmpty() {
		if (mEmpty == null) {
			return;
		}
		if (mList == null || mList.isEmpty()) {
			// An empty list is shown as still scanning while the activity is scanning, and as
			// empty otherwise.
			mEmpty.setText(mActivity.isScanning() ? R.string.player_scanning : R.string.player_empty);
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}
	}

	private void deleteSelected() {
		if (mList != null) {
			// A new list of survivors is built instead of removing inside the for-each loop, which
			// would throw ConcurrentModificationException.
			List<Media.Info> left = new ArrayList<Media.Info>();
			for (Media.Info info : mList) {
				if (info.mSelected) {
					deleteItem(info);
				} else {
					left.add(info);
				}
			}
			mList = left;
		}
		// Leaving batch mode clears mSelected on the survivors only; deleted items are no longer
		// in mList.
		showBatchOption(false);
		onItemsDeleted(mList);
	}

	public boolean isInBatchMode() {
		return mBatchMode;
	}

	public void showBatchOption(boolean show) {
		mBatchMode = show;
		// Selections are cleared only on leaving batch mode, so entering it keeps the selection
		// the long press just set.
		if (!show && mList != null) {
			for (Media.Info info : mList) {
				info.mSelected = false;
			}
		}
		if (mBatchBar != null) {
			mBatchBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		mActivity.setBatchMode(show);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshPlayList(List<Media.Info> playList) {
		mList = playList;
		mAdapter.notifyDataSetChanged();
		updateEmpty();
	}

	@Override
	public void refreshPlayIndex(int index) {
		// The playing highlight is computed per row in getView, so redrawing is enough when the
		// playing index changes.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshPlayProgress() {
	}

	static String formatTime(int msec) {
		// Integer division drops the milliseconds, and minutes are not capped at 59: 3725000 ms
		// gives "62:05".
		int sec = msec / 1000;
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}

	private class MediaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Row views are recycled, so everything below, including checkbox visibility,
				// highlight and icon, is set again for each position.
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.local_media_list_item, parent, false);
			}
			Media.Info info = mList.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.ivMediaIcon);
			((TextView) convertView.findViewById(R.id.tvMediaName)).setText(info.mName);
			((TextView) convertView.findViewById(R.id.tvMediaInfo)).setText(getInfoText(info));
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cbMediaSelect);
			check.setVisibility(mBatchMode ? View.VISIBLE : View.GONE);
			check.setChecked(info.mSelected);
			convertView.setActivated(position == getPlayingIndex());
			// The position tag ties this possibly recycled icon view to its current row for the
			// asynchronous loader.
			icon.setTag(position);
			if (info.mIcon != null) {
				icon.setImageBitmap(info.mIcon);
			} else {
				// Clearing first keeps a recycled row from showing the previous item's image while
				// loading is pending.
				icon.setImageBitmap(null);
				loadIcon(icon, position);
			}
			return convertView;
		}
	}
}
