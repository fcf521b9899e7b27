/*
 * Deletes a flag on the server in the background while a non-cancellable progress dialog covers
 * the screen. Only when the server reports success does it remove the local copy and reload the
 * flag list of the hosting activity. doInBackground keeps the id passed to execute in a field, so
 * that onPostExecute can use it afterwards.
 */
package com.gardebex.prtripsland_android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gardebex.prtripsland_android.activity.FavoritesActivity;
import com.gardebex.prtripsland_android.activity.FlagshipActivity;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

public class DeleteFlagTask extends AsyncTask<Long, Long, Boolean> {

    private Context context;
    private ProgressDialog progressDialog;
    private Long idFlag;

    public DeleteFlagTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Deleting Flag...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Long... params) {

        this.idFlag = params[0];

        GardeBexUser tlu = new DGardeBexUser(context).get();
        Services services = new Services(context);

        return services.flagDelete(tlu, this.idFlag);
    }

    @Override
    protected void onPostExecute(Boolean response) {
        super.onPostExecute(response);

        progressDialog.dismiss();

        // A false result leaves the local flag in place, so the list still shows it.
        if (response) {
            DFlag dFlag = new DFlag(context);
            dFlag.deleteFlag(this.idFlag);

            // Only a FlagshipActivity or FavoritesActivity context gets its list reloaded; for any
            // other context, just the local row is removed.
            if (context instanceof FlagshipActivity)
                ((FlagshipActivity) context).loadListViewFlag();
            else if (context instanceof FavoritesActivity)
                ((FavoritesActivity) context).loadListViewFlag();
        }
        else
        {
            showDialogNeutral("Flag", "Delete error");
        }

    }

    private void showDialogNeutral(String title, String message) {
        AlertDialog alertDialog = new AlertDialog(context, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }
}
