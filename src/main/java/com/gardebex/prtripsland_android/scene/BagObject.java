/*
 * Pairs a numeric id and a name key with a Rajawali Sphere, so a picked sphere can be matched back
 * to its entry; equality and hashing use only the name key.
 */
package com.gardebex.prtripsland_android.scene;

import org.rajawali3d.primitives.Sphere;

/**
 * Descripción: Wraper para nuestro objetos 3D
 */
public class BagObject {

    private long id;
    private String nameId;
    private Sphere sphereObj;

    public BagObject(long id, String nameId, org.rajawali3d.primitives.Sphere sphereObj) {
        this.id = id;
        this.nameId = nameId;
        this.sphereObj = sphereObj;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public Sphere getSphereObj() {
        return sphereObj;
    }

    public void setSphereObj(Sphere sphereObj) {
        this.sphereObj = sphereObj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Entries are equal when their name keys match, whatever their id or sphere; a null nameId
        // makes equals and hashCode throw NullPointerException.
        if (o == null || getClass() != o.getClass()) return false;
        BagObject bagObject = (BagObject) o;
        return nameId.equals(bagObject.nameId);
    }

    @Override
    public int hashCode() {
        return nameId.hashCode();
    }
}
