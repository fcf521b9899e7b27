/*
 * Turns JSON from the web service into the app's entity objects, one public method per entity
 * type, each returning a new entity filled by setters. Every method reads its fields in a fixed
 * order and catches JSONException and ParseException itself, printing the stack trace. When one
 * field is missing or bad, the fields read after it are left unset, and the partly filled object
 * is still returned, never null. Methods for parent entities call the ones for their children:
 * tag, group, note, tripBuddy, myCityFromRegister, request and notification. Each child parse
 * handles its own failures, so a bad child entry does not stop its parent. Every timestamp goes
 * through one shared date format held by the instance.
 */
package com.gardebex.prtripsland_android.web;

import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.GroupUser;
import com.gardebex.prtripsland_android.entity.base.ImageNote;
import com.gardebex.prtripsland_android.entity.base.Images;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Privilege;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.SharedActivity;
import com.gardebex.prtripsland_android.entity.base.SharedLocation;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TagCategory;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.ws.FriendWS;
import com.gardebex.prtripsland_android.entity.ws.UserNations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    /**
     * Shared by every method that reads a timestamp. A SimpleDateFormat keeps mutable parse state,
     * so all dates parsed through one Parser go through this single object.
     */
    private SimpleDateFormat format;

    public Parser() {
        // The pattern needs the millisecond part. A value such as "yyyy-MM-dd HH:mm:ss" without
        // ".SSS" fails at the missing dot and throws ParseException. Locale.US keeps digit and
        // separator handling the same whatever the device locale is.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }
    //General methods
    //Nation
    public List<Nation> nation(JSONArray jsonArray){
        // The input is a plain array of nation ids, not objects. The result has one Nation per
        // array slot, in the same order.
        List<Nation> lstNation= new ArrayList<>();
        for (int i=0; i<jsonArray.length(); i++){
            Nation nation=new Nation();
            try {
                // If a slot is not a number, getLong throws, and that Nation stays without an id.
                nation.setId(jsonArray.getLong((i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The add sits outside the try, so a bad slot still adds an entry, and the list size
            // always equals jsonArray.length().
            lstNation.add(nation);
        }
        return lstNation;
    }
    public Journey journey(JSONObject jsonObject){
        Journey mJourney = new Journey();
        try {
            // The server id fills both the generic id and the typed idJourney. Most methods below
            // repeat this pairing with their own key.
            mJourney.setId(jsonObject.getLong("idJourney"));
            mJourney.setIdJourney(jsonObject.getLong("idJourney"));
            mJourney.setName(jsonObject.getString("name"));
            // Timestamps arrive as an object whose "date" member holds the text, so the code reads
            // lastUpdate.date and not lastUpdate. If this parse fails, isRemoved on the next line
            // is skipped and keeps its default.
            mJourney.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            mJourney.setIsRemoved(jsonObject.getBoolean("isRemoved"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mJourney;
    }
    public TripTown tripTown(JSONObject jsonObject){
        TripTown mTripTown = new TripTown();
        try {
            mTripTown.setId(jsonObject.getLong("idTriptown"));
            mTripTown.setIdTriptown(jsonObject.getLong("idTriptown"));
            mTripTown.setName(jsonObject.getString("name"));
            // Unlike lastUpdate, the start and end dates are flat strings. org.json's getString
            // turns a JSON null into the text "null", and that text maps to a null Date here
            // instead of a ParseException.
            mTripTown.setStartDate(jsonObject.getString("startDate").equals("null")?null:format.parse(jsonObject.getString("startDate")));
            mTripTown.setEndDate(jsonObject.getString("endDate").equals("null")?null:format.parse(jsonObject.getString("endDate")));
            mTripTown.setIdFlagship(jsonObject.getLong("idFlagship"));
            mTripTown.setIdJourney(jsonObject.getLong("idJourney"));
            mTripTown.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // Removal is fixed to false whatever the JSON says, so a town parsed here always
            // counts as not removed.
            mTripTown.setIsRemoved(false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mTripTown;
    }
    public Flagship flagship (JSONObject jsonObject){
        Flagship mFlagship = new Flagship();
        try {
            mFlagship.setId(jsonObject.getLong("idFlagship"));
            mFlagship.setIdFlagship(jsonObject.getLong("idFlagship"));
            mFlagship.setIdUser(jsonObject.getLong("idUser"));
            mFlagship.setName(jsonObject.getString("name"));
            mFlagship.setFormattedAddress(jsonObject.getString("formattedAddress"));
            mFlagship.setPlaceId(jsonObject.getString("placeId"));
            mFlagship.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFlagship;
    }
    /**
     * Reads the flat form of a city link, where flagship, triptown and journey appear only as id
     * fields on the same object.
     */
    public MyCity myCity(JSONObject jsonObject){
        MyCity mMyCity =new MyCity();
        try {
            mMyCity.setId(jsonObject.getLong("idMycity"));
            mMyCity.setIdMyCity(jsonObject.getLong("idMycity"));
            mMyCity.setIdFlagship(jsonObject.getLong("idFlagship"));
            mMyCity.setIdTriptown(jsonObject.getLong("idTriptown"));
            mMyCity.setIdJourney(jsonObject.getLong("idJourney"));
            mMyCity.setIsRemoved(jsonObject.getBoolean("isRemoved"));
            mMyCity.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mMyCity;
    }
    /**
     * Reads the registration response, where flagship, triptown and journey come as nested
     * objects. Their ids are copied onto the city, and full child entities are also built from
     * them.
     */
    public MyCity myCityFromRegister(JSONObject jsonObject){
        MyCity mMyCity= new MyCity();
        try {
            mMyCity.setId(jsonObject.getLong("idMycity"));
            mMyCity.setIdMyCity(jsonObject.getLong("idMycity"));
            // A missing nested object throws here and skips everything below, including the three
            // child entities.
            mMyCity.setIdFlagship(jsonObject.getJSONObject("flagship").getLong("idFlagship"));
            mMyCity.setIdTriptown(jsonObject.getJSONObject("triptown").getLong("idTriptown"));
            mMyCity.setIdJourney(jsonObject.getJSONObject("journey").getLong("idJourney"));
            mMyCity.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // These calls come after lastUpdate, so a bad lastUpdate date leaves all three
            // children unset. A failure inside a child is caught inside that child's method and
            // does not stop the next child.
            mMyCity.setFlagship(flagship(jsonObject.getJSONObject("flagship")));
            mMyCity.setTripTown(tripTown(jsonObject.getJSONObject("triptown")));
            mMyCity.setJourney(journey(jsonObject.getJSONObject("journey")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mMyCity;
    }
    /**
     * Builds a user–nation link. The nation id fills both id and idNation.
     */
    public UserNations nationFromRegister(JSONObject jsonObject){
        UserNations mUserNations = new UserNations();
        try {
            mUserNations.setId(jsonObject.getLong("idNation"));
            mUserNations.setIdNation(jsonObject.getLong("idNation"));
            mUserNations.setIdUser(jsonObject.getLong("idUser"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mUserNations;
    }
    public Flag flag(JSONObject jsonObject){
        Flag mFlag = new Flag();
        try {
            mFlag.setId(jsonObject.getLong("idFlag"));
            mFlag.setIdFlag(jsonObject.getLong("idFlag"));
            mFlag.setTitle(jsonObject.getString("title"));
            mFlag.setPhoto(jsonObject.getString("photo"));
            mFlag.setDescriptionFlag(jsonObject.getString("description"));
            mFlag.setUrl(jsonObject.getString("url"));
            mFlag.setIdFlagship(jsonObject.getLong("idFlagship"));
            mFlag.setCity(jsonObject.getString("city"));
            mFlag.setIsRemoved(jsonObject.getBoolean("isRemoved"));
            mFlag.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFlag;
    }
    /**
     * Also reads an optional list of categories. Each category is tied back to this tag's id.
     */
    public Tag tag(JSONObject jsonObject){
        Tag mTag = new Tag();
        JSONArray mArray;
        List<TagCategory> mTagCategories = new ArrayList<>();
        try {
            mTag.setId(jsonObject.getLong("idTag"));
            mTag.setIdTag(jsonObject.getLong("idTag"));
            mTag.setIdTriptown(jsonObject.getLong("idTriptown"));
            mTag.setType(jsonObject.getString("type"));
            mTag.setIdFlag(jsonObject.getLong("idFlag"));
            mTag.setName(jsonObject.getString("name"));
            // As in tripTown, removal is forced to false and not read from the JSON.
            mTag.setIsRemoved(false);
            mTag.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // "categories" is optional. Without it the tag gets an empty list, not null.
            if(jsonObject.has("categories")){
                mArray= jsonObject.getJSONArray("categories");
                for (int i=0; i<mArray.length();i++){
                    // getIdTag is read after it was set above, so each category carries this tag's
                    // server id.
                    mTagCategories.add(tagCategory(mArray.getJSONObject(i), mTag.getIdTag()));
                }
            }
            // The list is attached only after the loop finishes. If any category element is not an
            // object, getJSONObject throws, and the tag keeps whatever category list it had
            // before.
            mTag.setTagCategories(mTagCategories);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mTag;
    }
    /**
     * The tag id comes from the caller, not from the JSON.
     */
    public TagCategory tagCategory(JSONObject jsonObject, long lngIdTag ){
        TagCategory mtagCategory= new TagCategory();
        try {
            // The tag id is set first, so a category with a bad idCategory still keeps its link to
            // the tag.
            mtagCategory.setIdTag(lngIdTag);
            mtagCategory.setIdCategory(jsonObject.getLong("idCategory"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mtagCategory;
    }
    public Activity activity(JSONObject jsonObject){
        Activity mActivity = new Activity();
        try {
            mActivity.setId(jsonObject.getLong("idActivity"));
            mActivity.setIdActivity(jsonObject.getLong("idActivity"));
            // Start and end hours use the same object-with-"date" shape as lastUpdate.
            mActivity.setStartHour(format.parse(jsonObject.getJSONObject("startHour").getString("date")));
            mActivity.setEndHour(format.parse(jsonObject.getJSONObject("endHour").getString("date")));
            mActivity.setNameLocation(jsonObject.getString("nameLocation"));
            mActivity.setPhoto(jsonObject.getString("photo"));
            mActivity.setTitle(jsonObject.getString("title"));
            mActivity.setLatitude(jsonObject.getDouble("latitude"));
            mActivity.setLongitude(jsonObject.getDouble("longitude"));
            // isTriptix is read as an int, not a boolean, so a JSON true or false here throws and
            // skips the rest.
            mActivity.setIsTriptix(jsonObject.getInt("isTriptix"));
            mActivity.setIdTripTown(jsonObject.getLong("idTriptown"));
            // A null idTag arrives as the text "null" through getString, in any letter case, and
            // becomes 0. For example, idTag 15 gives 15, and null gives 0. Any other non-number
            // throws in getLong.
            mActivity.setIdTag(jsonObject.getString("idTag").equalsIgnoreCase("null")? 0:jsonObject.getLong("idTag"));
            mActivity.setIsRemoved(jsonObject.getBoolean("isRemoved"));
            mActivity.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mActivity;
    }
    public Friend friend (JSONObject jsonObject){
        Friend mFriend = new Friend();
        try {
            mFriend.setId(jsonObject.getLong("idUser"));
            mFriend.setIdUser(jsonObject.getLong("idUser"));
            mFriend.setName(jsonObject.getString("name"));
            mFriend.setPhoto(jsonObject.getString("photo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mFriend;
    }
    /**
     * Builds a group and its member list from the required "users" array. Without that array,
     * getJSONArray throws and the group has no members added.
     */
    public Group group (JSONObject jsonObject){
        Group mGroup = new Group();
        JSONArray jsonArray;
        GroupUser mGroupUser =null;
        try {
            mGroup.setId(jsonObject.getLong("idGroup"));
            mGroup.setIdGroup(jsonObject.getLong("idGroup"));
            mGroup.setName(jsonObject.getString("name"));
            mGroup.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            mGroup.setChannelGroup(jsonObject.getString("channelGroup"));
            jsonArray= jsonObject.getJSONArray("users");
            for (int i=0; i<jsonArray.length(); i++){
                mGroupUser = groupUser(jsonArray.getJSONObject(i));
                // groupUser() does not read a group id, so it is stamped here from the parent
                // group.
                mGroupUser.setIdGroup(mGroup.getIdGroup());
                mGroup.getGroupUsers().add(mGroupUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mGroup;
    }
    /**
     * Sets only idUser and name. The group link is added by the caller.
     */
    public GroupUser groupUser (JSONObject jsonObject){
        GroupUser mGroupUser = new GroupUser();
        try {
            mGroupUser.setIdUser(jsonObject.getLong("idUser"));
            mGroupUser.setName(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mGroupUser;
    }
    /**
     * Same fields as friend() plus city, read into the web-service type FriendWS.
     */
    public FriendWS friendWS  (JSONObject jsonObject){
        FriendWS mFriendWS = new FriendWS();
        try {
            mFriendWS.setId(jsonObject.getLong("idUser"));
            mFriendWS.setIdUser(jsonObject.getLong("idUser"));
            mFriendWS.setName(jsonObject.getString("name"));
            mFriendWS.setCity(jsonObject.getString("city"));
            mFriendWS.setPhoto(jsonObject.getString("photo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mFriendWS;
    }
    public Note note (JSONObject jsonObject){
        JSONArray jsonArray;
        Note mNote = new Note();
        try {
            mNote.setId(jsonObject.getLong("idNote"));
            mNote.setIdNote(jsonObject.getLong("idNote"));
            mNote.setTitle(jsonObject.getString("title"));
            mNote.setDescription(jsonObject.getString("description"));
            mNote.setIdTriptown(jsonObject.getLong("idTriptown"));
            mNote.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // "images" is optional. A note without it keeps its images collection as created.
            if(jsonObject.has("images")){
                jsonArray = jsonObject.getJSONArray("images");
                for (int i=0; i<jsonArray.length(); i++){
                    // A broken image entry is still added, partly filled, because imageNote()
                    // handles its own failures.
                    mNote.getImages().add(imageNote(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mNote;
    }
    /**
     * Reads one image of a note. Both id and idImage come from idImage.
     */
    public ImageNote imageNote(JSONObject jsonObject){
        ImageNote mImage = new ImageNote();
        try {
            mImage.setId(jsonObject.getLong("idImage"));
            mImage.setIdImage(jsonObject.getLong("idImage"));
            mImage.setIdNote(jsonObject.getLong("idNote"));
            mImage.setPhoto(jsonObject.getString("photo"));
            mImage.setIsRemoved(jsonObject.getBoolean("isRemoved"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mImage;
    }
    public TripBuddy tripBuddy (JSONObject jsonObject){
        TripBuddy mTripBuddy = new TripBuddy();
        JSONArray jsonArray;
        try{
            mTripBuddy.setId(jsonObject.getLong("idTripbuddy"));
            mTripBuddy.setIdTripbuddy(jsonObject.getLong("idTripbuddy"));
            mTripBuddy.setIdUser(jsonObject.getLong("idUser"));
            mTripBuddy.setIdTriptown(jsonObject.getLong("idTriptown"));
            mTripBuddy.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // "privileges" is required here. If it is missing, the buddy is returned with no
            // privileges added.
            jsonArray= jsonObject.getJSONArray("privileges");
            for (int i=0; i<jsonArray.length(); i++){
                Privilege mPrivilege = privilege(jsonArray.getJSONObject(i));
                // Each privilege is stamped with the buddy's user id, because privilege() reads
                // only its id and name.
                mPrivilege.setIdUser(mTripBuddy.getIdUser());
                mTripBuddy.getPrivileges().add(mPrivilege);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return mTripBuddy;
    }
    /**
     * Reads only idPrivilege and name. The user link is set by tripBuddy().
     */
    public Privilege privilege(JSONObject jsonObject){
        Privilege mPrivilege= new Privilege();
        try {
            mPrivilege.setId(jsonObject.getLong("idPrivilege"));
            mPrivilege.setIdPrivilege(jsonObject.getLong("idPrivilege"));
            mPrivilege.setName(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mPrivilege;
    }
    public Request request(JSONObject jsonObject){
        Request mRequest = new Request();
        try {
            mRequest.setId(jsonObject.getLong("idRequest"));
            mRequest.setIdRequest(jsonObject.getLong("idRequest"));
            mRequest.setIdUserReceiver(jsonObject.getLong("idUserReceiver"));
            mRequest.setNameUserReceiver(jsonObject.getString("nameUserReceiver"));
            mRequest.setIdUserSender(jsonObject.getLong("idUserSender"));
            mRequest.setNameUserSender(jsonObject.getString("nameUserSender"));
            mRequest.setType(jsonObject.getString("type"));
            mRequest.setStatus(jsonObject.getString("status"));
            // isNull is true both for a missing key and for JSON null, and both give a null
            // idData. Any other value is kept as text: a number 42 becomes "42".
            mRequest.setIdData(jsonObject.isNull("idData")?null:jsonObject.get("idData").toString());
            mRequest.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // the shared payload is always under "sharedLocation", whatever the request type
            if(jsonObject.has("data")) {
                // The type read above picks which shared entity to build. Only "activity",
                // "location" and "note" attach a payload, and any other type leaves all three
                // unset. The payload is parsed only when "data" is present.
                switch (mRequest.getType()) {
                    case "activity":
                        mRequest.setSharedActivity(sharedActivity(jsonObject.getJSONObject("data").getJSONObject("sharedLocation")));
                        break;
                    case "location":
                        mRequest.setSharedLocation(sharedLocation(jsonObject.getJSONObject("data").getJSONObject("sharedLocation")));
                        break;
                    case "note":
                        mRequest.setSharedNote(sharedNote(jsonObject.getJSONObject("data").getJSONObject("sharedLocation")));
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return mRequest;
    }
    /**
     * Reads a shared position. The sender and receiver ids and the coordinates come straight from
     * the JSON.
     */
    public SharedLocation sharedLocation (JSONObject jsonObject){
        SharedLocation mSharedLocation = new SharedLocation();
        try {
            mSharedLocation.setId(jsonObject.getLong("idShared"));
            mSharedLocation.setIdShared(jsonObject.getLong("idShared"));
            mSharedLocation.setIdUserSender(jsonObject.getLong("idUserSender"));
            mSharedLocation.setIdUserReceiver(jsonObject.getLong("idUserReceiver"));
            mSharedLocation.setType(jsonObject.getString("type"));
            mSharedLocation.setLatitude(jsonObject.getDouble("latitude"));
            mSharedLocation.setLongitude(jsonObject.getDouble("longitude"));
            mSharedLocation.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mSharedLocation;
    }
    /**
     * Reads a shared note, whose "images" is a required array of plain strings, not objects.
     */
    public SharedNote sharedNote (JSONObject jsonObject){
        SharedNote mSharedNote = new SharedNote();
        JSONArray jsonArray;
        try {
            mSharedNote.setId(jsonObject.getLong("idShared"));
            mSharedNote.setIdShared(jsonObject.getLong("idShared"));
            mSharedNote.setIdUserSender(jsonObject.getLong("idUserSender"));
            mSharedNote.setIdUserReceiver(jsonObject.getLong("idUserReceiver"));
            mSharedNote.setType(jsonObject.getString("type"));
            mSharedNote.setTitle(jsonObject.getString("title"));
            mSharedNote.setDescriptionText(jsonObject.getString("description"));
            mSharedNote.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            jsonArray= jsonObject.getJSONArray("images");
            for (int i=0; i<jsonArray.length(); i++){
                Images mImages= new Images();
                // Each image takes the note's idShared as both its id and its idShared, so it is
                // keyed by its parent note and not by a value of its own.
                mImages.setId(mSharedNote.getIdShared());
                mImages.setIdShared(mSharedNote.getIdShared());
                mImages.setImage(jsonArray.getString(i));
                mSharedNote.getImages().add(mImages);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mSharedNote;
    }
    /**
     * Reads a shared activity. Its times use the keys dateStartHour and dateEndHour, each an
     * object with a "date" member, unlike the startHour and endHour keys in activity().
     */
    public SharedActivity sharedActivity(JSONObject jsonObject){
        SharedActivity mSharedActivity= new SharedActivity();
        try {
            mSharedActivity.setId(jsonObject.getLong("idShared"));
            mSharedActivity.setIdShared(jsonObject.getLong("idShared"));
            mSharedActivity.setIdUserSender(jsonObject.getLong("idUserSender"));
            mSharedActivity.setIdUserReceiver(jsonObject.getLong("idUserReceiver"));
            mSharedActivity.setType(jsonObject.getString("type"));
            mSharedActivity.setTitle(jsonObject.getString("title"));
            mSharedActivity.setDateStartHour(format.parse(jsonObject.getJSONObject("dateStartHour").getString("date")));
            mSharedActivity.setDateEndHour(format.parse(jsonObject.getJSONObject("dateEndHour").getString("date")));
            mSharedActivity.setNameLocation(jsonObject.getString("nameLocation"));
            mSharedActivity.setLatitude(jsonObject.getDouble("latitude"));
            mSharedActivity.setLongitude(jsonObject.getDouble("longitude"));
            mSharedActivity.setPhoto(jsonObject.getString("photo"));
            mSharedActivity.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mSharedActivity;
    }
    public Notification notification(JSONObject jsonObject){
        Notification mNotification = new Notification();
        try {
            mNotification.setId(jsonObject.getLong("idNotification"));
            mNotification.setIdNotification(jsonObject.getLong("idNotification"));
            mNotification.setText(jsonObject.getString("text"));
            // isRead is kept as a string, not a boolean. A JSON true becomes the text "true".
            mNotification.setIsRead(jsonObject.getString("isRead"));
            mNotification.setIdRequest(jsonObject.getLong("idRequest"));
            mNotification.setIdUserFrom(jsonObject.getLong("idUserFrom"));
            mNotification.setLastUpdate(format.parse(jsonObject.getJSONObject("lastUpdate").getString("date")));
            // The nested request is parsed last, so any earlier failure leaves the notification
            // without it. Failures inside request() are caught there and do not reach this method.
            mNotification.setRequest(request(jsonObject.getJSONObject("request")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mNotification;
    }
}
