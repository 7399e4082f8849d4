/*
 * Supplies the list logic for hot teachers. Each row inflates hot_teacher_list_item_layout, each
 * page comes from NetApi.getDiscoveryCategoryContent for the stored category, and the response's
 * info field is parsed into TeacherInfo objects.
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
import com.quavedor.microlesson.http.bean.TeacherInfo;
import com.quavedor.microlesson.util.JsonUtil;

public class HotTeacherListDelegate implements BusinessLogicDelegate<HotTeacherListItemViewHolder, TeacherInfo> {
    /**
     * The category is set at construction and passed unchanged with every page request.
     */
    private HotCategory category;

    public HotTeacherListDelegate(HotCategory category) {
        this.category = category;
    }

    @Override
    public HotTeacherListItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new HotTeacherListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_teacher_list_item_layout, parent, false));
    }

    @Override
    public void doFetch(int page, int size, HttpClient.HttpCallback callback) {
        NetApi.getDiscoveryCategoryContent(category, page, size, callback);
    }

    @Override
    public TeacherInfo[] transformData(int responseCode, CommonProtocol result) {
        // responseCode is ignored; result.info must be a JSON array of teachers, so two objects
        // produce a TeacherInfo array of length 2.
        return JsonUtil.json2Bean(result.info, TeacherInfo[].class);
    }
}
