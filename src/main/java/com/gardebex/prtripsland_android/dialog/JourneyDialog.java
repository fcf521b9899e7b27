/*
 * Lists the journeys of a flagship and opens SearchActivity for the trip town that matches the
 * chosen journey and that flagship. show is overridden so the list appears only when there is a
 * real choice. With no journeys it shows a toast. With one it opens the search directly without
 * displaying the dialog. With more it displays the list.
 */
package com.gardebex.prtripsland_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.activity.SearchActivity;
import com.gardebex.prtripsland_android.adapter.listview.JourneyAdapter;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

public class JourneyDialog extends Dialog {
    private Context context;
    private List<Journey> lstJourney;
    private Flagship flagship;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The clicked row view's tag is cast to Journey, so every row must carry one. The trip
            // town is then looked up in local storage by the journey id together with the flagship
            // id.
            Journey journey = (Journey) view.getTag();
            DTriptown dTriptown = new DTriptown(context);
            TripTown tripTown = dTriptown.get(journey.getIdJourney(), flagship.getIdFlagship());
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("triptown", tripTown);
            context.startActivity(intent);

            // Closed after starting the activity so the picker is gone when the user returns.
            dismiss();
        }
    };

    public JourneyDialog(Context context, List<Journey> lstJourney, Flagship flagship) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_triptown);
        this.context = context;
        this.lstJourney = lstJourney;
        this.flagship = flagship;

        initData();
    }

    private void initData() {
        ((ListView) findViewById(R.id.lvOrderPriceList)).setAdapter(new JourneyAdapter(lstJourney, context));
        ((ListView) findViewById(R.id.lvOrderPriceList)).setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void show() {
        if (!lstJourney.isEmpty()) {
            // With exactly one journey the dialog is never shown, so no dismiss is needed on this
            // path.
            if (lstJourney.size() == 1) {
                DTriptown dTriptown = new DTriptown(context);
                TripTown tripTown = dTriptown.get(lstJourney.get(0).getIdJourney(), flagship.getIdFlagship());

                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("triptown", tripTown);
                context.startActivity(intent);
            } else {
                super.show();
            }
        } else {
            // An empty list means there are no journeys to offer, and the message points the user
            // to refreshing trip towns.
            Toast.makeText(context, "Refresh Triptown in Tagging option", Toast.LENGTH_LONG).show();
        }
    }
}
