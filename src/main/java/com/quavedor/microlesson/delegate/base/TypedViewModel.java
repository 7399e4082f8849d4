/*
 * Model interface whose viewType result the adapter passes to holder creation and binding.
 */
package com.quavedor.microlesson.delegate.base;

public interface TypedViewModel {

    int viewType();
}
