/*
 * Supplies square picture cells for the grid inside a timeline row. The constructor works out the
 * cell size from the screen width with the same formula the list fragment uses for its row height,
 * so the cells fill the height the fragment gives the grid. update copies a URL array into the
 * list the adapter reads. A click on any cell opens the gallery with the whole array.
 */
package com.quavedor.microlesson.timeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.microlesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelinePictureAdapter extends RecyclerView.Adapter<PictureViewHolder> implements View.OnClickListener {
    String[] pictureUrls;
    List<String> pictureUrList=new ArrayList<>();
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private int itemWidth;
    private int itemHeight;
    public static final int CATEGORY_SPAN_COUNT = 3;

    /**
     * The context is cast to Activity here and in onClick, so it has to be an Activity.
     */
    public TimelinePictureAdapter(Context context) {
        this.context=context;
        Display display =((Activity)context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        itemWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.timeline_border_width) * 2) / CATEGORY_SPAN_COUNT;
        itemHeight =itemWidth;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_picture_item_layout, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each cell is set to itemWidth in both directions, which makes it square and one third of
        // the width inside the borders.
        params.width=itemWidth;
        params.height=itemWidth;
        // The adapter itself listens for clicks on every cell, so a click does not tell which
        // picture was chosen.
        view.setOnClickListener(this);
        return new PictureViewHolder(view);
    }

    private String getItem(int position) {
        return pictureUrList.get(position);
    }
    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        holder.bindPicture(getItem(position));
    }

    @Override
    public int getItemCount() {
        return pictureUrList.size();
    }

    public int getItemHeight(){
        return itemHeight;
    }

    /**
     * A null array is ignored and the previous pictures stay. Otherwise the list is replaced
     * whole, and pictureUrls keeps the array for onClick.
     */
    public void update(String[] urls) {
        if(urls==null)return;
        this.pictureUrls=urls;
        pictureUrList.clear();
        pictureUrList.addAll(Arrays.asList(pictureUrls));
        notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        PictureGalleryActivity.show((Activity) context,pictureUrls);
    }
}
