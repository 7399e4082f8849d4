/*
 * Shows one special (a bundle of courses) in four tabs: a description, a catalogue of courses
 * grouped under section headers, a teacher list and a paged comment list. loadData fetches the
 * special and the first comment page in parallel; when the special arrives, the header, the
 * current tab's content and the price footer are drawn from it. The three list tabs share one
 * RecyclerView and swap adapters on it, while the description tab hides that list and shows either
 * a WebView or a plain TextView instead. Purchase, comment and course-detail screens report back
 * through onActivityResult, which reloads the affected data.
 */
package com.quavedor.microlesson.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.Comment;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Live;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.live.LivingDetailActivity;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.DialogUtil;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles its own clicks for the back, share, tab, purchase and favorite views. selectedTabIndex
 * and the special field are shared state that the click handlers, the refresh callback and
 * updateContentUI all read.
 */
public class SpecialActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key written by show() and read in onCreate; the same id is used for every
     * network request this screen makes.
     */
    private static final String SPECIAL_ID = "special_id";
    private static final int TAB_DESCRIPTION = 0;
    private static final int TAB_CATALOGUE = 1;
    private static final int TAB_TEACHER = 2;
    private static final int TAB_COMMENT = 3;

    private TextView tabDescription;
    private TextView tabCatalogue;
    private TextView tabTeacher;
    private TextView tabComment;

    private View tabIndicatorDescription;
    private View tabIndicatorCatalogue;
    private View tabIndicatorTeacher;
    private View tabIndicatorComment;

    private TextView descriptionTextView;
    private WebView descriptionWebView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView contentList;
    private TextView fullPrice;
    private TextView discountPrice;
    private TextView purchaseButton;
    private TextView iconFavorite;
    private CourseListAdapter courseListAdapter;
    private SpecialDataListAdapter commentListAdapter;
    private SpecialDataListAdapter teacherListAdapter;
    /**
     * Snapshot of every comment loaded so far, refreshed by commentFetcher after each non-empty
     * page; it is null until the first page arrives, which updateContentUI handles by showing an
     * empty list.
     */
    private Comment[] comments;
    /**
     * These two fields are filled by ButterKnife.bind in onCreate, so they are null before that
     * call and must not be used earlier.
     */
    @Bind(R.id.rl_special_version_start) RelativeLayout rlSpecialVersionStart;
    @Bind(R.id.tv_special_version_location) TextView tvSpecialVersionLocation;
    private Special special;
    /**
     * Starts at 0, which is TAB_DESCRIPTION, so the description content is what the first
     * updateContentUI draws.
     */
    private int selectedTabIndex;
    private String specialId;
    /**
     * Evaluated once when the class loads; it guards the WebView onPause/onResume calls, which
     * exist only from Honeycomb on.
     */
    private static final boolean NEWER_THAN_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Pages comments through Fetcher. Both callbacks end the pull-to-refresh so the indicator
     * never stays spinning. onSuccess returns how many comments arrived, and 0 when the body is
     * empty or unparsable. The comments loaded so far also stay in the comments field, which the
     * comment tab reads when it is selected.
     */
    private Fetcher commentFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            // Mirrors every comment the adapter holds, so the comment tab shows all loaded pages.
            Comment[] pageComments = JsonUtil.json2Bean(protocol.info, Comment[].class);
            if (null != pageComments && pageComments.length > 0) {
                // A page number of 0 or below means a fresh fetch (initial load, pull-down or a
                // new comment posted), so the list is replaced; later pages are appended.
                commentListAdapter.updateData(pageComments, page <= 0);
                comments = commentListAdapter.dataList.toArray(new Comment[0]);
                return pageComments.length;
            }
            return 0;
        }

        @Override
        public int onFailure(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int page, int perpageSize, HttpClient.HttpCallback netCallback) {
            // Supplies the request for one page; Fetcher decides which page number and page size
            // to pass.
            NetApi.getSpecialCommentList(specialId, page, perpageSize, netCallback);
        }
    };

    /**
     * Handed to FeedbackActivity when an owner of the special taps the purchase button; it
     * supplies the screen title and posts the text the user writes as a comment on this special.
     */
    FeedbackActivity.FeedbackDelegate discussDelegate = new FeedbackActivity.FeedbackDelegate() {
        @Override
        public String title() {
            return getString(R.string.comments_label);
        }

        @Override
        public Spanned foot() {
            return null;
        }

        @Override
        public String hint() {
            return null;
        }

        @Override
        public void onSubmit(final Activity activity, String content) {
            // The second check rejects whitespace-only input: "   " trims to "" and shows the
            // invalid-content toast without a request.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastUtil.show(getString(R.string.invalid_submit_content));
                return;
            }
            NetApi.postSpecialComment(specialId, content, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol protocol) {
                    // Closing the feedback screen with RESULT_OK lands in onActivityResult under
                    // REQUEST_CODE_COMMENT, which refetches the first comment page so the new
                    // comment appears.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }

                // On failure the feedback screen is not finished, so the user stays there with the
                // text still entered.
                @Override
                public void onFailure(CommonProtocol protocol) {
                }
            });
        }
    };

    /**
     * Entry point for other screens: passes only the special id, and everything else is loaded
     * over the network in onCreate.
     */
    public static void show(Context context, String specialId) {
        Intent intent = new Intent(context, SpecialActivityNew.class);
        intent.putExtra(SPECIAL_ID, specialId);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView stops its page activity while this screen is in the background;
        // onResume restarts it.
        if (NEWER_THAN_HONEYCOMB) {
            descriptionWebView.onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        if (NEWER_THAN_HONEYCOMB) {
            descriptionWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy, while the view is
        // still attached to this activity.
        descriptionWebView.stopLoading();
        descriptionWebView.destroy();
        descriptionWebView.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Request codes matched in onActivityResult; any other code with RESULT_OK is passed to the
     * share SSO handler.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_COURSE_DETAIL = 2;
    private static final int REQUEST_CODE_COMMENT = 3;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.share_button:
                SnsUtil.postShare(this, SnsUtil.ShareScene.SPECIAL, null, specialId);
                break;
            // Each tab first records the index and moves the indicator, then redraws;
            // updateContentUI reads selectedTabIndex, so the two calls must stay in this order.
            case R.id.tab_description:
                selectTab(TAB_DESCRIPTION);
                updateContentUI();
                break;
            case R.id.tab_catalogue:
                selectTab(TAB_CATALOGUE);
                updateContentUI();
                break;
            case R.id.tab_teacher:
                selectTab(TAB_TEACHER);
                updateContentUI();
                break;
            case R.id.tab_comment:
                selectTab(TAB_COMMENT);
                updateContentUI();
                break;
            case R.id.purchase_button:
                // Ignored until loadData has produced a special, because the action depends on
                // whether it is owned.
                if (special == null) {
                    return;
                }
                if (special.owned()) {
                    FeedbackActivity.show(SpecialActivityNew.this, discussDelegate, REQUEST_CODE_COMMENT);
                }else {
                    // A buyer without a bound mobile number is sent to binding first; payment
                    // opens only once a number is present.
                    if(TextUtils.isEmpty(UserInfo.getInstance().mobile)){
                        BindingActivity.checkToShowBinding(this);
                    }else{
                        // Purchase special
                        PayActivity.show(this, null, specialId, null, REQUEST_CODE_PAYMENT, PayActivity.PayType.SPECIAL);
                    }
                }
                break;
            case R.id.icon_favorite:
                if (special == null) {
                    return;
                }
                // The current state is captured before the request, so the success callback flips
                // from the value the request was sent with, not from whatever is_collect holds by
                // then.
                final boolean favorite = (1 == special.is_collect);
                // The current is_collect value is sent along, which lets the server add or remove
                // the favorite; a failure leaves the icon and is_collect unchanged.
                NetApi.specialFavorite(specialId, special.is_collect, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        boolean nowFavorite = !favorite;
                        special.is_collect = nowFavorite ? 1 : 0;
                        // The icon's selected state mirrors is_collect, and only the change to
                        // favorite plays the scale animation.
                        view.setSelected(nowFavorite);
                        if (nowFavorite) {
                            animateToFavorite(view);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_new);
        // Must follow setContentView so the @Bind views exist to be bound.
        ButterKnife.bind(this);
        tabCatalogue = (TextView) findViewById(R.id.tab_catalogue);
        tabDescription = (TextView) findViewById(R.id.tab_description);
        tabTeacher = (TextView) findViewById(R.id.tab_teacher);
        tabComment = (TextView) findViewById(R.id.tab_comment);
        tabCatalogue.setOnClickListener(this);
        tabDescription.setOnClickListener(this);
        tabTeacher.setOnClickListener(this);
        tabComment.setOnClickListener(this);

        tabIndicatorCatalogue = findViewById(R.id.tab_indicator_catalogue);
        tabIndicatorDescription = findViewById(R.id.tab_indicator_description);
        tabIndicatorTeacher = findViewById(R.id.tab_indicator_teacher);
        tabIndicatorComment = findViewById(R.id.tab_indicator_comment);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.content_list);
        // The pull-to-refresh wrapper owns the RecyclerView that every list tab reuses; a linear
        // layout manager makes it a vertical list.
        contentList = refreshRecyclerView.getRefreshableView();
        contentList.setLayoutManager(new LinearLayoutManager(this));
        // Adapters are built before any data can arrive, because the comment fetch started by
        // loadData writes straight into commentListAdapter.
        initAdapter();

        descriptionTextView = (TextView) findViewById(R.id.special_detail_text);
        descriptionWebView = (WebView) findViewById(R.id.special_detail_webview);
        initWebViewSettings();
        Intent intent = getIntent();
        if (intent != null) {
            specialId = intent.getStringExtra(SPECIAL_ID);
            // Falls back to a second extra key so the screen can also be opened by a launcher that
            // stores the id under "jump_to" instead of SPECIAL_ID.
            if (TextUtils.isEmpty(specialId)) {
                specialId = intent.getStringExtra("jump_to");
            }
            // Without an intent no id exists, so nothing is loaded and the screen stays empty.
            loadData();
        }

        // Only the comment tab pages from the server; the other tabs end the refresh at once so
        // the pull indicator does not keep spinning.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                if (TAB_COMMENT == selectedTabIndex) {
                    commentFetcher.fetch();
                } else {
                    refreshRecyclerView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToLoadMore() {
                if (TAB_COMMENT == selectedTabIndex) {
                    commentFetcher.fetchMore();
                } else {
                    refreshRecyclerView.onRefreshComplete();
                }
            }
        });

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);

        iconFavorite = (TextView) findViewById(R.id.icon_favorite);
        iconFavorite.setOnClickListener(this);
        fullPrice = (TextView) findViewById(R.id.full_price);
        discountPrice = (TextView) findViewById(R.id.discount_price);
        purchaseButton = (TextView) findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(this);
    }

    /**
     * Builds one adapter per list tab, each with its own row layout and view holder; the catalogue
     * uses CourseListAdapter so rows can ask whether they start a new catalog section.
     */
    private void initAdapter() {
        courseListAdapter = new CourseListAdapter(new DataBindingViewHolderDelegate<SpecialCourseItemViewHolder>() {
            @Override
            public void bindData(SpecialCourseItemViewHolder viewHolder, Object dataToBind, int position) {
                viewHolder.bindData(dataToBind, position);
            }

            @Override
            public SpecialCourseItemViewHolder createDataBindingView(ViewGroup parent, int viewType) {
                return new SpecialCourseItemViewHolder(LayoutInflater.from(SpecialActivityNew.this).inflate(R.layout.special_course_item_layout, parent, false));
            }
        });

        teacherListAdapter = new SpecialDataListAdapter(new DataBindingViewHolderDelegate<TeacherItemViewHolder>() {
            @Override
            public void bindData(TeacherItemViewHolder viewHolder, Object dataToBind, int position) {
                viewHolder.bindData(dataToBind, position);
            }

            @Override
            public TeacherItemViewHolder createDataBindingView(ViewGroup parent, int viewType) {
                return new TeacherItemViewHolder(LayoutInflater.from(SpecialActivityNew.this).inflate(R.layout.special_teacher_list_item_layout, parent, false));
            }
        });

        commentListAdapter = new SpecialDataListAdapter(new DataBindingViewHolderDelegate<CommentItemViewHolder>() {
            @Override
            public void bindData(CommentItemViewHolder viewHolder, Object dataToBind, int position) {
                viewHolder.bindData(dataToBind, position);
            }

            @Override
            public CommentItemViewHolder createDataBindingView(ViewGroup parent, int viewType) {
                return new CommentItemViewHolder(LayoutInflater.from(SpecialActivityNew.this).inflate(R.layout.comment_item_layout, parent, false));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled payment, comment or course view changes
        // nothing here.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PAYMENT:
                    // After a purchase the server may grant lottery chances, and the special is
                    // reloaded so ownership, price footer and purchase badges update.
                    showLotteryTip();
                    loadData();
                    break;
                case REQUEST_CODE_COURSE_DETAIL:
                    loadData();
                    break;
                case REQUEST_CODE_COMMENT:
                    commentFetcher.fetch();
                    break;
                default:
                    // Results from social login screens started while sharing arrive here and are
                    // handed to the matching SSO handler, if one is registered for that request
                    // code.
                    UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * Shows a blocking progress indicator, dismissed on both success and failure of the special
     * request. On success the parsed special drives header, content and footer in that order.
     */
    private void loadData() {
        ProgressUtil.show(this, null);
        NetApi.getSpecialWithCatalog(specialId, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                special = JsonUtil.json2Bean(protocol.info, Special.class);
                updateHeader();
                updateContentUI();
                updateFooter();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }
        });
        // The comment request runs independently of the special request, so comments can arrive
        // first and are then shown once the comment tab is selected.
        commentFetcher.fetch();
    }

    /**
     * Asks the server about the lottery chance earned by a purchase; the dialog appears only when
     * processData returns 1, and a failure only logs.
     */
    private void showLotteryTip() {
        EarnLottery.PURCHASE_SPECIAL.earnLottery(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                System.out.println("lottery结果====" + EarnLottery.FIRST_ASKING.processData(protocol.info));
                // 获取到抽奖机会了
                if (1 == EarnLottery.PURCHASE_SPECIAL.processData(protocol.info)) {
                    // The dialog text is HTML handed to DialogUtil; its positive button opens the
                    // lottery web page, and the other button just closes the dialog.
                    DialogUtil.show(SpecialActivityNew.this, "",
                            "<font color=#333333>"+"成功购买一门专题"+"</font>" + "<br/>" +
                                    "<font color=#333333>"+"获得"+"</font>"+"<font color=#53D5DE>"+"10"+"</font>"+
                            "<font color=#333333>"+"次抽奖机会"+"</font>",
                            "去抽奖", "暂不", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebViewActivity.showWebView(SpecialActivityNew.this, "", Configs.URL_LOTTERY, null, null);
                                }
                            });
                }
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                System.out.println("状态不为1");
            }
        });
    }

    /**
     * Grows the view from nothing to 1.4 times its size around its center over 1000 ms; without
     * fillAfter the view returns to its normal size when the animation ends.
     */
    private void animateToFavorite(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.4f, 0, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Because all list tabs share one RecyclerView, switching tabs means swapping the adapter and
     * replacing its whole data set.
     */
    private void setAdapter(SpecialDataListAdapter adapter, Object[] dataList) {
        contentList.setAdapter(adapter);
        adapter.updateData(dataList, true);
    }

    /**
     * Hides all four indicators before showing the chosen one, so exactly one is visible for a
     * known index and none for any other value.
     */
    private void selectTab(int tabType) {
        selectedTabIndex = tabType;
        tabIndicatorCatalogue.setVisibility(View.INVISIBLE);
        tabIndicatorDescription.setVisibility(View.INVISIBLE);
        tabIndicatorTeacher.setVisibility(View.INVISIBLE);
        tabIndicatorComment.setVisibility(View.INVISIBLE);
        switch (tabType) {
            case TAB_DESCRIPTION:
                tabIndicatorDescription.setVisibility(View.VISIBLE);
                break;
            case TAB_CATALOGUE:
                tabIndicatorCatalogue.setVisibility(View.VISIBLE);
                break;
            case TAB_TEACHER:
                tabIndicatorTeacher.setVisibility(View.VISIBLE);
                break;
            case TAB_COMMENT:
                tabIndicatorComment.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called only after special is set. A discount shows the full price struck through next to the
     * discounted one; otherwise the full price is hidden.
     */
    private void updateFooter() {
        if (special.isDiscount()) {
            fullPrice.setVisibility(View.VISIBLE);
            // OR-ing the flag keeps whatever paint flags the TextView already had.
            fullPrice.setPaintFlags(fullPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            fullPrice.setText(special.getPriceString(special.full_price));
        } else {
            fullPrice.setVisibility(View.GONE);
        }
        // A free special shows a fixed label instead of a price; the purchase button label
        // switches between comment and buy depending on ownership.
        discountPrice.setText(special.isFree() ? "免费" : special.getPriceString(special.discounted_price));
        purchaseButton.setText(special.owned() ? "评价" : "购买");
        iconFavorite.setSelected(1 == special.is_collect);
    }

    /**
     * Fills the poster, title and lesson count, and shows a row linking to a different version of
     * the special only when is_province is "1".
     */
    private void updateHeader() {
        ImageLoader.loadImageAsync((SimpleDraweeView) findViewById(R.id.special_poster), special.poster);
        ((TextView) findViewById(R.id.special_title)).setText(special.slogan);
        ((TextView) findViewById(R.id.course_count)).setText(special.course_num + " 课时");
        //版本开始状态处理
        if(TextUtils.equals("1",special.is_province)){
            rlSpecialVersionStart.setVisibility(View.VISIBLE);
            // An empty location keeps whatever text the layout already shows.
            if(!TextUtils.isEmpty(special.location)){
                tvSpecialVersionLocation.setText(special.location);
            }
            // The listener is attached on every load, and it reads special.location when tapped,
            // so it uses the latest loaded special.
            rlSpecialVersionStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SpecialActivityNew.this,SpecialVersionActivity.class)
                    .putExtra("location",special.location)
                    .putExtra("specialId",specialId));
                    // This screen closes after launching the version screen, so back does not
                    // return here.
                    finish();
                }
            });
        }else{
            rlSpecialVersionStart.setVisibility(View.GONE);
        }

    }

    /**
     * Redraws the area below the tabs for the current selectedTabIndex; tab taps before the
     * special has loaded change only the indicator.
     */
    private void updateContentUI() {
        if (special == null) {
            return;
        }
        // A non-empty description_h5 is treated as a URL to load; otherwise the plain description
        // text is shown.
        boolean hasHtml = !TextUtils.isEmpty(special.description_h5);
        if (selectedTabIndex == TAB_DESCRIPTION) {
            refreshRecyclerView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(hasHtml ? View.GONE : View.VISIBLE);
            descriptionWebView.setVisibility(hasHtml ? View.VISIBLE : View.GONE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
            descriptionWebView.setVisibility(View.GONE);
            refreshRecyclerView.setVisibility(View.VISIBLE);
        }
        switch (selectedTabIndex) {
            case TAB_DESCRIPTION:
                if (hasHtml) {
                    // The progress indicator shown here is dismissed by
                    // MyWebViewClient.onPageFinished; the URL is reloaded every time the
                    // description tab is selected.
                    ProgressUtil.show(this, "");
                    descriptionWebView.loadUrl(special.description_h5);
                } else {
                    descriptionTextView.setText(special.description);
                }
                break;
            case TAB_CATALOGUE:
                setAdapter(courseListAdapter, getCatalogCourseList(special));
                break;
            case TAB_TEACHER:
                setAdapter(teacherListAdapter, special.teachers);
                break;
            case TAB_COMMENT:
                // Shows the comments loaded so far, or an empty list before the first page;
                // further pages come from pull-up via commentFetcher.
                setAdapter(commentListAdapter, comments != null ? comments : new Comment[0]);
                break;
        }
    }

    /**
     * Maps the selected tab to its adapter; the description tab has no list, so it yields null.
     */
    private SpecialDataListAdapter getCurrentAdapter() {
        SpecialDataListAdapter currentAdapter = null;
        switch (selectedTabIndex) {
            case TAB_CATALOGUE:
                currentAdapter = courseListAdapter;
                break;
            case TAB_TEACHER:
                currentAdapter = teacherListAdapter;
                break;
            case TAB_COMMENT:
                currentAdapter = commentListAdapter;
                break;
        }
        return currentAdapter;
    }

    /**
     * Sets up the description WebView once in onCreate: back-key navigation inside the page
     * history, JavaScript, DOM storage and zoom controls, plus clients that track page loading.
     */
    private void initWebViewSettings() {
        descriptionWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // While the WebView has history, back goes to the previous page; returning false
                // otherwise lets the activity handle back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && descriptionWebView.canGoBack()) {
                    descriptionWebView.goBack();
                    return true;
                }
                return false;
            }
        });

        WebSettings webSettings = descriptionWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        descriptionWebView.setWebViewClient(new MyWebViewClient());
        descriptionWebView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Flattens all catalogs into one list and tags each entry with its catalog so the adapter can
     * draw section headers. For example, catalogs A with 2 courses and B with 1 give 3 entries
     * tagged A, A, B. Null catalogs and catalogs without courses are skipped. A missing or empty
     * catalog array falls back to special.courses, with no catalog tag.
     */
    private ExtendedCourse[] getCatalogCourseList(Special special) {
        if (special == null) {
            return null;
        }
        List courseList = new ArrayList();

        if (special.catalogs != null && special.catalogs.length > 0) {
            for (Special.Catalog catalog : special.catalogs) {
                if (catalog == null || catalog.courses == null) {
                    continue;
                }
                for (Course course : catalog.courses) {
                    ExtendedCourse extendedCourse = new ExtendedCourse();
                    extendedCourse.course = course;
                    extendedCourse.catalog = catalog;
                    courseList.add(extendedCourse);
                }
            }
        } else {
            for (Course course : special.courses) {
                ExtendedCourse extendedCourse = new ExtendedCourse();
                extendedCourse.course = course;
                courseList.add(extendedCourse);
            }
        }
        return (ExtendedCourse[]) courseList.toArray(new ExtendedCourse[courseList.size()]);
    }

    /**
     * Separates row inflation from binding, so one adapter class serves comments, teachers and
     * courses with different view holder types.
     */
    interface DataBindingViewHolderDelegate<T extends RecyclerView.ViewHolder> {
        void bindData(T viewHolder, Object dataToBind, int position);

        T createDataBindingView(ViewGroup parent, int viewType);
    }

    /**
     * Holds a flat list of untyped items and a single view type; each item's type is known only to
     * the delegate's view holder, which casts it.
     */
    class SpecialDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected List<Object> dataList = new ArrayList<>();
        private DataBindingViewHolderDelegate dataBindingViewHolderDelegate;

        SpecialDataListAdapter(DataBindingViewHolderDelegate dataBindingViewHolderDelegate) {
            this.dataBindingViewHolderDelegate = dataBindingViewHolderDelegate;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The delegate's bindData is called raw, so the holder created by that same delegate
            // receives the item at this position.
            dataBindingViewHolderDelegate.bindData(viewHolder, dataList.get(position), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return dataBindingViewHolderDelegate.createDataBindingView(parent, viewType);
        }

        /**
         * With replace true the old items are dropped first; either way every row is redrawn,
         * because notifyDataSetChanged gives no finer detail.
         */
        void updateData(Object[] dataToAppend, boolean replace) {
            if (replace) {
                dataList.clear();
            }
            dataList.addAll(Arrays.asList(dataToAppend));
            notifyDataSetChanged();
        }
    }

    /**
     * Static because it needs nothing from the activity; binds one Comment's avatar, nickname,
     * formatted time and text.
     */
    static class CommentItemViewHolder extends RecyclerView.ViewHolder {
        TextView nickname;
        SimpleDraweeView userAvatar;
        TextView commentContent;
        TextView commentTime;

        public CommentItemViewHolder(View itemView) {
            super(itemView);
            userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
            nickname = (TextView) itemView.findViewById(R.id.user_name);
            commentTime = (TextView) itemView.findViewById(R.id.comment_time);
            commentContent = (TextView) itemView.findViewById(R.id.comment_content);
        }

        void bindData(Object data, int position) {
            Comment comment = (Comment) data;
            ImageLoader.loadImageAsync(userAvatar, comment.avatar);
            nickname.setText(comment.nickname);
            commentTime.setText(comment.getTimeString());
            commentContent.setText(comment.content);
        }
    }

    /**
     * Adds section detection on top of the plain adapter; the two fields only hold the last
     * compared pair.
     */
    class CourseListAdapter extends SpecialDataListAdapter {
        private ExtendedCourse currentCourse;
        private ExtendedCourse lastCourse;

        CourseListAdapter(DataBindingViewHolderDelegate viewHolderDelegate) {
            super(viewHolderDelegate);
        }

        /**
         * Compares an entry with the one before it. For entries tagged A, A, B, positions 0, 1, 2
         * give true, false, true; entries without a catalog or catalog name never match their
         * neighbour, so each counts as first.
         */
        boolean firstInSection(int position) {
            if (position > 0) {
                lastCourse = (ExtendedCourse) dataList.get(position - 1);
                currentCourse = (ExtendedCourse) dataList.get(position);
                return !ExtendedCourse.inTheSameCatalog(lastCourse, currentCourse);
            }
            return true;
        }
    }

    /**
     * Inner, not static, because binding reads the activity's special, courseListAdapter and
     * resources, and clicks start activities from it.
     */
    class SpecialCourseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Course course;
        private ExtendedCourse extendedCourse;
        private TextView catalog;
        private View startDivider;
        private TextView courseIndex;
        private TextView courseLabel;
        private TextView duration;
        private ImageView purchaseStatus;
        private ImageView lcon_live;

        public SpecialCourseItemViewHolder(View view) {
            super(view);
            catalog = (TextView) view.findViewById(R.id.catalog_label);
            startDivider = view.findViewById(R.id.start_divider);
            courseIndex = (TextView) view.findViewById(R.id.course_index);
            courseLabel = (TextView) view.findViewById(R.id.course_label);
            duration = (TextView) view.findViewById(R.id.course_duration);
            purchaseStatus = (ImageView) view.findViewById(R.id.purchase_status);
            lcon_live = (ImageView) view.findViewById(R.id.lcon_live);
            view.setOnClickListener(this);
        }

        void bindData(Object data, int position) {
            extendedCourse = (ExtendedCourse) data;
            course = extendedCourse.course;
            // An object_type of "1" shows a play icon with the recorded duration; any other value
            // shows a live icon with the live start date and time.
            if (course.object_type.equals("1")) {
                lcon_live.setBackgroundResource(R.drawable.icon_play_small);
                duration.setText(course.s_duration);
            } else {
                lcon_live.setBackgroundResource(R.drawable.icon_live);
                duration.setText(Live.formatDate(course.live_time) + " " + Live.formatTime(course.live_time));
            }
            showHeader(position);
            // Watched courses (is_watched 1) are drawn in dark gray, others in black.
            int textColor = getResources().getColor(1 == course.is_watched ? R.color.font_color_darkgray : R.color.font_color_black);
            courseIndex.setTextColor(textColor);
            courseLabel.setTextColor(textColor);
            // The index counts across all catalogs, not per section: the row at position 0 shows
            // "1", position 4 shows "5" whatever its catalog.
            courseIndex.setText(position + 1 + "");
            courseLabel.setText(course.s_name);
            // Checked in order: a purchased special marks every course as purchased; otherwise a
            // paid special marks its free courses as trials; all other rows hide the badge.
            if (special.hadBeenPurchased()) {
                purchaseStatus.setVisibility(View.VISIBLE);
                purchaseStatus.setBackgroundResource(R.drawable.mark_purchased);
            } else if (!special.isFree() && course.isSpecialFree()) {
                purchaseStatus.setVisibility(View.VISIBLE);
                purchaseStatus.setBackgroundResource(R.drawable.mark_free_trial);
            } else {
                purchaseStatus.setVisibility(View.GONE);
            }
        }

        /**
         * The divider appears at every section start, but the catalog label only when the entry
         * also has a catalog with a non-empty name, so untagged fallback courses get dividers
         * without labels.
         */
        void showHeader(int position) {
            boolean firstInSection = courseListAdapter.firstInSection(position);
            startDivider.setVisibility(firstInSection ? View.VISIBLE : View.GONE);
            // Uses extendedCourse set by bindData just before, so showHeader must be called after
            // that assignment.
            boolean showHeader = firstInSection && extendedCourse.catalog != null && !TextUtils.isEmpty(extendedCourse.catalog.catalog_name);
            catalog.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            if (showHeader) {
                catalog.setText(extendedCourse.catalog.catalog_name);
            }
        }

        /**
         * Opens the course last bound to this row. Only recorded courses are started for a result,
         * so returning from one reloads the special; live courses are opened without a result.
         */
        @Override
        public void onClick(View view) {
            // 1：普通课程，否则为直播课
            if (course.object_type.equals("1")) {
                CourseDetailActivity.show(SpecialActivityNew.this, course.course_id, REQUEST_CODE_COURSE_DETAIL);
            } else {
                //进入直播详情
                LivingDetailActivity.show(SpecialActivityNew.this, course.course_id);
            }
        }
    }

    /**
     * Static, so it has no link to the activity; the click casts the row's context to Activity,
     * which holds because rows are inflated with this activity's LayoutInflater.
     */
    static class TeacherItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView teacherAvatar;
        private TextView teacherName;
        private TextView teacherBrief;
        private Teacher teacher;

        public TeacherItemViewHolder(View teacherViewItem) {
            super(teacherViewItem);
            teacherAvatar = (SimpleDraweeView) teacherViewItem.findViewById(R.id.teacher_avatar);
            teacherName = (TextView) teacherViewItem.findViewById(R.id.teacher_name);
            teacherBrief = (TextView) teacherViewItem.findViewById(R.id.teacher_brief);
            teacherViewItem.setOnClickListener(this);
        }

        void bindData(Object data, int position) {
            this.teacher = (Teacher) data;
            ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
            teacherName.setText(teacher.nickname);
            teacherBrief.setText(teacher.teach_item);
        }


        @Override
        public void onClick(View view) {
            //点击条目进入教师主页
            TeacherHomeActivity.showTeacherPage((Activity) view.getContext(), teacher.user_id);
        }
    }

    /**
     * Ends the progress indicator that updateContentUI shows when it starts loading the
     * description URL.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "Page finish: " + url);
            ProgressUtil.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
            }
        }
    }

    /**
     * Pairs a course with the catalog it came from; the catalog is null for courses taken from
     * special.courses.
     */
    static class ExtendedCourse {
        Course course;
        Special.Catalog catalog;

        /**
         * Sameness is judged by catalog name, not by object, so two catalogs with equal names
         * count as one section; a null entry, a null catalog or a null name on the first catalog
         * gives false.
         */
        static boolean inTheSameCatalog(ExtendedCourse course1, ExtendedCourse course2) {
            return (course1 != null)
                    && (course2 != null)
                    && (course1.catalog != null)
                    && (course2.catalog != null)
                    && (course1.catalog.catalog_name != null)
                    && (course1.catalog.catalog_name.equals(course2.catalog.catalog_name));
        }
    }
}
