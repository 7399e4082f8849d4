/*
 * Shows a set of pictures full screen, one per page, in a ViewPager. show puts the URL array into
 * the intent, and onCreate reads it back and attaches StreamGalleryAdapter. For each page the
 * adapter inflates a drawee view, adds it to the pager and starts an asynchronous image load.
 * destroyItem removes that view again when the pager drops the page.
 */
package com.quavedor.microlesson.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ImageLoader;

public class PictureGalleryActivity extends BaseActivity {

    LayoutInflater layoutInflater;

    StreamGalleryAdapter adapter;

    private ViewPager pager;
    private String[] pictureUrls;

    private static final String PARAM_TIMELINE_PICTURE_URL = "timeline_picture_urls";

    /**
     * The array goes under the same key that onCreate reads, and its length is the page count.
     */
    public static void show(Activity activity, String[] picUrls) {
        Intent intent = new Intent(activity, PictureGalleryActivity.class);
        intent.putExtra(PARAM_TIMELINE_PICTURE_URL, picUrls);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(this);
        pictureUrls = getIntent().getStringArrayExtra(PARAM_TIMELINE_PICTURE_URL);
        setContentView(R.layout.activity_timeline_picture_gallery);
        pager = (ViewPager) findViewById(R.id.stream_pager);
        adapter = new StreamGalleryAdapter();
        pager.setAdapter(adapter);
    }

    /**
     * Takes a View so it can act as a click handler; it runs the normal back behaviour.
     */
    public void onBack(View unused) {
        onBackPressed();
    }

    class StreamGalleryAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pictureUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and then added to the container by hand, so
            // it stays in the pager until destroyItem removes it.
            SimpleDraweeView draweeView = (SimpleDraweeView) layoutInflater.inflate(R.layout.stream_gallery_item_layout, container, false);
            container.addView(draweeView);
            ImageLoader.loadImageAsync(draweeView, pictureUrls[position]);
            return draweeView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
