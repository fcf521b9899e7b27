/*
 * Accesses base_sharedlocation rows through Wrapper. Updates stamp an Action before the inherited
 * save, and list returns all shared locations, latest lastUpdate first, each with its sender's
 * friend record attached.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.SharedLocation;

import java.util.List;

public class DSharedLocation extends Wrapper {
    public DSharedLocation(Context ctx) {
        super(ctx);
    }

    public DSharedLocation(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (SharedLocation entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Returns false at the first failed save and skips the rest; empty input returns true.
     */
    public boolean update (List<SharedLocation> entities, Action action) {
        boolean result = true;
        for (SharedLocation entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public List<SharedLocation> list() {
        String query = "select * from base_sharedlocation order by lastUpdate desc";
        List<SharedLocation> lstLocations = super.list(query, new SharedLocation());
        for (SharedLocation sharedLocation : lstLocations) {
            // A fresh DFriend is built for every row and looked up by getIdUserSender, so n
            // locations mean n extra queries.
            sharedLocation.setFriend(new DFriend(context).get(sharedLocation.getIdUserSender()));
        }
        return lstLocations;
    }
}
