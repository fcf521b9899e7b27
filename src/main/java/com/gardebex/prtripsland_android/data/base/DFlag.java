/*
 * Saves and looks up flags in base_flag. Each list method selects flags by a different route and
 * then attaches a tag to each one via DTag.getWithTagCategory, keyed by the flag's id. Saving
 * stamps the given Action on a flag first, and a batch stops at its first failure. deleteFlag
 * removes only the base_flag row and runs through the inherited get.
 */
package com.gardebex.prtripsland_android.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.Wrapper;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flag;

import java.util.List;

public class DFlag extends Wrapper {

    public DFlag(Context context) {
        super(context);
    }

    public DFlag(Context context, SQLiteDatabase dataBase) {
        super(context, dataBase);
    }

    public boolean update(Flag flag, Action action) {
        flag.setAction(action);
        return save(flag);
    }

    public boolean update(List<Flag> flags, Action action) {
        boolean isSuccess = true;
        for (Flag flag : flags) {
            isSuccess = update(flag, action);
            if (!isSuccess) break;
        }
        return isSuccess;
    }

    public void deleteFlag(Long idFlag) {
        this.get("delete from base_flag where idFlag =" + idFlag, new Flag());
    }

    public List<Flag> listFlagFromFlagship(Long idFlagship) {
        // Newest lastUpdate first.
        String query = "select * from base_flag where idFlagship = " + idFlagship + " order by (lastUpdate) desc";
        List<Flag> lstFlag = list(query, new Flag());
        for (Flag f : lstFlag) {
            f.setTag(new DTag(context).getWithTagCategory(f.getIdFlag()));
        }
        return lstFlag;
    }

    public List<Flag> listFlagFromFocusedSearch(Long idTriptown, Long focusedSearch) {

        // focusedSearch is used as a category id. Flags are matched through their tags' category
        // links and through the triptown that shares their flagship, newest first.
        String query = "SELECT f.* FROM base_flag f INNER JOIN base_tag t ON t.idFlag = f.idFlag INNER JOIN base_tagcategory tg ON tg.idTag = t.idTag INNER JOIN base_triptown tr ON tr.idFlagship = f.idFlagship WHERE tg.idCategory = " + focusedSearch + " AND tr.idTriptown = " + idTriptown + " ORDER BY lastUpdate DESC";
        List<Flag> lstFlag = list(query, new Flag());
        for (Flag f : lstFlag) {
            f.setTag(new DTag(context).getWithTagCategory(f.getIdFlag()));
        }
        return lstFlag;
    }

    public List<Flag> listFlagFromTriptown(Long idTriptown, String type) {
        // Escape single quotes so the type stays a literal inside the query
        String safeType = type == null ? null : type.replace("'", "''");
        // When type is null, the concatenation writes the word null inside the quotes, so only
        // tags whose type is that literal text would match. The subquery and DISTINCT give each
        // flag once even when several of its tags share the type.
        String query = "SELECT distinct f.* FROM base_flag f INNER JOIN base_triptown t ON t.idFlagship = f.idFlagship WHERE f.idFlag IN ( SELECT ta.idFlag FROM base_tag ta WHERE ta.type = '" + safeType + "' ) AND t.idTriptown = " + idTriptown;
        List<Flag> lstFlag = list(query, new Flag());
        for (Flag f : lstFlag) {
            f.setTag(new DTag(context).getWithTagCategory(f.getIdFlag()));
        }
        return lstFlag;
    }

    public List<Flag> listFlagFromTag(long idCategory, long idTripTown) {
        // Here the triptown filter is on the tag's own idTriptown rather than a join with
        // base_triptown. DISTINCT keeps one row per flag even when several of its tags link to the
        // category.
        String query = "SELECT distinct f.* FROM base_flag f INNER JOIN base_tag t ON t.idFlag = f.idFlag INNER JOIN base_tagcategory tc ON tc.idTag = t.idTag WHERE tc.idCategory = " + idCategory + " and t.idTriptown = " + idTripTown;
        List<Flag> lstFlag = list(query, new Flag());
        for (Flag f : lstFlag) {
            f.setTag(new DTag(context).getWithTagCategory(f.getIdFlag()));
        }
        return lstFlag;
    }

}
