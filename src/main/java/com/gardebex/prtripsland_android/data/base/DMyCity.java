/*
 * Saves and reads the user's city record in base_mycity. DJourney and DFlagship use its idJourney
 * and idFlagship to pick out or exclude the city's journey and flagship.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.MyCity;

import java.util.List;

public class DMyCity extends Wrapper {
    public DMyCity(Context context) {
        super(context);
    }

    public DMyCity(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(MyCity myCity, Action action) {
        myCity.setAction(action);
        return save(myCity);
    }

    public boolean update(List<MyCity> myCities, Action action) {
        boolean isSuccess = true;
        for (MyCity myCity : myCities) {
            isSuccess = update(myCity, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }

    public MyCity get() {
        // The query has no filter, so every base_mycity row matches and the inherited get builds
        // the single MyCity returned.
        return (MyCity) this.get("select * from base_mycity", new MyCity());
    }
}
