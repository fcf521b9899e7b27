/*
 * Accesses base_tripbuddy rows through Wrapper. Updates stamp an Action before the inherited save,
 * and list returns the buddies of one triptown, each enriched with the friend record and
 * privileges looked up by its idUser.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;

import java.util.List;

public class DTripBuddy extends Wrapper {
    public DTripBuddy(Context ctx) {
        super(ctx);
    }

    public DTripBuddy(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (TripBuddy entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Stops at the first failed save and returns false; empty input returns true.
     */
    public boolean update (List<TripBuddy> entities, Action action) {
        boolean result = true;
        for (TripBuddy entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public List<TripBuddy> list(Long idTriptown) {
        String query = "select * from base_tripbuddy where idTriptown=" + idTriptown;
        List<TripBuddy> list = super.list(query, new TripBuddy());
        for (TripBuddy tripBuddy: list) {
            // Two extra lookups per buddy, DFriend and DPrivilege, both keyed by getIdUser, so n
            // buddies cost 2n queries.
            tripBuddy.setFriend(new DFriend(context).get(tripBuddy.getIdUser()));
            tripBuddy.setPrivileges(new DPrivilege(context).list(tripBuddy.getIdUser()));
        }
        return list;
    }
}
