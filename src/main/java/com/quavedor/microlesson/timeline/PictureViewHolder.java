/*
 * Holds one picture cell of a RecyclerView. The constructor finds the drawee view once, and
 * bindPicture starts an asynchronous load of a URL into that same view on each bind.
 */
package com.quavedor.microlesson.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ImageLoader;

public class PictureViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView picture;

    public PictureViewHolder(View itemView) {
        super(itemView);
        picture = (SimpleDraweeView) itemView.findViewById(R.id.timeline_picture);
    }

    void bindPicture(String url) {
        ImageLoader.loadImageAsync(picture, url);
    }
}
