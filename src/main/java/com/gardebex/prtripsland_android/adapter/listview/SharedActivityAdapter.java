/*
 * Lists shared activities in a ListView, each row showing the title in bold and the start and end
 * date-times in light Roboto. Rows are inflated fresh in getView and filled from the entry at that
 * position, while the count, item and id methods read the list as given.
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
import com.gardebex.prtripsland_android.entity.base.SharedActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SharedActivityAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it for its layout inflater.
     */
    Context context;
    List<SharedActivity> lstActivities;

    public SharedActivityAdapter(Context context, List<SharedActivity> lstActivities) {
        this.lstActivities = lstActivities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lstActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return lstActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_share_activity, null, true);

        TextView name = (TextView)view.findViewById(R.id.tvTitle);
        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        TextView dateStart = (TextView)view.findViewById(R.id.tvStartDate);
        dateStart.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        TextView dateEnd = (TextView)view.findViewById(R.id.tvEndDate);
        dateEnd.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        name.setText(lstActivities.get(position).getTitle());
        // A missing start date leaves the start text as the layout sets it; the end date below is
        // handled the same way, independently of the start.
        if ( lstActivities.get(position).getDateStartHour() != null ) {
            // The pattern gives an abbreviated weekday and month, an unpadded day and 24-hour
            // time; Locale.ENGLISH keeps the names in English whatever the device language.
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH);
            dateStart.setText(df.format(lstActivities.get(position).getDateStartHour()));
        }
        if ( lstActivities.get(position).getDateEndHour() != null  ) {
            DateFormat df2 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH);
            dateEnd.setText(df2.format(lstActivities.get(position).getDateEndHour()));
        }

        // The row carries its activity as tag for code that only has the view.
        view.setTag(lstActivities.get(position));
        return view;
    }
}
