/*
 * Shows subject categories as a sectioned grid: each category with children becomes a header row
 * followed by its child subjects, four columns wide, using the SuperSLiM layout manager. show()
 * builds the fragment, stores the caller's click listener and swaps it into the activity's
 * fragment container. onCreateView wires the list and adapter, then starts the request. The
 * network callback turns the response into a Subject array and hands it to
 * SubjectAdapter.updateData, which flattens it into SubjectItem rows. Each SubjectViewHolder
 * attaches the stored listener to its icon, and content rows tag that icon with their bound
 * Subject.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SubjectGridFragment extends Fragment {

	private View rootView;
	private CustomPullToRefreshRecyclerView refreshRecyclerView;
	private RecyclerView subjectListView;

	SubjectAdapter subjectAdapter;
	/**
	 * Set only through show() and passed to every view holder, so a fragment created any other way
	 * gives holders a null listener.
	 */
	View.OnClickListener onSubjectClickListener;

	/**
	 * On success the adapter is refilled only when the parsed array is non-empty, so a null or
	 * empty response leaves the grid as it was. The progress dialog is dismissed on both paths.
	 */
	HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {
		@Override
		public void onFailure(CommonProtocol protocol) {
			ProgressUtil.dismiss();
		}

		@Override
		public void onSuccess(CommonProtocol protocol) {
			Subject[] subjectArray = JsonUtil.json2Bean(protocol.info, Subject[].class);
			if (subjectArray != null && subjectArray.length > 0) {
				subjectAdapter.updateData(subjectArray);
			}
			ProgressUtil.dismiss();
		}
	};

	private void loadSubjects() {
		ProgressUtil.show(getActivity(), "");
		NetApi.getInvitationSubjectList(dataCallback);
	}

	/**
	 * The listener is stored on the instance before the transaction commits, so it is in place
	 * when onCreateView builds the holders.
	 */
	public static void show(FragmentActivity activity, View.OnClickListener subjectClickListener) {
		SubjectGridFragment subjectGridFragment = new SubjectGridFragment();
		subjectGridFragment.onSubjectClickListener = subjectClickListener;
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, subjectGridFragment, "subject-grid-fragment")
				.commitAllowingStateLoss();
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.recycler_view, null);

		// The inflated layout's root must itself be the pull-to-refresh view, or this cast fails.
		refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView;
		subjectListView = refreshRecyclerView.getRefreshableView();
		subjectListView.setLayoutManager(new LayoutManager(getActivity()));
		subjectAdapter = new SubjectAdapter();
		subjectListView.setAdapter(subjectAdapter);

		// 设置事件监听
		refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
			@Override
			public void onPullDownToRefresh() {
				// Neither pull direction reloads anything; each callback only ends the refresh
				// animation at once.
				refreshRecyclerView.onRefreshComplete();
			}

			@Override
			public void onPullUpToLoadMore() {
				refreshRecyclerView.onRefreshComplete();
			}
		});

		// 加载数据
		loadSubjects();

		return rootView;
	}

	static final int VIEW_TYPE_HEADER = 1;
	/**
	 * Evaluates to 0, so header rows are type 1 and child rows type 0.
	 */
	static final int VIEW_TYPE_CONTENT = VIEW_TYPE_HEADER - 1;

	/**
	 * Holds the flattened rows; getItemViewType reads each row's stored type, which decides the
	 * layout inflated in onCreateViewHolder.
	 */
	class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
		List<SubjectItem> items = new ArrayList<>();

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).viewType;
		}

		@Override
		public void onBindViewHolder(SubjectViewHolder holder, int position) {
			// Apply grid layout params that attach the item to its section header.
			SubjectItem item = items.get(position);
			View itemView = holder.itemView;

			holder.bindItem(item.viewType, item.model);

			// Every row, header or content, gets grid params with four columns and the position of
			// its section's header, which is how SuperSLiM groups rows under a header.
			GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(itemView
					.getLayoutParams());
			layoutParams.setSlm(GridSLM.ID);
			layoutParams.setNumColumns(4);
			layoutParams.setFirstPosition(item.sectionFirstPosition);

			itemView.setLayoutParams(layoutParams);
		}

		@Override
		public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View result = null;
			if (VIEW_TYPE_HEADER == viewType) {
				result = LayoutInflater.from(getActivity()).inflate(
						R.layout.category_title_layout, parent, false);
			} else {
				result = LayoutInflater.from(getActivity()).inflate(
						R.layout.subject_card_item_layout, parent, false);
			}

			return new SubjectViewHolder(result, onSubjectClickListener);
		}

		/**
		 * Rebuilds the list from scratch. A subject that is null or has no children adds nothing,
		 * not even a header. The counter advances once per row added, so each header records its
		 * own index and its children reuse it. Example: A with 2 children and B with 3 gives rows
		 * A(0), A1(1), A2(2) with first position 0, then B(3), B1(4), B2(5), B3(6) with first
		 * position 3.
		 */
		void updateData(Subject[] subjectArray) {
			items.clear();

			int sectionFirstPosition = 0;
			for (Subject subject : subjectArray ) {
				if (subject != null && subject._child != null && subject._child.length != 0) {
					// 分类摘要
					int headerPosition = sectionFirstPosition;
					SubjectItem subjectItem = new SubjectItem(VIEW_TYPE_HEADER, subject);
					subjectItem.viewType = VIEW_TYPE_HEADER;
					subjectItem.sectionFirstPosition = headerPosition;
					items.add(subjectItem);
					sectionFirstPosition ++;

					// 子分类列表
					for (Subject childSubject : subject._child) {
						subjectItem = new SubjectItem(VIEW_TYPE_CONTENT, childSubject);
						subjectItem.sectionFirstPosition = headerPosition;

						items.add(subjectItem);
						sectionFirstPosition += 1;
					}
				}
			}

			notifyDataSetChanged();
		}
	}

	static class SubjectItem {
		int viewType;
		Subject model;

		/**
		 * Adapter index of the header row that starts this item's section; the header stores its
		 * own index here.
		 */
		int sectionFirstPosition;

		SubjectItem(int viewType, Subject model) {
			this.viewType = viewType;
			this.model = model;
		}
	}

	static class SubjectViewHolder extends RecyclerView.ViewHolder {
		TextView label;
		SimpleDraweeView icon;
		Subject subject;

		public SubjectViewHolder(View itemView, View.OnClickListener subjectClickListener) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.subject_label);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.subject_icon);

			// The header layout may lack a subject_icon view, so the listener is attached only
			// when one was found.
			if (icon != null) {
				icon.setOnClickListener(subjectClickListener);
			}
		}

		void bindItem(int itemViewType, Subject subject) {
			this.subject = subject;

			label.setText(subject.name);

			// Only content rows load a cover image and tag the icon with their Subject, so a click
			// handler can read the subject back from the clicked view's tag.
			if (itemViewType ==  VIEW_TYPE_CONTENT) {
				ImageLoader.loadImageAsync(icon, subject.cover);
				icon.setTag(this.subject);
			}
		}
	}
}
