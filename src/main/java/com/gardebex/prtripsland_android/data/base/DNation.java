/*
 * Keeps nations in base_nation with an isChecked flag. changeChecked clears the flag on every
 * nation, listChecked returns those with isChecked = 1, and update saves a nation after stamping
 * the Action.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Nation;

import java.util.List;

public class DNation extends Wrapper{

    public DNation(Context context) {
        super(context);
    }

    public DNation(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Nation nation, Action action)
    {
        nation.setAction(action);
        return save(nation);
    }
    public boolean update(List<Nation> nations, Action action)
    {
        boolean isSuccess = true;
        for (Nation nation: nations ) {
            // Saves every nation even after a failure; the result is false if any save failed.
            isSuccess = update(nation,action) && isSuccess;
        }
        return isSuccess;
    }
    public void changeChecked() {
        // The update statement runs through the inherited get; after it, listChecked returns
        // nothing until nations are checked again and saved.
        this.get("update base_nation set isChecked = 0",new Nation());
    }
    public List<Nation> list() {
        return list("select * from base_nation", new Nation());
    }
    public List<Nation> listChecked() {
        return list("select * from base_nation where isChecked = 1", new Nation());
    }
}
