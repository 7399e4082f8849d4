/*
 * Lists the versions of one special by location, fetched for the specialId passed in the intent,
 * and ticks the row whose location equals the intent's "location" extra. Tapping a row starts
 * SpecialActivityNew with that entry's id and finishes this screen. ButterKnife.bind must run in
 * onCreate before initData, because initData and the network callback use the bound back button
 * and list view.
 */
package com.quavedor.microlesson.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.SpecialVersionLocationEntity;
import com.quavedor.microlesson.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialVersionActivity extends BaseActivity {

    @Bind(R.id.tv_course_exercise_back_button)
    TextView tvCourseExerciseBackButton;

    @Bind(R.id.lv_special_version_list)
    ListView lvSpecialVersionList;

    /**
     * Holds this activity so the adapter can be built inside the network callback, where "this" is
     * the callback.
     */
    private Context mContext;
    private ArrayList<SpecialVersionLocationEntity> specialVersionLocationEntities = new ArrayList<>();
    private String location;
    /**
     * Index of the row that shows the tick; -1 until a row matching location is bound or a row is
     * tapped.
     */
    private int oldPosition = -1;
    private String specialId;

    private void initData() {
        // Both extras may be missing; location is only compared with TextUtils.equals, which
        // tolerates null.
        location = getIntent().getStringExtra("location");

        specialId = getIntent().getStringExtra("specialId");

        loadSpecialVersionList();

        tvCourseExerciseBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadSpecialVersionList() {
        NetApi.getSpecialVersionList(specialId, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                // On failure, only the progress indicator is dismissed, so the list stays without
                // an adapter.
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                Gson gson = new Gson();
                // A TypeToken is used because a plain List class cannot carry the element type
                // Gson needs to build SpecialVersionLocationEntity objects.
                specialVersionLocationEntities = gson.fromJson(protocol.info, new TypeToken<List<SpecialVersionLocationEntity>>() {
                }.getType());
                // The adapter is created only after a successful response, so the list is empty
                // until then.
                lvSpecialVersionList.setAdapter(new specialVersionAdapter(mContext, specialVersionLocationEntities));
                lvSpecialVersionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_version);
        ButterKnife.bind(this);
        mContext = this;
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the row's views in its tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        public TextView name;
        public TextView choose;
        public RelativeLayout item;
    }

    private class specialVersionAdapter extends BaseAdapter {
        private ArrayList<SpecialVersionLocationEntity> mArrayList;
        private LayoutInflater mInflater = null;

        public specialVersionAdapter(Context context, ArrayList<SpecialVersionLocationEntity> list) {
            super();
            this.mArrayList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entity; callers needing the entity must read
            // mArrayList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // 通过LayoutInflater实例化布局
                convertView = mInflater.inflate(R.layout.layout_item_special_version, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.tv_special_version_item_name);
                holder.choose = (TextView) convertView.findViewById(R.id.tv_special_version_item_choose);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_special_version_item);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mArrayList.get(position).getLocation());
            // A row whose location matches the intent's location becomes oldPosition, so the tick
            // logic below marks it.
            if (TextUtils.equals(location, mArrayList.get(position).getLocation())) {
                holder.choose.setVisibility(View.VISIBLE);
                oldPosition = position;
            }
            final TextView textView = holder.choose;
            // A new listener is attached on every bind, so it always captures the row's current
            // position and its own tick view.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textView.getVisibility() == View.VISIBLE) textView.setVisibility(View.GONE);
                    else textView.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(SpecialVersionActivity.this, SpecialActivityNew.class);
                    // The chosen entry's id goes to SpecialActivityNew under "special_id", and
                    // this screen then finishes.
                    intent.putExtra("special_id", mArrayList.get(position).getId());
                    SpecialVersionActivity.this.startActivity(intent);
                    finish();
                    oldPosition = position;
                    notifyDataSetChanged();
                }
            });
            // The check mark is decided only here, overriding the visibility set above. It shows
            // only on oldPosition.
            if (oldPosition == position) {
                holder.choose.setVisibility(View.VISIBLE);
            } else holder.choose.setVisibility(View.GONE);
            return convertView;
        }

    }
}
