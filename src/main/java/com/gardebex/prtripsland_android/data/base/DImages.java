/*
 * Saves base_images rows after stamping the given Action and lists them by an idShared key.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Images;

import java.util.List;

public class DImages extends Wrapper{

    public DImages(Context context) {
        super(context);
    }

    public DImages(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Images images, Action action)
    {
        images.setAction(action);
        return save(images);
    }
    public boolean update(List<Images> imagesList, Action action)
    {
        boolean isSuccess = true;
        for (Images images:imagesList)
        {
            // Every image is saved even after a failure, and the && keeps the result false once
            // any save has failed.
            isSuccess = update(images,action) && isSuccess;
        }
        return isSuccess;
    }
    public List<Images> list(Long idShared)
    {
        // All images sharing idShared, with no ordering.
        String consulta =  "select * from base_images where idShared = " + idShared;
        return list(consulta,new Images());
    }
}
