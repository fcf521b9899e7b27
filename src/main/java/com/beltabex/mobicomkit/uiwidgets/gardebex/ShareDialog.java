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

/**
 * Lists the share item types. Picking one opens the matching request activity for the given
 * contact or channel, then closes the dialog.
 */
public class ShareDialog extends Dialog{

    private Context context;
    private Contact contact;
    private Channel channel;

    public ShareDialog(Context context, Contact contact, Channel channel){
        super(context);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_triptown);

        // Fields are set before initData, since the click listener reads context, contact and
        // channel.
        this.context = context;
        this.contact = contact;
        this.channel = channel;

        initData();
    }

    private void initData(){
        ((TextView) findViewById(R.id.tv_title)).setText("Select your share item");

        // These strings are also the case labels in onItemClickListener. Renaming one on only one
        // side makes that item do nothing on click.
        List<String> lstShare = new ArrayList<>();
        lstShare.add("TripTown");
        lstShare.add("FlagShip");
        lstShare.add("Note");
        lstShare.add("Activity");
        lstShare.add("Location");

        ((ListView) findViewById(R.id.lvOrderPriceList)).setAdapter(new ShareAdapter(lstShare, context));
        ((ListView) findViewById(R.id.lvOrderPriceList)).setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tag matching no case does nothing. A null tag makes the string switch throw
            // NullPointerException.
            String share = (String) view.getTag();
            switch (share){
                case "TripTown":
                    Intent mIntent = new Intent(context, RequestTriptownActivity.class);
                    // The contact is sent as "friend" whenever it is set, and the channel as
                    // "group" only when the contact is null. This matches how the request
                    // activities read their extras.
                    if(contact != null){
                        mIntent.putExtra("friend", contact);
                    }else{
                        mIntent.putExtra("group", channel);
                    }
                    context.startActivity(mIntent);
                    dismiss();
                    break;
                case "FlagShip":
                    Intent nIntent = new Intent(context, RequestFlagshipActivity.class);
                    if(contact != null){
                        nIntent.putExtra("friend", contact);
                    }else{
                        nIntent.putExtra("group", channel);
                    }
                    context.startActivity(nIntent);
                    dismiss();
                    break;
                case "Note":
                    Intent oIntent = new Intent(context, RequestNoteActivity.class);
                    if(contact != null){
                        oIntent.putExtra("friend", contact);
                    }else{
                        oIntent.putExtra("group", channel);
                    }
                    context.startActivity(oIntent);
                    dismiss();
                    break;
                case "Activity":
                    Intent pIntent = new Intent(context, RequestActivityActivity.class);
                    if(contact != null){
                        pIntent.putExtra("friend", contact);
                    }else{
                        pIntent.putExtra("group", channel);
                    }
                    context.startActivity(pIntent);
                    dismiss();
                    break;
                case "Location":
                    Intent qIntent = new Intent(context, RequestMapActivity.class);
                    if(contact != null){
                        qIntent.putExtra("friend", contact);
                    }else{
                        qIntent.putExtra("group", channel);
                    }
                    context.startActivity(qIntent);
                    dismiss();
                    break;
            }

        }
    };

}
