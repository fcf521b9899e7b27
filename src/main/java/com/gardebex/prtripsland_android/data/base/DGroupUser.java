/*
 * Holds the group-to-user rows of base_groupuser. update stamps the Action and saves, and a batch
 * stops at the first failure. list returns the rows of one group, which DGroup uses to fill each
 * group's members.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.GroupUser;

import java.util.List;

public class DGroupUser extends Wrapper {

    public DGroupUser(Context context) {
        super(context);
    }

    public DGroupUser(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(GroupUser groupUser, Action action) {
        groupUser.setAction(action);
        return save(groupUser);
    }

    public boolean update(List<GroupUser> groupUsers, Action action) {
        boolean isSuccess = true;
        for (GroupUser groupUser : groupUsers) {
            isSuccess = update(groupUser, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }

    public List<GroupUser> list(Long idGroup) {
        // No ordering is applied, so members come back in whatever order the query yields.
        return this.list("select * from base_groupuser where idGroup =" + idGroup, new GroupUser());
    }

   }
