/*
 * Shows FriendWS search results as rows with a name, a city line and a circular photo, both texts
 * in Roboto Light. Each getView call inflates list_item_friend_search anew, fills it from the item
 * at that position, and tags the row with that FriendWS so that a click handler can read the
 * chosen result back from the view.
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
import com.gardebex.prtripsland_android.entity.ws.FriendWS;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FriendSearchAdapter extends BaseAdapter{

    List<FriendWS> list;

    Context context;

    /**
     * Takes the list first and the context second, the reverse order of the other list adapters in
     * this package.
     */
    public FriendSearchAdapter(List<FriendWS> lstFriend, Context context){
        this.list = lstFriend;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when the result list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The cast throws ClassCastException unless context is an Activity.
        LayoutInflater inflater = ((android.app.Activity)context).getLayoutInflater();

        view = inflater.inflate(R.layout.list_item_friend_search, null, true);

        FriendWS friend = list.get(i);

        TextView tvName = (TextView)view.findViewById(R.id.tvName);
        tvName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        tvName.setText(friend.getName());

        // The city line gets the same typeface as the name.
        TextView tvMyCity = (TextView)view.findViewById(R.id.tvMyCity);
        tvMyCity.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        tvMyCity.setText(friend.getCity());

        // Cropped to a circle, scaled to fit 480 by 480, and cached on disk in source and resized
        // form. ic_image is shown when loading fails.
        Glide.with(context)
                .load(friend.getPhoto())
                .error(R.mipmap.ic_image)
                .bitmapTransform(new CropCircleTransformation(context))
                .override(480,480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView)view.findViewById(R.id.ivFriend)));

        view.setTag(list.get(i));

        return view;
    }
}
