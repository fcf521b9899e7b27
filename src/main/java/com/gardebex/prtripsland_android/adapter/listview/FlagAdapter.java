/*
 * Feeds a list of Flag entities to a ListView using the same row layout as the activity list.
 * getView inflates a new row on each call and fills three indicators from the flag's tag: a badge
 * from its type, a count of its tag categories, and the title of the tag's linked activity. Each
 * indicator switches to an off icon when its data is missing. The layout's time labels are hidden,
 * and the row view is tagged with its Flag for click handlers.
 */
package com.gardebex.prtripsland_android.adapter.listview;

import android.app.Activity;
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
import com.gardebex.prtripsland_android.entity.base.Flag;

import java.util.List;

public class FlagAdapter extends BaseAdapter {

    private Context context;

    private List<Flag> lstFlag;

    public FlagAdapter(Context context, List<Flag> lstFlag){
        this.context = context;
        this.lstFlag = lstFlag;
    }

    @Override
    public int getCount() {
        return lstFlag.size();
    }

    @Override
    public Object getItem(int position) {
        return lstFlag.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View  convertView, ViewGroup viewGroup) {
        // The cast throws ClassCastException unless context is an Activity.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        View view = inflater.inflate(R.layout.list_item_activity, null, true);

        Flag flag = (Flag)getItem(position);

        if(flag.getTag() != null && flag.getTag().getType() != null && !flag.getTag().getType().equalsIgnoreCase("none")) {
            // This match is case-sensitive and has no default, so a type other than the three
            // lowercase strings leaves the badge views as inflated.
            switch (flag.getTag().getType()) {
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

        // A tag with an empty category list shows 0 with the active icon; only a missing tag or a
        // null list gives the off icon.
        if(flag.getTag() != null && flag.getTag().getTagCategories() != null) {
            ((TextView) view.findViewById(R.id.tvItemTag)).setText(String.valueOf(flag.getTag().getTagCategories().size()));
            ((ImageView) view.findViewById(R.id.ivItemTag)).setImageResource(R.mipmap.ic_item_list_tag);
        }
        else{
            ((TextView) view.findViewById(R.id.tvItemTag)).setText("");
            ((ImageView) view.findViewById(R.id.ivItemTag)).setImageResource(R.mipmap.ic_item_list_tag_off);
        }

        // The booking title comes from the activity linked to the flag's tag, not from the flag
        // itself.
        if (flag.getTag() != null && flag.getTag().getActivity() != null){
            ((TextView) view.findViewById(R.id.tvItemBooking)).setText(flag.getTag().getActivity().getTitle());
            ((ImageView) view.findViewById(R.id.ivItemBooking)).setImageResource(R.mipmap.ic_item_list_booking);
        }
        else{
            ((TextView) view.findViewById(R.id.tvItemBooking)).setText("");
            ((ImageView) view.findViewById(R.id.ivItemBooking)).setImageResource(R.mipmap.ic_item_list_booking_off);
        }

        // Flags carry no times, so both date labels of the shared layout are set to GONE, which
        // also frees the space they would take.
        view.findViewById(R.id.tvHourStart).setVisibility(View.GONE);
        view.findViewById(R.id.tvHourEnd).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(flag.getTitle());
        ((TextView) view.findViewById(R.id.tvTitle)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        // Scaled to fit 480 by 480 pixels, cached on disk in source and resized form, with
        // ic_imagen_default shown if loading fails.
        Glide.with(context)
                .load(flag.getPhoto())
                .error(R.mipmap.ic_imagen_default)
                .override(480,480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView) view.findViewById(R.id.ivImagen)));

        view.setTag(flag);

        return view;
    }
}
