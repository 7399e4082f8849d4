/*
 * Stand-in for the superslim library's grid section (not served by any registry): only the ID and
 * the layout params the app sets on its items. Laid out by this package's LayoutManager.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class GridSLM {

    public static final int ID = 1;

    /**
     * Where an item sits: the first position of its section (whose item is the section's header)
     * and the number of columns of the section's grid.
     */
    public static class LayoutParams extends GridLayoutManager.LayoutParams {

        public boolean isHeader;
        int slm = ID;
        int numColumns = 1;
        int firstPosition;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * The params themselves when they are already grid params, else grid params with the
         * same size and margins (a full-width row without any).
         */
        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source instanceof LayoutParams) {
                return (LayoutParams) source;
            }
            if (source == null) {
                return new LayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            }
            return source instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) source) : new LayoutParams(source);
        }

        public void setSlm(int slm) {
            this.slm = slm;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
