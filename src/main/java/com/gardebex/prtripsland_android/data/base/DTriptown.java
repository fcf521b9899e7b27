/*
 * Reads, writes and deletes base_triptown rows through Wrapper. Queries pick triptowns by journey,
 * by flagship or by both, the one linked from base_mycity, those not linked, or a journey's other
 * triptowns. Updates stamp an Action before save, stopping at the first failure except in
 * updateSwipe.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

public class DTriptown extends Wrapper {
    public DTriptown(Context ctx) {
        super(ctx);
    }

    public DTriptown(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (TripTown entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Stops at the first failed save and returns false; an empty list gives true.
     */
    public boolean update (List<TripTown> entities, Action action) {
        boolean result = true;
        for (TripTown entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Saves every entity even after a failure, and returns false if any save failed.
     */
    public boolean updateSwipe(List<TripTown> entities, Action action) {
        boolean result = true;
        for (TripTown entity : entities) {
            // Calling update before && keeps every save running. Writing result && update(...)
            // would short-circuit and skip the saves after a failure.
            result = update(entity, action) && result;
        }
        return result;
    }

    public TripTown tripTownMyCity() {
        // The inner join returns the triptown whose idTriptown appears in base_mycity; with no
        // such row, the inherited get decides what comes back.
        String query = "SELECT t.* FROM base_triptown t INNER JOIN base_mycity m ON m.idTriptown = t.idTriptown";
        return (TripTown)super.get(query, new TripTown());
    }

    public List<TripTown> listNotMyCity() {
        // Keeps the triptowns whose id is absent from base_mycity, the opposite of tripTownMyCity.
        String query = "select DISTINCT t.* from base_triptown t WHERE t.idTriptown not in (SELECT base_mycity.idTriptown from base_mycity)";
        return super.list(query, new TripTown());
    }

    public List<TripTown> listFromJourney(Long idJourney) {
        String query = "select * from base_triptown where idJourney =" + idJourney;
        return super.list(query, new TripTown());
    }

    public List<TripTown> listFromFlagship(Long idFlagship) {
        String query = "select * from base_triptown where idFlagship =" + idFlagship;
        return super.list(query, new TripTown());
    }

    /**
     * Filters on idJourney only, so when a journey holds several triptowns the single result
     * depends on the inherited get.
     */
    public TripTown get(Long idJourney) {
        String query = "select * from base_triptown where idJourney = " + idJourney;
        return (TripTown)super.get(query, new TripTown());
    }

    public TripTown getFromFlagship(Long idFlagship) {
        String query = "select * from base_triptown where idFlagship = " + idFlagship;
        return (TripTown)super.get(query, new TripTown());
    }

    public TripTown get(Long idJourney, Long idFlagship) {
        String query = "select * from base_triptown where idJourney = " + idJourney + " AND idFlagship = " + idFlagship;
        return (TripTown)super.get(query, new TripTown());
    }

    public List<TripTown> listFromJourneyAndNotTriptown(Long idJourney, Long idTriptown) {
        StringBuilder strBuilder = new StringBuilder();
        // Returns the journey's other triptowns: for idJourney 5 and idTriptown 9, the rows of
        // journey 5 except the one with id 9.
        strBuilder.append("SELECT DISTINCT * FROM base_triptown");
        strBuilder.append(" WHERE idJourney = " ).append(idJourney);
        strBuilder.append(" AND idTriptown <> ").append(idTriptown);
        return super.list(strBuilder.toString(), new TripTown());
    }

    public void deleteFromIdTriptown(Long idTriptown) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("delete from base_triptown where idTriptown = ").append(idTriptown);
        super.get(strBuilder.toString(), new TripTown());
    }
}
