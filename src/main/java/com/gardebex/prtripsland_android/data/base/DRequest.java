/*
 * Accesses base_request rows through Wrapper. Updates stamp an Action and call the inherited save,
 * and get and delete address one row by idRequest. listFriend returns the requests whose type is
 * 'friend' and whose status is 'sent'.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Request;

import java.util.List;

public class DRequest extends Wrapper {
    public DRequest(Context ctx) {
        super(ctx);
    }

    public DRequest(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (Request entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Breaks out on the first failed save and returns false; returns true for an empty list.
     */
    public boolean update (List<Request> entities, Action action) {
        boolean result = true;
        for (Request entity : entities) {
            result = update(entity, action);
            if (!result)
                break;
        }
        return result;
    }

    public Request get(Long idRequest) {
        String query = "select * from base_request where idRequest = " + idRequest;
        return (Request)super.get(query, new Request());
    }

    public void delete(Long idRequest) {
        String query = "delete from base_request where idRequest = " + idRequest;
        // The delete statement goes through the inherited get, and whatever it returns is
        // discarded.
        super.get(query, new Request());
    }

    public List<Request> listFriend() {
        String query = "SELECT * FROM base_request WHERE type = 'friend' AND status = 'sent'";
        return super.list(query, new Request());
    }
}
