package com.gardebex.prtripsland_android.adapter.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

/**
 * Rows of a pick-one dialog (dialog_triptown). Each row view carries its item as its tag, because
 * the dialog reads the chosen item back from the tapped view.
 */
public class TriptownAdapter extends BaseAdapter {

    private List<TripTown> list;
    private Context context;

    public TriptownAdapter(List<TripTown> lstTripTowns, Context context) {
        this.list = lstTripTowns;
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
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item_triptown_dropdown, parent, false);

        TextView tvName = (TextView) view.findViewById(R.id.name);
        tvName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        tvName.setText(list.get(position).getName());

        view.setTag(list.get(position));
        return view;
    }
}
