/*
 * Builds one equal-width tab per page of a ViewPager and keeps the tabs' selected state in step
 * with the current page. setViewPager must run before setCurrentItem, which reads the stored
 * pager. Because the indicator registers as page-change listener, both swipes and tab taps end in
 * onPageSelected, which selects only the child at the page's index.
 */
package com.quavedor.microlesson.widget.view.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;

/**
 * A row of equal tabs, one per page of a ViewPager whose adapter is a CustomTabPagerAdapter: each
 * tab shows its page's icon over its label, a tap turns to the page, and the current page's tab is
 * selected.
 */
public class FixedTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface CustomTabPagerAdapter {
        int getIconResId(int position);

        int getLabelResId(int position);
    }

    private ViewPager viewPager;

    public FixedTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooking from the previous pager stops its page changes from moving these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Clearing first means a second call replaces the tabs instead of adding to them.
        removeAllViews();
        // The pager's adapter must already be set and must implement CustomTabPagerAdapter, or the
        // cast throws.
        CustomTabPagerAdapter adapter = (CustomTabPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTextColor(getResources().getColorStateList(R.color.fixed_tab_text));
            tab.setText(adapter.getLabelResId(i));
            // The icon goes in the top slot, so it shows above the label.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getIconResId(i), 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the starting page's tab, since no page-change callback arrives for it.
        onPageSelected(pager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Updates the tabs directly instead of waiting for the pager's callback.
        onPageSelected(item);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the tab range leaves no tab selected.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
