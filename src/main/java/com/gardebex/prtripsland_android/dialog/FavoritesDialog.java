/*
 * Lets the user set a priority type on a Tag by picking from a fixed list, saves it to the server,
 * and mirrors the result into local storage. Picking a row maps its label to a type string on the
 * Tag and starts TaskTag. TaskTag shows a blocking progress dialog and sends the update in the
 * background. Back on the main thread it either rewrites the local tag and category rows or shows
 * an error alert. The dialog closes when the task finishes, whatever the outcome.
 */
package com.gardebex.prtripsland_android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.FavoritesAdapter;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DTagCategory;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDialog extends Dialog {
    private Context context;
    private Tag tag;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The row view's tag is read as the displayed label, so these cases must match the
            // strings added in initData exactly. A label with no case keeps the Tag's current
            // type, and the Tag is still sent.
            String favorites = (String) view.getTag();

            switch (favorites) {
                case "None":
                    // setType changes the Tag object passed to the constructor, so the caller's
                    // instance holds the new type even if the server update fails.
                    tag.setType("none");
                    break;

                case "Gold":
                    tag.setType("golden");
                    break;

                case "Silver":
                    tag.setType("silver");
                    break;

                case "Point of Interest":
                    tag.setType("landmark");
                    break;
            }

            // A new AsyncTask is created for each tap because an AsyncTask instance can execute
            // only once.
            new TaskTag().execute(tag);
        }
    };

    public FavoritesDialog(Context context, Tag tag) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_triptown);
        this.context = context;
        this.tag = tag;
        initData();
    }

    private void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("Select your priority");
        List<String> lstFavorites = new ArrayList<>();
        lstFavorites.add("None");
        lstFavorites.add("Gold");
        lstFavorites.add("Silver");
        lstFavorites.add("Point of Interest");

        ((ListView) findViewById(R.id.lvOrderPriceList)).setAdapter(new FavoritesAdapter(lstFavorites, context));
        ((ListView) findViewById(R.id.lvOrderPriceList)).setOnItemClickListener(onItemClickListener);
    }

    private void showDialogNeutral(String title, String message) {
        AlertDialog alert = new AlertDialog(context, AlertDialog.TYPE_NEUTRAL, title, message);
        alert.show();
    }

    private class TaskTag extends AsyncTask<Object, Void, Object> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Save Tag...");
            // Not cancelable, so the user cannot close it while the request runs; onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            Tag tagCharge = (Tag) params[0];

            DGardeBexUser dData = new DGardeBexUser(context);
            // The stored user is sent with the request, along with the tag's id, new type and
            // unchanged name.
            GardeBexUser user = dData.get();

            Tag tagResponse = null;

            try {
                tagResponse = new Services(context).tagUpdate(user, tagCharge.getIdTag(), tagCharge.getType(), tagCharge.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return tagResponse;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result != null) {
                Tag tagLoad = (Tag) result;
                DTag dTag = new DTag(context);
                // Each local table is cleared for this tag id before inserting, so the server's
                // copy replaces the old rows instead of adding duplicates.
                dTag.delete(tagLoad.getIdTag());
                dTag.update(tagLoad, Action.Insert);

                DTagCategory dTagCategory = new DTagCategory(context);
                dTagCategory.delete(tagLoad.getIdTag());
                dTagCategory.update(tagLoad.getTagCategories(), Action.Insert);
            } else {
                showDialogNeutral("Tag", "Not Register");
            }

            // Runs on both branches. The neutral alert is a separate dialog and stays up after
            // this one closes.
            dismiss();
        }
    }
}
