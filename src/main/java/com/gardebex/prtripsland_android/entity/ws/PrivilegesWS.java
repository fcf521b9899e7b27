/*
 * Pairs a triptown id with an untyped privileges array; the getter and setter pass the array
 * reference itself, so edits made through either side are shared.
 */
package com.gardebex.prtripsland_android.entity.ws;

public class PrivilegesWS {

    private Long idTriptown;
    private Object[] privileges;

    public Long getIdTriptown() {
        return idTriptown;
    }

    public void setIdTriptown(Long idTriptown) {
        this.idTriptown = idTriptown;
    }

    public Object[] getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Object[] privileges) {
        this.privileges = privileges;
    }
}
