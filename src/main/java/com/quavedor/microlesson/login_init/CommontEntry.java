/*
 * Shows a grid of app-store logos and, when a cell is tapped, opens that store's web page through
 * a view intent. The static launcher starts the screen from another activity, and onCreate
 * inflates the layout and attaches the inner adapter. The adapter reads both arrays of the
 * enclosing activity and pairs a logo with a link by sharing the same position.
 */
package com.quavedor.microlesson.login_init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;

public  class CommontEntry  extends Activity{

    /**
     * Starts this screen on top of the given activity, which stays on the back stack, so Back
     * returns to it.
     */
    public  static  void  CommontEntryShow(Activity ctx){
        Intent intent= new  Intent(ctx,CommontEntry.class);
        ctx.startActivity(intent);
    }

    private GridView  comment_entry;
    /**
     * Drawable ids in display order; entry n here is paired with entry n of logo_links.
     */
    private int[] images = new int[]{
            R.drawable.icon_baidu,R.drawable.icon_360,
            R.drawable.icom_logo,R.drawable.icon_qq,
            R.drawable.pp_logo_updata};
    /**
     * Store page addresses indexed in step with images; only positions below images.length are
     * ever read.
     */
    private String[] logo_links =new String[]{"http://shouji.baidu.com/software/9380168.html",
                                                "http://zhushou.360.cn/detail/index/soft_id/3040965",
                                                "http://mobile.zhushou.sogou.com/android/appdetail_share.html?app_id=561677",
                                                "http://a.app.qq.com/o/simple.jsp?pkgname=com.quavedor.microlesson",
                                                "http://app.mi.com/detail/103696",
                                                "http://m.pp.cn/detail.html?appid=6630775"} ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commont_entry);
        comment_entry=  (GridView)findViewById(R.id.gv_commont_enry);
        // The adapter is an inner class, so it reads images and logo_links from this activity
        // instance.
        comment_entry.setAdapter(new CommentAdapter(this));


    }

    class  CommentAdapter  extends BaseAdapter{
        private Context context ;
        private LayoutInflater layoutInflater =null;
        private ImageView  iv_logo;
        private SimpleDraweeView logo_link;


        public CommentAdapter(Context context) {
            this.context=context;
            layoutInflater= LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The cell count comes from images alone, so five drawables give five cells, numbered
            // 0 to 4.
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return  images[position];

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is. Its logo and the store page it opens are rebound
            // on every call, so nothing from an earlier position stays.
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.comment_entry_item,null);
            }
            iv_logo= (ImageView) convertView.findViewById(R.id.iv_logo);
            logo_link= (SimpleDraweeView) convertView.findViewById(R.id.iv_logo_link);
            iv_logo.setImageResource(images[position]);
            // Copied into a final local so the click listener keeps this position's address even
            // after the cell is reused for another position.
            final String link = logo_links[position];
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with an http URI lets the system choose an installed app, such
                    // as a browser, to show the page.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
            return   convertView;
        }

    }

}
