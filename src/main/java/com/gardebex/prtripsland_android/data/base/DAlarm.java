/*
 * Loads and saves alarm rows in base_alarm. update stamps the given Action on each alarm before
 * the inherited save, and a batch stops at its first failed save.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Alarm;

import java.util.List;

public class DAlarm extends Wrapper {
    public DAlarm(Context context) {
        super(context);
    }

    public DAlarm(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Alarm alarm, Action action) {
        alarm.setAction(action);
        return save(alarm);
    }
    public boolean update(List<Alarm> alarms, Action action) {
        boolean isSuccess = true;
        for (Alarm alarm : alarms) {
            isSuccess = update(alarm, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }
    public List<Alarm> list(Long idActivity) {
        // Returns every alarm whose idActivity matches, which is how DActivity attaches alarms to
        // each activity it loads.
        String sql = "select * from base_alarm where idActivity=" + idActivity;
        return list(sql, new Alarm());
    }
}
