/*
 * Shows tool entries in a ListView with the same row layout as ToolsAdapter but one fixed icon for
 * every row. getView inflates a new row, sets the title in light Roboto and tags the row with its
 * Tools item.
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

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Tools;

import java.util.List;

public class ToolsListAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it for its layout inflater.
     */
    Context context;
    List<Tools> list;

    public ToolsListAdapter(Context context, List<Tools> lstTools) {
        this.list = lstTools;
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
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_tools, null, true);

        TextView name = (TextView)view.findViewById(R.id.tv1);
        ImageView imagen = (ImageView)view.findViewById(R.id.iv1);

        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        name.setText(list.get(position).getTitle());

        // Every row gets the information icon whatever the tool's id, unlike the id-based choice
        // in ToolsAdapter.
        imagen.setImageResource(R.mipmap.ic_tools_information);

        view.setTag(list.get(position));
        return view;
    }
}
