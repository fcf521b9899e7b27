/*
 * Stores and reads flagships in base_flagship. It uses base_mycity to separate the user's city
 * flagship from the rest, and base_triptown to find the flagships of a journey. Saving stamps the
 * given Action before the inherited save.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flagship;

import java.util.List;

public class DFlagship extends Wrapper {

    public DFlagship(Context context) {
        super(context);
    }

    public DFlagship(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Flagship flagship, Action action) {
        flagship.setAction(action);
        return save(flagship);
    }

    public boolean update(List<Flagship> flagshipList, Action action) {
        boolean isSuccess = true;
        for (Flagship flagship : flagshipList) {
            // update runs before the && so every flagship is saved even after a failure, and the
            // result is false if any save failed; the loops that break stop at the first failure
            // instead.
            isSuccess = update(flagship, action) && isSuccess;
        }
        return isSuccess;
    }

    public List<Flagship> listFlagships() {
        // Excludes the flagship referenced by base_mycity. Rows are sorted by the date part of
        // lastUpdate, oldest first, so the query does not fix the order within one day.
        return list("SELECT base_flagship.* FROM base_flagship WHERE idFlagship NOT IN ( SELECT idFlagship FROM base_mycity ) ORDER BY Date(base_flagship.lastUpdate)", new Flagship());
    }

    public List<Flagship> listFlagshipsFromIdJourney(Long idJourney) {
        // Flagships reached through the triptowns that belong to the given journey.
        return list("SELECT f.* FROM base_flagship f INNER JOIN base_triptown t ON t.idFlagship = f.idFlagship WHERE t.idJourney = " + idJourney, new Flagship());
    }

    public Flagship flagshipMyCity() {
        return (Flagship) get("SELECT j.* FROM base_flagship j INNER JOIN base_mycity m ON m.idFlagship = j.idFlagship", new Flagship());
    }

    public Flagship get(Long idFlagship) {
        String consult = "select * from base_flagship where idFlagship = " + idFlagship;
        return (Flagship) get(consult, new Flagship());
    }


    public void deleteFromIdFlagship(Long idFlagship){
        this.get("delete from base_flagship where idFlagship = "+idFlagship, new Flagship());
    }

}
