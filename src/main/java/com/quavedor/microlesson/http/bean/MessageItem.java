/*
 * Holds one message with its read status, sender and receiver ids, creation time and nested
 * content of alert, title and extras carrying jump fields.
 */
package com.quavedor.microlesson.http.bean;

import com.quavedor.microlesson.delegate.base.TypedViewModel;

public class MessageItem implements TypedViewModel {

    public int status;          // 0:未读 1:已读
    public String id;
    public Content content;
    public String from_user_id;
    public String to_user_id;
    public String create_time;


    public int refresh_flag;


    public boolean hasBeenRead() {
        // Only 1 counts as read, so 0 or any other value reads as unread.
        return 1 == status;
    }

    public void read() {
        // Changes only this object's status field.
        this.status = 1;
    }

    @Override
    public int viewType() {
        // Every message uses view type 0.
        return 0;
    }

    public static class Content {
        public Extras extras;
        public String alert;
        public String title;
    }

    public static class Extras {
        public String jump_to;
        public int jump_type;
        public int refresh_flag;
    }
}
