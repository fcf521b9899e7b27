/*
 * Shows a menu image in which the color of the tapped pixel picks the screen to open, plus two
 * tappable layouts and a tutorial overlay. onCreateView inflates the layout, grabs the image's
 * bitmap once and wires the listeners. A touch reads the pixel under the finger and hands its
 * channels to openWindows, which starts an activity, usually with the host's journey as the
 * "journey" extra. showTutorial relies on lytTutorial, which only onCreateView sets, so it must
 * run after the view is created.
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
import com.gardebex.prtripsland_android.activity.BagActivity;
import com.gardebex.prtripsland_android.activity.CalendarActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.MappingActivity;
import com.gardebex.prtripsland_android.activity.NotesListActivity;
import com.gardebex.prtripsland_android.activity.ToolsActivity;
import com.gardebex.prtripsland_android.activity.TriptixActivity;

public class BagFragment extends Fragment {
    private RelativeLayout lytTutorial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_bag, container, false);
        ImageView ivMenu=(ImageView)rootView.findViewById(R.id.ivMenu);
        // The drawable must be a BitmapDrawable or this cast throws; the bitmap is captured once,
        // so the listener does not see a later change of image.
        final Bitmap bitmap = ((BitmapDrawable)ivMenu.getDrawable()).getBitmap();
        ivMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touch coordinates are view-relative and index the bitmap directly, with no
                // scaling in between.
                int evX = (int) event.getX();
                int evY = (int) event.getY();

                // get pixel color
                int pixel = bitmap.getPixel(evX, evY);

                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                openWindows(redValue, greenValue, blueValue);

                // Returning false leaves the event unconsumed, so it still passes on to the view's
                // own touch handling.
                return false;
            }
        });

        rootView.findViewById(R.id.lytCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BagFragment.this.getActivity(), CalendarActivity.class);
                // Each journey extra comes from the host cast to MainActivity, so this fragment
                // only works inside that activity.
                intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.lytTriptix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BagFragment.this.getActivity(), TriptixActivity.class);
                intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
                startActivity(intent);
            }
        });

        lytTutorial=(RelativeLayout)rootView.findViewById(R.id.lytTutorial);
        lytTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the overlay hides it; showTutorial is the only way to bring
                // it back.
                lytTutorial.setVisibility(View.GONE);
            }
        });



        return rootView;
    }

    public void showTutorial(){
        lytTutorial.setVisibility(View.VISIBLE);
    }

    /**
     * Compares exact 0–255 channel values and ignores alpha. Each branch accepts either of two
     * triples, and no triple appears in two branches, so the order of the tests does not matter. A
     * pixel matching none, such as a blended edge, opens nothing. Example: a touch reading red 39,
     * green 142, blue 9 fails the first two tests and opens MappingActivity.
     */
    private void openWindows(int red, int green, int blue){
        if(red==190&&green==4&&blue==5||red==245&&green==245&&blue==245) {
            // The only branch here that starts its activity without a journey extra.
            startActivity(new Intent(this.getContext(), ToolsActivity.class));
        }else if(red==239&&green==199&&blue==3||red==235&&green==235&&blue==235){
            Intent intent = new Intent(this.getActivity(), NotesListActivity.class);
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }else if(red==39&&green==142&&blue==9||red==240&&green==240&&blue==240) {
            Intent intent = new Intent(this.getContext(), MappingActivity.class);
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }else if(red==232&&green==15&&blue==26||red==245&&green==245&&blue==240){
            Intent intent = new Intent(this.getContext(), BagActivity.class);
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }

    }
}
