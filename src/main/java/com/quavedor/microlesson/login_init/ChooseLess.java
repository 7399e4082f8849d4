/*
 * Shows a subject-picking screen. The screen loads a subject tree from the server and lists each
 * top-level subject with its children as tappable buttons. The outer LessType adapter builds one
 * row per subject and gives each row a horizontal inner RecyclerView backed by a new LessionAll
 * adapter. That inner adapter colors its buttons by the subject's numeric color_id. Tapping a
 * child adds its id to subscribedIds, which the activity and adapters share. Every onPause uploads
 * that set as a comma-joined string. The next button opens ChooseTeacher, and that transition also
 * pauses this screen and triggers the upload.
 */
package com.quavedor.microlesson.login_init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;

import java.util.HashSet;
import java.util.Set;

public class ChooseLess extends Activity implements View.OnClickListener {
    private static final String TAG="ChooseLess";
    private RecyclerView recy_lesstype;
    private LessType lessTypeAdpter;
    /**
     * Color codes compared against Integer.parseInt(subject.color_id). They choose the title
     * color, the unselected stroke background and the tapped solid background.
     */
    public static final int BLUE = 0;
    public static final int GREEN = 1;
    public static final int YELLOW = 2;
    public static final int RED = 3;
    /**
     * Stays null until the subscribe request succeeds. The adapter is created only after a
     * non-null, non-empty check.
     */
    private Subject[] subjects;
    private Button choose_less_next;
    /**
     * A shared buffer reused by asArrayString, which clears it at the start of every call.
     */
    StringBuilder subscribedIdsStringBuilder = new StringBuilder();
    /**
     * Holds the ids of child subjects the user has tapped. The HashSet ignores repeated taps, and
     * no code here removes an id once it is added.
     */
    Set<String> subscribedIds = new HashSet<>();

    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void showChooseLess(Activity a) {
        Intent intent = new Intent(); // 显示
        intent.setClass(a, ChooseLess.class);
        a.startActivity(intent);
    }

    /**
     * Joins the set with commas and trims the trailing comma. For example, {"3","7"} builds "3,7,"
     * and returns "3,7". An empty set returns "". HashSet iteration order is unspecified, so the
     * id order can vary.
     */
    String asArrayString(Set<String> set) {
        subscribedIdsStringBuilder.setLength(0);
        for (String setItem : set) {
            subscribedIdsStringBuilder.append(setItem).append(",");
        }
        int length = subscribedIdsStringBuilder.length();
        if (length > 0) {
            subscribedIdsStringBuilder.setLength(length - 1);
        }
        return subscribedIdsStringBuilder.toString();
    }

    public void getData() {
    }

    @Override
    public void onClick(View v) {
        // Only the next button is handled. Leaving for ChooseTeacher pauses this activity, and
        // onPause then uploads the current selection.
        switch (v.getId()) {
            case R.id.choose_less_button_next:
                ChooseTeacher.showChooseTeacher(this);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_lesson);
        recy_lesstype = ((RecyclerView) findViewById(R.id.recyview_less));
        recy_lesstype.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)); // false:不反转
        // The subject list loads asynchronously. If the request fails, or the response decodes to
        // an empty array, no adapter is attached and the list stays blank.
        NetApi.doUserSubscribe(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                Log.d(TAG, "onSuccess: result" + result);
                // Decodes the response's info field as a JSON array of Subject.
                subjects = JsonUtil.json2Bean(result.info, Subject[].class);
                Log.d(TAG, "onSuccess: subjects" + subjects);
                if (subjects != null && subjects.length > 0) {
                    lessTypeAdpter = new LessType(ChooseLess.this, subjects);
                    recy_lesstype.setAdapter(lessTypeAdpter);
                }
            }

            @Override
            public void onFailure(CommonProtocol result) {

            }
        });
        // The button is wired after the request is started, so it works even before the list
        // arrives.
        choose_less_next = ((Button) findViewById(R.id.choose_less_button_next));
        choose_less_next.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, before super.onPause. It sends the whole current selection each
        // time, including an empty string when nothing was tapped. Both outcomes are only logged.
        NetApi.subscribingSubjects(asArrayString(subscribedIds), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                Log.d(TAG, "onSuccess: ======上传成功！");

            }

            @Override
            public void onFailure(CommonProtocol result) {
                Log.d(TAG, "onSuccess: ======上传失败！");
            }
        });
        super.onPause();
    }

    /**
     * 主适配器
     */
    class LessType extends RecyclerView.Adapter<LessType.LessTypeViewHolder> {
        /**
         * Overwritten on every bind. Each row's inner RecyclerView still receives its own new
         * manager.
         */
        private StaggeredGridLayoutManager layout1;
        private Context mcontext;
        private Subject[] subjects;
        private LayoutInflater layoutInflater;
        /**
         * Holds only the most recently bound subject and is replaced at each bind.
         */
        private Subject subject;

        public LessType(Context context, Subject[] subject) {
            this.subjects = subject;
            this.mcontext = context;
            layoutInflater = LayoutInflater.from(this.mcontext);
        }

        @Override
        public LessType.LessTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LessType.LessTypeViewHolder(layoutInflater.inflate(R.layout.recyview_less_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LessType.LessTypeViewHolder holder, int position) {
            subject = subjects[position];
            ImageLoader.loadImageAsync(holder.less_gao,Uri.parse(subject.cover_w)); // 静态图
            holder.tv_lessTyp_name.setText(subject.name); // 款的内容
            Subject[] list = subjects[position]._child; // 款的 课程
            // Four or more children are laid out in two horizontal rows, and fewer children in one
            // row.
            if (list.length >= 4) {
                layout1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                layout1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            }
            holder.recy_view_item.setLayoutManager(layout1);
            // 款的课程列表
            if (!TextUtils.isEmpty(subject.color_id)) {
                LessionAll lessionAdapter = new LessionAll(mcontext, Integer.parseInt(subject.color_id), list);
                holder.recy_view_item.setAdapter(lessionAdapter);
                setLessTypeText(holder, Integer.parseInt(subject.color_id));
            } else {
                // A row without a color shows no child buttons. It restores the title color saved
                // when the holder was created, which undoes any color left from a previous bind.
                holder.recy_view_item.setAdapter(null);
                holder.tv_lessTyp_name.setTextColor(holder.defaultNameColors);
            }
        }

        @Override
        public int getItemCount() {
            // subjects is non-null here because the adapter is only constructed after the null and
            // length check in onSuccess.
            return subjects.length;
        }

        /**
         * 主适配器的ViewHolder
         */
        class LessTypeViewHolder extends RecyclerView.ViewHolder {

            private final SimpleDraweeView less_gao;
            private final TextView tv_lessTyp_name;
            private final RecyclerView recy_view_item;
            /**
             * Captured before any bind recolors the title, so it keeps the layout's original
             * colors.
             */
            private final ColorStateList defaultNameColors;

            public LessTypeViewHolder(final View itemView) {
                super(itemView);
                recy_view_item = ((RecyclerView) itemView.findViewById(R.id.recy_view_item));
                tv_lessTyp_name = (TextView) itemView.findViewById(R.id.tv_lessTyp_name);
                defaultNameColors = tv_lessTyp_name.getTextColors();
                less_gao = (SimpleDraweeView) itemView.findViewById(R.id.less_gao);
            }

        }

        /**
         * 款的课程 Adapter
         */
        class LessionAll extends RecyclerView.Adapter<LessionAll.LessionAllViewHolder> {

            private Context mContext;
            private Subject[] childs;
            private LayoutInflater layoutInflater;
            private String name;
            /**
             * One of BLUE, GREEN, YELLOW or RED. Any other value matches no case, so the layout's
             * default styling stays.
             */
            private int type;

            public LessionAll(Context mcontext, int type, Subject[] childs) {

                this.childs = childs;
                this.type = type;
                this.mContext = mcontext;

                layoutInflater = LayoutInflater.from(this.mContext);
            }

            @Override
            public LessionAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view_lessionAll = layoutInflater.inflate(R.layout.lessionall_item, parent, false);
                return new LessionAllViewHolder(view_lessionAll);
            }

            @Override
            public void onBindViewHolder(final LessionAllViewHolder holder, final int position) {
                // The name field is shared and is replaced on each bind. It is read only within
                // that same bind.
                name = childs[position].name;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Even positions get a 50 px left margin and odd positions get 100 px, each with a
                // 50 px bottom margin. So positions 0, 1 and 2 get 50, 100 and 50 px. These values
                // are raw pixels, not dp.
                if (position % 2 == 0) { // 第一组
                    layoutParams.leftMargin = 50;
                    layoutParams.bottomMargin = 50;
                } else { // 第二组
                    layoutParams.leftMargin = 100;
                    layoutParams.bottomMargin = 50;
                }
                holder.bt_less.setLayoutParams(layoutParams);
                holder.bt_less.setText(name);
                // Every bind starts from the unselected look. The tapped look comes only from a
                // click, and rebinding does not restore it for ids already in subscribedIds.
                setTextColor(holder);
                holder.bt_less.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time. Tapping the same button again leaves
                        // the set unchanged.
                        subscribedIds.add(childs[position].id);
                        Log.d(TAG, "onClick: subscriId=======" + subscribedIds.toString());
                        // 点击去掉原有背影，加上新的背影
                        switch (type) {
                            case BLUE:
                                holder.bt_less.setBackgroundResource(R.drawable.button_background_solid_blue);
                                break;
                            case GREEN:
                                holder.bt_less.setBackgroundResource(R.drawable.button_background_solid_green);

                                break;
                            case YELLOW:
                                holder.bt_less.setBackgroundResource(R.drawable.button_background_solid_yellow);

                                break;
                            case RED:
                                holder.bt_less.setBackgroundResource(R.drawable.button_background_solid_pinck);

                                break;
                        }
                        holder.bt_less.setTextColor(Color.WHITE);
                    }
                });

            }

            /**
             * Sets the unselected look of colored text on a stroke background. getResources()
             * resolves through the enclosing activity, because these inner classes are not static.
             */
            private void setTextColor(LessionAllViewHolder holder) {
                switch (type) {
                    case BLUE:
                        holder.bt_less.setTextColor(getResources().getColor(R.color.blue));
                        holder.bt_less.setBackgroundResource(R.drawable.button_background_stroke_blue);
                        break;
                    case GREEN:
                        holder.bt_less.setTextColor(getResources().getColor(R.color.green));
                        holder.bt_less.setBackgroundResource(R.drawable.button_background_stroke_green);
                        break;
                    case YELLOW:
                        holder.bt_less.setTextColor(getResources().getColor(R.color.yellow));
                        holder.bt_less.setBackgroundResource(R.drawable.button_background_stroke_yellow);
                        break;
                    case RED:
                        holder.bt_less.setTextColor(getResources().getColor(R.color.red));
                        holder.bt_less.setBackgroundResource(R.drawable.button_background_stroke_pinck);
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return childs.length;
            }

            class LessionAllViewHolder extends RecyclerView.ViewHolder {

                private final TextView bt_less;

                public LessionAllViewHolder(View itemView) {
                    super(itemView);
                    bt_less = (TextView) itemView.findViewById(R.id.bt_less);
                }
            }
        }

        /**
         * Receives the parsed color_id, not an adapter position. For yellow and red, the title
         * uses yellow_ok and pinck, which differ from the yellow and red used on the buttons.
         */
        private void setLessTypeText(LessTypeViewHolder holder, int position) {
            switch (position) {
                case BLUE:
                    holder.tv_lessTyp_name.setTextColor(getResources().getColor(R.color.blue));
                    break;
                case GREEN:
                    holder.tv_lessTyp_name.setTextColor(getResources().getColor(R.color.green));
                    break;
                case YELLOW:
                    holder.tv_lessTyp_name.setTextColor(getResources().getColor(R.color.yellow_ok));
                    break;
                case RED:
                    holder.tv_lessTyp_name.setTextColor(getResources().getColor(R.color.pinck));
                    break;
            }
        }
    }
}
