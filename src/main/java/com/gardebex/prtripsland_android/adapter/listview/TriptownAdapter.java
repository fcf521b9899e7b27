package com.gardebex.prtripsland_android.adapter.listview;

import android.content.Context;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

/**
 * Rows of a pick-one dialog (dialog_triptown). GenericSpinnerAdapter sets each row view's tag to
 * its trip town, which the dialog reads back from the tapped view.
 */
public class TriptownAdapter extends GenericSpinnerAdapter<TripTown> {

    public TriptownAdapter(List<TripTown> lstTripTowns, Context context) {
        super(context, R.layout.spinner_item_triptown_dropdown, R.layout.spinner_item_triptown_dropdown, lstTripTowns);
    }
}
