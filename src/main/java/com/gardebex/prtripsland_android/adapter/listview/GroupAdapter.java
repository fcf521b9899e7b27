/*
 * Shows Group entries as rows in the friend row layout, with the group name in Roboto Light and a
 * circular group photo. Each getView call inflates a new row, fills it from the group at that
 * position and tags it with that group. The context must be an Activity for the inflater cast to
 * work.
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
import com.gardebex.prtripsland_android.entity.base.Group;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GroupAdapter extends BaseAdapter {

    List<Group> list;

    Context context;

    public GroupAdapter(Context context, List<Group> lstGroup){
        this.list = lstGroup;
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
        // The position doubles as the id, so it changes when groups before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = ((android.app.Activity)context).getLayoutInflater();

        // Reuses the friend row layout, so the name goes into tvName and the group photo into the
        // view with id ivFriend.
        view = inflater.inflate(R.layout.list_item_friend, null, true);

        Group group = list.get(i);

        TextView tvName = (TextView)view.findViewById(R.id.tvName);
        tvName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        tvName.setText(group.getName());

        // Cropped to a circle, scaled to fit 480 by 480, and cached on disk. ic_group is shown
        // instead of the person icon when loading fails.
        Glide.with(context)
                .load(group.getPhoto())
                .error(R.mipmap.ic_group)
                .bitmapTransform(new CropCircleTransformation(context))
                .override(480,480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView)view.findViewById(R.id.ivFriend)));

        view.setTag(list.get(i));

        return view;
    }
}
