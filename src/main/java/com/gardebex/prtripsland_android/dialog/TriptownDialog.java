/*
 * Lists trip towns for a journey and opens TripTownActivity with the chosen trip town and the
 * journey as the "triptown" and "journey" extras. show is overridden as in JourneyDialog. An empty
 * list gives a toast, a single trip town is opened directly without showing the dialog, and only a
 * longer list is displayed.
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
import com.gardebex.prtripsland_android.activity.TripTownActivity;
import com.gardebex.prtripsland_android.adapter.listview.TriptownAdapter;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

public class TriptownDialog extends Dialog {
    private Context context;
    private List<TripTown> lstTripTowns;
    private Journey journey;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The clicked row view's tag is cast to TripTown, so every row's view must carry one;
            // the list position is not used.
            TripTown tripTown = (TripTown) view.getTag();

            Intent intent = new Intent(context, TripTownActivity.class);
            intent.putExtra("triptown", tripTown);
            intent.putExtra("journey", journey);
            context.startActivity(intent);

            // Dismissed after starting the activity so the picker is gone when the user comes
            // back.
            dismiss();
        }
    };

    public TriptownDialog(Context context, List<TripTown> lstTripTowns, Journey journey) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_triptown);
        this.context = context;
        this.lstTripTowns = lstTripTowns;
        this.journey = journey;

        initData();
    }

    private void initData() {
        ((ListView) findViewById(R.id.lvOrderPriceList)).setAdapter(new TriptownAdapter(lstTripTowns, context));
        ((ListView) findViewById(R.id.lvOrderPriceList)).setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void show() {
        if (!lstTripTowns.isEmpty()) {
            // The single-town path passes the same two extras a tap would, so TripTownActivity
            // gets the same input either way.
            if (lstTripTowns.size() == 1) {
                Intent intent = new Intent(context, TripTownActivity.class);
                intent.putExtra("triptown", lstTripTowns.get(0));
                intent.putExtra("journey", journey);
                context.startActivity(intent);
            } else {
                super.show();
            }
        } else {
            // Shown instead of the dialog when there are no trip towns to list.
            Toast.makeText(context, "Refresh Triptown in Tagging option", Toast.LENGTH_LONG).show();
        }
    }
}
