/*
 * Shows tool entries in a ListView, pairing each title with an icon picked by the tool's id.
 * getView inflates a fresh list_item_tools row, sets the title in light Roboto, chooses the icon
 * through the id chain and then tags the row with its Tools item. The count, item and id methods
 * read the list held from the constructor.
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

public class ToolsAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it for its layout inflater.
     */
    Context context;
    List<Tools> list;

    public ToolsAdapter(Context context, List<Tools> lstTools) {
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

        // getIdTool() must not be null, since equals is called on it. The literals must be longs:
        // Long.equals only matches another Long, so comparing against an int 1 would never
        // succeed.
        Long idTool = list.get(position).getIdTool();
        // Ids 1 to 8 map to information, communication, home, health, airport, baggage, documents
        // and money, as ToolsActivity numbers them. Any other id leaves the icon as the layout
        // sets it.
        if ( idTool.equals(1L) )
            imagen.setImageResource(R.mipmap.ic_tools_information);
        else if ( idTool.equals(2L) )
            imagen.setImageResource(R.mipmap.ic_tools_communication);
        else if ( idTool.equals(3L) )
            imagen.setImageResource(R.mipmap.ic_tools_home);
        else if ( idTool.equals(4L) )
            imagen.setImageResource(R.mipmap.ic_tools_health);
        else if ( idTool.equals(5L) )
            imagen.setImageResource(R.mipmap.ic_tools_airport);
        else if ( idTool.equals(6L) )
            imagen.setImageResource(R.mipmap.ic_tools_baggage);
        else if ( idTool.equals(7L) )
            imagen.setImageResource(R.mipmap.ic_tools_documents);
        else if ( idTool.equals(8L) )
            imagen.setImageResource(R.mipmap.ic_tools_money);

        // The Tools item is kept on the row as its tag for code holding only the view.
        view.setTag(list.get(position));
        return view;
    }
}
