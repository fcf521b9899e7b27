/*
 * Lists trip buddies in a ListView: each row shows the friend's name, a circular photo and one
 * icon per privilege the buddy holds. getView inflates a fresh list_item_tripbuddy row, walks the
 * buddy's privileges to reveal matching icons, then starts the photo load and tags the row with
 * the buddy. The other adapter methods read the list passed to the constructor.
 */
package com.gardebex.prtripsland_android.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Privilege;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TripBuddyListAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it for its layout inflater.
     */
    Context context;
    List<TripBuddy> list;

    public TripBuddyListAdapter(Context context, List<TripBuddy> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_tripbuddy, null, true);
        TripBuddy tripBuddy = list.get(position);

        TextView name = (TextView)view.findViewById(R.id.tvName);
        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        // Each buddy needs a friend: its name here and its photo below are read without a null
        // check.
        name.setText(tripBuddy.getFriend().getName());

        // Icons are only ever switched to VISIBLE, so a privilege the buddy lacks leaves its icon
        // as the fresh row has it, and a repeated privilege just sets the same icon twice.
        // getPrivileges() and each privilege id must be non-null.
        for ( Privilege privilege : tripBuddy.getPrivileges() ) {
            // The long id is narrowed to int for the switch, keeping only the low 32 bits:
            // 4294967297 becomes 1 and would show the flag icon. Ids outside 1 to 6 match no case
            // and reveal nothing.
            switch ((int) privilege.getIdPrivilege().longValue()) {
                case 1:
                    view.findViewById(R.id.ivFlag).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    view.findViewById(R.id.ivTriptown).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    view.findViewById(R.id.ivPriorities).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    view.findViewById(R.id.ivSchedule).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    view.findViewById(R.id.ivActivity).setVisibility(View.VISIBLE);
                    break;
                case 6:
                    view.findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // A failed load shows ic_image; the photo is requested at 480x480, cropped to a circle,
        // and cached on disk in both source and transformed form.
        Glide.with(context).load(tripBuddy.getFriend().getPhoto())
                .error(R.mipmap.ic_image)
                .bitmapTransform(new CropCircleTransformation(context))
                .override(480, 480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) view.findViewById(R.id.ivFriend));

        // The buddy rides on the row as its tag, so code holding only the view can read it back.
        view.setTag(list.get(position));
        return view;
    }

}
