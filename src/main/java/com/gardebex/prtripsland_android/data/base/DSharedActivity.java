/*
 * Reads and writes base_sharedactivity rows through Wrapper. Updates stamp an Action before the
 * inherited save, and list returns every shared activity ordered by lastUpdate descending, with no
 * related data attached.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.SharedActivity;

import java.util.List;

public class DSharedActivity extends Wrapper {
    public DSharedActivity(Context ctx) {
        super(ctx);
    }

    public DSharedActivity(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (SharedActivity entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Processes entities in order and stops at the first failed save. Entities after it keep their
     * previous Action and are not saved, and empty input returns true.
     */
    public boolean update (List<SharedActivity> entities, Action action) {
        boolean result = true;
        for (SharedActivity entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public List<SharedActivity> list() {
        String query = "select * from base_sharedactivity order by lastUpdate desc";
        return super.list(query, new SharedActivity());
    }
}
