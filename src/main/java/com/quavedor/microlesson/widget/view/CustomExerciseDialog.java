/*
 * Shows a non-cancelable confirmation dialog from its own exercise layout, with an HTML body, an
 * enter button and an optional cancel button. Text setters store values that onCreate applies
 * once, so they must be called before the dialog is first shown. Enter calls the supplied listener
 * and then dismisses; cancel only dismisses.
 */
package com.quavedor.microlesson.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavedor.microlesson.R;

public class CustomExerciseDialog extends Dialog implements View.OnClickListener {
    private TextView enter;
    private TextView cancel;
    private TextView contentView;
    private String titleContent;
    private String cancelContent;
    private String enterContent;
    private String editHint;
    private String content;
    private View footerDivider;
    private View.OnClickListener onClickListener;
    /**
     * Set as the enter button's tag so the click listener can read it from the clicked view.
     */
    private Object confirmTag;

    public CustomExerciseDialog(Context context) {
        super(context, R.style.dialog);
    }

    public CustomExerciseDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_enter:
                if (onClickListener != null) {
                    // Dismissal comes after the listener call, so the listener runs while the
                    // dialog is still showing.
                    onClickListener.onClick(v);
                    dismiss();
                } else
                    dismiss();
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches leave it open; only the buttons close it.
        setCancelable(false);

        setContentView(R.layout.course_exercise_show_dialog_cancle);
        enter = (TextView) findViewById(R.id.dialog_enter);
        cancel = (TextView) findViewById(R.id.dialog_cancel);
        contentView = (TextView) findViewById(R.id.dialog_body_text);
        footerDivider = findViewById(R.id.footer_divider);
        enter.setText(enterContent);
        // Empty cancel text hides both the cancel button and its divider, which leaves a single
        // enter button.
        if (!TextUtils.isEmpty(cancelContent)) {
            cancel.setText(cancelContent);
        } else {
            footerDivider.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            // Body text is rendered as HTML; an empty body hides the text view.
            contentView.setText(Html.fromHtml(content));
        } else {
            contentView.setVisibility(View.GONE);
        }
        enter.setTag(confirmTag);

        enter.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setCancelText(String cancelText) {
        this.cancelContent = cancelText;
    }

    public void setDialogBody(String html) {
        this.content = html;
    }

    public void setEnterText(String enterText) {
        this.enterContent = enterText;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setTitle(String titleText) {
        this.titleContent = titleText;
    }


}
