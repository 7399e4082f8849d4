/*
 * Shows one invitation as a header row followed by a paged, pull-to-refresh list of its replies,
 * and lets the user reply, play reply audio, open pictures, courses and teacher pages, and adopt a
 * reply. The static show methods build the fragment from an Invitation argument, or first fetch it
 * by asking id, and swap it into the host's fragment container. When the view is created it adds
 * the header and asks the Fetcher for page 0. Each result page goes to the adapter, which keeps
 * the header at index 0 and appends reply rows. View holders bind each row and own audio playback
 * and the adopt request.
 */
package com.quavedor.microlesson.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.EarnLottery;
import com.quavedor.microlesson.activity.ReplyActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.activity.WebViewActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Invitation;
import com.quavedor.microlesson.util.DialogUtil;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifTextView;

/**
 * Listens only for the reply button itself; clicks inside rows are handled by the view holders.
 */
public class InvitationDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = InvitationDetailFragment.class.getSimpleName();


    /**
     * Row types returned by getItemViewType; the header and reply layouts are both bound by the
     * same holder class.
     */
    private static final int VIEW_TYPE_INVITATION_HEADER = 0;

    private static final int VIEW_TYPE_REPLY_CONTENT = 1;

    private static final String ARGS_KEY_INVITATION = "invitation";

    /**
     * Matched in onActivityResult so that a successful reply reloads the list from page 0.
     */
    private static final int REQUEST_CODE_REPLY = 1111;

    private View rootView;

    private CustomPullToRefreshRecyclerView refreshRecyclerView;

    private RecyclerView replyListView;

    private InvitationAdapter adapter;

    private OnFragmentChangeCallback onFragmentChangeCallback;

    private Invitation invitation;

    /**
     * Shows the fragment and adds it to the back stack.
     */
    public static void show(FragmentActivity activity, OnFragmentChangeCallback onFragmentChangeCallback,
                            Invitation invitation) {
        show(activity, onFragmentChangeCallback, invitation, true);
    }

    /**
     * The callback is set on the instance directly rather than through the arguments Bundle, so a
     * fragment recreated by the framework has no callback and skips the title update in
     * onCreateView.
     */
    public static void show(FragmentActivity activity, OnFragmentChangeCallback onFragmentChangeCallback,
                            Invitation invitation, boolean addToStack) {
        InvitationDetailFragment fragment = new InvitationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_KEY_INVITATION, invitation);
        fragment.setArguments(bundle);
        fragment.onFragmentChangeCallback = onFragmentChangeCallback;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, TAG);
        if (addToStack) {
            transaction.addToBackStack(TAG);
        }
        // commitAllowingStateLoss lets this run from the async network callback in the id overload
        // even after the activity has saved its state; the transaction may then be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Loads the invitation by asking id behind a progress dialog, then shows it through the
     * Parcelable overload; on failure the whole host activity is finished instead of showing an
     * empty screen.
     */
    public static void show(final FragmentActivity activity, final OnFragmentChangeCallback onFragmentChangeCallback,
                            String askingId, final boolean addToStack) {
        ProgressUtil.show(activity, "");
        NetApi.getInvitationDetail(askingId, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                show(activity, onFragmentChangeCallback, JsonUtil.json2Bean(result.info, Invitation.class), addToStack);
                ProgressUtil.dismiss();
            }

            @Override
            public void onFailure(CommonProtocol result) {
                ProgressUtil.dismiss();
                activity.finish();
            }
        });
    }


    /**
     * Pages through the replies: fetchData requests one page, and each callback returns to Fetcher
     * the number of rows received, which is 0 on failure or when the body does not parse.
     */
    private Fetcher replyFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int page, CommonProtocol result) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            Invitation[] invitations = JsonUtil.json2Bean(result.info, Invitation[].class);
            if (invitations != null) {
                // Page 0 means a fresh load, so the adapter drops the old replies and rebuilds the
                // header before appending.
                adapter.updateReplies(invitations, page == 0);
                return invitations.length;
            } else {
                return 0;
            }
        }

        @Override
        public int onFailure(int page, CommonProtocol result) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int page, int pageSize, HttpClient.HttpCallback callback) {
            // Reads the invitation set in onCreate, so fetching must not start before onCreate has
            // run; onCreateView is the first caller.
            ProgressUtil.show(InvitationDetailFragment.this.getActivity(), "");
            NetApi.getInvitationReplyList(InvitationDetailFragment.this.invitation.asking_id, page, pageSize, callback);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            invitation = arguments.getParcelable(ARGS_KEY_INVITATION);
        }
    }


    /**
     * A reply posted from ReplyActivity with RESULT_OK reloads the replies from the first page;
     * every other result goes to the default handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REPLY:
                    replyFetcher.fetch();
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed to inflate, the layout params of the layout's root are ignored.
        rootView = inflater.inflate(R.layout.fragment_invitation_detail, null);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        replyListView = refreshRecyclerView.getRefreshableView();
        replyListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InvitationAdapter();
        replyListView.setAdapter(adapter);
        // Passes the screen title string to the host only when a callback was supplied through
        // show.
        if (onFragmentChangeCallback != null) {
            onFragmentChangeCallback.onFragmentChanged("约讲详情");
        }
        rootView.findViewById(R.id.reply_button).setOnClickListener(this);

        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                replyFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                replyFetcher.fetchMore();
            }
        });
        // The header row is added before the first fetch so it appears at once; the page-0 result
        // then clears the list and adds it again.
        adapter.insertHeader();
        replyFetcher.fetch();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reply_button:
                // Opens the reply screen for this invitation with this fragment as the result
                // target, so onActivityResult receives REQUEST_CODE_REPLY.
                ReplyActivity.show(null, this, REQUEST_CODE_REPLY, invitation);
                break;
        }
    }


    /**
     * One adapter row: its view type, the invitation or reply it shows, and, for reply rows only,
     * the parent invitation used by adoption; parent stays null on the header row.
     */
    static class InvitationItem {
        int viewType;
        Invitation data;
        Invitation parent;
    }

    /**
     * Holds the rows in display order; once insertHeader has run, index 0 stays the header.
     */
    class InvitationAdapter extends RecyclerView.Adapter<InvitationItemViewHolder> {

        /**
         * Scratch reference to the row last created; it is reassigned on each use and carries no
         * state between calls.
         */
        private InvitationItem invitationItem;

        List<InvitationItem> invitationItemList = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            return invitationItemList.get(position).viewType;
        }

        @Override
        public InvitationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_INVITATION_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_detail_header, parent, false);
                    break;
                case VIEW_TYPE_REPLY_CONTENT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_reply_list_item_layout, parent, false);
                    break;
            }
            // Every holder receives the fragment's player reference at creation; startPlaying
            // creates a player when that reference is null.
            return new InvitationItemViewHolder(view).setPlayer(mPlayer);
        }

        @Override
        public void onBindViewHolder(InvitationItemViewHolder holder, int position) {
            holder.bindData(invitationItemList.get(position));
        }


        @Override
        public int getItemCount() {
            return invitationItemList.size();
        }

        /**
         * Removes whatever row sits at index 0, which is the old header, and puts a fresh header
         * built from the current invitation there. On an empty list, as on first load or after the
         * clear in updateReplies, it only adds the header.
         */
        void insertHeader() {
            if (!invitationItemList.isEmpty()) {
                invitationItem = invitationItemList.get(0);
                invitationItemList.remove(invitationItem);
            }
            invitationItem = new InvitationItem();
            invitationItem.viewType = VIEW_TYPE_INVITATION_HEADER;
            invitationItem.data = invitation;
            invitationItemList.add(0, invitationItem);
            notifyDataSetChanged();
        }

        /**
         * A refresh clears the list and re-adds the header, so a page-0 result of 3 replies gives
         * 4 rows; later pages append, so a second page of 10 makes 14. Each reply row records the
         * fragment's invitation as its parent.
         */
        void updateReplies(Invitation[] replies, boolean isRefresh) {
            if (isRefresh) {
                invitationItemList.clear();
                insertHeader();
            }
            for (Invitation invitation : replies) {
                invitationItem = new InvitationItem();
                invitationItem.viewType = VIEW_TYPE_REPLY_CONTENT;
                invitationItem.data = invitation;
                invitationItem.parent = InvitationDetailFragment.this.invitation;
                invitationItemList.add(invitationItem);
            }
            notifyDataSetChanged();
        }


    }

    /**
     * Hands the picture URL to whichever app handles image views; startActivity throws
     * ActivityNotFoundException if no such app is installed.
     */
    private static void viewPictureInGallery(Context context, String picturePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(picturePath), "image/*");
        context.startActivity(intent);
    }

    // 录音播放相关
    private MediaPlayer mPlayer = null;


    /**
     * Binds both header and reply rows, which is why the reply-only views are checked for null. It
     * also serves as the click listener for its views, the player's completion listener and the
     * callback for the adopt request.
     */
    class InvitationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            MediaPlayer.OnCompletionListener, HttpClient.HttpCallback {

        public InvitationItemViewHolder(View itemView) {
            super(itemView);
            timeLabel = (TextView) itemView.findViewById(R.id.time_label);
            description = (TextView) itemView.findViewById(R.id.description);
            picture = (SimpleDraweeView) itemView.findViewById(R.id.record_picture);
            audioButton = (GifTextView) itemView.findViewById(R.id.audio_button);
            // Loads the playing animation once per holder so that each row animates on its own.
            try {
                audioPlayingGif = new GifDrawable(itemView.getResources(), R.drawable.icon_audio_playing);
            } catch (IOException e) {
                e.printStackTrace();
            }
            userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
            nickname = (TextView) itemView.findViewById(R.id.user_name);
            coursePanel = itemView.findViewById(R.id.course_reply);
            coursePicture = (SimpleDraweeView) itemView.findViewById(R.id.course_picture);
            courseLabel = (TextView) itemView.findViewById(R.id.course_label);
            courseDuration = (TextView) itemView.findViewById(R.id.course_duration);
            courseCost = (TextView) itemView.findViewById(R.id.course_cost);
            adoptButton = (TextView) itemView.findViewById(R.id.adopt_button);
            stampAdopted = (ImageView) itemView.findViewById(R.id.stamp_adopted);

            picture.setOnClickListener(this);
            audioButton.setOnClickListener(this);
            // These views may be absent from the inflated layout, so listeners are set only where
            // findViewById found them; picture and audioButton must exist in both layouts because
            // they are used without a check.
            if (coursePanel != null) {
                coursePanel.setOnClickListener(this);
            }
            if (adoptButton != null) {
                adoptButton.setOnClickListener(this);
            }
            if (userAvatar != null) {
                userAvatar.setOnClickListener(this);
            }

        }

        private TextView timeLabel;
        private TextView description;

        private SimpleDraweeView picture;

        private GifTextView audioButton;

        private GifDrawable audioPlayingGif;

        private SimpleDraweeView userAvatar;

        private TextView nickname;

        private View coursePanel;

        private SimpleDraweeView coursePicture;

        private TextView courseLabel;

        private TextView courseDuration;

        private TextView courseCost;

        private TextView adoptButton;

        private ImageView stampAdopted;

        /**
         * Audio button states passed to updateAudioButtonState.
         */
        private static final int RECORD_STATE_FINISHED = 2;

        private static final int RECORD_STATE_PLAYING = 3;

        private int audioRecordState = RECORD_STATE_FINISHED;

        private InvitationItem invitationItem;

        /**
         * Returns the holder so the call can be chained in onCreateViewHolder.
         */
        InvitationItemViewHolder setPlayer(MediaPlayer mPlayer) {
            this.mPlayer = mPlayer;
            return this;
        }

        private MediaPlayer mPlayer;

        /**
         * Rebinds every view on each call because holders are recycled; visibility is set on both
         * branches so that a view hidden for one row does not stay hidden for the next.
         */
        void bindData(InvitationItem t) {
            invitationItem = t;
            Invitation data = t.data;
            timeLabel.setText(data.create_time);
            if (TextUtils.isEmpty(data.text)) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(buildDescription(t)));
            }
            if (TextUtils.isEmpty(data.picture)) {
                picture.setVisibility(View.GONE);
            } else {
                picture.setVisibility(View.VISIBLE);
                ImageLoader.loadImageAsync(picture, data.picture);
            }
            Invitation.Audio audio = data.audio;
            if (audio != null && !TextUtils.isEmpty(audio.url)) {
                audioButton.setVisibility(View.VISIBLE);
                audioButton.setText(audio.duration);
                // Stops and releases any player left over from the row this holder showed before,
                // and resets the button icon.
                stopPlaying();
            } else {
                audioButton.setVisibility(View.GONE);
                stopPlaying();
            }

            // User, course and adopt views are bound only for reply rows; header rows skip them.
            if (VIEW_TYPE_REPLY_CONTENT == t.viewType) {
                Invitation.User user = data.user;
                if (user != null) {
                    ImageLoader.loadImageAsync(userAvatar, user.avatar);
                    nickname.setText(user.nickname);
                }
                Invitation.Course course = data.course;
                // A course with an empty course_id counts as no course, and the panel is hidden.
                if (course != null && !TextUtils.isEmpty(course.course_id)) {
                    coursePanel.setVisibility(View.VISIBLE);
                    courseLabel.setText(course.name);
                    courseDuration.setText(course.duration);
                    boolean isFree = course.isFree();
                    // A resource id of 0 clears the left drawable, so paid courses show only the
                    // price text and free ones show only the icon.
                    int drawableResId = isFree ? R.drawable.icon_cost_free : 0;
                    courseCost.setText(isFree ? "" : course.getPriceString());
                    courseCost.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
                } else {
                    coursePanel.setVisibility(View.GONE);
                }

                bindAdoptStatus();
            }
        }

        /**
         * The stamp follows this reply's adopted flag. The button appears only while the parent
         * invitation is open: grey with the adopted label once adopted, blue otherwise.
         */
        private void bindAdoptStatus() {
            boolean isAdopted = invitationItem.data.adopted();
            stampAdopted.setVisibility(isAdopted ? View.VISIBLE : View.GONE);
            if (invitationItem.parent.isOpen()) {
                adoptButton.setVisibility(View.VISIBLE);
                Resources res = adoptButton.getResources();
                int textColor = isAdopted ? res.getColor(R.color.font_color_gray) : res.getColor(R.color.font_color_blue);
                int drawableId = isAdopted ? R.drawable.icon_check_gray : R.drawable.icon_check_blue;
                adoptButton.setTextColor(textColor);
                adoptButton.setText(isAdopted ? "已采纳" : "采纳");
                adoptButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            } else {
                adoptButton.setVisibility(View.GONE);
            }
        }

        /**
         * Builds HTML for Html.fromHtml: a dark bracketed type label followed by the text in grey.
         * For a header with text "hi" whose type maps to label L, the result is <font
         * color=#333333>[ L ]</font><font color=#999999> hi</font>.
         */
        private String buildDescription(InvitationItem t) {
            StringBuilder builder = new StringBuilder();
            Invitation data = t.data;

            // Header rows use data.type as an index into AskingType.values(), so it must lie
            // between 0 and the number of constants minus one, or this throws; reply rows use a
            // fixed label.
            String typeLabel = VIEW_TYPE_INVITATION_HEADER == t.viewType ? InvitationHistoryFragment.AskingType.values()[data.type].label() : "答复";

            builder.append("<font color=#333333>[ ").append(typeLabel).append(" ]</font>")
                    .append("<font color=#999999> ").append(data.text)
                    .append("</font>");

            return builder.toString();
        }


        /**
         * Dispatches by view id; the ids come from the listeners set in the constructor.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.record_picture:
                    viewPictureInGallery(view.getContext(), invitationItem.data.picture);
                    break;
                case R.id.audio_button:
                    // Reachable only while the button is visible, which bindData allows only when
                    // the audio url is not empty.
                    startPlaying(invitationItem.data.audio.url);
                    break;
                case R.id.user_avatar:
                    Invitation.User user = invitationItem.data.user;
                    // Avatar taps open a profile only for teacher users; for anyone else they do
                    // nothing.
                    if (user != null && user.isTeacher()) {
                        TeacherHomeActivity.showTeacherPage((Activity) view.getContext(), user.user_id);
                    }
                    break;
                case R.id.course_reply:
                    Invitation.Course course = invitationItem.data.course;
                    // The panel is shown only when the course has a course_id, so course is
                    // non-null here.
                    CourseDetailActivity.show((Activity) view.getContext(), course.course_id, course.name);
                    break;
                case R.id.adopt_button:
                    // An already adopted reply sends no request; otherwise the holder itself
                    // receives the response in onSuccess or onFailure.
                    if (!invitationItem.data.adopted()) {
                        ProgressUtil.show(view.getContext(), "");
                        NetApi.adoptInvitationReply(invitationItem.parent.asking_id, invitationItem.data.id, this);
                    }
                    break;
            }
        }

        /**
         * Reuses this holder's player after a reset, or creates one and registers for completion
         * on first use. Any exception from setDataSource or prepareAsync releases the player and
         * restores the idle icon.
         */
        private void startPlaying(String recordUrl) {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(this);
            } else {
                // reset returns a used player to the idle state, which setDataSource requires.
                mPlayer.reset();
            }
            try {
                mPlayer.setDataSource(recordUrl);
                // prepareAsync() loads the source in the background; start() runs only once the
                // source is ready.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        updateAudioButtonState(RECORD_STATE_PLAYING);
                    }
                });
                mPlayer.prepareAsync();
            } catch (Exception e) {
                MLog.w(TAG, "prepare() failed");
                stopPlaying();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            stopPlaying();
        }

        /**
         * Releases rather than stops, so the next play always starts from a new player; with no
         * player it only resets the icon.
         */
        private void stopPlaying() {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;
            updateAudioButtonState(RECORD_STATE_FINISHED);
        }

        /**
         * The GIF is stopped when playback ends and started only after it is set as the drawable,
         * so only a playing row animates.
         */
        private void updateAudioButtonState(int audioRecordState) {
            this.audioRecordState = audioRecordState;
            switch (audioRecordState) {
                case RECORD_STATE_FINISHED:
                    audioPlayingGif.stop();
                    audioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_audio_play, 0, 0, 0);
                    break;
                case RECORD_STATE_PLAYING:
                    audioButton.setCompoundDrawablesWithIntrinsicBounds(audioPlayingGif, null, null, null);
                    audioPlayingGif.start();
                    break;
            }
        }

        /**
         * Adoption succeeded: marks the reply adopted locally and rebinds the stamp and button
         * without reloading the list, then requests a lottery chance.
         */
        @Override
        public void onSuccess(CommonProtocol result) {
            invitationItem.data.setAdopted();
            bindAdoptStatus();
            EarnLottery.FIRST_ADOPT_TEACHER_REPLY.earnLottery(new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol result) {
                    // Only when processData returns 1 does a dialog offer to open the lottery
                    // page; any other value, or a failure, shows nothing.
                    if (1 == EarnLottery.FIRST_ADOPT_TEACHER_REPLY.processData(result.info)) {
                        DialogUtil.show(getActivity(), "", "<font color=" + "#333333" + ">成功采纳老师的回复</font>" + "<br/>" +
                                "<font color=" + "#333333" + ">获得</font>" + "<font color=" + "#53D5DE" + ">1</font>" +
                                "<font color=" + "#333333" + ">次抽奖机会</font>", "去抽奖", "暂不",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        WebViewActivity.showWebView(getActivity(), "", Configs.URL_LOTTERY, null, null);
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(CommonProtocol result) {

                }
            });
            // Dismissed right after the lottery request is sent, not when it answers.
            ProgressUtil.dismiss();
        }

        @Override
        public void onFailure(CommonProtocol result) {
            ProgressUtil.dismiss();
        }
    }

    /**
     * Releases the fragment-level player when the screen is left; holders keep their own
     * references, which onDestroyView stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Stops audio in each holder still attached to the list so that no player outlives the view;
     * holders that are detached or waiting for reuse are not reached by this loop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (replyListView != null) {
            for (int i = 0; i < replyListView.getChildCount(); i++) {
                RecyclerView.ViewHolder vh = replyListView.getChildViewHolder(replyListView.getChildAt(i));
                if (vh instanceof InvitationItemViewHolder) {
                    ((InvitationItemViewHolder) vh).stopPlaying();
                }
            }
        }
    }
}
