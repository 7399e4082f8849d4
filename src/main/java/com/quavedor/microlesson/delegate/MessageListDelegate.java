/*
 * Adds message-specific behaviour to the generic list screen. It inflates message_list_item_layout
 * rows into MessageItemViewHolder and fetches pages through NetApi.getMessageList, passing the
 * callback straight through. It then parses the response's info JSON into a MessageItem array.
 */
package com.quavedor.microlesson.delegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.delegate.base.BusinessLogicDelegate;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.MessageItem;
import com.quavedor.microlesson.util.JsonUtil;

public class MessageListDelegate implements BusinessLogicDelegate<MessageItemViewHolder, MessageItem> {
    @Override
    public MessageItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        return new MessageItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_layout, parent, false));
    }

    @Override
    public void doFetch(int lastPage, int lastPageStartItemId, HttpClient.HttpCallback callback) {
        NetApi.getMessageList(lastPage,lastPageStartItemId,callback);
    }

    @Override
    public MessageItem[] transformData(int requestStartId, CommonProtocol commonProtocol) {
        // requestStartId is not used here; a null or empty array is treated by the caller as a
        // page with no data.
        return JsonUtil.json2Bean(commonProtocol.info,MessageItem[].class);
    }
}
