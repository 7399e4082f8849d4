/*
 * Full-screen picture dialog that shows one drawable resource as the background of its body image
 * and has a cancel button. The image resource must be set before the dialog is first shown,
 * because onCreate reads it once when building the view. Clicks on the cancel button dismiss the
 * dialog; every other click is forwarded to the external listener given in the constructor or
 * setter.
 */
package com.quavedor.microlesson.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavedor.microlesson.R;

public class PictureDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener onClickListener;
    private ImageView imageViewBody;
    private int imageResource;

    public PictureDialog(Context context) {
        super(context,R.style.picture_dialog);
    }
    public PictureDialog(Context context,View.OnClickListener onClickListener) {
        super(context,R.style.picture_dialog);
        this.onClickListener = onClickListener;
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }
    @Override
    public void onClick(View view) {
        // The cancel button is handled here; the body image, the only other view wired to this
        // listener, falls to the default branch.
        switch(view.getId()){
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                onClickListener.onClick(view);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With cancelling off, the back key and outside touches do not close the dialog, so the
        // cancel button or the caller's own dismiss() is the only way out.
        setCancelable(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_dialog_layout);
        imageViewBody=(ImageView)findViewById(R.id.dialog_body);
        // imageResource is copied into the view only here, so a later setImageResource call does
        // not change an already created dialog.
        imageViewBody.setBackgroundResource(imageResource);
        imageViewBody.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }
    public void setImageResource(int imageResource){
        this.imageResource = imageResource;
    }
    /**
     * 去除取消按钮
     * @param visialbe*/
    public void setVisiableCanale(boolean visialbe){
        // Passing true does nothing; it never makes a hidden button visible again. The button is
        // looked up in the dialog's content, which onCreate inflates.
        if(!visialbe){
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
        }
    }
}
