/*
 * Stand-in for the roc ActionSheet library (not served by any registry): a plain dialog at the
 * bottom of the screen listing the menu items over a cancel button; a tapped item goes to the
 * listener by its index and closes the sheet.
 */
package com.roc.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionSheet extends Dialog {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final LinearLayout menu;
    private MenuItemClickListener itemClickListener;
    private String cancelButtonTitle = "Cancel";

    public ActionSheet(Context context) {
        super(context);
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        setContentView(menu);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCancelButtonTitle(String title) {
        cancelButtonTitle = title;
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void addItems(String... titles) {
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            addButton(titles[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    private TextView addButton(String title) {
        TextView button = new TextView(getContext());
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density));
        menu.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void showMenu() {
        addButton(cancelButtonTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        show();
    }
}
