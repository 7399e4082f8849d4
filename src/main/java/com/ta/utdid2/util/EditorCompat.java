/*
 * Applies a preferences editor's pending changes in the background through apply, and does nothing
 * for a null editor.
 */
package com.ta.utdid2.util;

import android.content.SharedPreferences;

public final class EditorCompat {
    public static void applyEditor(SharedPreferences.Editor editor){
        if (editor != null) {
            editor.apply();
        }
    }
}
