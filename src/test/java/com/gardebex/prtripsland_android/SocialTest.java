/*
 * Tests the social screens against the server with two users registered before each test.
 * Typically one user signs in on the launcher and drives the screens, while the other side is
 * seeded or answered through direct Services calls. befriend, tipsNote, museum and location build
 * server data, and answer, row and received find requests and notifications. shareScreen and
 * startChat drive the chat screens, whose views are found by type and text using the recursive
 * find. Assertions compare the screens with the server's last-update lists and the local
 * shared-item stores.
 */
package com.gardebex.prtripsland_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltabex.mobicomkit.api.conversation.MobiComConversationService;
import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.beltabex.mobicomkit.uiwidgets.gardebex.RequestActivityActivity;
import com.beltabex.mobicomkit.uiwidgets.gardebex.RequestFlagshipActivity;
import com.beltabex.mobicomkit.uiwidgets.gardebex.RequestMapActivity;
import com.beltabex.mobicomkit.uiwidgets.gardebex.RequestNoteActivity;
import com.beltabex.mobicomkit.uiwidgets.gardebex.RequestTriptownActivity;
import com.beltabex.mobicommons.people.contact.Contact;
import com.gardebex.prtripsland_android.activity.FriendActivity;
import com.gardebex.prtripsland_android.activity.GroupActivity;
import com.gardebex.prtripsland_android.activity.LoginActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.NewGroupActivity;
import com.gardebex.prtripsland_android.activity.NotificationActivity;
import com.gardebex.prtripsland_android.activity.PrivilegeActivity;
import com.gardebex.prtripsland_android.activity.SearchFriend;
import com.gardebex.prtripsland_android.activity.ShareActivity;
import com.gardebex.prtripsland_android.activity.SharedActivityLoad;
import com.gardebex.prtripsland_android.activity.SharedActivityMap;
import com.gardebex.prtripsland_android.activity.SharedActivityNote;
import com.gardebex.prtripsland_android.activity.TripBuddyActivity;
import com.gardebex.prtripsland_android.activity.TripBuddyListActivity;
import com.gardebex.prtripsland_android.data.base.DSharedActivity;
import com.gardebex.prtripsland_android.data.base.DSharedLocation;
import com.gardebex.prtripsland_android.data.base.DSharedNote;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.entity.ws.Location;
import com.gardebex.prtripsland_android.web.Services;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social screens from the launcher against the stub server with two users, Ana and Ben: friends,
 * groups, chat, sharing through chat, trip buddies, notifications and requests, items shared with me.
 */
public class SocialTest extends AppTestBase {
    /**
     * Both users are registered in twoUsers before each test. Tests sign in by email and pass
     * these objects to Services to act as either user.
     */
    private GardeBexUser ana, ben;

    @Before
    public void twoUsers() throws Exception {
        ana = registerSetUp("ana@example.org", "Ana", "secret");
        ben = registerSetUp("ben@example.org", "Ben", "secret");
    }

    /**
     * Covers a friend request made by search. A search for "be" lists one match, and tapping it
     * sends a request that appears in the sender's friends list. The receiver then accepts it in
     * notifications, after which each lists the other.
     */
    @Test
    public void friendRequestSentBySearchIsAcceptedInNotifications() {
        MainActivity main = signIn("ana@example.org", "secret");
        FriendActivity friends = drag(main, 0, FriendActivity.class);
        synced(friends);
        shadowOf(friends).clickMenuItem(R.id.action_done);
        SearchFriend search = open(SearchFriend.class);
        type(search, R.id.etSearch, "be");
        ListView found = search.findViewById(R.id.lvFriend);
        // The search runs as text is typed, so the test waits until the adapter exists and holds
        // exactly one row.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        clickRow(found, 0);
        // The search screen finishing marks the request as sent.
        waitFor(search::isFinishing);

        // Ana's friends screen lists her sent request
        friends = drag(main, 0, FriendActivity.class);
        synced(friends);
        assertEquals(List.of("Ben"), rowNames(friends.findViewById(R.id.lytFriend)));

        // logOut finishes the launcher, and the following signIn gives a fresh MainActivity for
        // the second user.
        logOut(main);
        main = signIn("ben@example.org", "secret");
        drawer(main, R.id.notifications);
        NotificationActivity notifications = synced(open(NotificationActivity.class));
        clickRow(notifications.findViewById(R.id.lvNotification), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        waitFor(notifications::isFinishing);

        friends = drag(main, 0, FriendActivity.class);
        synced(friends);
        assertEquals(List.of("Ana"), rowNames(friends.findViewById(R.id.lytFriend)));
        // The first user's friend list on the server confirms the accept, not only the second
        // user's screen.
        assertEquals("Ben", new Services(context).lastUpdateFriend(ana).getFriends().get(0).getName());
    }

    /**
     * After users switch on the launcher, the friends screen shows only the signed-in user's
     * friends.
     */
    @Test
    public void theNextUserToSignInSeesOnlyTheirOwnFriends() throws Exception {
        // The friendship is made directly on the server before anyone signs in.
        befriend(ana, ben);
        MainActivity main = signIn("ana@example.org", "secret");
        assertEquals(List.of("Ben"), rowNames(synced(drag(main, 0, FriendActivity.class)).findViewById(R.id.lytFriend)));

        // Cy, who has no friends, signs in next on the launcher.
        registerSetUp("cy@example.org", "Cy", "secret");
        main = signIn("cy@example.org", "secret");
        // The list must be empty, so the previous user's friend must not remain on screen.
        assertEquals(List.of(), rowNames(synced(drag(main, 0, FriendActivity.class)).findViewById(R.id.lytFriend)));
    }

    /**
     * Covers groups. A nameless group is refused, and ticking the first friend makes a group with
     * two group users. The group's row then opens the chat for its channel.
     */
    @Test
    public void groupOfTickedFriendsIsMadeAndOpensItsChat() {
        befriend(ana, ben);
        MainActivity main = signIn("ana@example.org", "secret");
        GroupActivity groups = drag(main, 1, GroupActivity.class);
        synced(groups);
        shadowOf(groups).clickMenuItem(R.id.action_done);
        NewGroupActivity newGroup = open(NewGroupActivity.class);
        shadowOf(newGroup).clickMenuItem(R.id.action_done);
        assertEquals("Your group need name.", dialogMessage());

        type(newGroup, R.id.etName, "Lima trip");
        ((ViewGroup) newGroup.findViewById(R.id.lytTable)).getChildAt(0).performClick();
        shadowOf(newGroup).clickMenuItem(R.id.action_done);
        waitFor(newGroup::isFinishing);

        // The group is read from the invited friend's side, so membership is confirmed for that
        // friend too.
        Group made = new Services(context).lastUpdateGroup(ben).getGroups().get(0);
        assertEquals("Lima trip", made.getName());
        assertEquals(2, made.getGroupUsers().size());
        groups = drag(main, 1, GroupActivity.class);
        synced(groups);
        ListView rows = groups.findViewById(R.id.lvGroup);
        assertEquals(1, rows.getAdapter().getCount());
        clickRow(rows, 0);
        // The chat is opened with the group's channel id as the groupId extra.
        assertEquals(made.getChannelGroup(), nextStarted(ConversationActivity.class).getStringExtra("groupId"));
    }

    /**
     * Covers starting a chat. Tapping a friend starts a conversation with display name and user
     * id. From the conversation list, New chat with a blank id shows a toast, while a real id
     * starts a conversation.
     */
    @Test
    public void chatWithAFriendOpensFromTheFriendAndIsStartedById() {
        befriend(ana, ben);
        MainActivity main = signIn("ana@example.org", "secret");
        FriendActivity friends = drag(main, 0, FriendActivity.class);
        synced(friends);
        ((ViewGroup) friends.findViewById(R.id.lytFriend)).getChildAt(0).performClick();
        Intent chatWithBen = nextStarted(ConversationActivity.class);
        assertEquals("Ben", chatWithBen.getStringExtra("displayName"));
        // The chat's user id is the numeric user id turned into a string.
        String benId = String.valueOf(ben.getIdUser());
        assertEquals(benId, chatWithBen.getStringExtra("userId"));

        ConversationActivity list = drag(main, 3, ConversationActivity.class);
        // A single space counts as empty, and the toast text comes from
        // R.string.empty_user_id_info.
        startChat(list, " ");
        assertEquals(context.getString(R.string.empty_user_id_info), ShadowToast.getTextOfLatestToast());
        startChat(list, benId);
        assertEquals(benId, nextStarted(ConversationActivity.class).getStringExtra("userId"));
    }

    /**
     * Covers sharing through chat. An activity sent to a friend delivers its id and a chat
     * message. A location sent to a group delivers the coordinates as JSON and a message in the
     * group's channel.
     */
    @Test
    public void tripItemsAreSharedThroughChatWithAFriendAndAGroup() throws Exception {
        befriend(ana, ben);
        Services services = new Services(context);
        // The sender's home town, where the museum activity is created.
        Long lima = services.lastUpdate(ana).getMycity().getIdTriptown();
        Long museum = museum(lima);
        Group group = services.group(ana, "Lima trip", new Long[]{ben.getIdUser()});
        MainActivity main = signIn("ana@example.org", "secret");

        // an activity, to a friend
        FriendActivity friends = drag(main, 0, FriendActivity.class);
        synced(friends);
        ((ViewGroup) friends.findViewById(R.id.lytFriend)).getChildAt(0).performClick();
        // Row 3 of the share dialog opens the activity picker, and done sends the home town's
        // single activity.
        RequestActivityActivity activity = share(3, RequestActivityActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        waitFor(activity::isFinishing);
        // The request the receiver gets carries the activity id as text.
        assertEquals(String.valueOf(museum), received(ben, "activity").getIdData());
        assertEquals("Ana has shared a Activity Museum",
                new MobiComConversationService(context).getMessages(String.valueOf(ben.getIdUser()), null).get(0).getMessage());

        // a location, to a group
        GroupActivity groups = drag(main, 1, GroupActivity.class);
        synced(groups);
        clickRow(groups.findViewById(R.id.lvGroup), 0);
        // Location permission is granted before the map screen opens.
        allowLocation(main);
        RequestMapActivity map = share(4, RequestMapActivity.class);
        shadowOf(map).clickMenuItem(R.id.action_done);
        // Done before a location is chosen on the map is refused with a toast.
        assertEquals("Choose a new location", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the async map callback hand the map out of the lambda.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> shown[0] = m);
        waitFor(() -> shown[0] != null);
        // The map click picks the location, and the JSON sent holds exactly these two numbers.
        shown[0].click(new LatLng(-12.04, -77.03));
        shadowOf(map).clickMenuItem(R.id.action_done);
        waitFor(map::isFinishing);
        assertEquals("{\"latitude\":-12.04,\"longitude\":-77.03}", received(ben, "location").getIdData());
        // Group messages are read by channel key, which is the group's channel id parsed as an
        // Integer.
        assertEquals("Ana has shared a Location",
                new MobiComConversationService(context).getMessages(null, Integer.valueOf(group.getChannelGroup())).get(0).getMessage());
    }

    /**
     * Runs the four share pickers through a screen turn. Picking the journey without towns leaves
     * nothing to share, so done shows that screen's prompt. After recreate(), done still does not
     * finish the screen.
     */
    @Test
    public void shareScreensOutliveATurnOfTheDeviceAndShareNothingOfAnotherJourney() throws Exception {
        befriend(ana, ben);
        Services services = new Services(context);
        Long lima = services.lastUpdate(ana).getMycity().getIdTriptown();
        museum(lima);
        tipsNote(lima);
        // An own journey with an empty city list, which sits at index 1 of the pickers' journey
        // spinner.
        assertNotNull(services.journey(ana, "Later", new ArrayList<>()));
        MainActivity main = signIn("ana@example.org", "secret");
        FriendActivity friends = drag(main, 0, FriendActivity.class);
        synced(friends);
        // Each screen and its prompt share index i, which is also the share-dialog row that opens
        // the screen (0 to 3).
        Class<?>[] screens = {RequestTriptownActivity.class, RequestFlagshipActivity.class, RequestNoteActivity.class, RequestActivityActivity.class};
        String[] asked = {"Choose a TripTown", "Choose a Flagship", "Choose a Note", "Choose a Activity"};
        for (int i = 0; i < 4; i++) {
            ((ViewGroup) friends.findViewById(R.id.lytFriend)).getChildAt(0).performClick();
            // asSubclass gives the Class a type bound that shareScreen accepts.
            ActivityController<? extends Activity> screen = shareScreen(i, screens[i].asSubclass(Activity.class));
            // Lima's item is chosen first; the journey without towns leaves nothing to share
            ((Spinner) screen.get().findViewById(R.id.spJourney)).setSelection(1);
            idle();
            shadowOf(screen.get()).clickMenuItem(R.id.action_done);
            assertEquals(asked[i], ShadowToast.getTextOfLatestToast());
            // the device turns
            screen.recreate();
            idle();
            shadowOf(screen.get()).clickMenuItem(R.id.action_done);
            assertFalse(screen.get().isFinishing());
        }
    }

    /**
     * Covers trip buddies. After a friend is chosen, privileges are picked: none is refused, while
     * flags and notes send a request. Once the friend accepts, the buddies list shows that friend
     * with flag and notes icons and no town icon.
     */
    @Test
    public void friendGivenPrivilegesOnATownIsListedAsTripBuddyOnceAccepted() {
        befriend(ana, ben);
        MainActivity main = signIn("ana@example.org", "secret");
        TripBuddyListActivity buddies = drag(main, 2, TripBuddyListActivity.class);
        synced(buddies);
        buddies.findViewById(R.id.ivAdd).performClick();
        TripBuddyActivity pick = open(TripBuddyActivity.class);
        clickRow(pick.findViewById(R.id.lvFriend), 0);
        PrivilegeActivity privileges = open(PrivilegeActivity.class);
        shadowOf(privileges).clickMenuItem(R.id.action_done);
        assertEquals("You need select permission", dialogMessage());
        privileges.findViewById(R.id.lytFlag).performClick();
        privileges.findViewById(R.id.lytNotes).performClick();
        shadowOf(privileges).clickMenuItem(R.id.action_done);
        waitFor(privileges::isFinishing);

        // The receiver accepts through Services, using the request found by received.
        assertNotNull(new Services(context).requestAccept(ben, received(ben, "tripbuddy"), "accepted"));
        buddies = drag(main, 2, TripBuddyListActivity.class);
        synced(buddies);
        ListView rows = buddies.findViewById(R.id.lvTripbuddy);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ben", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivFlag).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivNotes).getVisibility());
        // A check for not VISIBLE covers both GONE and INVISIBLE.
        assertTrue(row.findViewById(R.id.ivTriptown).getVisibility() != View.VISIBLE);
    }

    /**
     * Covers answering requests in notifications. Four requests from the first user are answered
     * by the second: the accepted note, activity and location are stored locally, and the declined
     * friend request makes no friendship. Answered rows then offer only OK, and a second sync
     * neither duplicates rows nor unmarks the read one.
     */
    @Test
    public void requestsAnsweredInNotificationsStoreWhatWasSharedAndAreMarkedRead() throws Exception {
        Services services = new Services(context);
        Long lima = services.lastUpdate(ana).getMycity().getIdTriptown();
        // Each request carries its item: a note id, an activity id, a Location object, or null for
        // a friend request.
        services.request(ana, ben.getIdUser(), "note", tipsNote(lima));
        services.request(ana, ben.getIdUser(), "activity", museum(lima));
        services.request(ana, ben.getIdUser(), "location", location(-13.16, -72.54));
        services.request(ana, ben.getIdUser(), "friend", null);
        MainActivity main = signIn("ben@example.org", "secret");
        answer(main, "note", R.id.btnAccept);
        answer(main, "activity", R.id.btnAccept);
        answer(main, "location", R.id.btnAccept);
        // btnCancel acts as decline here, and the sender's notice reads "declined".
        answer(main, "friend", R.id.btnCancel);

        SharedNote note = new DSharedNote(context).list().get(0);
        assertEquals("Tips", note.getTitle());
        // The note's one image comes from the imageNote upload in tipsNote.
        assertEquals(1, note.getImages().size());
        assertEquals("Museum", new DSharedActivity(context).list().get(0).getTitle());
        assertEquals(-13.16, new DSharedLocation(context).list().get(0).getLatitude(), 1e-9);
        assertTrue(services.lastUpdateFriend(ben).getFriends().isEmpty());
        List<String> toAna = new ArrayList<>();
        for (Notification notification : services.lastUpdateNotification(ana).getNotifications()) {
            toAna.add(notification.getText());
        }
        // containsAll allows other notices and ignores their order.
        assertTrue(toAna.containsAll(List.of("Ben accepted your note request", "Ben declined your friend request")));

        // an answered request is only shown, and the tap marks it read
        drawer(main, R.id.notifications);
        NotificationActivity notifications = synced(open(NotificationActivity.class));
        // row finds the note notice by the ending of its text.
        clickRow(notifications.findViewById(R.id.lvNotification), row(notifications, "note"));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).getVisibility() != View.VISIBLE);
        // opened again, the sync adds no copies and what was read stays read
        drawer(main, R.id.notifications);
        notifications = synced(open(NotificationActivity.class));
        ListView rows = notifications.findViewById(R.id.lvNotification);
        // The row count equals the server's notice count, so the re-sync added no copies.
        assertEquals(services.lastUpdateNotification(ben).getNotifications().size(), rows.getAdapter().getCount());
        // The read flag is kept as the string "true".
        assertEquals("true", ((Notification) rows.getAdapter().getItem(row(notifications, "note"))).getIsRead());
    }

    /**
     * Checks that items shared with the user open in their viewers. An accepted activity, note and
     * location each open from the share screen's list, switched between with its note and location
     * buttons.
     */
    @Test
    public void itemsSharedWithMeOpenInTheirViewers() throws Exception {
        Services services = new Services(context);
        Long lima = services.lastUpdate(ana).getMycity().getIdTriptown();
        for (Object[] item : new Object[][]{{"activity", museum(lima)}, {"note", tipsNote(lima)}, {"location", location(-13.16, -72.54)}}) {
            // Each request is sent and at once accepted by the receiver, so the items are shared
            // before sign-in.
            services.requestAccept(ben, services.request(ana, ben.getIdUser(), (String) item[0], item[1]), "accepted");
        }
        MainActivity main = signIn("ben@example.org", "secret");
        allowLocation(main);
        // The drag tab shows the shared entry, and idle() lets it settle before the tap.
        main.findViewById(R.id.tab_drag).performClick();
        idle();
        main.findViewById(R.id.lytShared).performClick();
        ShareActivity share = open(ShareActivity.class);
        ListView rows = share.findViewById(R.id.lvShare);

        clickRow(rows, 0);
        SharedActivityLoad activity = open(SharedActivityLoad.class);
        assertEquals("Museum", ((TextView) activity.findViewById(R.id.etTitle)).getText().toString());
        activity.findViewById(R.id.lytMap).performClick();
        // The activity's map button passes the activity's latitude, the -12.05 given in museum().
        assertEquals(-12.05, nextStarted(SharedActivityMap.class).getDoubleExtra("latitude", 0), 1e-9);

        // The note button switches the same ListView to note rows.
        share.findViewById(R.id.btnNote).performClick();
        clickRow(rows, 0);
        SharedActivityNote note = open(SharedActivityNote.class);
        assertEquals("Tips", ((TextView) note.findViewById(R.id.etTitle)).getText().toString());
        assertEquals(1, ((ViewGroup) note.findViewById(R.id.lytPicture)).getChildCount());

        share.findViewById(R.id.btnLocation).performClick();
        clickRow(rows, 0);
        SharedActivityMap map = open(SharedActivityMap.class);
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> shown[0] = m);
        waitFor(() -> shown[0] != null);
        // The map shows one marker at the shared coordinates.
        assertEquals(new LatLng(-13.16, -72.54), shown[0].getMarkers().get(0).getPosition());
    }

    /**
     * Covers missing choices and a refused answer. A group without friends is refused, and an
     * activity share with nothing to pick shows a prompt and stays open. Accepting a request that
     * was already declined elsewhere shows an error and stores nothing.
     */
    @Test
    public void missingChoicesAreAskedForAndAnAnswerTheServerRefusesIsShown() {
        befriend(ana, ben);
        MainActivity main = signIn("ana@example.org", "secret");
        NewGroupActivity newGroup = start(NewGroupActivity.class);
        type(newGroup, R.id.etName, "Lima trip");
        shadowOf(newGroup).clickMenuItem(R.id.action_done);
        assertEquals("Your group need friends.", dialogMessage());

        // no activity in the chosen town: nothing is sent
        RequestActivityActivity share = start(RequestActivityActivity.class, new Intent(context, RequestActivityActivity.class)
                .putExtra("friend", new Contact(String.valueOf(ben.getIdUser()))));
        // The share screen was started with only a friend extra, and idle() lets it load before
        // done is tapped.
        idle();
        shadowOf(share).clickMenuItem(R.id.action_done);
        assertEquals("Choose a Activity", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // a request answered meanwhile on another device
        Request fromBen = new Services(context).request(ben, ana.getIdUser(), "location", location(1, 2));
        drawer(main, R.id.notifications);
        NotificationActivity notifications = synced(open(NotificationActivity.class));
        assertNotNull(new Services(context).requestAccept(ana, fromBen, "declined"));
        clickRow(notifications.findViewById(R.id.lvNotification), row(notifications, "location"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        // The refused accept shows an error dialog, the screen stays open, and no location is
        // stored.
        waitForDialog("Error");
        assertFalse(notifications.isFinishing());
        assertTrue(new DSharedLocation(context).list().isEmpty());
    }

    // ---- private helpers: the launcher's ways in, lists and sync

    private void befriend(GardeBexUser from, GardeBexUser to) {
        // Sends a friend request and accepts it as the receiver. A null accept fails the test.
        Request request = new Services(context).request(from, to.getIdUser(), "friend", null);
        assertNotNull(new Services(context).requestAccept(to, request, "accepted"));
    }

    /** Ana's note with a photo in a town, by her app's calls; its id. */
    private Long tipsNote(Long town) throws Exception {
        Services services = new Services(context);
        // The image is uploaded first, and its result is passed in a one-item list to note, which
        // returns the new note's id.
        return services.note(ana, town, "Tips", "Eat ceviche", List.of(services.imageNote(ana, photo(), null))).getIdNote();
    }

    private Long museum(Long town) throws Exception {
        // Creates an untagged activity at -12.05, -77.04 named "Museum", with a photo and the
        // current time as both dates, and returns its id.
        return new Services(context).activityWithOutTag(ana, town, -12.05, -77.04, false, "Museum", photo(), new Date(), new Date()).getIdActivity();
    }

    private Location location(double latitude, double longitude) {
        // A ws Location holding only the two coordinates.
        Location location = new Location();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Drawer, Notifications: the request of that type is tapped and answered (Accept or Decline). */
    private void answer(MainActivity main, String type, int button) {
        // Each call opens a fresh NotificationActivity. The screen finishing shows that the answer
        // call has returned.
        drawer(main, R.id.notifications);
        NotificationActivity notifications = synced(open(NotificationActivity.class));
        clickRow(notifications.findViewById(R.id.lvNotification), row(notifications, type));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor(notifications::isFinishing);
    }

    /** The row of the notification about a request of that type. */
    private int row(NotificationActivity notifications, String type) {
        ListView rows = notifications.findViewById(R.id.lvNotification);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Matches notices whose text ends in " <type> request", such as "... accepted your
            // note request" for type "note".
            if (((Notification) rows.getAdapter().getItem(i)).getText().endsWith(" " + type + " request")) {
                return i;
            }
        }
        throw new AssertionError("no " + type + " notification");
    }

    /** The request of a type a user has received, as the user's app syncs it. */
    private Request received(GardeBexUser user, String type) {
        for (Request request : new Services(context).lastUpdateRequest(user).getRequests()) {
            // Only requests addressed to this user match, so a request of the same type that the
            // user sent is skipped.
            if (request.getType().equals(type) && request.getIdUserReceiver().equals(user.getIdUser())) {
                return request;
            }
        }
        throw new AssertionError("no " + type + " request");
    }

    private <T extends Activity> T share(int i, Class<T> type) {
        // Returns the built screen itself instead of its controller.
        return shareScreen(i, type).get();
    }

    /** In the conversation just opened: Share, then row i of the share dialog; the screen it opens, built. */
    private <T extends Activity> ActivityController<T> shareScreen(int i, Class<T> type) {
        ConversationActivity conversation = open(ConversationActivity.class);
        // The Share button has no id and is found by its text.
        find(conversation, Button.class, "Share").performClick();
        // The dialog row picks the screen, and nextStarted(type) supplies the intent it started.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvOrderPriceList), i);
        ActivityController<T> screen = Robolectric.buildActivity(type, nextStarted(type)).setup();
        idle();
        return screen;
    }

    /** The conversation list's "New chat", an id typed into its dialog, START. */
    private void startChat(ConversationActivity list, String userId) {
        // The New chat button and the dialog's text field are found by type and text. The dialog
        // belongs to the fragment tagged "initiate_chat".
        find(list, Button.class, "New chat").performClick();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("initiate_chat")).getDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(userId);
        // The positive button starts the chat with the typed id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private <V extends View> V find(Activity activity, Class<V> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    /** The first view of a type (with that text, if given) in a tree: the chat stand-in's views have no ids. */
    private <V extends View> V find(View view, Class<V> type, String text) {
        // Searches depth first, checking the view itself before its children, so the first match
        // in child order wins. A null text matches any view of that type.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in the tree matches, so a caller that clicks the result fails
        // at that call.
        return null;
    }

    /** Drag tab, then a tap on band 0..3 of its image menu; the screen it opens, built. */
    private <T extends Activity> T drag(MainActivity main, int band, Class<T> type) {
        // In these tests, bands 0 to 3 open the friends, groups, trip buddies and conversation
        // list screens.
        tapMenu(main, R.id.tab_drag, band);
        return open(type);
    }

    private void logOut(MainActivity main) {
        drawer(main, R.id.close);
        // Sign-out through the drawer finishes the launcher and starts the login screen.
        waitFor(main::isFinishing);
        nextStarted(LoginActivity.class);
    }

    /** A tap on row i of a list, as its adapter draws it. */
    private void clickRow(ListView list, int i) {
        // The drawn row view, its position and its adapter id are passed as a real tap would pass
        // them.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    private List<String> rowNames(LinearLayout rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads the tvName of each child row in order.
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }
}
