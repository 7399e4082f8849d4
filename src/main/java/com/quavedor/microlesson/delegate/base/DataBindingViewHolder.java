/*
 * Base row holder for the generic list; the adapter calls bindData with the model, its position
 * and its view type each time a row is shown.
 */
package com.quavedor.microlesson.delegate.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class DataBindingViewHolder<M extends TypedViewModel> extends RecyclerView.ViewHolder {


    public DataBindingViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(M data, int pos, int viewType);

}
