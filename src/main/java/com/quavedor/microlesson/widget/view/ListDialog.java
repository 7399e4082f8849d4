/*
 * Shows an optional title above a ListView fed by the given adapter and item click listener, and
 * can be cancelled with back or an outside touch. Item clicks go only to the listener, so the
 * dialog stays open unless the listener dismisses it.
 */
package com.quavedor.microlesson.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavedor.microlesson.R;

public class ListDialog extends Dialog {


    private String title;

    private BaseAdapter adapter;

    /**
     * Kept only to reach the WindowManager for the screen size.
     */
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ListDialog(Context context, String title, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.dialog);
        this.title = title;
        this.adapter = adapter;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d7h_list_dialog_base);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // With an empty title, the title view keeps the text it was inflated with.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) findViewById(R.id.d7h_list_dialog_title_text);
            textView.setText(title);
        }
        ListView listView = (ListView) findViewById(R.id.d7h_list_dialog_listv_content);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Lists of more than seven items cap the window at 70% of the screen height: a screen 1920
        // px tall gives 1344 px.
        if (adapter.getCount() > 7) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            p.height = (int) (dm.heightPixels * 0.7);
            getWindow().setAttributes(p);

        }
    }
}
