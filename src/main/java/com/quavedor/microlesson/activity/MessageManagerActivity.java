package com.quavedor.microlesson.activity;

import com.quavedor.microlesson.delegate.MessageListActivity;

/**
 * The message screen that Discovery and Me open: delegate.MessageListActivity under the name its
 * callers use.
 */
public class MessageManagerActivity extends MessageListActivity {
}
