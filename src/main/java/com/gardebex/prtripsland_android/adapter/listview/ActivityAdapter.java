/*
 * Feeds a list of Activity entities to a ListView, one newly inflated row per call to getView.
 * getCount and getItem read straight from the list given to the constructor. getView fills each
 * row with a badge chosen from the entity's tag type, the title, optional start and end times, and
 * a photo loaded through Glide. The row view carries its entity as its tag so that click handlers
 * can get the item back from the clicked view.
 */
package com.gardebex.prtripsland_android.adapter.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Activity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ActivityAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, so getCount and getItem see whatever the list holds at the time of each
     * call.
     */
    private List<Activity> lstActivities;

    public ActivityAdapter(Context context, List<Activity> lstActivities){
        this.context = context;
        this.lstActivities = lstActivities;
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
        return 0;
    }

    @Override
    public View getView(int position, View  convertView, ViewGroup viewGroup) {
        // Written with the full name because Activity in this file means the entity class; the
        // cast throws ClassCastException unless context is an android.app.Activity.
        LayoutInflater inflater = ((android.app.Activity)context).getLayoutInflater();

        View view = inflater.inflate(R.layout.list_item_activity, null, true);

        Activity activity = (Activity)getItem(position);

        if(activity.getTag() != null && activity.getTag().getType() != null && !activity.getTag().getType().equalsIgnoreCase("none")) {
            // This match is case-sensitive, although the none check above ignores case. Only the
            // lowercase strings set a badge, and any other type leaves the badge views as the
            // layout defines them.
            switch (activity.getTag().getType()) {
                case "silver":
                    ((ImageView) view.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_silver);
                    ((TextView) view.findViewById(R.id.tvItemFavorites)).setText("Silver");
                    break;
                case "golden":
                    ((ImageView) view.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_gold);
                    ((TextView) view.findViewById(R.id.tvItemFavorites)).setText("Gold");
                    break;
                case "landmark":
                    ((ImageView) view.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_point);
                    ((TextView) view.findViewById(R.id.tvItemFavorites)).setText("POI");
                    break;
            }
        }
        else{
            ((TextView) view.findViewById(R.id.tvItemFavorites)).setText("");
            ((ImageView) view.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_off);
        }

        ((TextView) view.findViewById(R.id.tvItemBooking)).setText(activity.getTitle());
        ((ImageView) view.findViewById(R.id.ivItemBooking)).setImageResource(R.mipmap.ic_item_list_booking);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(activity.getTitle());
        ((TextView) view.findViewById(R.id.tvTitle)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        // Both labels are filled only when a start time exists, and the end time is formatted
        // under that same check. Locale.US keeps day and month names in English on any device, and
        // hh with a gives a 12-hour clock with AM or PM.
        if(activity.getStartHour() != null){
            ((TextView) view.findViewById(R.id.tvHourStart)).setText("Start Date: " + new SimpleDateFormat("EEE, d MMM yyyy hh:mm a", Locale.US).format(activity.getStartHour()));
            ((TextView) view.findViewById(R.id.tvHourStart)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

            ((TextView) view.findViewById(R.id.tvHourEnd)).setText("End Date: " + new SimpleDateFormat("EEE, d MMM yyyy hh:mm a", Locale.US).format(activity.getEndHour()));
            ((TextView) view.findViewById(R.id.tvHourEnd)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        }

        // Loads the photo into ivImagen scaled to fit 480 by 480 pixels, shows ic_imagen_default
        // if loading fails, and caches both the source and the resized image on disk.
        Glide.with(context)
                .load(activity.getPhoto())
                .error(R.mipmap.ic_imagen_default)
                .override(480,480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView) view.findViewById(R.id.ivImagen)));

        view.setTag(activity);

        return view;
    }
}
