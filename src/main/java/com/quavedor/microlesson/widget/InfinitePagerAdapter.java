/*
 * Declares getRealCount, through which an implementing adapter reports its item count.
 */
package com.quavedor.microlesson.widget;

public interface InfinitePagerAdapter {

    int getRealCount();
}
