/*
 * Drives the trip app's activity screens end to end under Robolectric. Each test registers a user
 * and home city through Services, seeds flags or bookings on the server, signs in on the launcher,
 * then walks the screens. It does so by starting the intents each screen queues and relaying their
 * results back by hand. The fields user and city are shared within a test and must be set by ana()
 * before flag() or booked() run. Results are checked against the local store (DActivity, DAlarm),
 * the server's last update and the map's markers.
 */
package com.gardebex.prtripsland_android;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gardebex.prtripsland_android.activity.ActivityActivity;
import com.gardebex.prtripsland_android.activity.ActivityMapActivity;
import com.gardebex.prtripsland_android.activity.BookingActivity;
import com.gardebex.prtripsland_android.activity.BookingListActivity;
import com.gardebex.prtripsland_android.activity.CalendarActivity;
import com.gardebex.prtripsland_android.activity.CategoryActivity;
import com.gardebex.prtripsland_android.activity.FlagshipActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.MappingActivity;
import com.gardebex.prtripsland_android.activity.SharedActivityLoad;
import com.gardebex.prtripsland_android.activity.SharedActivityMap;
import com.gardebex.prtripsland_android.activity.TripTownActivity;
import com.gardebex.prtripsland_android.activity.TriptixActivity;
import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DAlarm;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.scene.city.RajawaliUsingGeometryDataRenderer;
import com.gardebex.prtripsland_android.web.Services;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.rajawali3d.Object3D;
import org.rajawali3d.loader.LoaderOBJ;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.util.Capabilities;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activities and bookings, the 3D town, bookings and Triptix lists, the calendar and the day route
 * map, from the launcher against the stub server, and the rules they rest on.
 */
public class ActivitiesTest extends AppTestBase {
    /**
     * Format in which the screens label a date with its time; 31 Dec 2030 at 23:30 gives "Tue, 31
     * Dec 2030 23:30". The English locale keeps day and month names fixed whatever the default
     * locale is.
     */
    static final SimpleDateFormat LABEL = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH);

    /**
     * The registered user, set by ana(); every later server call in a test passes it.
     */
    GardeBexUser user;
    /**
     * Home city returned by the server; its flagship and trip town ids scope the flags, tags and
     * bookings the helpers create.
     */
    MyCity city;

    /** Ana, registered with Lima as home city. */
    void ana() throws Exception {
        user = register("ana@example.org", "Ana", "secret");
        // The place id follows the same "place-name-country" form that city() builds for other
        // towns.
        city = new Services(context).myCity(user, "Lima", "place-lima-peru", "Lima, Peru");
    }

    /** Ana signs in on the launcher and allows location when the hub asks. */
    MainActivity signedIn() {
        MainActivity main = signIn("ana@example.org", "secret");
        allowLocation(main);
        // Tests go on only once the launcher reports a journey, so later taps on its tabs act on a
        // loaded hub.
        waitFor(() -> main.getJourney() != null);
        return main;
    }

    /**
     * Builds a flag in the home city's flagship with an empty description and a URL made from its
     * title, then uploads it with a photo. It then tags the flag in the home trip town under the
     * given category ids and fails if the tag is refused. The returned flag is the server's copy,
     * so its id is the one later compared.
     */
    Flag flag(String title, Long... categories) throws Exception {
        Flag flag = new Flag();
        flag.setIdFlagship(city.getIdFlagship());
        flag.setTitle(title);
        flag.setDescriptionFlag("");
        flag.setUrl("http://example.org/" + title);
        flag = new Services(context).flag(user, flag, photo());
        assertNotNull(new Services(context).tag(user, city.getIdTriptown(), flag.getIdFlag(), title + " tag", categories));
        return flag;
    }

    /** Booked from Ana's other device: the sign-in sync stores it. */
    void booked(Long idTown, String title, boolean triptix, Date start, Date end, double latitude, double longitude) throws Exception {
        // Posts an untagged activity for any trip town id, so tests can seed towns other than the
        // home one; start and end are sent exactly as given.
        assertNotNull(new Services(context).activityWithOutTag(user, idTown, latitude, longitude, triptix, title, photo(), start, end));
    }

    /**
     * The map callback writes into a one-slot array because a lambda captures only effectively
     * final locals, and idle() lets that callback run; if it has not run by then, null comes back.
     */
    static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** Confirms the date picker, then the time picker it opens. */
    static void pick(int year, int month, int day, int hour, int minute) {
        // The picker's month is zero-based as in Calendar, so 11 is December and 4 is May.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After idle() the latest dialog is the time picker that confirming the date opened;
        // reading it earlier would return the date picker again.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Scans only the rows the list has laid out as children, reading each row's tag. A tag that is
     * neither an Activity nor a Flag fails the cast, a title found nowhere fails the test, and
     * with duplicate titles the first row wins.
     */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getChildAt(i).getTag();
            String rowTitle = item instanceof Activity ? ((Activity) item).getTitle() : ((Flag) item).getTitle();
            if (rowTitle.equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** The form opens the booking page at once; its capture goes through uCrop and comes back. */
    File captured(ActivityActivity form, String url) {
        // The form starts the booking page itself; the url extra must be the flag's address or,
        // for a direct booking, the fixed address passed in.
        Intent toBooking = nextStarted(BookingActivity.class);
        assertEquals(url, toBooking.getStringExtra("url"));
        BookingActivity booking = start(BookingActivity.class, toBooking);
        // Before the page has a frame there is nothing to capture, and a tap does nothing.
        click(booking, R.id.ivCamera);
        // Robolectric's WebView never takes a frame (its provider is empty); a device gives it one.
        ReflectionHelpers.setField(booking.findViewById(R.id.web), "mRight", 320);
        ReflectionHelpers.setField(booking.findViewById(R.id.web), "mBottom", 300);
        // With a 320 by 300 frame the same tap now captures the page and sends the image on to
        // uCrop.
        click(booking, R.id.ivCamera);
        Intent toCrop = nextStarted(UCropActivity.class);
        Uri output = toCrop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop writes the cropped image to its output uri and hands that uri back.
        shadowOf(booking).receiveResult(toCrop, android.app.Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Handling uCrop's result ends the booking page; its own result is then handed to the form
        // by hand so the form can go on.
        assertTrue(booking.isFinishing());
        shadowOf(form).receiveResult(toBooking, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        // The cropped file comes back under "file". Its path must be uCrop's output path and it
        // must hold bytes, which the direct booking test later compares with the served photo.
        File file = (File) shadowOf(booking).getResultIntent().getSerializableExtra("file");
        assertEquals(output.getPath(), file.getPath());
        assertTrue(file.length() > 0);
        return file;
    }

    /**
     * Walks the drawer's direct booking through capture, a title check, the start, end and alarm
     * pickers, a map point, then Done. The stored activity, its alarm, its served photo and the
     * server's last update must all agree.
     */
    @Test
    public void directBookingCreatesAnActivityWithPhotoTimesPlaceAndAlarm() throws Exception {
        ana();
        MainActivity main = signedIn();
        drawer(main, R.id.directbooking);
        ActivityActivity form = open(ActivityActivity.class);
        // A direct booking has no flag, so the booking page is expected to receive this fixed
        // address.
        File photo = captured(form, "http://www.dpbolvw.net/click-PUBLISHER_ID-LINK_ID?url=http%3A%2F%2Fwww.expedia.com");

        // Done without a title: a dialog, nothing sent.
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals("Your Activity not have a title", dialogMessage());
        assertFalse(form.isFinishing());

        type(form, R.id.etTitle, "Museum");
        TextView start = form.findViewById(R.id.tvStart);
        TextView end = form.findViewById(R.id.tvEnd);
        // The end follows an hour after the start, into the next day.
        click(form, R.id.tvStart);
        // Month 11 is December. One hour after 23:30 on 31 Dec 2030 crosses midnight and the year,
        // giving 1 Jan 2031 00:30 as the end.
        pick(2030, 11, 31, 23, 30);
        assertEquals("Tue, 31 Dec 2030 23:30", start.getText().toString());
        assertEquals("Wed, 1 Jan 2031 00:30", end.getText().toString());
        click(form, R.id.ivAddAlarm);
        // The alarm row uses its own label with an AM/PM marker, unlike the start and end labels.
        pick(2030, 11, 31, 8, 0);
        TableLayout alarms = form.findViewById(R.id.lytTable);
        assertEquals(1, alarms.getChildCount());
        assertEquals("Tue, 31 Dec 2030 08:00 AM", ((TextView) alarms.getChildAt(0).findViewById(R.id.tvHour)).getText().toString());
        // The alarm left the start at 23:30, so an end at 22:00 is refused and changes nothing.
        click(form, R.id.tvEnd);
        pick(2030, 11, 31, 22, 0);
        assertEquals("Its end date is less than the start date", dialogMessage());
        assertEquals("Tue, 31 Dec 2030 23:30", start.getText().toString());
        assertEquals("Wed, 1 Jan 2031 00:30", end.getText().toString());
        ((CheckBox) form.findViewById(R.id.cb1)).setChecked(true);

        // The map screen finds the flagship by the stub server's geocode; Done hands the point back.
        click(form, R.id.lytMap);
        // The map screen is started and, below, its result relayed by hand, as with the booking
        // page.
        Intent toMap = nextStarted(ActivityMapActivity.class);
        ActivityMapActivity mapScreen = start(ActivityMapActivity.class, toMap);
        GoogleMap map = map(mapScreen);
        waitFor(() -> !map.getMarkers().isEmpty());
        // The marker sits on the point the stub geocode gives for the flagship; that point is
        // later stored as the activity's latitude.
        assertEquals(new LatLng(-12.0464, -77.0428), map.getMarkers().get(0).getPosition());
        shadowOf(mapScreen).clickMenuItem(R.id.action_done);
        shadowOf(form).receiveResult(toMap, shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
        // Only after the map screen's result reaches the form does its map preview become visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.lytMapFragment).getVisibility());

        // Every check now passes, so Done sends the activity and the form finishes.
        shadowOf(form).clickMenuItem(R.id.action_done);
        waitFor(form::isFinishing);
        List<Activity> stored = new DActivity(context).list(city.getIdTriptown());
        assertEquals(1, stored.size());
        Activity activity = stored.get(0);
        assertEquals("Museum", activity.getTitle());
        assertEquals("Tue, 31 Dec 2030 23:30", LABEL.format(activity.getStartHour()));
        assertEquals("Wed, 1 Jan 2031 00:30", LABEL.format(activity.getEndHour()));
        assertEquals(-12.0464, activity.getLatitude(), 1e-9);
        assertEquals(1, activity.getIsTriptix());
        // The activity's photo URL is fetched and must serve exactly the bytes of the cropped
        // file.
        try (InputStream served = new URL(activity.getPhoto()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
        }
        assertEquals(1, new DAlarm(context).list(activity.getIdActivity()).size());
        assertEquals("Museum", new Services(context).lastUpdate(user).getActivities().get(0).getTitle());
    }

    /**
     * Books from a flag's swipe action in the flagship list and checks the new activity takes the
     * flag's tag id. It then reopens the activity from the same row and edits only title and end;
     * the store and the server must each still hold one activity, with the new title.
     */
    @Test
    public void swipeBookingKeepsTheFlagsTagAndTheRowReopensItForEditing() throws Exception {
        ana();
        Flag museum = flag("Museum", 21L);
        MainActivity main = signedIn();
        tapMenu(main, R.id.tab_flag, 3);
        FlagshipActivity flags = open(FlagshipActivity.class);
        ListView list = flags.findViewById(R.id.lvFlagShip);
        // Waits until the single flag row is laid out and the screen no longer reports updating,
        // so the swipe hits a settled list.
        waitFor(() -> list.getChildCount() == 1 && !flags.getUpdatingData());
        swipeOpen(list, 0).findViewById(R.id.lytBooking).performClick();
        ActivityActivity form = open(ActivityActivity.class);
        // The booking page must receive the flag's own URL.
        captured(form, museum.getUrl());
        type(form, R.id.etTitle, "Museum visit");
        click(form, R.id.tvStart);
        // Month 4 is May, so the start is Fri 10 May 2030 10:30.
        pick(2030, 4, 10, 10, 30);
        shadowOf(form).clickMenuItem(R.id.action_done);
        waitFor(form::isFinishing);
        Activity created = new DActivity(context).list(city.getIdTriptown()).get(0);
        // The only tag on the server is the one flag() created, so its id must be the one on the
        // new activity.
        Tag tag = new Services(context).lastUpdateTag(user).getTags().get(0);
        assertEquals(tag.getIdTag(), created.getIdTag());

        // The row now carries its activity: the form opens filled, without the booking page.
        tapMenu(main, R.id.tab_flag, 3);
        FlagshipActivity again = open(FlagshipActivity.class);
        ListView listAgain = again.findViewById(R.id.lvFlagShip);
        waitFor(() -> listAgain.getChildCount() == 1 && !again.getUpdatingData());
        listAgain.performItemClick(row(listAgain, "Museum"), 0, 0);
        Intent toEdit = nextStarted(ActivityActivity.class);
        ActivityActivity edit = start(ActivityActivity.class, toEdit);
        // Drains every started intent still queued; none may target the booking page, since an
        // edit opens the form already filled.
        for (Intent next; (next = shadowOf((Application) context).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(context, BookingActivity.class), next.getComponent());
        }
        assertEquals("Museum visit", ((TextView) edit.findViewById(R.id.etTitle)).getText().toString());
        type(edit, R.id.etTitle, "Museum at night");
        // Only the end is moved: it is checked against the stored start, which is kept.
        click(edit, R.id.tvEnd);
        // 12:30 lies two hours after the stored 10:30 start, so no refusal dialog appears and the
        // start stays as stored.
        pick(2030, 4, 10, 12, 30);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor(edit::isFinishing);
        // The edit updates rather than adds: one activity locally and one on the server.
        List<Activity> stored = new DActivity(context).list(city.getIdTriptown());
        assertEquals(1, stored.size());
        assertEquals("Museum at night", stored.get(0).getTitle());
        assertEquals("Fri, 10 May 2030 10:30", LABEL.format(stored.get(0).getStartHour()));
        assertEquals("Fri, 10 May 2030 12:30", LABEL.format(stored.get(0).getEndHour()));
        List<Activity> onServer = new Services(context).lastUpdate(user).getActivities();
        assertEquals(1, onServer.size());
        assertEquals("Museum at night", onServer.get(0).getTitle());
    }

    /**
     * Opens the home town in 3D with GL faked, and checks that the categories carry the flag's tag
     * and that every building model gets its drawn labels. It then checks the fling rotation axis,
     * and that picking a building opens its category and back returns to the town.
     */
    @Test
    public void townIn3dOpensACategoryAndItsFlags() throws Exception {
        ana();
        // Tagging in two categories gives two categories one tag each, the only ones with tags.
        Flag museum = flag("Museum", 21L, 22L);
        MainActivity main = signedIn();
        // Robolectric has no EGL: report the GLES version a device reports, so the surface takes
        // its renderer (its GL thread then waits for a surface that never comes).
        ReflectionHelpers.setStaticField(Capabilities.class, "mGLESMajorVersion", 2);
        ReflectionHelpers.setStaticField(Capabilities.class, "sGLChecked", true);
        tapMenu(main, R.id.tab_tag, 3);
        // One town in the working journey: the dialog opens it at once.
        Intent toTown = nextStarted(TripTownActivity.class);
        TripTownActivity town = start(TripTownActivity.class, toTown);
        assertEquals("Lima", town.getSupportActionBar().getTitle().toString());
        // The renderer and its lists are private, so they are read by reflection.
        RajawaliUsingGeometryDataRenderer renderer = ReflectionHelpers.getField(town, "renderer");
        List<Category> categories = ReflectionHelpers.getField(renderer, "listCategory");
        // Of the 36 categories, those holding tags are listed in list order with their tag counts.
        assertEquals(36, categories.size());
        List<String> built = new ArrayList<>();
        for (Category category : categories) {
            if (!category.getListTag().isEmpty()) built.add(category.getName() + " " + category.getListTag().size());
        }
        assertEquals("[Culture 1, Arts 1]", built.toString());
        assertEquals(R.raw.techo_culture_obj, categories.get(20).getResourceRoof());
        // The GL thread would register the renderer for materials and textures, then hand it the
        // loaded map; without GL the test does, and the city is built on it. Materials ask GL how
        // many textures they may hold: answer as a device does.
        MaterialManager.getInstance().registerRenderer(renderer);
        renderer.getTextureManager().registerRenderer(renderer);
        // sun.misc.Unsafe.allocateInstance makes a Capabilities object without running its
        // constructor; only its texture unit count is then set before it is installed as the
        // static instance.
        Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
        Object gl = ReflectionHelpers.callInstanceMethod(unsafe, "allocateInstance", ClassParameter.from(Class.class, Capabilities.class));
        ReflectionHelpers.setField(gl, "mMaxTextureImageUnits", 8);
        ReflectionHelpers.setStaticField(Capabilities.class, "instance", gl);
        renderer.onModelLoadComplete(new LoaderOBJ(town.getResources(), renderer.getTextureManager(), R.raw.mapa_obj));
        List<Tag> buildings = ReflectionHelpers.getField(renderer, "listMyObject3D");
        // The buildings appear over time, so the test waits until their list reaches 36, the same
        // count as the categories.
        waitFor(() -> buildings.size() == 36);
        // The parts found by their texture names carry what is drawn for them: the town's name on
        // the map's sign; on each building its tag names, its category's name and its colour.
        assertEquals(1, labelled(ReflectionHelpers.getField(renderer, "mSelectedObject")));
        for (Tag building : buildings) assertEquals(3, labelled(building.getObject3D()));
        // For floor counts 0 to 9, selectBuilder gives a model resource, which is parsed and
        // dressed for the category at index 20. Each model must end with three drawn textures, so
        // none of the builder models lacks a labelled part.
        for (int floors = 0; floors < 10; floors++) {
            int model = ReflectionHelpers.callInstanceMethod(renderer, "selectBuilder", ClassParameter.from(int.class, floors));
            Object3D building = new LoaderOBJ(town.getResources(), renderer.getTextureManager(), model).parse().getParsedObject();
            ReflectionHelpers.callInstanceMethod(renderer, "modifyObjectToTag",
                    ClassParameter.from(Category.class, categories.get(20)), ClassParameter.from(Object3D.class, building));
            assertEquals(3, labelled(building));
        }

        // A fling to the right spins the map about its vertical axis.
        fling(town.findViewById(R.id.svRajawali), 300, 0);
        // The spin axis after a rightward fling is the unit Y vector (0, 1, 0).
        assertArrayEquals(new double[]{0, 1, 0}, spinAxis(renderer), 1e-9);

        // A pick off the buildings (the map itself) opens nothing.
        renderer.onObjectPicked(new Object3D("Mapa"));
        idle();
        // The town screen stays open after picking the map itself.
        assertFalse(town.isFinishing());
        // A building carries its category's name; picking it opens that category.
        renderer.onObjectPicked(new Object3D("Culture"));
        idle();
        Intent toCategory = nextStarted(CategoryActivity.class);
        assertTrue(town.isFinishing());
        // Picking by the object's name leaves the town and opens the category whose id is 21, the
        // first id the flag was tagged with.
        assertEquals(21L, toCategory.getLongExtra("idCategory", 0));
        CategoryActivity category = start(CategoryActivity.class, toCategory);
        assertEquals("Culture", category.getSupportActionBar().getTitle().toString());
        ListView flags = category.findViewById(R.id.lvFlag);
        // The category lists exactly the one tagged flag.
        assertEquals(1, flags.getAdapter().getCount());
        flags.performItemClick(row(flags, "Museum"), 0, 0);
        // Tapping the flag's row opens the form with that flag as its "flag" extra.
        assertEquals(museum.getIdFlag(), ((Flag) nextStarted(ActivityActivity.class).getSerializableExtra("flag")).getIdFlag());
        category.onBackPressed();
        // Back from the category reopens the town screen, passing the Lima town.
        assertEquals("Lima", ((TripTown) nextStarted(TripTownActivity.class).getSerializableExtra("triptown")).getName());
    }

    /** How many textures the renderer drew on the parts of a model. */
    static int labelled(Object3D model) {
        // Looks only at direct children. A part counts when its material's first texture is named
        // "mutable", and the set counts a material shared by several parts once; an empty texture
        // list is skipped.
        Set<Material> drawn = new HashSet<>();
        for (int i = 0; i < model.getNumChildren(); i++) {
            Material material = model.getChildAt(i).getMaterial();
            if (!material.getTextureList().isEmpty() && material.getTextureList().get(0).getTextureName().equals("mutable")) {
                drawn.add(material);
            }
        }
        return drawn.size();
    }

    /**
     * Seeds two activities booked now, one ticketed. The bookings list opens the other one
     * read-only with its map, and the Triptix list shows the ticketed one alone, without a map.
     */
    @Test
    public void bookingsAndTriptixListOpenTheReadOnlyView() throws Exception {
        ana();
        Date now = new Date();
        booked(city.getIdTriptown(), "Museum", false, now, now, -12.05, -77.04);
        // The ticketed activity sits at 0, 0, which the Triptix view below treats as no place
        // picked.
        booked(city.getIdTriptown(), "Flight", true, now, now, 0, 0);
        MainActivity main = signedIn();
        tapMenu(main, R.id.tab_tag, 2);
        BookingListActivity bookings = open(BookingListActivity.class);
        ListView list = bookings.findViewById(R.id.lvActivity);
        // Both activities appear in the bookings list.
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(row(list, "Museum"), 0, 0);
        SharedActivityLoad view = open(SharedActivityLoad.class);
        assertEquals("Museum", ((TextView) view.findViewById(R.id.etTitle)).getText().toString());
        // The view is read-only: the title field is disabled.
        assertFalse(view.findViewById(R.id.etTitle).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lytMapFragment).getVisibility());
        assertEquals(new LatLng(-12.05, -77.04), map(view).getMarkers().get(0).getPosition());
        view.findViewById(R.id.ivBooking).performClick();
        // The booking icon opens a dialog rather than the booking page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view.findViewById(R.id.lytMap).performClick();
        Intent toMap = nextStarted(SharedActivityMap.class);
        // The shared map screen receives the activity's point, checked here by its latitude.
        assertEquals(-12.05, toMap.getDoubleExtra("latitude", 0), 1e-9);

        // Triptix lists the ticketed activity alone; with no place picked, no map is shown.
        main.findViewById(R.id.tab_bag).performClick();
        idle();
        click(main, R.id.lytTriptix);
        TriptixActivity triptix = open(TriptixActivity.class);
        ListView tickets = triptix.findViewById(R.id.lvActivity);
        waitFor(() -> tickets.getChildCount() > 0);
        // The adapter holds one item, the ticketed activity only.
        assertEquals(1, tickets.getAdapter().getCount());
        tickets.performItemClick(row(tickets, "Flight"), 0, 0);
        SharedActivityLoad ticket = open(SharedActivityLoad.class);
        assertEquals(View.GONE, ticket.findViewById(R.id.lytMapFragment).getVisibility());
    }

    /** A time on a day of this month. */
    static Date day(int day, int hour) {
        // Uses the current month and the default time zone, keeping the current seconds and
        // milliseconds; day(14, 15) is 15:00 on the 14th. Days up to 20 exist in every month, so
        // the days used here never roll over.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }

    /** Taps a day of the month shown, where the calendar's own hit-test places that day. */
    static void tapDay(CompactCalendarView view, int day) {
        Object c = ReflectionHelpers.getField(view, "compactCalendarController");
        Calendar first = Calendar.getInstance();
        first.setTime(view.getFirstDayOfCurrentMonth());
        // The cell counts from the grid's first column: day minus one plus the column of the
        // month's first day. If the first falls in column 3, day 16 is cell 18, so its column is
        // 18 % 7 = 4 and its row factor is 18 / 7 + 1 = 3.
        int cell = day - 1 + (Integer) ReflectionHelpers.callInstanceMethod(c, "getDayOfWeek", ClassParameter.from(Calendar.class, first));
        int x = cell % 7 * (int) ReflectionHelpers.getField(c, "widthPerDay") - (int) ReflectionHelpers.getField(c, "paddingLeft")
                + (int) ReflectionHelpers.getField(c, "paddingWidth") + (int) ReflectionHelpers.getField(c, "paddingRight");
        // Continuing that example, y is 3 × heightPerDay + paddingHeight, and x is 4 × widthPerDay
        // adjusted by the three paddings.
        int y = (cell / 7 + 1) * (int) ReflectionHelpers.getField(c, "heightPerDay") + (int) ReflectionHelpers.getField(c, "paddingHeight");
        long t = SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart, a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Items are Journey or TripTown, and another type fails the cast. If no item has the name, the
     * test fails.
     */
    static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if (name.equals(item instanceof Journey ? ((Journey) item).getName() : ((TripTown) item).getName())) {
                // Robolectric's own spinner selection reports no selected view; the real one does.
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
                try {
                    spinner.setSelection(i);
                    idle();
                } finally {
                    // Cleared in finally, even if the selection throws, so later spinners and
                    // tests see the default behaviour.
                    System.clearProperty("robolectric.useRealSpinnerSelection");
                }
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Lowercasing with Locale.US keeps the id independent of the default locale; ("Paris",
     * "France") gives "place-paris-france" and "Paris, France".
     */
    static City city(String name, String country) {
        City city = new City();
        city.setName(name);
        city.setPlaceId("place-" + name.toLowerCase(Locale.US) + "-" + country.toLowerCase(Locale.US));
        city.setFormattedAddress(name + ", " + country);
        return city;
    }

    /**
     * Builds a Europe journey of Paris and Rome with bookings in this month and the next. The
     * calendar must mark every day an activity spans, list a tapped day's activities, and switch
     * marks by town, also under a locale with non-Latin digits. It must also follow a swipe to the
     * next month.
     */
    @Test
    public void calendarMarksEachDayOfATownsActivitiesAndListsADay() throws Exception {
        ana();
        List<City> cities = new ArrayList<>();
        cities.add(city("Paris", "France"));
        cities.add(city("Rome", "Italy"));
        Long paris = null, rome = null;
        for (TripTown town : new Services(context).journey(user, "Europe", cities).getTriptowns()) {
            // Towns are told apart by name prefix; any town not starting with "Paris" is taken as
            // Rome.
            if (town.getName().startsWith("Paris")) paris = town.getIdTriptown(); else rome = town.getIdTriptown();
        }
        // The Hotel booking spans 14th 15:00 to 16th 11:00, so it marks the 14th, 15th and 16th;
        // with the Louvre also on the 14th, that day has two events.
        booked(paris, "Hotel", false, day(14, 15), day(16, 11), 48.86, 2.35);
        booked(paris, "Louvre", false, day(14, 10), day(14, 12), 48.86, 2.34);
        booked(rome, "Colosseum", false, day(20, 9), day(20, 11), 41.89, 12.49);
        Calendar next = Calendar.getInstance();
        // Setting the 5th before adding a month puts the Vatican booking on the 5th of next month,
        // outside the month shown first.
        next.set(Calendar.DAY_OF_MONTH, 5);
        next.add(Calendar.MONTH, 1);
        booked(rome, "Vatican", false, next.getTime(), next.getTime(), 41.90, 12.45);
        MainActivity main = signedIn();
        // Europe must be the selected journey before the calendar reads its towns.
        select((Spinner) main.findViewById(R.id.spJourney), "Europe");
        main.findViewById(R.id.tab_bag).performClick();
        idle();
        click(main, R.id.lytCalendar);
        CalendarActivity calendar = open(CalendarActivity.class);
        Spinner towns = calendar.findViewById(R.id.spTriptown);
        select(towns, "Paris");
        CompactCalendarView month = calendar.findViewById(R.id.compactcalendar_view);
        assertEquals(2, month.getEvents(day(14, 12)).size());
        assertEquals(1, month.getEvents(day(15, 12)).size());
        assertEquals(1, month.getEvents(day(16, 12)).size());
        // The Colosseum is in Rome, so Paris's 20th stays unmarked.
        assertTrue(month.getEvents(day(20, 12)).isEmpty());

        // Only Hotel touches the 16th; its range label joins the start and end labels with "~".
        tapDay(month, 16);
        LinearLayout rows = calendar.findViewById(R.id.lytScheduler);
        assertEquals(1, rows.getChildCount());
        assertEquals("Hotel", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(LABEL.format(day(14, 15)) + "~" + LABEL.format(day(16, 11)), ((TextView) rows.getChildAt(0).findViewById(R.id.tvDateRange)).getText().toString());
        assertEquals(View.GONE, calendar.findViewById(R.id.lytEmpty).getVisibility());
        // A day without activities shows the empty placeholder.
        tapDay(month, 17);
        assertEquals(0, rows.getChildCount());
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.lytEmpty).getVisibility());

        select(towns, "Rome");
        // Switching to Rome drops Paris's marks and shows the Colosseum's.
        assertTrue(month.getEvents(day(14, 12)).isEmpty());
        assertEquals(1, month.getEvents(day(20, 12)).size());
        // A device locale whose digits are not Latin still lists the month's activities.
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, even if the selection fails, so later
        // formatting is unaffected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            select(towns, "Paris");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(2, month.getEvents(day(14, 12)).size());
        select(towns, "Rome");
        // A swipe to the left shows the next month with its marks.
        long t = SystemClock.uptimeMillis();
        // Drags from 90% to 10% of the width in three steps over 300 ms, a leftward swipe.
        int w = month.getWidth();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, w * 0.1f, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        // The header, formatted "MMM - yyyy" in English, must name next month, and the Vatican
        // booking on the 5th is its one mark.
        assertEquals(new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH).format(next.getTime()), ((TextView) calendar.findViewById(R.id.tvMonth)).getText().toString());
        assertEquals(1, month.getEvents(next.getTime()).size());
    }

    /**
     * Opens the day route map, which first centres on the flagship with no markers. It then picks
     * a day through the calendar dialog and expects two markers joined by one route. Finally it
     * checks that a journey without towns shows a picked day with an empty map.
     */
    @Test
    public void dayRouteMapNumbersTheDaysActivitiesAndJoinsThem() throws Exception {
        ana();
        // The booked day is the 10th unless today is the 10th, then the 11th, so the opening map
        // has nothing for today.
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        booked(city.getIdTriptown(), "Museum", false, day(d, 9), day(d, 11), -12.05, -77.04);
        booked(city.getIdTriptown(), "Lunch", false, day(d, 13), day(d, 14), -12.12, -77.03);
        // A journey with no cities, used for the final check.
        assertNotNull(new Services(context).journey(user, "Someday", new ArrayList<>()));
        MainActivity main = signedIn();
        tapMenu(main, R.id.tab_bag, 2);
        MappingActivity mapping = open(MappingActivity.class);
        GoogleMap map = map(mapping);
        // Nothing today: the camera goes to the geocoded flagship.
        waitFor(() -> map.getCameraPosition().target.equals(new LatLng(-12.0464, -77.0428)));
        assertTrue(map.getMarkers().isEmpty());

        click(mapping, R.id.ivCalendar);
        idle();
        tapDay((CompactCalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.compactcalendar_view), d);
        // Tapping a day closes the dialog and titles the screen with that day.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH).format(day(d, 0)), ((TextView) mapping.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, map.getMarkers().size());
        // Museum's point comes first and Lunch's second, and the camera centres on the first.
        assertEquals(new LatLng(-12.05, -77.04), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-12.12, -77.03), map.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(-12.05, -77.04), map.getCameraPosition().target);
        // The route arrives after the markers, hence the wait; its points join the two activities
        // in the same order.
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals("[lat/lng: (-12.05,-77.04), lat/lng: (-12.12,-77.03)]", map.getPolylines().get(0).getPoints().toString());

        // A journey without towns: a picked day is shown, with nothing on the map.
        select((Spinner) main.findViewById(R.id.spJourney), "Someday");
        tapMenu(main, R.id.tab_bag, 2);
        MappingActivity empty = open(MappingActivity.class);
        click(empty, R.id.ivCalendar);
        idle();
        tapDay((CompactCalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.compactcalendar_view), d);
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH).format(day(d, 0)), ((TextView) empty.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(map(empty).getMarkers().isEmpty());
    }
}
