/*
 * The contract that keeps the list activity generic: one method builds row holders, one starts a
 * network fetch that reports to the given callback, and one turns the response into models for the
 * adapter.
 */
package com.quavedor.microlesson.delegate.base;

import android.view.ViewGroup;

import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.bean.CommonProtocol;

public interface BusinessLogicDelegate<VH extends DataBindingViewHolder<M>,M extends TypedViewModel> {
    VH createViewHolder(ViewGroup parent, int viewType);
    void doFetch(int requestStartId, int lastPageStartItemId, HttpClient.HttpCallback callback);
    M[] transformData(int requestStartId, CommonProtocol commonProtocol);
}
