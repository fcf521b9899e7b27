/*
 * Stores journeys in base_journey and reads them in several ways: all of them, by flagship through
 * base_triptown, or split by whether base_mycity refers to them. Saves stamp the given Action
 * first, and both batch methods stop at the first failed save.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Journey;

import java.util.List;

public class DJourney extends Wrapper {

    public DJourney(Context context) {
        super(context);
    }

    public DJourney(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public List<Journey> list() {
        // Most recent lastUpdate day first.
        return list("SELECT * FROM base_journey ORDER BY Date(lastUpdate) desc", new Journey());
    }

    public List<Journey> listJourney() {
        // Same order as list, but the journey referenced by base_mycity is left out.
        return list("SELECT base_journey.* FROM base_journey WHERE idJourney NOT IN ( SELECT idJourney FROM base_mycity ) ORDER BY Date(base_journey.lastUpdate) desc", new Journey());
    }


    public Journey journeyMyCity() {
        return (Journey) get("SELECT j.* FROM base_journey j INNER JOIN base_mycity m ON m.idJourney = j.idJourney", new Journey());
    }

    public List<Journey> journeysFromIdFlagship(Long idFlagship) {
        // DISTINCT keeps one row per journey when several of its triptowns use the flagship.
        return list("SELECT DISTINCT j.* FROM base_journey j INNER JOIN base_triptown t ON t.idJourney = j.idJourney INNER JOIN base_flagship f ON f.idFlagship = t.idFlagship WHERE f.idFlagship = " + idFlagship, new Journey());
    }

    public void delete(Long idJourney)
    {
        // Only the journey row is deleted; its triptowns are not touched here.
        this.get("delete from base_journey where idJourney = "+idJourney,new Journey());
    }

    public Journey get(Long idJourney) {
        String consult = "select * from base_journey where idJourney = " + idJourney;
        return (Journey) get(consult, new Journey());
    }

    public boolean update(Journey journey, Action action) {
        journey.setAction(action);
        return save(journey);
    }

    public boolean update(List<Journey> journeys, Action action) {
        boolean isSuccess = true;
        for (Journey journey : journeys) {
            isSuccess = update(journey, action);
            if (!isSuccess) break;
        }

        return isSuccess;
    }


    /**
     * Same as update(list, Action.Update): each journey is marked for update and saved, stopping
     * at the first failure.
     */
    public boolean updateAndSave(List<Journey> list) {
        boolean isSuccess = true;
        for (Journey journey : list) {
            isSuccess = update(journey, Action.Update);
            if (!isSuccess) break;
        }
        return isSuccess;
    }


}
