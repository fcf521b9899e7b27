/*
 * Persists friends in base_friend. update stamps the Action and saves, and the batch form stops at
 * the first failed save. get finds a friend by idUser, and list returns all rows with no ordering.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Friend;

import java.util.List;

public class DFriend extends Wrapper{
    public DFriend(Context context) {
        super(context);
    }

    public DFriend(Context context, SQLiteDatabase dataBase) {
        super(context,dataBase);
    }

    public boolean update(Friend friend, Action action)
    {
        friend.setAction(action);
        return save(friend);
    }
    public boolean update(List<Friend> friends, Action action)
    {
        boolean isSuccess = true;
        for (Friend friend : friends)
        {
            isSuccess = update(friend, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }

    public Friend get(Long idUser)
    {
        // Keyed by idUser rather than a row id, so this finds the friend entry for that user.
        String comand ="select * from base_friend where idUser = "+ idUser;
        return (Friend) this.get(comand,new Friend());
    }
    public List<Friend> list()
    {
        String comand = "select * from base_friend";
        return list(comand,new Friend());
    }


 }
