/*
 * Reads and writes base_notification rows through Wrapper. Updates stamp an Action on each entity
 * and hand it to the inherited save. list loads all notifications newest first, then attaches to
 * each row the sending friend from DFriend and the linked request from DRequest.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Notification;

import java.util.List;

public class DNotification extends Wrapper {
    public DNotification(Context ctx) {
        super(ctx);
    }

    public DNotification(Context ctx, SQLiteDatabase db) {
        super(ctx, db);
    }

    public boolean update (Notification entity, Action action) {
        entity.setAction(action);
        return save(entity);
    }

    /**
     * Stops at the first failed save and returns false, so later entities are left untouched; an
     * empty list returns true.
     */
    public boolean update (List<Notification> entities, Action action) {
        boolean result = true;
        for (Notification entity : entities) {
            result = update(entity, action);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Unlike update, keeps going after a failure, so the result reflects only the last entity's
     * save.
     */
    public boolean updateSwipe(List<Notification> entities, Action action) {
        boolean result = true;
        for (Notification entity : entities)
            result = update(entity, action);
        return result;
    }

    public void changeIsRead(Long idNotification) {
        String query = "update base_notification set isRead = 'true' where idNotification = " + idNotification;
        super.get(query, new Notification());
    }

    public List<Notification> list() {
        String query = "select * from base_notification order by lastUpdate desc";
        List<Notification> lstNotifications = super.list(query, new Notification());
        for (Notification notification : lstNotifications) {
            // A new DFriend and DRequest are built for each notification, so n rows cost 2n extra
            // lookups.
            notification.setFriend(new DFriend(context).get(notification.getIdUserFrom()));
            notification.setRequest(new DRequest(context).get(notification.getIdRequest()));
        }
        return lstNotifications;
    }
}
