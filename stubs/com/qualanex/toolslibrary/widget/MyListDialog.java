// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/** A dialog listing the items; a click calls onListItemClick. */
public class MyListDialog extends Dialog {

    public MyListDialog(Context context, final List<String> items, String title) {
        super(context);
        if (TextUtils.isEmpty(title)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(title);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, pos, id) -> onListItemClick(pos, items.get(pos)));
        setContentView(listView);
    }

    /** Dismisses the dialog; override (calling super) to act on the choice. */
    public void onListItemClick(int pos, String text) {
        dismiss();
    }
}
