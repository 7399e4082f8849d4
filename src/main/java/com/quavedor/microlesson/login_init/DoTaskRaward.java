/*
 * Lists a fixed set of task descriptions in a vertical RecyclerView, with a button below. The
 * adapter reads the descriptions directly from a hard-coded array, so the row count and text never
 * change. The second launcher stores an optional label in a static field. That label is applied to
 * the button only when the button is tapped, and every tap also shows a toast.
 */
package com.quavedor.microlesson.login_init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ToastUtil;

public class DoTaskRaward extends Activity {

    private RecyclerView rv_do_task_reward;
    /**
     * Three entries, so the list always has exactly three rows. The adapter indexes this array by
     * position.
     */
    private String[] descriptions = new String[]{"验证邮箱", "完善个人信息", "推荐好学一课"};
    private Button see_lession_button;
    /**
     * Static, so a label set by one launch carries into later launches, including those made
     * through the one-argument launcher, until it is replaced.
     */
    public static String button_task_name = "";

    public static void showDoTaskRaward(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DoTaskRaward.class);
        activity.startActivity(intent);
    }

    public static void showDoTaskRaward(Activity activity, String button_task) {
        // Stored before startActivity because the click handler reads this static field, not
        // intent extras.
        button_task_name = button_task;
        Intent intent = new Intent();
        intent.setClass(activity, DoTaskRaward.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.do_task_reward);
        rv_do_task_reward = (RecyclerView) findViewById(R.id.rv_do_task_reward);
        rv_do_task_reward.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_do_task_reward.setAdapter(new DoTaskRewardAdapter(this));
        see_lession_button = (Button) findViewById(R.id.see_lession_button);
        see_lession_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label leaves the button's text as the layout defines it.
                if (!TextUtils.isEmpty(button_task_name)) {
                    see_lession_button.setText(button_task_name);
                }
                ToastUtil.show("稍等，没有准备好");
            }
        });
    }

    class DoTaskRewardAdapter extends RecyclerView.Adapter<DoTaskRewardAdapter.DoTaskRewardViewHolder> {

        private Context context;
        private LayoutInflater layoutInflater;

        public DoTaskRewardAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return descriptions.length;
        }

        @Override
        public void onBindViewHolder(DoTaskRewardViewHolder holder, int position) {
            // Position runs from 0 to 2, matching getItemCount.
            holder.tv_task_reward_name.setText(descriptions[position]);
        }

        @Override
        public DoTaskRewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoTaskRewardViewHolder(layoutInflater.inflate(R.layout.do_tast_item, parent, false));
        }

        class DoTaskRewardViewHolder extends RecyclerView.ViewHolder {

            private final TextView tv_task_reward_name;

            public DoTaskRewardViewHolder(View view) {
                super(view);
                tv_task_reward_name = (TextView) view.findViewById(R.id.tv_task_reward_name);
            }

        }

    }

}
