/*
 * Lets the user pick a student category from a grid of icons fetched from the server, saves the
 * choice, and moves on to ChooseLess. onCreate requests the categories through NetApi and installs
 * the adapter only when a non-empty array arrives. A tap writes the chosen category's id into the
 * shared UserInfo instance, saves it, uploads it, and opens the next screen. The click listener
 * therefore depends on studentTypeBeans having been filled by that earlier callback.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.JsonUtil;

public class StudentType extends Activity {

    private GridView stu_gv_type;
    private StudentTypeBean[] studentTypeBeans;
    private StudTypeAdapter studTypeAdapter;

    public static void showStudentType(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, StudentType.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_type);
        stu_gv_type = (GridView) findViewById(R.id.stu_gv_type);
        // The grid stays empty if the request fails or returns no entries. The click listener
        // below is registered either way.
        NetApi.getStudentIcon(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol info) {
                studentTypeBeans = JsonUtil.json2Bean(info.info, StudentTypeBean[].class);
                if (studentTypeBeans != null && studentTypeBeans.length > 0) {
                    studTypeAdapter = new StudTypeAdapter(StudentType.this, studentTypeBeans);

                    stu_gv_type.setAdapter(studTypeAdapter);
                }
            }

            @Override
            public void onFailure(CommonProtocol info) {

            }
        });
        stu_gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final UserInfo userInfo = UserInfo.getInstance();
                // position indexes the same array that was handed to the adapter, so the tapped
                // cell and the stored id always match.
                userInfo.groups = studentTypeBeans[position].id;
                // Saved locally before the upload. The null callback means nothing waits for the
                // upload result before the next screen opens.
                UserInfo.save();
                NetApi.uploadUserInfo(null);
                ChooseLess.showChooseLess(StudentType.this);
            }
        });
    }

    class StudTypeAdapter extends BaseAdapter {

        public Context mContext;
        public StudentTypeBean[] studentTypeBeans;
        private LayoutInflater layoutInflater;

        public StudTypeAdapter(Context context, StudentTypeBean[] studentTypeBeans) {
            this.studentTypeBeans = studentTypeBeans;
            this.mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return studentTypeBeans.length;
        }

        @Override
        public Object getItem(int position) {
            return studentTypeBeans[position];
        }

        @Override
        public long getItemId(int position) {
            // Position also serves as the id, so onItemClick receives an id equal to its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell reuses its inflated layout. Both the icon and the name are
            // overwritten below, so no stale content from an earlier position remains.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.stu_type_item, null);
            }
            StudentTypeBean studentTypeBean = studentTypeBeans[position];
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.iv_stutype_id);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_stu_decription);
            simpleDraweeView.setImageURI(Uri.parse(studentTypeBean.icon));
            textView.setText(studentTypeBean.name);
            return convertView;
        }
    }

}
