/*
 * Turns a tap on the menu image into the color of the pixel beneath it, and openWindows maps that
 * color to a screen. Only the TripBuddyList branch passes the host's journey. The lytShared layout
 * opens ShareActivity directly. The tutorial overlay is hidden on tap and shown again by
 * showTutorial, which needs onCreateView to have run first.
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

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.activity.FriendActivity;
import com.gardebex.prtripsland_android.activity.GroupActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.ShareActivity;
import com.gardebex.prtripsland_android.activity.TripBuddyListActivity;

public class DragFragment extends Fragment {
    private RelativeLayout lytTutorial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_drag, container, false);
        ImageView ivMenu=(ImageView)rootView.findViewById(R.id.ivMenu);
        // Requires a BitmapDrawable in the layout; the bitmap is read once here and reused for
        // every touch.
        final Bitmap bitmap = ((BitmapDrawable)ivMenu.getDrawable()).getBitmap();
        ivMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Coordinates go straight from the view into getPixel, with no scaling.
                int evX = (int) event.getX();
                int evY = (int) event.getY();

                // get pixel color
                int pixel = bitmap.getPixel(evX, evY);

                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                openWindows(redValue, greenValue, blueValue);

                // Not consuming the event lets it continue to the view's own handling.
                return false;
            }
        });

        rootView.findViewById(R.id.lytShared).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DragFragment.this.getActivity(), ShareActivity.class));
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
     * Matches exact channel values with alpha unchecked; each branch accepts two triples and
     * shares none with another branch, and an unmatched color does nothing. For instance, red 140,
     * green 48, blue 181 fails the first three tests and opens ConversationActivity.
     */
    private void openWindows(int red, int green, int blue){
        if(red==190&&green==4&&blue==5||red==245&&green==245&&blue==245) {
            startActivity(new Intent(this.getContext(), FriendActivity.class));
        }else if(red==239&&green==199&&blue==3||red==235&&green==235&&blue==235){
            startActivity(new Intent(this.getContext(), GroupActivity.class));
        }else if(red==39&&green==142&&blue==9||red==240&&green==240&&blue==240) {
            Intent intent = new Intent(this.getContext(), TripBuddyListActivity.class);
            // The cast requires the host to be MainActivity.
            intent.putExtra("journey",((MainActivity)getActivity()).getJourney());
            startActivity(intent);
        }else if(red==140&&green==48&&blue==181||red==255&&green==255&&blue==253){

            // Starts the conversation screen from the imported library, with no extras.
            Intent intent = new Intent(getActivity(),ConversationActivity.class);
            startActivity(intent);
        }

    }
}
