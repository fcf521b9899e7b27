/*
 * Binds a list of Flag entities to swipeable rows through the Swipe library's BaseSwipeAdapter,
 * which calls generateView to create a row and fillValues to bind it to a position. fillValues
 * fills the same tag, badge and booking indicators as the plain flag list. It then wires four
 * actions under the swipe surface: edit the tag, pick a favorite type, open the booking and delete
 * the flag. While a FlagshipActivity host reports getUpdatingData as true, the tag, booking and
 * delete actions and the refresh after the favorites dialog show a saving toast instead.
 */
package com.gardebex.prtripsland_android.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.activity.ActivityActivity;
import com.gardebex.prtripsland_android.activity.FavoritesActivity;
import com.gardebex.prtripsland_android.activity.FlagshipActivity;
import com.gardebex.prtripsland_android.activity.TagActivity;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.dialog.FavoritesDialog;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.task.DeleteFlagTask;

import java.util.List;

public class FlagShipAdapter extends BaseSwipeAdapter {

    private Context context;

    private List<Flag> lstFlag;

    /**
     * Not used for display; it is sent as the triptown extra when the tag screen opens.
     */
    private TripTown tripTown;

    public FlagShipAdapter(Context context, List<Flag> lstFlag, TripTown tripTown){
        this.context = context;
        this.lstFlag = lstFlag;
        this.tripTown = tripTown;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        // The cast throws ClassCastException unless context is an Activity. The tag set here is
        // replaced by the one fillValues sets at its end.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_flagship, null);
        view.setTag(lstFlag.get(i));
        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // Final so that the listeners below can capture it; they keep the flag of this bind, which
        // is why every listener is set again on each call.
        final Flag flag = (Flag)getItem(position);

        // An empty category list shows 0 with the active icon; only a missing tag or a null list
        // gives the off icon.
        if(flag.getTag() != null && flag.getTag().getTagCategories() != null) {
            ((TextView) convertView.findViewById(R.id.tvItemTag)).setText(String.valueOf(flag.getTag().getTagCategories().size()));
            ((ImageView) convertView.findViewById(R.id.ivItemTag)).setImageResource(R.mipmap.ic_item_list_tag);
        }
        else{
            ((TextView) convertView.findViewById(R.id.tvItemTag)).setText("");
            ((ImageView) convertView.findViewById(R.id.ivItemTag)).setImageResource(R.mipmap.ic_item_list_tag_off);
        }

        // A null type or "none" in any letter case counts as no badge, and so does a type not
        // listed below.
        if(flag.getTag() != null && flag.getTag().getType() != null && !flag.getTag().getType().equalsIgnoreCase("none")) {
            switch (flag.getTag().getType()) {
                case "silver":
                    ((ImageView) convertView.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_silver);
                    ((TextView) convertView.findViewById(R.id.tvItemFavorites)).setText("Silver");
                    break;
                case "golden":
                    ((ImageView) convertView.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_gold);
                    ((TextView) convertView.findViewById(R.id.tvItemFavorites)).setText("Gold");
                    break;
                case "landmark":
                    ((ImageView) convertView.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_point);
                    ((TextView) convertView.findViewById(R.id.tvItemFavorites)).setText("POI");
                    break;
                // Reached for any type other than none and the three lowercase strings, so the row
                // shows the off state and keeps nothing the views held before.
                default:
                    ((TextView) convertView.findViewById(R.id.tvItemFavorites)).setText("");
                    ((ImageView) convertView.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_off);
            }
        }
        else{
            ((TextView) convertView.findViewById(R.id.tvItemFavorites)).setText("");
            ((ImageView) convertView.findViewById(R.id.ivItemFavorites)).setImageResource(R.mipmap.ic_item_list_favorites_off);
        }

        // Also needs a non-null title, so a linked activity without one shows the off icon.
        if (flag.getTag() != null && flag.getTag().getActivity() != null && flag.getTag().getActivity().getTitle() != null){
            ((TextView) convertView.findViewById(R.id.tvItemBooking)).setText(flag.getTag().getActivity().getTitle());
            ((ImageView) convertView.findViewById(R.id.ivItemBooking)).setImageResource(R.mipmap.ic_item_list_booking);
        }
        else{
            ((TextView) convertView.findViewById(R.id.tvItemBooking)).setText("");
            ((ImageView) convertView.findViewById(R.id.ivItemBooking)).setImageResource(R.mipmap.ic_item_list_booking_off);
        }

        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(flag.getTitle());

        Glide.with(context)
                .load(flag.getPhoto())
                .error(R.mipmap.ic_imagen_default)
                .override(480,480)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView) convertView.findViewById(R.id.ivImagen)));

        // With LayDown the action panel stays still while the surface slides over it. The panel
        // tagged Bottom2 is revealed by dragging from the right edge.
        SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag("Bottom2"));

        // Both branches set visibility explicitly, because a row view bound earlier to a tagless
        // flag would otherwise keep the favorite and booking actions hidden.
        if(flag.getTag() == null){
            swipeLayout.findViewById(R.id.lytFavorites).setVisibility(View.GONE);
            swipeLayout.findViewById(R.id.lytBooking).setVisibility(View.GONE);
        }
        else{
            swipeLayout.findViewById(R.id.lytFavorites).setVisibility(View.VISIBLE);
            swipeLayout.findViewById(R.id.lytBooking).setVisibility(View.VISIBLE);
        }

        RelativeLayout lytTag = ((RelativeLayout)swipeLayout.findViewById(R.id.lytTag));
        lytTag.setTag(flag);
        lytTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same saving check guards the booking and delete actions below.
                if(context instanceof FlagshipActivity && ((FlagshipActivity)context).getUpdatingData())
                    Toast.makeText(context, "Saving Flag and Tag...", Toast.LENGTH_SHORT).show();
                else {
                    Intent tagActivity = new Intent(context, TagActivity.class);
                    // putExtra with an object compiles only for Serializable or Parcelable types,
                    // so Flag and TripTown must remain one of those.
                    tagActivity.putExtra("flag", (Flag) view.getTag());
                    tagActivity.putExtra("triptown", tripTown);
                    context.startActivity(tagActivity);
                }
            }
        });

        RelativeLayout lytFavorites = ((RelativeLayout)swipeLayout.findViewById(R.id.lytFavorites));
        lytFavorites.setTag(flag);
        lytFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens even while data is being saved; the saving check runs only when
                // the dialog is dismissed.
                FavoritesDialog dialog = new FavoritesDialog(context, flag.getTag());
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // FlagshipActivity is told through notifyListViewFlag and
                        // FavoritesActivity through loadListViewFlag; any other host gets no call
                        // after the dialog closes.
                        if(context instanceof FlagshipActivity && ((FlagshipActivity)context).getUpdatingData())
                            Toast.makeText(context, "Saving Flag and Tag...", Toast.LENGTH_SHORT).show();
                        else if(context instanceof FlagshipActivity)
                            ((FlagshipActivity)context).notifyListViewFlag();
                        else if(context instanceof FavoritesActivity)
                            ((FavoritesActivity)context).loadListViewFlag();
                    }
                });
            }
        });

        RelativeLayout lytBooking = ((RelativeLayout)swipeLayout.findViewById(R.id.lytBooking));
        lytBooking.setTag(flag);
        lytBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof FlagshipActivity && ((FlagshipActivity)context).getUpdatingData())
                    Toast.makeText(context, "Saving Flag and Tag...", Toast.LENGTH_SHORT).show();
                else {
                    // Shadows the captured flag; it is the same object, read back from the clicked
                    // view's tag.
                    Flag flag = (Flag) view.getTag();

                    Intent activityActivity = new Intent(context, ActivityActivity.class);
                    activityActivity.putExtra("flag", flag);
                    context.startActivity(activityActivity);
                }
            }
        });

        RelativeLayout lytDelete = ((RelativeLayout)swipeLayout.findViewById(R.id.lytDelete));
        lytDelete.setTag(flag);
        lytDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof FlagshipActivity && ((FlagshipActivity)context).getUpdatingData())
                    Toast.makeText(context, "Saving Flag and Tag...", Toast.LENGTH_SHORT).show();
                else {
                    final AlertDialog dialog = new AlertDialog(context, AlertDialog.TYPE_ACCEPT_CANCEL, "Flag", "Delete Flag?");
                    dialog.show();
                    // Deletion starts only from onAcceptedEvent, so any other way of closing the
                    // dialog leaves the flag in place.
                    dialog.setOnFinish(new AlertDialog.OnFinishEvent() {
                        @Override
                        public void onAcceptedEvent() {
                            // The task gets only the flag's id; nothing in this adapter removes
                            // the flag from lstFlag.
                            new DeleteFlagTask(context).execute(flag.getIdFlag());
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // Leaves the row tagged with the flag bound last, replacing the tag that generateView set.
        convertView.setTag(flag);
    }

    @Override
    public int getCount() {
        return lstFlag.size();
    }

    @Override
    public Object getItem(int position) {
        return lstFlag.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
