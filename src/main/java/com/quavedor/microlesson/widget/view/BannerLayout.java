/*
 * Shows a ViewPager of banners with a row of indicator points laid over it near the bottom, and
 * advances one page every three seconds. A main-looper Handler drives the loop: each SCROLL_WHAT
 * message selects the page at currentIndex, increments it and reposts itself. Page-change
 * callbacks feed the selected page back into currentIndex and the indicator. setAdapter resets the
 * index and starts the loop, and stopAutoScroll ends it. Touches can be shielded from registered
 * parent ViewGroups, and the height can follow the width through an aspect-ratio attribute.
 */
package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.AspectRatioMeasure;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.widget.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerLayout extends RelativeLayout {
    public static final int DELAY_TIME = 3000;
    public static final int SCROLL_WHAT = 0;
    protected ViewPager bannerPager;
    protected PointIndicatorLinearLayout indicator;
    private boolean isPagingEnabled = true;
    /**
     * Width-to-height ratio read from the layout attribute; the default of zero leaves the measure
     * specs as RelativeLayout receives them.
     */
    private float mAspectRatio = 0.0F;
    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();
    /**
     * Parents told to stop intercepting while a finger is on the banner, so their own scrolling
     * does not take over a horizontal swipe.
     */
    private List<ViewGroup> blockedViewList = new ArrayList<>();
    /**
     * Next page the auto-scroll loop will select; it grows without bound and is overwritten with
     * the selected position on each page change.
     */
    private int currentIndex;
    private RelativeLayout.LayoutParams redPointLayoutParams;
    /**
     * Bound to the main looper, so page changes run on the UI thread whichever thread posted the
     * first message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_WHAT:

                    // Each tick selects a page and schedules the next, so the loop keeps running
                    // until stopAutoScroll removes the pending message.
                    sendScrollMessage();
                    break;

                default:
                    break;
            }

        }

    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout);
            try {
                // Index 0 of the BannerLayout styleable holds the aspect ratio; recycling in
                // finally returns the TypedArray even if reading throws.
                mAspectRatio = a.getFloat(0, mAspectRatio);

            } finally {
                a.recycle();
            }
        }
        bannerPager = new ViewPager(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bannerPager.setLayoutParams(relativeLayoutParams);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Keeping currentIndex in step with user swipes lets the next tick carry on from
                // the page the user left.
                currentIndex = pos;
                // Without this guard the modulo below would divide by zero when no points exist,
                // as happens when the adapter is not an InfinitePagerAdapter.
                if (indicator.getPointNum() <= 0) {
                    return;
                }
                // Maps the virtual page to a point: with four real items, page 9 lights point 1.
                indicator.selectPoint(pos % indicator.getPointNum());
            }
        });
        // The pager needs an id so the indicator's layout rule can refer to it.
        bannerPager.setId(R.id.banner_pager_view_id);
        this.addView(bannerPager);
        indicator = new PointIndicatorLinearLayout(getContext());
        redPointLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        redPointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Converts 60 dp to pixels: at density 2.0 the indicator sits 120 px above the bottom.
        redPointLayoutParams.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
        redPointLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, bannerPager.getId());
        indicator.setLayoutParams(redPointLayoutParams);
        this.addView(indicator);
        postInvalidate();

    }

    private void sendScrollMessage() {
        // Selects first, then increments: right after setAdapter the first call stays on page 0
        // and the tick three seconds later moves to page 1.
        setCurrentItem(currentIndex);
        currentIndex++;
        // Clearing any pending tick first keeps at most one queued, so repeated startAutoScroll
        // calls do not speed up the rotation.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, DELAY_TIME);
    }

    public void addToBlockList(ViewGroup blockview) {
        blockedViewList.add(blockview);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down and move both ask every blocked parent not to intercept; the request is
                // lifted on ACTION_UP.
                for (ViewGroup v : blockedViewList) {
                    v.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                for (ViewGroup v : blockedViewList) {
                    v.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                for (ViewGroup v : blockedViewList) {
                    v.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;

        }
        // With paging disabled the layout never intercepts, which leaves every touch to its
        // children.
        return isPagingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    protected void onMeasure(int w, int h) {
        // The incoming specs go into the reusable spec so AspectRatioMeasure can derive one from
        // the other: with ratio 2, no padding and a width of 1080 px, a wrap_content height
        // becomes 540 px.
        mMeasureSpec.width = w;
        mMeasureSpec.height = h;

        AspectRatioMeasure.updateMeasureSpec(mMeasureSpec,
                mAspectRatio,
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());

        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled;

    }

    public void setAdapter(PagerAdapter adapter) {
        bannerPager.setAdapter(adapter);
        // Indicator points are created only for an InfinitePagerAdapter, sized to its real item
        // count and not to the virtual page count.
        if (adapter instanceof InfinitePagerAdapter) {
            indicator.initPoints(((InfinitePagerAdapter) adapter).getRealCount());
        }
        // Each new adapter restarts the rotation from page 0 and starts the loop at once.
        currentIndex = 0;
        postInvalidate();
        startAutoScroll();
    }

    public void setCurrentItem(int currentItem) {
        // Ticks that arrive before an adapter is set do nothing here, but sendScrollMessage still
        // advances currentIndex.
        if (bannerPager == null || bannerPager.getAdapter() == null) {
            return;
        }
        bannerPager.setCurrentItem(currentItem);

    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        bannerPager.setOnTouchListener(l);
    }

    public void startAutoScroll() {
        sendScrollMessage();

    }

    public void stopAutoScroll() {
        // Removing the pending tick breaks the self-reposting loop; startAutoScroll resumes from
        // currentIndex.
        handler.removeMessages(SCROLL_WHAT);
    }


}
