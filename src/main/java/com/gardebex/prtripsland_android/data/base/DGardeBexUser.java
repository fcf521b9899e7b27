/*
 * Reads and writes base_tripslanduser rows through the inherited Wrapper helpers; update stamps an
 * Action before save, while list and get run one unfiltered select.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;

import java.util.List;

public class DGardeBexUser extends Wrapper {
    public DGardeBexUser(Context ctx) {
        super(ctx);
    }

    public boolean update(GardeBexUser gardeBexUser, Action action) {
        gardeBexUser.setAction(action);
        return save(gardeBexUser);
    }

    public List<GardeBexUser> list () {
        String query = "select * from base_tripslanduser";
        return super.list(query, new GardeBexUser());
    }

    public GardeBexUser get() {
        // Same query as list with no filter, so the single entity returned is whichever row the
        // inherited get picks.
        String query = "select * from base_tripslanduser";
        return (GardeBexUser)super.get(query, new GardeBexUser());
    }
}
