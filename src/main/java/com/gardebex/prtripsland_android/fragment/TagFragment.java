/*
 * Maps taps on a menu image to actions by the color of the touched pixel, and hosts a hideable
 * tutorial overlay. onCreateView inflates the layout, captures the image bitmap and wires the
 * listeners. openWindows starts one of three activities, or in its last branch shows a
 * TriptownDialog over the journey's towns instead of leaving the screen. showTutorial needs
 * onCreateView to have set lytTutorial first.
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
import com.gardebex.prtripsland_android.activity.BookingListActivity;
import com.gardebex.prtripsland_android.activity.FavoritesActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.TaggingActivity;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.dialog.TriptownDialog;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

public class TagFragment extends Fragment{
    private RelativeLayout lytTutorial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tag, container, false);
        ImageView ivMenu = (ImageView) rootView.findViewById(R.id.ivMenu);
        // Needs a BitmapDrawable; the bitmap is taken once and reused by every touch.
        final Bitmap bitmap = ((BitmapDrawable) ivMenu.getDrawable()).getBitmap();
        ivMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // These view coordinates are used as bitmap coordinates with no conversion.
                int evX = (int) event.getX();
                int evY = (int) event.getY();

                // get pixel color
                int pixel = bitmap.getPixel(evX, evY);

                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                openWindows(redValue, greenValue, blueValue);

                // The touch stays unconsumed, so it also reaches the view's own handling.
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
     * Channel values must match exactly, with alpha ignored; each branch has two triples and
     * shares none, so an unmatched pixel does nothing. For example, red 57, green 205, blue 7
     * skips the first three tests and opens the triptown dialog.
     */
    private void openWindows(int red, int green, int blue){
        if(red==190&&green==4&&blue==5||red==245&&green==245&&blue==245) {
            startActivity(new Intent(this.getContext(), TaggingActivity.class));
        }else if(red==239&&green==199&&blue==3||red==235&&green==235&&blue==235){
           Intent intent = new Intent(this.getContext(), FavoritesActivity.class);
            // This cast requires the host to be MainActivity; its journey is sent as the "journey"
            // extra.
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }else if(red==39&&green==142&&blue==9||red==240&&green==240&&blue==240) {
            Intent intent = new Intent(this.getContext(), BookingListActivity.class);
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }else if(red==57&&green==205&&blue==7||red==245&&green==245&&blue==240){
            // Builds a fresh DTriptown and reads the journey's towns on each tap, then hands the
            // list and the journey to the dialog, which is shown without starting an activity.
            DTriptown dTriptown=new DTriptown(getActivity()) ;
            List<TripTown> lstTowns=dTriptown.listFromJourney(((MainActivity)getActivity()).getJourney().getIdJourney());
            TriptownDialog triptownDialog=new TriptownDialog(getActivity(),lstTowns,((MainActivity)getActivity()).getJourney());
            triptownDialog.show();
        }

    }
}
