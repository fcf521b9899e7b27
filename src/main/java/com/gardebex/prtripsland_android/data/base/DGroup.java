/*
 * Saves groups in base_group and loads them with their members: list reads every group, then asks
 * DGroupUser for the base_groupuser rows sharing its idGroup. A batch update stops at the first
 * group whose save fails, leaving later groups unsaved.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Group;

import java.util.List;

public class DGroup extends Wrapper{

    public DGroup(Context context) {
        super(context);
    }

    public DGroup(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Group group, Action action)
    {
        group.setAction(action);
        return save(group);
    }
    public boolean update(List<Group> groups, Action action)
    {
         boolean isSuccess = true;
        for (Group group: groups)
        {
            isSuccess = update(group,action);
            if(!isSuccess) break;
        }
        return isSuccess;
    }

    public List<Group> list() {
        List<Group> groups = list("select * from base_group", new Group());
        for (Group group : groups) {
            // One extra query per group fills its member list.
            DGroupUser dGroupUser = new DGroupUser(context);
            group.setGroupUsers(dGroupUser.list(group.getIdGroup()));
        }
        return groups;
    }

}
