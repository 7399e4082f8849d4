/*
 * Shows discovery subjects in sections laid out by SuperSLiM. Each top-level subject that has
 * children becomes a header row, followed by its children in a 4-column grid padded with
 * placeholder cells. onCreateView sets up the list and requests the subjects. dataCallback parses
 * the reply, rebuilds the adapter's flat item list and dismisses the progress indicator on both
 * success and failure. Tapping the icon of a cell with a non-empty id opens SubjectListActivity
 * for that subject, and children whose subscription_status is 1 have their ids collected in
 * subscribedIds.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.quavedor.microlesson.subject.SubjectListActivity;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoveryFragment extends Fragment {

	/**
	 * These values are returned from getItemViewType to choose the layout, and bindItem uses them
	 * to load images only for content cells.
	 */
	static final int VIEW_TYPE_CONTENT = 0;
	static final int VIEW_TYPE_HEADER = 1;

	private RecyclerView subjectListView;

	SubjectAdapter subjectAdapter;
	/**
	 * An empty reply, or one that doesn't parse, leaves the list as it was.
	 */
	HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {

		@Override
		public void onFailure(CommonProtocol result) {
			ProgressUtil.dismiss();
		}

		@Override
		public void onSuccess(CommonProtocol result) {
			Subject[] subjects = JsonUtil.json2Bean(result.info, Subject[].class);
			if (subjects != null && subjects.length > 0) {
				subjectAdapter.updateData(subjects);
			}
			ProgressUtil.dismiss();
		}
	};

	/**
	 * Filled while the list is rebuilt in updateData; rebuilding does not clear it, so ids from
	 * earlier loads stay.
	 */
	Set<String> subscribedIds = new HashSet<>();

	/**
	 * One row of the flattened list. sectionFirstPosition is the adapter position of the section's
	 * header, which GridSLM needs to group the cells.
	 */
	static class SubjectItem {

		int sectionFirstPosition;
		int viewType;
		Subject model;

		SubjectItem(int viewType, Subject model) {
			this.viewType = viewType;
			this.model = model;
		}
	}

	class SubjectViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		SimpleDraweeView icon;
		TextView label;

		Subject subject;

		public SubjectViewHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.subject_label);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.subject_icon);
		}

		/**
		 * A click listener is set only when the holder has an icon and the subject id is
		 * non-empty. Otherwise it is cleared, because a reused holder may still carry the listener
		 * from an earlier subject.
		 */
		void bindItem(int itemType, Subject subject) {
			this.subject = subject;
			label.setText(subject.name);
			if (icon != null && !TextUtils.isEmpty(subject.id)) {
				icon.setOnClickListener(this);
			} else if (icon != null) {
				icon.setOnClickListener(null);
			}
			if (itemType == VIEW_TYPE_CONTENT) {
				ImageLoader.loadImageAsync(icon, subject.cover_c);
			}
		}

		@Override
		public void onClick(View v) {
			SubjectListActivity.show(v.getContext(), subject.id);
		}
	}

	class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

		List<SubjectItem> items = new ArrayList<>();

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(SubjectViewHolder holder, int position) {
			SubjectItem item = items.get(position);
			View itemView = holder.itemView;
			holder.bindItem(item.viewType, item.model);
			// Every row gets GridSLM params with 4 columns and its section's header position, so
			// SuperSLiM lays it out under that header.
			GridSLM.LayoutParams params = GridSLM.LayoutParams.from(itemView
					.getLayoutParams());
			params.setSlm(GridSLM.ID);
			params.setNumColumns(4);
			params.setFirstPosition(item.sectionFirstPosition);
			itemView.setLayoutParams(params);
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).viewType;
		}

		@Override
		public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			if (VIEW_TYPE_HEADER == viewType) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.category_title_layout, parent, false);
			} else {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.subject_card_item_layout, parent, false);
			}
			return new SubjectViewHolder(view);
		}

		/**
		 * Rebuilds the whole list from scratch. position tracks the adapter index of the next row
		 * added.
		 */
		void updateData(Subject[] subjects) {
			items.clear();

			int position = 0;
			for (Subject subject : subjects) {
				// Null subjects, and subjects without children, produce no header and no cells.
				if (subject == null || subject._child == null
						|| subject._child.length == 0) {
					continue;
				}

				SubjectItem headItem = new SubjectItem(VIEW_TYPE_HEADER, subject);
				headItem.viewType = VIEW_TYPE_HEADER;
				// The header's own index becomes the first position of its section. For example, a
				// first section with 5 children takes header 0 and cells 1 to 8, so the next
				// header is 9.
				headItem.sectionFirstPosition = position++;
				items.add(headItem);

				// For example, 5 children give 5 + (4 - 1) = 8 cells, 3 of them placeholders. With
				// exactly 8 children, no placeholders are added.
				int length = subject._child.length;
				// pad the section with placeholder cells up to the next multiple of 4
				int count = length + (4 - length % 4) % 4;
				// Indexes at or past the real child count become placeholder cells.
				for (int i = 0; i < count; i++) {
					Subject model;
					if (i >= length) {
						model = new Subject();
						model.cover_c = "";// add placeholder
					} else {
						model = subject._child[i];
					}

					if (1 == model.subscription_status) {
						subscribedIds.add(model.id);
					}

					SubjectItem item = new SubjectItem(VIEW_TYPE_CONTENT, model);
					// Every content cell points back to its header's position so that SuperSLiM
					// keeps it in the right section.
					item.sectionFirstPosition = headItem.sectionFirstPosition;
					items.add(item);
					position++;
				}
			}

			notifyDataSetChanged();
		}
	}

	private void loadSubjects() {
		NetApi.getMyDiscoverySubjects(dataCallback);
	}

	/**
	 * Adds the fragment, not replaces, under a tag and without using the back stack.
	 * commitAllowingStateLoss still commits after the activity has saved its state.
	 */
	public static void show(FragmentActivity activity, int position) {
		DiscoveryFragment fragment = new DiscoveryFragment();
	    Bundle args = new Bundle();
		fragment.setArguments(args);

		activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment, "legacy_discover")
				.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_subsribe_new, null);
		subjectListView = (RecyclerView) rootView.findViewById(R.id.subject_list);
		subjectListView.setLayoutManager(new LayoutManager(getActivity()));

		subjectAdapter = new SubjectAdapter();
		subjectListView.setAdapter(subjectAdapter);

		// A load is started each time the view is created. The progress indicator is dismissed in
		// dataCallback.
		loadSubjects();
		return rootView;
	}
}
