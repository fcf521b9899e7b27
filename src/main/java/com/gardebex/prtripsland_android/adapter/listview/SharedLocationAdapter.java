/*
 * Lists shared locations in a ListView: each row names whose location it is and when it was last
 * updated. getView builds a new row per call and fills it from the entry at that position, and the
 * other methods read the list stored by the constructor.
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
import com.gardebex.prtripsland_android.entity.base.SharedLocation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SharedLocationAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it for its layout inflater.
     */
    Context context;
    List<SharedLocation> lstLocations;

    public SharedLocationAdapter(Context context, List<SharedLocation> lstLocations) {
        this.lstLocations = lstLocations;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lstLocations.size();
    }

    @Override
    public Object getItem(int position) {
        return lstLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_share_location, null, true);

        TextView name = (TextView)view.findViewById(R.id.tvTitle);
        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));

        // Without a friend the title keeps the layout's text; with one it reads "Location of "
        // followed by the friend's name.
        if ( lstLocations.get(position).getFriend() != null )
            name.setText("Location of "+lstLocations.get(position).getFriend().getName());

        TextView description = (TextView)view.findViewById(R.id.tvDescription);
        // The description uses the bold font as well, the same as the title.
        description.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));

        // A null lastUpdate leaves the description as the layout sets it.
        if ( lstLocations.get(position).getLastUpdate() != null ) {
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH);
            description.setText(df.format(lstLocations.get(position).getLastUpdate()));
        }
        view.setTag(lstLocations.get(position));
        return view;
    }
}
