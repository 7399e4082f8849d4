/*
 * The message list screen: the generic refreshable list activity does the loading, paging and
 * display, and this subclass only supplies a MessageListDelegate, ignoring the intent and
 * settings.
 */
package com.quavedor.microlesson.delegate;

import android.content.Intent;

import com.quavedor.microlesson.delegate.base.NetworkRefreshableListActivity;
import com.quavedor.microlesson.http.bean.MessageItem;

public class MessageListActivity extends NetworkRefreshableListActivity<MessageListDelegate,MessageItemViewHolder ,MessageItem> {
    @Override
    protected MessageListDelegate setDelegate(Intent intent, Settings settings) {
        return new MessageListDelegate();
    }
}
