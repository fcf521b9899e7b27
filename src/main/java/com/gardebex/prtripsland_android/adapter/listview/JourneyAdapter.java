package com.gardebex.prtripsland_android.adapter.listview;

import android.content.Context;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.entity.base.Journey;

import java.util.List;

/**
 * Rows of a pick-one dialog (dialog_triptown). GenericSpinnerAdapter sets each row view's tag to
 * its journey, which the dialog reads back from the tapped view.
 */
public class JourneyAdapter extends GenericSpinnerAdapter<Journey> {

    public JourneyAdapter(List<Journey> lstJourney, Context context) {
        super(context, R.layout.spinner_item_triptown_dropdown, R.layout.spinner_item_triptown_dropdown, lstJourney);
    }
}
