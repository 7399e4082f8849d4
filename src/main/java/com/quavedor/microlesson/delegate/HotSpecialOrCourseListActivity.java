/*
 * Screen listing hot albums or courses. It gives NetworkRefreshableListActivity a
 * HotSpecialOrCourseListDelegate built from the HotCategory in the "data" extra, or from null when
 * there is no intent.
 */
package com.quavedor.microlesson.delegate;

import android.content.Intent;

import com.quavedor.microlesson.delegate.base.NetworkRefreshableListActivity;
import com.quavedor.microlesson.http.bean.HotCategory;
import com.quavedor.microlesson.http.bean.HotCourseItem;

/**
 * 发现-热门专辑（课程）
 */
public class HotSpecialOrCourseListActivity extends NetworkRefreshableListActivity<HotSpecialOrCourseListDelegate,HotSpecialOrCourseListItemViewHolder,HotCourseItem> {
    @Override
    protected HotSpecialOrCourseListDelegate setDelegate(Intent intent, Settings settings) {
        HotCategory category = intent != null ? (HotCategory) intent.getParcelableExtra("data") : null;
        return new HotSpecialOrCourseListDelegate(category);
    }
}
