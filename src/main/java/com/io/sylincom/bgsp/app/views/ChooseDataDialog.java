/*
 * Builds its whole view in code: a bold centred title above a ListView backed by the given
 * strings, in a window 80% of the screen width. The listener is read at tap time, so it may be set
 * after construction; taps made before that are ignored.
 */
package com.io.sylincom.bgsp.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A title over a list of choices. A tap hands the chosen text to the listener; the caller decides
 * when to dismiss.
 */
public class ChooseDataDialog extends Dialog {

    public interface setonItemOnClickListenerInterface {
        /**
         * Receives the text of the tapped row.
         */
        void dosn(String name);
    }

    private setonItemOnClickListenerInterface listener;

    public ChooseDataDialog(Context context, int theme, List<String> list, String title) {
        super(context, theme);
        // A null list becomes an empty one, so the adapter and the tap handler can use it without
        // null checks.
        final List<String> data = list != null ? list : new ArrayList<String>();
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        // 14 dp in pixels: on a density 3.0 screen the padding is 42 px on every side.
        int pad = (int) (14 * dp);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes the same list the adapter shows, so the string passed
                    // is the row's text.
                    listener.dosn(data.get(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            // Applied after setContentView; example: on a 1080 px wide screen the window is 864 px
            // wide, with its height fitting the content.
            getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setonClickListener(setonItemOnClickListenerInterface listener) {
        this.listener = listener;
    }
}
