package com.quavedor.microlesson.util;

import android.app.Activity;

import com.quavedor.microlesson.R;
import com.roc.actionsheet.ActionSheet;

/**
 * Menus that slide up from the bottom of the screen.
 */
public class ActionSheetUtil {

    /**
     * Shows the items over a cancel button; the listener gets the index of the tapped item.
     */
    public static void show(Activity activity, ActionSheet.MenuItemClickListener listener, String... items) {
        ActionSheet actionSheet = new ActionSheet(activity);
        actionSheet.setCancelButtonTitle(activity.getString(R.string.cancel));
        actionSheet.addItems(items);
        actionSheet.setItemClickListener(listener);
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }
}
