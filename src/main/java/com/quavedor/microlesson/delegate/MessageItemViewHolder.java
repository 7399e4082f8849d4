/*
 * Renders one notification row and handles a tap on it. bindData builds an HTML string from the
 * alert text and a localized link label, shows the creation time, and shows the icon only when
 * status is 0. A tap sends a confirm request that marks the item read on success. It also jumps
 * right away, without waiting for the reply, to the target given by the item's extras, with jump
 * type 30 turned into 16.
 */
package com.quavedor.microlesson.delegate;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.delegate.base.DataBindingViewHolder;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.MessageItem;
import com.quavedor.microlesson.jpush.JumpToAction;

public class MessageItemViewHolder extends DataBindingViewHolder<MessageItem> implements View.OnClickListener {
    private TextView notificationTime;
    private TextView nickname;
    private ImageView messageIcon;
    private MessageItem messageItem;

    public MessageItemViewHolder(View itemView) {
        super(itemView);
        notificationTime = (TextView) itemView.findViewById(R.id.notification_time);
        nickname = (TextView) itemView.findViewById(R.id.nickname);
        messageIcon = (ImageView) itemView.findViewById(R.id.message_icon);
        itemView.setOnClickListener(this);
    }



    @Override
    public void bindData(MessageItem data, int position, int viewType) {
        // Kept because onClick gets no data argument; it always acts on the last item bound to
        // this reused holder.
        messageItem = data;
        String txt = "<font color=#999999>" + data.content.alert + ", </font> <font color=#2ACBD8><u>"
                + itemView.getResources().getString(R.string.see_notification) + "<u></font>";
        nickname.setText(Html.fromHtml(txt));
        notificationTime.setText(data.create_time);
        // Hidden first, then shown again for unread items, because holders are reused; without the
        // reset a read row could keep the icon from an earlier unread one.
        messageIcon.setVisibility(View.GONE);
        if (data.status == 0) {
            messageIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        //请求服务器更新消息状态
        NetApi.confirmNotification(messageItem.id, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                messageItem.read();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {

            }
        });


        Context context = v.getContext();
        // Example: jump_type 30 gives jumpType 16 and rewrites the item's own field to 16, so
        // later taps take the else branch with 16; jump_type 5 gives jumpType 5.
        int jumpType = 16;
        if (messageItem.content.extras.jump_type == 30) {
            messageItem.content.extras.jump_type = 16;
        } else {
            jumpType = messageItem.content.extras.jump_type;
        }
        JumpToAction.jumpTo(context, jumpType, messageItem.content.extras.jump_to
                ,messageItem.content.title);
    }
}
