/*
 * Builds a non-cancelable message dialog with an optional title, an HTML body, an optional text
 * field, an enter button and an optional cancel button. Setters only store values in fields, and
 * onCreate applies them once when the dialog is first created, so they must be called before it is
 * shown. Enter runs the supplied click listener and then dismisses; cancel only dismisses.
 */
package com.quavedor.microlesson.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private TextView enter;
    private TextView cancel;
    private TextView title;
    private TextView contentView;
    private EditText editText;
    private String titleContent;
    private String cancelContent;
    private String enterContent;
    private String editHint;
    private String content;
    private View headerDivider;
    private View footerDivider;
    private View.OnClickListener onClickListener;
    /**
     * One-way switch set by enableInput; onCreate shows the text field only when it is true.
     */
    private boolean enableInput;

    /**
     * Attached as the enter button's tag, so the click listener can read it with getTag on the
     * view it receives.
     */
    private Object confirmTag;


    public CustomDialog(Context context) {
        super(context, R.style.dialog);
    }

    public CustomDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_enter:
                // The listener runs before dismiss, so it can still read the contents of
                // getEditText.
                if (onClickListener != null) {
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
        // Neither the back key nor an outside touch can dismiss it; only the buttons close it.
        setCancelable(false);

        setContentView(R.layout.dialog_layout);
        enter = (TextView) findViewById(R.id.dialog_enter);
        cancel = (TextView) findViewById(R.id.dialog_cancel);
        title = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.dialog_body_text);
        editText = (EditText) findViewById(R.id.dialog_edit_input);
        editText.setHint(editHint);
        editText.setVisibility(enableInput ? View.VISIBLE : View.GONE);
        footerDivider = findViewById(R.id.footer_divider);
        enter.setText(enterContent);
        // An empty or null cancel text hides the cancel button and its divider, which makes this a
        // one-button dialog.
        if (!TextUtils.isEmpty(cancelContent)) {
            cancel.setText(cancelContent);
        } else {
            footerDivider.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            // The body is parsed as HTML, so tags such as <b> render and literal angle brackets
            // must be escaped.
            contentView.setText(Html.fromHtml(content));
        } else
            contentView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(titleContent)) {
            title.setText(titleContent);
        } else {
            title.setVisibility(View.GONE);
        }
        // Applied once here; calling setConfirmTag after creation does not reach the button.
        enter.setTag(confirmTag);
        enter.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setCancelText(String cancelText) {
        this.cancelContent = cancelText;
    }

    public void setConfirmTag(Object confirmTag) {
        this.confirmTag = confirmTag;
    }

    public void setDialogBody(String html) {
        this.content = html;
    }

    public void setEditTextHint(String editHint) {
        this.editHint = editHint;
    }

    public void setEnterText(String enterText) {
        this.enterContent = enterText;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Stores the text for the dialog's own title view; it does not set the window title.
     */
    public void setTitle(String titleText) {
        this.titleContent = titleText;
    }

    public void enableInput() {
        enableInput = true;
    }

    /**
     * Returns null until onCreate has run.
     */
    public EditText getEditText() {
        return editText;
    }
}
