/*
 * Holds a tag linked to a trip town and a flag by id, with a type, name, last-update date and
 * removal flag. Next to these sit objects tagged @Ignore: the linked Flag, TripTown and Activity,
 * two lists for categories and tag-category links, and a Rajawali Object3D and Sphere from the 3D
 * scene. Constructors build a tag from an id and name, optionally with the 3D object and sphere.
 */
package com.gardebex.prtripsland_android.entity.base;

import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.rajawali3d.Object3D;
import org.rajawali3d.primitives.Sphere;

/**
 * Class Tag
 * represent tag entity.
 */
public class Tag extends Entity {

    private Long idTag;

    private Long idTriptown;

    private String type;
    private Long idFlag;
    private String name;
    private Boolean isRemoved;
    private Date lastUpdate;
    @Ignore
    private Flag flag;
    @Ignore
    private TripTown tripTown;
    /**
     * Both lists start empty, so a new tag returns empty lists rather than null; the setters put
     * the given list in place as is.
     */
    @Ignore
    private List<Category> categories = new ArrayList<>();
    @Ignore
    private List<TagCategory> tagCategories = new ArrayList<>();

    @Ignore
    private Activity activity;

    @Ignore
    private Object3D object3D;

    @Ignore
    private Sphere sphere;

    /**
     * Leaves every field null except the two lists.
     */
    public Tag() {

    }

    /**
     * Sets only id and name; object3D, sphere and the other fields stay null.
     */
    public Tag(Long idTag, String name) {
        this.idTag = idTag;
        this.name = name;
    }

    public Tag(Long idTag, String name, Object3D object3D) {
        this.idTag = idTag;
        this.name = name;
        this.object3D = object3D;
    }

    /**
     * Fills id, name, 3D object and sphere; the rest keep their defaults.
     */
    public Tag(Long idTag, String name, Object3D object3D,Sphere sphere) {
        this.idTag = idTag;
        this.name = name;
        this.object3D = object3D;
        this.sphere = sphere;
    }

    public Long getIdTag() {
        return idTag;
    }

    public void setIdTag(Long idTag) {
        this.idTag = idTag;
    }

    public Long getIdTriptown() {
        return idTriptown;
    }

    public void setIdTriptown(Long idTriptown) {
        this.idTriptown = idTriptown;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getIdFlag() {
        return idFlag;
    }

    public void setIdFlag(Long idFlag) {
        this.idFlag = idFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean removed) {
        isRemoved = removed;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }


    public Flag getFlag() {
        return flag;
    }

    public void setFlag(Flag flag) {
        this.flag = flag;
    }

    public TripTown getTripTown() {
        return tripTown;
    }

    public void setTripTown(TripTown tripTown) {
        this.tripTown = tripTown;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Same field as getIsRemoved; both accessor pairs read and write isRemoved.
     */
    public Boolean getRemoved() {
        return isRemoved;
    }

    public void setRemoved(Boolean removed) {
        isRemoved = removed;
    }

    public List<TagCategory> getTagCategories() {
        return tagCategories;
    }

    public void setTagCategories(List<TagCategory> tagCategories) {
        this.tagCategories = tagCategories;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Object3D getObject3D() {
        return object3D;
    }

    public void setObject3D(Object3D object3D) {
        this.object3D = object3D;
    }

    public Sphere getSphere() {
        return sphere;
    }

    public void setSphere(Sphere sphere) {
        this.sphere = sphere;
    }
}
