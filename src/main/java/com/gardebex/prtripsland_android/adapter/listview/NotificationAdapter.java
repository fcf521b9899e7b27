/*
 * Binds notifications to a ListView, reusing the friend row layout: each row shows the
 * notification text, the friend's photo cropped to a circle, and colors that mark it read or
 * unread. getView inflates a new row per call, fills it from the notification at that position and
 * tags the row with it, while the other methods read the list directly.
 */
package com.gardebex.prtripsland_android.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Notification;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class NotificationAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it to get the layout inflater.
     */
    Context context;
    List<Notification> list;

    public NotificationAdapter(Context context, List<Notification> list) {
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
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_friend, null, true);
        Notification notification = list.get(position);

        TextView name = (TextView)view.findViewById(R.id.tvName);
        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        name.setText(notification.getText());

        // With no friend no load starts, and the image view keeps what the fresh row gives it.
        if ( notification.getFriend() != null )
            Glide.with(context).load(notification.getFriend().getPhoto())
                    .error(R.mipmap.ic_signup_camera)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .override(480, 480)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) view.findViewById(R.id.ivFriend));

        // isRead is a string: only "true" in any letter case counts as read, so null, "1" or "yes"
        // all render as unread.
        if (!Boolean.parseBoolean(notification.getIsRead())) {
            // Unread rows get white text on dark gray; read rows in the else branch get black on
            // white.
            name.setTextColor(Color.WHITE);
            view.setBackgroundResource(android.R.color.darker_gray);
        } else {
            name.setTextColor(Color.BLACK);
            view.setBackgroundResource(android.R.color.white);
        }

        // Tagging the row with its notification lets code holding only the view read it back.
        view.setTag(list.get(position));
        return view;
    }

}
