/*
 * Reads and writes trip activities stored in base_activity, each through SQL text built here and
 * handed, with a fresh empty Activity as the row template, to the get, list and save methods
 * inherited from Wrapper. Single and batch update first stamp the given Action on an activity and
 * then save it, and a batch stops at the first failure. Every list method attaches each row's
 * alarms through DAlarm and its tag through DTag, so each main select is followed by one query per
 * row per helper. delete removes the activity row and then its alarm rows.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Alarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DActivity extends Wrapper {
    public DActivity(Context context) {
        super(context);
    }

    public DActivity(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    /**
     * Activities without a start hour are not saved and still report true, so a batch containing
     * them keeps going.
     */
    public boolean update(Activity activity, Action action) {
        if (activity.getStartHour() == null){
            return true;
        }
        activity.setAction(action);
        return save(activity);
    }

    public boolean update(List<Activity> activities, Action action) {
        boolean isSuccess = true;
        for (Activity activity : activities) {
            // Stops at the first failed save; activities after it are left unsaved and the method
            // returns false.
            isSuccess = update(activity, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }


    public void delete(Long idActivity) {
        // Deletes are run through the inherited get; the activity row goes first, then every alarm
        // row pointing at the same idActivity.
        this.get("delete from base_activity where idActivity = " + idActivity, new Activity());
        this.get("delete from base_alarm where idActivity = " + idActivity, new Alarm());
    }


    public Activity get(Long idTriptown, Long idTag) {
        // Looks up the activity by triptown and tag id, then loads its alarms by the id read from
        // that row; unlike the list methods, no tag object is attached here.
        Activity activity = (Activity) get("select * from base_activity where idTriptown = " + idTriptown + " and idTag =" + idTag, new Activity());
        activity.setAlarms(new DAlarm(context).list(activity.getIdActivity()));
        return activity;
    }


    public List<Activity> list(Long idTriptown) {
        List<Activity> activities = list("select * from base_activity where idTripTown = " + idTriptown, new Activity());
        for (Activity activity : activities) {
            activity.setAlarms(new DAlarm(context).list(activity.getIdActivity()));
            activity.setTag(new DTag(context).getFromIdTag(activity.getIdTag()));
        }
        return activities;

    }


    public List<Activity> list(Long idTripTown, Date currentDate) {

        // Keeps activities whose date span covers currentDate: the start day is on or before it
        // and the end day is on or after it. DATE() drops the time part on both sides, so an
        // activity starting late on that day still matches. The US-locale yyyy-MM-dd pattern gives
        // ASCII digits in the form DATE() reads.
        String sql = "select * from base_activity where idTripTown = " + idTripTown + " and DATE(startHour) <= DATE('" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate) + "')"
                + " and DATE(endHour) >= DATE('" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate) + "')" + " ORDER BY startHour";
        List<Activity> activities = list(sql, new Activity());
        for (Activity activity : activities) {
            activity.setAlarms(new DAlarm(context).list(activity.getIdActivity()));
            activity.setTag(new DTag(context).getFromIdTag(activity.getIdTag()));
        }
        return activities;

    }

    public List<Activity> listOfMonth(Long idTriptown, Date currentDate) {

        // Both calendars start at currentDate and are then moved to the lowest and highest valid
        // day of its month, for example day 1 and day 30 in a 30-day month. They keep
        // currentDate's time of day, which the DATE() calls below drop.
        Calendar calBegin = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calBegin.setTime(currentDate);
        calEnd.setTime(currentDate);

        int d1 = calBegin.getActualMinimum(Calendar.DAY_OF_MONTH);
        int d2 = calEnd.getActualMaximum(Calendar.DAY_OF_MONTH);
        calBegin.set(Calendar.DAY_OF_MONTH, d1);

        calEnd.set(Calendar.DAY_OF_MONTH, d2);

        // Unlike the single-day list, an activity must lie wholly inside the month: it starts on
        // or after the first day and ends on or before the last, so one running into the next
        // month is not returned.
        String sql = "select * from base_activity where idTripTown = " + idTriptown + " and DATE(startHour) >= DATE('" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calBegin.getTime()) + "')"
                + " and DATE(endHour) <= DATE('" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calEnd.getTime()) + "')" + " ORDER BY startHour";
        List<Activity> activities = list(sql, new Activity());
        for (Activity activity : activities) {
            activity.setAlarms(new DAlarm(context).list(activity.getIdActivity()));
            activity.setTag(new DTag(context).getFromIdTag(activity.getIdTag()));
        }
        return activities;

    }

    public List<Activity> listTriptix(Long idTripTown) {

        // isTriptix = 1 keeps only flagged activities; there is no date filter and no ordering.
        String sql = "select * from base_activity where idTripTown = " + idTripTown + " and isTriptix = 1";
        List<Activity> activities = list(sql, new Activity());
        for (Activity activity : activities) {
            activity.setAlarms(new DAlarm(context).list(activity.getIdActivity()));
            activity.setTag(new DTag(context).getFromIdTag(activity.getIdTag()));
        }
        return activities;

    }

}
