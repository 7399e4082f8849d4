/*
 * Supplies the list logic for hot albums and courses. Each row inflates
 * hot_course_list_item_layout, each page of the stored category comes from
 * NetApi.getDiscoveryCategoryContent, and the response's info field is parsed into an array of
 * HotCourseItem.
 */
package com.quavedor.microlesson.delegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.delegate.base.BusinessLogicDelegate;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.HotCategory;
import com.quavedor.microlesson.http.bean.HotCourseItem;
import com.quavedor.microlesson.util.JsonUtil;

public class HotSpecialOrCourseListDelegate implements BusinessLogicDelegate<HotSpecialOrCourseListItemViewHolder, HotCourseItem> {
    private HotCategory category;

    public HotSpecialOrCourseListDelegate(HotCategory category) {
        this.category = category;
    }


    @Override
    public HotSpecialOrCourseListItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new HotSpecialOrCourseListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_course_list_item_layout, parent, false));
    }

    @Override
    public void doFetch(int page, int size, HttpClient.HttpCallback callback) {
        NetApi.getDiscoveryCategoryContent(category,page,size,callback);
    }

    @Override
    public HotCourseItem[] transformData(int responseCode, CommonProtocol result) {
        // responseCode is not used; result.info must hold a JSON array, and each element becomes
        // one HotCourseItem row.
        return JsonUtil.json2Bean(result.info,HotCourseItem[].class);
    }
}
