/*
 * Binds a list of notes to a ListView, one row per note from list_item_note with title,
 * description, last-update time and a thumbnail. getCount, getItem and getItemId read straight
 * from the list passed in, while getView builds each row from scratch, styles it with bundled
 * Roboto fonts and fills it from the note at that position. The user given to the constructor
 * supplies the headers for the thumbnail request. The list is stored as given, so later changes
 * the caller makes to it are what the adapter reads.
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
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotesAdapter extends BaseAdapter {

    /**
     * Must be an Activity: getView casts it to reach the layout inflater, and a plain Context
     * would throw ClassCastException there.
     */
    private Context context;
    private List<Note> list;
    /**
     * Read only when a note has images, to build the request headers.
     */
    private GardeBexUser gardeBexUser;

    public NotesAdapter(Context context, GardeBexUser gardeBexUser, List<Note> list ) {
        this.context = context;
        this.gardeBexUser = gardeBexUser;
        this.list = list;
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
        // The id is the row index, so it follows the position rather than the note.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row starts from the layout's defaults and
        // nothing carries over from an earlier note.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_note, null, true);
        TextView name = (TextView)view.findViewById(R.id.title);
        TextView description = (TextView)view.findViewById(R.id.description);
        TextView date = (TextView)view.findViewById(R.id.date);

        name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        description.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        date.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));

        Note note = (Note)getItem(position);
        name.setText(note.getTitle());
        description.setText(note.getDescription());

        // A formatter is made per row because SimpleDateFormat holds mutable state, so a local
        // instance is never shared between calls.
        DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH);
        // Formatted without a check, so every note shown here needs a lastUpdate value.
        date.setText(df.format(note.getLastUpdate()));

        // Only the first image is shown.
        if ( note.getImages() != null && note.getImages().size() >= 1 ) {
            // The request carries the user's API key and id as headers, so gardeBexUser must be
            // non-null whenever a note has images.
            GlideUrl glideUrl = new GlideUrl (
                    note.getImages().get(0).getPhoto(),
                    new LazyHeaders.Builder()
                            .addHeader("Gardebex-Auth", gardeBexUser.getApiKey())
                            .addHeader("Gardebex-Id-User", gardeBexUser.getIdUser()+"")
                            .build());

            // Glide loads asynchronously into the row's image view: a failed load shows ic_image,
            // the bitmap is requested at 480x480, and both source and resized data go to the disk
            // cache.
            Glide.with(context).load(glideUrl)
                    .error(R.mipmap.ic_image)
                    .override(480, 480)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) view.findViewById(R.id.imagen));
        } else {
            ((ImageView) view.findViewById(R.id.imagen)).setImageResource(R.mipmap.ic_imagen_default);
        }

        // The note rides on the row as its tag, so code holding only the view can get it back with
        // getTag().
        view.setTag(list.get(position));
        return view;
    }
}
