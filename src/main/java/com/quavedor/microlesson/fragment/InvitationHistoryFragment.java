/*
 * Shows the user's invitation records as a pull-to-refresh list, loaded from the server one page
 * at a time. onCreateView builds the list and adapter, resolves the title callback and starts the
 * first load through recordFetcher. recordFetcher's fetchData shows a progress dialog and calls
 * NetApi.getAskingHistory; pull-down calls fetch and pull-up calls fetchMore. The fetch callback
 * parses each response into Invitation records and hands them to InvitationRecordAdapter,
 * replacing the list when the page starts at index 0 and appending otherwise. Each row is bound by
 * InvitationRecordItemViewHolder, whose clicks open either the teacher's page or the record's
 * detail fragment.
 */
package com.quavedor.microlesson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Invitation;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InvitationHistoryFragment extends Fragment {

    /**
     * The callback is kept in a field, not in arguments; a recreated instance falls back to the
     * host activity when it implements the callback.
     */
    public static void show(FragmentActivity fragmentActivity, OnFragmentChangeCallback onFragmentChangeCallback) {
        // The instance replaces whatever sits in R.id.fragment_container, and
        // commitAllowingStateLoss lets the swap go ahead even after the activity's state has been
        // saved.
        InvitationHistoryFragment fragment = new InvitationHistoryFragment();
        fragment.onFragmentChangeCallback = onFragmentChangeCallback;
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, TAG)
                .commitAllowingStateLoss();
    }
    private static final String TAG = InvitationHistoryFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView invitationListView;
    private OnFragmentChangeCallback onFragmentChangeCallback;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    InvitationRecordAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is itself the CustomPullToRefreshRecyclerView; the inner RecyclerView
        // is taken from it with getRefreshableView.
        rootView = inflater.inflate(R.layout.recycler_view, null);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView;
        invitationListView = refreshRecyclerView.getRefreshableView();
        invitationListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InvitationRecordAdapter();
        invitationListView.setAdapter(adapter);
        // A callback passed to show() wins; otherwise the host activity is used if it implements
        // the interface, and with neither the title is simply not set.
        if (onFragmentChangeCallback == null && getActivity() instanceof OnFragmentChangeCallback) {
            onFragmentChangeCallback = (OnFragmentChangeCallback) getActivity();
        }
        if (onFragmentChangeCallback != null) {
            onFragmentChangeCallback.onFragmentChanged("约讲记录");
        }
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                recordFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                recordFetcher.fetchMore();
            }
        });
        // recordFetcher is a field initializer, so it already exists when onCreateView runs and
        // can start the first load here.
        recordFetcher.fetch();
        return rootView;
    }



    /**
     * Both callbacks end the progress dialog and the refresh indicator. The int returned is the
     * number of records this response added, 0 on failure or unparsable data, and goes back to the
     * Fetcher.
     */
    private Fetcher recordFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int startIndex, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int startIndex, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            Invitation[] invitationList = JsonUtil.json2Bean(protocol.info, Invitation[].class);
            if (invitationList == null) {
                return 0;
            }
            // A startIndex of 0 means a fresh load (initial or pull-down), so the old rows are
            // cleared; a pull-up with startIndex 20 appends the new page after the existing 20
            // rows.
            adapter.update(invitationList, startIndex == 0);
            return invitationList.length;
        }
    }) {
        @Override
        protected void fetchData(int startIndex, int fetchCount, HttpClient.HttpCallback callback) {
            ProgressUtil.show(getActivity(), "");
            NetApi.getAskingHistory(startIndex, fetchCount, callback);
        }
    };

    /**
     * The order of the constants matters because invitation.type is used as an index into
     * values(): 0 is DEFAULT, 1 LECTURE, 2 ANSWER and 3 DIRECTION.
     */
    public enum AskingType {
        DEFAULT {
            @Override
            public String label() {
                return null;
            }
        },
        LECTURE {
            @Override
            public String label() {
                return "约讲题";
            }
        },
        ANSWER {
            @Override
            public String label() {
                return "约答疑";
            }
        },
        DIRECTION {
            @Override
            public String label() {
                return "约学习方法指导";
            }
        };

        public abstract String label();
    }

    class InvitationRecordAdapter extends RecyclerView.Adapter<InvitationRecordItemViewHolder> {
        private List<Invitation> invitationList = new ArrayList<>();
        @Override
        public int getItemCount() {
            return invitationList.size();
        }

        @Override
        public void onBindViewHolder(InvitationRecordItemViewHolder viewHolder, int i) {
            viewHolder.bindData(invitationList.get(i));
        }

        @Override
        public InvitationRecordItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new InvitationRecordItemViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.invitation_record_item_layout, parent, false));
        }

        /**
         * Copies the array's elements into the adapter's own list, clearing it first when clear is
         * true, then redraws every row with notifyDataSetChanged.
         */
        void update(Invitation[] adList, boolean clear) {
            if (clear) {
                invitationList.clear();
            }
            invitationList.addAll(Arrays.asList(adList));
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views plus the Invitation last bound, which onClick reads. The same holder
     * is rebound as rows scroll, so each field that bindData sets has to be reset there.
     */
    static class InvitationRecordItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView timeLabel;
        private SimpleDraweeView targetPicture;
        private View mediaPanel;
        private SimpleDraweeView picture;
        private TextView updatePrompt;
        private ImageView audio;
        private TextView audioDuration;
        private TextView description;
        private Invitation invitation;
        private String targetPictureUrl;
        public InvitationRecordItemViewHolder(View itemView) {
            super(itemView);
            timeLabel = (TextView) itemView.findViewById(R.id.time_label);
            targetPicture = (SimpleDraweeView) itemView.findViewById(R.id.record_target);
            mediaPanel = itemView.findViewById(R.id.record_media);
            picture = (SimpleDraweeView) itemView.findViewById(R.id.record_picture);
            audio = (ImageView) itemView.findViewById(R.id.audio);
            audioDuration = (TextView) itemView.findViewById(R.id.audio_duration);
            description = (TextView) itemView.findViewById(R.id.description);
            updatePrompt = (TextView) itemView.findViewById(R.id.record_update_prompt);
            targetPicture.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bindData(Invitation invitation) {
            this.invitation = invitation;
            // Reset before choosing, because a recycled holder would otherwise keep the previous
            // row's URL when this record has neither a teacher nor a subject.
            targetPictureUrl = null;
            timeLabel.setText(invitation.update_time);
            if (invitation.teacher != null) {
                targetPictureUrl = invitation.teacher.avatar;
            }
            // The teacher's avatar is preferred; the subject cover is used when there is no
            // teacher or the avatar is empty.
            if (TextUtils.isEmpty(targetPictureUrl) && invitation.subject != null) {
                targetPictureUrl = invitation.subject.subject_cover;
            }
            ImageLoader.loadImageAsync(targetPicture, targetPictureUrl);

            // The media panel hides only when there is neither a picture nor an audio object. An
            // audio object with an empty url still shows the panel, but with the audio icon and
            // duration hidden.
            if (TextUtils.isEmpty(invitation.picture) && invitation.audio == null) {
                mediaPanel.setVisibility(View.GONE);
            } else {
                mediaPanel.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(invitation.picture)) {
                    picture.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageAsync(picture, invitation.picture);
                } else {
                    picture.setVisibility(View.GONE);
                }

                if (invitation.audio != null && !TextUtils.isEmpty(invitation.audio.url)) {
                    audio.setVisibility(View.VISIBLE);
                    audioDuration.setVisibility(View.VISIBLE);
                    audioDuration.setText(invitation.audio.duration);
                } else {
                    audio.setVisibility(View.GONE);
                    audioDuration.setVisibility(View.GONE);
                }
            }

            // A type outside 0..3 throws ArrayIndexOutOfBoundsException; a null or empty text
            // leaves just the bracketed label.
            description.setText("[ " +  AskingType.values()[invitation.type].label() + " ] " +
                    (TextUtils.isEmpty(invitation.text) ? "" : invitation.text));

        }

        /**
         * Only the avatar and the whole row listen. The avatar opens the teacher page when a
         * teacher is set, and any other click opens the detail fragment. The casts require the
         * row's context to be a FragmentActivity that implements OnFragmentChangeCallback.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.record_target:
                    if (invitation.teacher != null) {
                        TeacherHomeActivity.showTeacherPage((Activity) v.getContext(), invitation.teacher.teacher_id);
                    }
                    break;
                default:
                    InvitationDetailFragment.show((FragmentActivity) v.getContext(), (OnFragmentChangeCallback) v.getContext(),
                            invitation);
                    break;
            }
        }
    }
}
