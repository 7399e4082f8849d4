/*
 * Screen listing hot teachers. It gives NetworkRefreshableListActivity a HotTeacherListDelegate
 * for the HotCategory read from the "data" extra, or for null when there is no intent.
 */
package com.quavedor.microlesson.delegate;

import android.content.Intent;

import com.quavedor.microlesson.delegate.base.NetworkRefreshableListActivity;
import com.quavedor.microlesson.http.bean.HotCategory;
import com.quavedor.microlesson.http.bean.TeacherInfo;

public class HotTeacherListActivity extends NetworkRefreshableListActivity<HotTeacherListDelegate,HotTeacherListItemViewHolder,TeacherInfo> {

    @Override
    protected HotTeacherListDelegate setDelegate(Intent intent, Settings settings) {
        HotCategory category = intent != null ? (HotCategory) intent.getParcelableExtra("data") : null;
        return new HotTeacherListDelegate(category);
    }
}
