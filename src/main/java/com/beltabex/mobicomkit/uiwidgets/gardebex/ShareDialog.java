/*
 * Shows a titleless dialog that lists five share types. Tapping one starts the matching Request
 * activity and closes the dialog. The contact is passed as the "friend" extra when it is non-null,
 * and the channel as the "group" extra otherwise, which matches the keys the request activities
 * read. The constructor sets the window and layout before initData, because initData looks up
 * views in that layout.
 */
package com.beltabex.mobicomkit.uiwidgets.gardebex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.R;
import com.beltabex.mobicommons.people.channel.Channel;
import com.beltabex.mobicommons.people.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog{

    private Context context;
    private Contact contact;
    private Channel channel;

    /**
     * The caller passes either a contact or a channel. The contact takes precedence whenever it is
     * non-null.
     */
    public ShareDialog(Context context, Contact contact, Channel channel){
        super(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_triptown);

        this.context = context;
        this.contact = contact;
        this.channel = channel;

        initData();
    }

    private void initData(){
        ((TextView) findViewById(R.id.tv_title)).setText("Select your share item");

        // These strings are both the row labels and the switch keys in onItemClick. A renamed
        // entry must also be renamed in its case label, or tapping it does nothing.
        List<String> lstShare = new ArrayList<>();
        lstShare.add("TripTown");
        lstShare.add("FlagShip");
        lstShare.add("Note");
        lstShare.add("Activity");
        lstShare.add("Location");

        ((ListView) findViewById(R.id.lvOrderPriceList)).setAdapter(new ShareAdapter(lstShare, context));
        ((ListView) findViewById(R.id.lvOrderPriceList)).setOnItemClickListener(onItemClickListener);
    }

    /**
     * Field initializers run after super() but before the rest of the constructor body, so this
     * listener already exists when initData attaches it.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The key comes from the row view's tag, so ShareAdapter must tag each row with its
            // string.
            String share = (String) view.getTag();
            // A tag that matches no case falls through without starting anything and leaves the
            // dialog open.
            switch (share){
                case "TripTown":
                    Intent triptownIntent = new Intent(context, RequestTriptownActivity.class);
                    // Each case repeats this choice so that exactly one of "friend" or "group" is
                    // set.
                    if(contact != null){
                        triptownIntent.putExtra("friend", contact);
                    }else{
                        triptownIntent.putExtra("group", channel);
                    }
                    // The activity is started before dismiss, and dismiss only closes this dialog.
                    context.startActivity(triptownIntent);
                    dismiss();
                    break;
                case "FlagShip":
                    Intent flagshipIntent = new Intent(context, RequestFlagshipActivity.class);
                    if(contact != null){
                        flagshipIntent.putExtra("friend", contact);
                    }else{
                        flagshipIntent.putExtra("group", channel);
                    }
                    context.startActivity(flagshipIntent);
                    dismiss();
                    break;
                case "Note":
                    Intent noteIntent = new Intent(context, RequestNoteActivity.class);
                    if(contact != null){
                        noteIntent.putExtra("friend", contact);
                    }else{
                        noteIntent.putExtra("group", channel);
                    }
                    context.startActivity(noteIntent);
                    dismiss();
                    break;
                case "Activity":
                    Intent activityIntent = new Intent(context, RequestActivityActivity.class);
                    if(contact != null){
                        activityIntent.putExtra("friend", contact);
                    }else{
                        activityIntent.putExtra("group", channel);
                    }
                    context.startActivity(activityIntent);
                    dismiss();
                    break;
                case "Location":
                    Intent mapIntent = new Intent(context, RequestMapActivity.class);
                    if(contact != null){
                        mapIntent.putExtra("friend", contact);
                    }else{
                        mapIntent.putExtra("group", channel);
                    }
                    context.startActivity(mapIntent);
                    dismiss();
                    break;
            }

        }
    };

}
