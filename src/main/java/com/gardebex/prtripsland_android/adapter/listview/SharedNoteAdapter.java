/*
 * Lists shared notes in a ListView with a bold title and a light description per row. getView
 * inflates each row anew, fills it from the note at that position and tags the row with the note;
 * getCount, getItem and getItemId read the list stored by the constructor.
 */
package com.gardebex.prtripsland_android.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.SharedNote;

import java.util.List;

public class SharedNoteAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it to get the layout inflater.
     */
    Context context;
    List<SharedNote> lstNotes;

    public SharedNoteAdapter(Context context, List<SharedNote> lstNotes) {
        this.lstNotes = lstNotes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lstNotes.size();
    }

    @Override
    public Object getItem(int position) {
        return lstNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_share_note, null, true);

        TextView name = (TextView)view.findViewById(R.id.tvTitle);
        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        TextView description = (TextView)view.findViewById(R.id.tvDescription);
        description.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        name.setText(lstNotes.get(position).getTitle());
        // A null description keeps the layout's text, while the title above is set in every case.
        if ( lstNotes.get(position).getDescriptionText() != null ) {
            description.setText(lstNotes.get(position).getDescriptionText());
        }

        // The note is kept on the row as its tag for code holding only the view.
        view.setTag(lstNotes.get(position));
        return view;
    }
}
