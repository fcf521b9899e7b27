/*
 * Turns taps on a menu image into screen launches chosen by the color of the touched pixel, and
 * carries a tutorial overlay. onCreateView inflates the layout, captures the image bitmap and sets
 * the listeners. openWindows chooses between four activities, and one of them first loads the
 * journey's triptowns through DTriptown. showTutorial depends on lytTutorial, so it only works
 * after onCreateView.
 */
package com.gardebex.prtripsland_android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.activity.DestinationActivity;
import com.gardebex.prtripsland_android.activity.FlagshipActivity;
import com.gardebex.prtripsland_android.activity.JourneyActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.SearchActivity;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.io.Serializable;
import java.util.List;

public class FlagFragment extends Fragment {
    private Activity activity;
    private RelativeLayout lytTutorial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_flag, container, false);
        ImageView ivMenu=(ImageView)rootView.findViewById(R.id.ivMenu);
        // The cast requires a BitmapDrawable; the bitmap is fetched once and shared with the
        // listener.
        final Bitmap bitmap = ((BitmapDrawable)ivMenu.getDrawable()).getBitmap();
        ivMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // View-relative coordinates index the bitmap as they are.
                int evX = (int) event.getX();
                int evY = (int) event.getY();

                // get pixel color
                int pixel = bitmap.getPixel(evX, evY);

                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                openWindows(redValue, greenValue, blueValue);

                // Returning false does not consume the touch, so normal view handling continues.
                return false;
            }
        });

        lytTutorial=(RelativeLayout)rootView.findViewById(R.id.lytTutorial);
        lytTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lytTutorial.setVisibility(View.GONE);
            }
        });



        return rootView;
    }

    public void showTutorial(){
        lytTutorial.setVisibility(View.VISIBLE);
    }

    /**
     * Compares exact 0–255 channels and ignores alpha; each branch takes one of two triples, none
     * repeats across branches, and an unmatched pixel opens nothing. For example, red 0, green
     * 157, blue 226 reaches the last test and opens FlagshipActivity with the journey.
     */
    private void openWindows(int red, int green, int blue){
        if(red==190&&green==4&&blue==5||red==245&&green==245&&blue==245) {
            startActivity(new Intent(this.getContext(), DestinationActivity.class));
        }else if(red==239&&green==199&&blue==3||red==235&&green==235&&blue==235){
            startActivity(new Intent(this.getContext(), JourneyActivity.class));
        }else if(red==39&&green==142&&blue==9||red==240&&green==240&&blue==240) {
            Intent intent = new Intent(this.getContext(), SearchActivity.class);
            // Reads the towns of the host's journey, so the host must be a MainActivity with a
            // journey set; only the first town in the returned list is passed on as "triptown".
            DTriptown dTriptown = new DTriptown(getActivity());
            Journey journey=((MainActivity)getActivity()).getJourney();
            List<TripTown> lstTripTowns = dTriptown.listFromJourney(journey.getIdJourney());
            // TripTown's date fields are transient, so if the extra goes through Java
            // serialization they arrive null.
            intent.putExtra("triptown", (Serializable) lstTripTowns.get(0));
            startActivity(intent);
        }else if(red==0&&green==157&&blue==226||red==245&&green==245&&blue==240){
            Intent intent = new Intent(this.getContext(), FlagshipActivity.class);
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }

    }
}
