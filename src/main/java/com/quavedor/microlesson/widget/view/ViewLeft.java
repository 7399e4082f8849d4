/*
 * Filter panel that shows a list of string options and marks the one equal to showText with a
 * check icon. Views are inflated only when setItems is called, which builds a fresh adapter over
 * the given array. An item click updates showText, refreshes the list and reports a one-based
 * position with the item text to the OnSelectListener.
 */
package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;

public class ViewLeft extends RelativeLayout implements ListViewBaseAction {

	private ListView mListView;

	private OnSelectListener mOnSelectListener;
	/**
	 * Initial selection: an item whose text equals this value starts out checked.
	 */
	private String showText = "默认排序";
	private Context mContext;
	private String[] items;
	private TextAdapter adapter;

	public interface OnSelectListener {
		// 项目点击回调
		void getValue(int position, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewLeft(Context context) {
		super(context);
		this.mContext = context;
	}

	public ViewLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public ViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Each call inflates pop_listview into this layout again with a new adapter, so calling
	 * setItems more than once adds further copies of the list.
	 */
	private void init(final Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pop_listview, this, true);
		mListView = (ListView)findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.icon_list_filter_checked);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Without a select listener the click changes nothing, not even the check mark.
				if (mOnSelectListener != null) {
					showText = items[position];
					adapter.notifyDataSetChanged();
					// Position is shifted to start at 1, so the first item is reported as 1 and
					// the third as 3.
					mOnSelectListener.getValue(position + 1, items[position]);
				}
			}
		});
	}

	public void setItems(String[] items) {
		this.items = items;
		init(mContext);
	}

	/**
	 * show and hide satisfy ListViewBaseAction but do nothing here.
	 */
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/** 当List item的点击事件产生时通知接受者视图对象,以及它的position */
	public static interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	class TextAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflate;
		private OnClickListener onClickListener;
		protected OnItemClickListener mOnItemClickListener;
		private String[] arrayData;
		private Context context;

		public TextAdapter(Context context, String[] arrayData, int resource) {
			super(context, 0, arrayData);
			this.context = context;
			this.arrayData = arrayData;
			this.inflate = LayoutInflater.from(context);
			init();
		}

		private void init() {
			onClickListener = new OnClickListener() {
				public void onClick(View v) {
					// The tag is the ViewHolder set in getView, and its position is rewritten each
					// time the row is bound, so a recycled row reports its current item.
					ViewHolder holderTemp = (ViewHolder) v.getTag();
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, holderTemp.position);

					}
				}
			};
		}


		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflate.inflate(R.layout.choosen_item_layout, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
            String officeName = arrayData[position];
			holder.chooseType.setText(officeName);
			holder.position = position;
			// The check icon is cleared first because recycled rows may still show it from an
			// earlier item.
			holder.chooseState.setBackgroundResource(0);
			// The match is by text, so every row with the same text as showText is checked.
			if (showText.equals(officeName)){
				holder.chooseState.setBackgroundResource(R.drawable.icon_list_filter_checked);
			}
			view.setOnClickListener(onClickListener);
			return view;
		}

		/** 设置回调监听 */
		public void setOnItemClickListener(OnItemClickListener clickListener) {
			this.mOnItemClickListener = clickListener;
		}

	}

	class ViewHolder {
		public TextView chooseType;
		public ImageView chooseState;
		public int position;

		public ViewHolder(View view) {
            chooseType = (TextView) view.findViewById(R.id.choose_name);
            chooseState = (ImageView) view.findViewById(R.id.choose_state);
		}

	}
}
