package com.beltabex.mobicomkit.uiwidgets.gardebex;

import android.content.Context;

import com.gardebex.prtripsland_android.adapter.listview.FavoritesAdapter;

import java.util.List;

/**
 * Rows of ShareDialog: one label each, the label as the row view's tag.
 */
public class ShareAdapter extends FavoritesAdapter {

    public ShareAdapter(List<String> lstShare, Context context) {
        super(lstShare, context);
    }
}
