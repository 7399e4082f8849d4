/*
 * Builds a CustomDialog from the given title, body, confirm and cancel texts and click listener,
 * then shows it in one call, so callers need no dialog setup of their own.
 */
package com.quavedor.microlesson.util;

import android.content.Context;
import android.view.View;

import com.quavedor.microlesson.widget.view.CustomDialog;

public class DialogUtil {

    public static void show(Context context, String title, String body, String enterText, String cancelText,
                            View.OnClickListener onClickListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setOnClickListener(onClickListener);
        dialog.setDialogBody(body);
        dialog.setEnterText(enterText);
        dialog.setTitle(title);
        dialog.setCancelText(cancelText);
        dialog.show();
    }
}
