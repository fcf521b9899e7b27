/*
 * Drives the trip-planning screens end to end under Robolectric. Each test signs a user in on the
 * launcher and seeds journeys, flags or tags directly through Services calls. It then taps through
 * the activities and checks both what the server's last-update lists return and what the local
 * data classes hold. The helpers build server data the way another device would: serverJourney
 * resolves typed city prefixes through stubs.Cities, and serverFlag files a flag under the home
 * town that limaTown finds. The cached user and launcher controller let a test register before
 * signing in and later pause and resume the launcher.
 */
package com.gardebex.prtripsland_android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardebex.prtripsland_android.activity.ActivityActivity;
import com.gardebex.prtripsland_android.activity.CategoryActivity;
import com.gardebex.prtripsland_android.activity.DestinationActivity;
import com.gardebex.prtripsland_android.activity.FavoritesActivity;
import com.gardebex.prtripsland_android.activity.FlagActivity;
import com.gardebex.prtripsland_android.activity.FlagshipActivity;
import com.gardebex.prtripsland_android.activity.JourneyActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.NewJourneyActivity;
import com.gardebex.prtripsland_android.activity.SearchActivity;
import com.gardebex.prtripsland_android.activity.TagActivity;
import com.gardebex.prtripsland_android.activity.TaggingActivity;
import com.gardebex.prtripsland_android.activity.TripTownListActivity;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DTagCategory;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TagCategory;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.web.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Journeys, destinations, web search and flags, a town's flags, tagging and favourites, each from
 * the launcher (sign in, then the tab's colour band) against the stub server.
 */
public class PlanningTest extends AppTestBase {
    /**
     * The launcher's controller. It is kept so a test can pause() and resume() MainActivity, as it
     * does before re-reading the journey spinner after a new journey is saved.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * The registered user, set by signedIn or by a test that seeds server data before signing in.
     * The helpers pass it to their Services calls.
     */
    private GardeBexUser user;

    /** Registers Ana (home city Lima) and signs in on the launcher; the Main it opens is kept resumable. */
    private MainActivity signedIn() throws Exception {
        // Registration is skipped when the test already registered in order to seed server data,
        // so the same account is not registered a second time.
        if (user == null) user = registerSetUp("ana@example.org", "Ana", "secret");
        mainController = mainController("ana@example.org", "secret");
        return mainController.get();
    }

    /** The server's journeys as name:number of towns. */
    private String serverJourneys() {
        // Reads journeys and trip towns as the server reports them for this user, so the
        // assertions check the server and not the device's copy.
        LastUpdate update = new Services(context).lastUpdateJourney(user);
        List<String> names = new ArrayList<>();
        for (Journey journey : update.getJourneys()) {
            // Counts towns per journey by matching idJourney. A journey made with Paris and Rome
            // gives "Europe:2", and the home city's journey gives "Lima:1".
            int towns = 0;
            for (TripTown town : update.getTriptowns()) {
                if (town.getIdJourney().equals(journey.getIdJourney())) towns++;
            }
            names.add(journey.getName() + ":" + towns);
        }
        // List.toString yields the bracketed, comma-separated form that the tests compare, such as
        // "[Lima:1, Europe:2]". The order follows the server's journey list.
        return names.toString();
    }

    /**
     * Walks a journey through its whole life. Saving without a destination is refused, and two
     * cities make a journey with two towns on the server. Reopening its tile renames it and adds a
     * third city. The delete menu then removes it from the server and from DJourney.
     */
    @Test
    public void journeyIsPlannedRenamedExtendedAndDeleted() throws Exception {
        MainActivity main = signedIn();
        // Band 1 of the flag tab's image menu starts the journeys grid. The grid is built from the
        // started intent so the test keeps its controller for later pause/resume.
        tapMenu(main, R.id.tab_flag, 1);
        ActivityController<JourneyActivity> grid = Robolectric.buildActivity(JourneyActivity.class, nextStarted(JourneyActivity.class)).setup();
        synced(grid.get()).findViewById(R.id.lytAdd).performClick();
        NewJourneyActivity form = open(NewJourneyActivity.class);

        type(form, R.id.etName, "Europe");
        shadowOf(form).clickMenuItem(R.id.action_done);
        // Only the name was typed, so the form refuses to save without at least one destination.
        assertEquals("You need select a destination", dialogMessage());

        // pickCity takes a typed prefix. Each pick needs its own ivAdd tap to become a destination
        // row; two adds give the two rows checked later.
        pickCity(form, "Par");
        click(form, R.id.ivAdd);
        pickCity(form, "Rom");
        click(form, R.id.ivAdd);
        shadowOf(form).clickMenuItem(R.id.action_done);
        waitFor(form::isFinishing);
        // The home city's journey comes first with its single town, followed by the new journey
        // with two towns.
        assertEquals("[Lima:1, Europe:2]", serverJourneys());
        // After the launcher is paused and resumed, its journey spinner holds two entries, with
        // the new journey at index 1.
        mainController.pause().resume();
        Spinner spinner = main.findViewById(R.id.spJourney);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Europe", ((Journey) spinner.getAdapter().getItem(1)).getName());

        // The tile opens the journey: rename it and add a city.
        grid.pause().resume();
        // The grid's first tile shows the user's own journey. DJourney.listJourney holds only that
        // journey, so the home city's journey is not one of these tiles.
        assertEquals("Europe", ((TextView) grid.get().findViewById(R.id.tv1)).getText().toString());
        grid.get().findViewById(R.id.lyt1).performClick();
        form = open(NewJourneyActivity.class);
        // Opening an existing journey refills its two destinations before any edit.
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.lytDestination)).getChildCount());
        type(form, R.id.etName, "Europe 2024");
        pickCity(form, "Madr");
        click(form, R.id.ivAdd);
        shadowOf(form).clickMenuItem(R.id.action_done);
        waitFor(form::isFinishing);
        // The rename and the third city go in one save, so the server now reports three towns
        // under the new name.
        assertEquals("[Lima:1, Europe 2024:3]", serverJourneys());
        grid.pause().resume();
        // The local store holds just the user's own journey, renamed once the grid has resumed.
        // The home city's journey is read separately through journeyMyCity.
        List<Journey> stored = new DJourney(context).listJourney();
        assertEquals(1, stored.size());
        assertEquals("Europe 2024", stored.get(0).getName());

        // The menu deletes it.
        grid.get().findViewById(R.id.lyt1).performClick();
        form = open(NewJourneyActivity.class);
        // Delete is chosen from the form's menu. Waiting for the form to finish ensures the call
        // has returned before the server and local checks.
        shadowOf(form).clickMenuItem(R.id.action_delete);
        waitFor(form::isFinishing);
        assertEquals("[Lima:1]", serverJourneys());
        assertTrue(new DJourney(context).listJourney().isEmpty());
    }

    /**
     * Covers the destination list. A town that is in two journeys asks which journey through a
     * dialog, the add tile goes to the journeys grid, and the home city opens search at once. A
     * town synced before its journey only shows a toast.
     */
    @Test
    public void destinationOpensTheSearchForTheChosenJourneysTown() throws Exception {
        // Registered here, before signedIn, so serverJourney can create data for this user first;
        // signedIn then skips registering.
        user = registerSetUp("ana@example.org", "Ana", "secret");
        serverJourney("Europe", "Paris");
        serverJourney("Honeymoon", "Paris");
        MainActivity main = signedIn();
        tapMenu(main, R.id.tab_flag, 0);
        DestinationActivity destinations = synced(open(DestinationActivity.class));
        assertEquals("Paris", ((TextView) destinations.findViewById(R.id.tv1)).getText().toString());

        // Paris is in two journeys: the dialog asks which, and search opens on that journey's town.
        destinations.findViewById(R.id.lyt1).performClick();
        ListView journeys = ShadowDialog.getLatestDialog().findViewById(R.id.lvOrderPriceList);
        assertEquals(2, journeys.getCount());
        // The dialog's row order is not fixed, so the Honeymoon row's position is found instead of
        // assumed.
        int honeymoon = ((Journey) journeys.getItemAtPosition(0)).getName().equals("Honeymoon") ? 0 : 1;
        // The click listener is called directly with a freshly drawn row view, as a tap on that
        // row would call it.
        journeys.getOnItemClickListener().onItemClick(journeys, journeys.getAdapter().getView(honeymoon, null, journeys), honeymoon, 0);
        TripTown town = (TripTown) nextStarted(SearchActivity.class).getSerializableExtra("triptown");
        assertEquals("Paris", town.getName());
        // Both journeys contain a Paris town, so the journey id carried by the TripTown extra
        // shows which one was chosen.
        assertEquals("Honeymoon", new DJourney(context).get(town.getIdJourney()).getName());

        destinations.findViewById(R.id.lytAdd).performClick();
        nextStarted(JourneyActivity.class);

        // My City has one journey: search opens at once.
        destinations.findViewById(R.id.lytCity).performClick();
        assertEquals("Lima", ((TripTown) nextStarted(SearchActivity.class).getSerializableExtra("triptown")).getName());

        // A destination synced here whose journey this device has not synced yet: only a hint.
        serverJourney("Later", "Rome");
        tapMenu(main, R.id.tab_flag, 0);
        destinations = synced(open(DestinationActivity.class));
        destinations.findViewById(R.id.lyt2).performClick();
        assertEquals("Rome", ((TextView) destinations.findViewById(R.id.tv2)).getText().toString());
        assertEquals("Refresh Triptown in Tagging option", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns a web search into a flag. The chosen journey and town build a search URL, and saving
     * is refused while the page loads. After loading, the flag is stored on the server and locally
     * under the town's flagship, and Back returns to search on the same town.
     */
    @Test
    public void webPageIsSavedAsAFlagOfTheChosenTown() throws Exception {
        user = registerSetUp("ana@example.org", "Ana", "secret");
        serverJourney("Europe", "Paris", "Rome");
        MainActivity main = signedIn();
        Spinner journeys = main.findViewById(R.id.spJourney);
        // Index 1 is the user's own journey, so search lists its towns Paris and then Rome.
        journeys.setSelection(1);
        tapMenu(main, R.id.tab_flag, 2);
        SearchActivity search = open(SearchActivity.class);
        Spinner towns = search.findViewById(R.id.spTriptown);
        assertEquals("Paris", ((TripTown) towns.getItemAtPosition(0)).getName());
        towns.setSelection(1);
        // The web icon opens FlagActivity and finishes search. The query is "Rome, Italy"
        // percent-encoded, with the comma as %2C and the space as %20.
        click(search, R.id.ivGoogle);
        assertTrue(search.isFinishing());
        FlagActivity page = open(FlagActivity.class);
        WebView web = page.findViewById(R.id.web);
        assertEquals("https://www.google.com/search?q=Rome%2C%20Italy", shadowOf(web).getLastLoadedUrl());

        // Saving while the page still loads is refused.
        click(page, R.id.ivFlag);
        assertEquals("The page is loading...", ShadowToast.getTextOfLatestToast());

        // A 16x16 favicon is set before the load finishes, and the saved photo read back from its
        // URL is 16 pixels wide.
        shadowOf(web).setFavicon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // Calling onPageFinished on the page's WebViewClient ends the loading state that blocked
        // the first save.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        click(page, R.id.ivFlag);
        waitForDialog("Register Flag");
        // The first flag on the server is the one just saved. Its flagship id must match Rome's,
        // the town picked at index 1.
        Flag saved = new Services(context).lastUpdateFlag(user).getFlags().get(0);
        assertEquals(web.getTitle(), saved.getTitle());
        assertEquals(web.getUrl(), saved.getUrl());
        assertEquals(16, ImageIO.read(new URL(saved.getPhoto())).getWidth());
        TripTown rome = (TripTown) towns.getItemAtPosition(1);
        assertEquals(rome.getIdFlagship(), saved.getIdFlagship());
        assertEquals(saved.getTitle(), new DFlag(context).listFlagFromFlagship(rome.getIdFlagship()).get(0).getTitle());

        // Back from the flag page starts search again with the town the page came from.
        page.onBackPressed();
        assertEquals("Rome", ((TripTown) nextStarted(SearchActivity.class).getSerializableExtra("triptown")).getName());
    }

    /**
     * Covers the search hub's three ways out. The first nation row opens a web search that joins
     * the home town with that nation's search terms. The lodging icon opens a flagship list
     * limited to category 26, and deals opens ActivityActivity with the home city's journey and a
     * web address.
     */
    @Test
    public void searchHubOpensNationFocusedAndDealSearches() throws Exception {
        MainActivity main = signedIn();
        Flag hotel = serverFlag("Hotel");
        Flag museum = serverFlag("Museum");
        // The two flags get different category ids, 26 and 3, so the lodging list can be seen to
        // keep one flag and drop the other.
        new Services(context).tag(user, limaTown().getIdTriptown(), hotel.getIdFlag(), "Stay", new Long[]{26L});
        new Services(context).tag(user, limaTown().getIdTriptown(), museum.getIdFlag(), "Art", new Long[]{3L});
        tapMenu(main, R.id.tab_flag, 2);
        // The hub intent is kept and started again for each branch, giving a fresh SearchActivity
        // each time.
        Intent hub = nextStarted(SearchActivity.class);

        SearchActivity search = start(SearchActivity.class, hub);
        ViewGroup nations = search.findViewById(R.id.lytNation);
        Nation nation = (Nation) nations.getChildAt(0).getTag();
        nations.getChildAt(0).performClick();
        FlagActivity page = open(FlagActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
        // The expected query is "Lima, Peru " followed by the nation's search string, with each
        // comma replaced by " OR", passed through Uri.encode. For example, "a, b" becomes "Lima,
        // Peru a OR b" before encoding.
        assertEquals("https://www.google.com/search?q=" + Uri.encode("Lima, Peru " + nation.getSearch().replace(",", " OR")), url);

        click(start(SearchActivity.class, hub), R.id.ivLodging);
        Intent focused = nextStarted(FlagshipActivity.class);
        assertEquals(26L, focused.getLongExtra("focusedsearch", 0));
        FlagshipActivity lodging = synced(start(FlagshipActivity.class, focused));
        // When opened with a focused search, the flag list hides its add button.
        assertEquals(View.GONE, lodging.findViewById(R.id.ivAdd).getVisibility());
        ListView list = lodging.findViewById(R.id.lvFlagShip);
        assertEquals(1, list.getCount());
        // row() draws the row through the adapter, so the check does not depend on the ListView
        // having laid out its children.
        assertEquals("Hotel", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());

        start(SearchActivity.class, hub).findViewById(R.id.ivDeals).performClick();
        Intent deals = nextStarted(ActivityActivity.class);
        assertEquals("Lima", ((Journey) deals.getSerializableExtra("journey")).getName());
        assertTrue(deals.getStringExtra("url").startsWith("http"));
    }

    /**
     * Covers a town's flag list. Tapping a row opens ActivityActivity with that flag. The swipe
     * menu of an untagged flag hides favourites, Tag opens TagActivity for the home town, and
     * Delete asks in a dialog before removing the flag on the server and locally.
     */
    @Test
    public void townFlagsAreListedOpenedAndDeleted() throws Exception {
        MainActivity main = signedIn();
        Flag flag = serverFlag("Museum");
        tapMenu(main, R.id.tab_flag, 3);
        FlagshipActivity flags = synced(open(FlagshipActivity.class));
        ListView list = flags.findViewById(R.id.lvFlagShip);
        assertEquals(1, list.getCount());
        // The laid-out first row is read here, and the same view is handed to performItemClick.
        View row = list.getChildAt(0);
        assertEquals("Museum", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(flag.getIdFlag(), ((Flag) nextStarted(ActivityActivity.class).getSerializableExtra("flag")).getIdFlag());
        // An untagged flag offers Tag and Delete only.
        row = swipeOpen(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.lytFavorites).getVisibility());
        row.findViewById(R.id.lytTag).performClick();
        Intent tagging = nextStarted(TagActivity.class);
        assertEquals("Lima", ((TripTown) tagging.getSerializableExtra("triptown")).getName());

        // Delete asks first: Cancel keeps the flag, Accept deletes it on the server and here.
        row.findViewById(R.id.lytDelete).performClick();
        // Cancel only closes the dialog, so the server still has its one flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(1, new Services(context).lastUpdateFlag(user).getFlags().size());
        // The same row's Delete is tapped again to get a second dialog.
        row.findViewById(R.id.lytDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        // The row disappears only after the delete completes, so the test waits for it before
        // checking the server and DFlag.
        waitFor(() -> list.getCount() == 0);
        assertTrue(new Services(context).lastUpdateFlag(user).getFlags().isEmpty());
        assertTrue(new DFlag(context).listFlagFromFlagship(flag.getIdFlagship()).isEmpty());
    }

    /**
     * Covers tagging. The tagging screen lists own journeys' towns, with add leading to the
     * journeys grid and the home city to its flag list. Saving a tag needs a name and at least one
     * category. Tagging the same flag again edits the existing tag.
     */
    @Test
    public void flagIsTaggedFromTheTaggingScreenAndRetagged() throws Exception {
        MainActivity main = signedIn();
        serverFlag("Museum");
        serverJourney("Andes", "Quito");
        tapMenu(main, R.id.tab_tag, 0);
        TaggingActivity tagging = synced(open(TaggingActivity.class));
        // Quito is the first own town. lytAdd leads to the journeys grid and lytCity to the home
        // city's flags.
        assertEquals("Quito", ((TextView) tagging.findViewById(R.id.tv1)).getText().toString());
        tagging.findViewById(R.id.lytAdd).performClick();
        nextStarted(JourneyActivity.class);
        tagging.findViewById(R.id.lytCity).performClick();
        ActivityController<FlagshipActivity> flags = Robolectric.buildActivity(FlagshipActivity.class, nextStarted(FlagshipActivity.class)).setup();
        ListView list = synced(flags.get()).findViewById(R.id.lvFlagShip);
        swipeOpen(list, 0).findViewById(R.id.lytTag).performClick();
        TagActivity tag = open(TagActivity.class);

        shadowOf(tag).clickMenuItem(R.id.action_done);
        assertEquals("Name is empty", dialogMessage());
        type(tag, R.id.etName, "Art");
        shadowOf(tag).clickMenuItem(R.id.action_done);
        // The checks run in order, name first and categories second, and each has its own dialog
        // message.
        assertEquals("Categories not selected", dialogMessage());
        ViewGroup categories = tag.findViewById(R.id.lytTable);
        // The test expects cells 2 and 5 of the category table to be stored as category ids 3 and
        // 6.
        categories.getChildAt(2).performClick();
        categories.getChildAt(5).performClick();
        shadowOf(tag).clickMenuItem(R.id.action_done);
        waitFor(tag::isFinishing);
        Tag stored = new Services(context).lastUpdateTag(user).getTags().get(0);
        // describe sorts the ids, so the server's category order does not affect the comparison.
        assertEquals("Art:[3, 6]", describe(stored));
        assertEquals("Art", new DTag(context).get(stored.getIdFlag()).getName());

        // The list shows the tag; tagging again edits it.
        flags.pause().resume();
        View row = swipeOpen(list, 0);
        // The row's tag badge reads 2, matching the two categories picked.
        assertEquals("2", ((TextView) row.findViewById(R.id.tvItemTag)).getText().toString());
        row.findViewById(R.id.lytTag).performClick();
        tag = open(TagActivity.class);
        assertEquals("Art", ((EditText) tag.findViewById(R.id.etName)).getText().toString());
        type(tag, R.id.etName, "Modern art");
        ((ViewGroup) tag.findViewById(R.id.lytTable)).getChildAt(2).performClick();
        // Cell 2 was already on, so tapping it again turns it off. The save leaves only category 6
        // on the server and one TagCategory row for the tag locally.
        shadowOf(tag).clickMenuItem(R.id.action_done);
        waitFor(tag::isFinishing);
        assertEquals("Modern art:[6]", describe(new Services(context).lastUpdateTag(user).getTags().get(0)));
        assertEquals(1, new DTagCategory(context).listFromTag(stored.getIdTag()).size());
    }

    /**
     * Covers favourites. A tagged flag's swipe menu offers booking and favourites. Picking the
     * second of four priorities stores tag type "golden" and the row shows "Gold". The favourites
     * screen then lists the flag under Gold, not Silver, and keeps that tab after a resume.
     */
    @Test
    public void favouriteFlagIsRankedAndListedUnderItsTab() throws Exception {
        MainActivity main = signedIn();
        Flag flag = serverFlag("Museum");
        // The untagged case above hides favourites, so the flag is tagged before the list loads.
        new Services(context).tag(user, limaTown().getIdTriptown(), flag.getIdFlag(), "Art", new Long[]{3L});
        tapMenu(main, R.id.tab_flag, 3);
        FlagshipActivity flags = synced(open(FlagshipActivity.class));
        ListView list = flags.findViewById(R.id.lvFlagShip);
        View row = swipeOpen(list, 0);
        row.findViewById(R.id.lytBooking).performClick();
        assertEquals(flag.getIdFlag(), ((Flag) nextStarted(ActivityActivity.class).getSerializableExtra("flag")).getIdFlag());
        row.findViewById(R.id.lytFavorites).performClick();
        Dialog favorites = ShadowDialog.getLatestDialog();
        ListView choices = favorites.findViewById(R.id.lvOrderPriceList);
        assertEquals(4, choices.getCount());
        // Position 1 of the four choices gives "golden" on the server and "Gold" on the row.
        choices.getOnItemClickListener().onItemClick(choices, choices.getAdapter().getView(1, null, choices), 1, 0);
        // The dialog closing marks the priority call as returned.
        waitFor(() -> !favorites.isShowing());
        assertEquals("golden", new Services(context).lastUpdateTag(user).getTags().get(0).getType());
        assertEquals("Gold", ((TextView) row(list, 0).findViewById(R.id.tvItemFavorites)).getText().toString());

        tapMenu(main, R.id.tab_tag, 1);
        ActivityController<FavoritesActivity> favourites = Robolectric.buildActivity(FavoritesActivity.class, nextStarted(FavoritesActivity.class)).setup();
        FavoritesActivity ranked = favourites.get();
        // The screen is built with setup(), and idle() lets pending work finish before its lists
        // are read.
        idle();
        ListView gold = ranked.findViewById(R.id.lvGold);
        ListView silver = ranked.findViewById(R.id.lvSilver);
        // Silver first: no flag there.
        assertEquals(View.VISIBLE, silver.getVisibility());
        assertEquals(View.VISIBLE, ranked.findViewById(R.id.lytEmpty).getVisibility());
        // The Gold button swaps the shown list and hides the empty view, since Gold holds the
        // flag.
        click(ranked, R.id.btnGold);
        assertEquals(View.VISIBLE, gold.getVisibility());
        assertEquals(View.GONE, ranked.findViewById(R.id.lytEmpty).getVisibility());
        assertEquals(1, gold.getCount());
        assertEquals("Museum", ((TextView) row(gold, 0).findViewById(R.id.tvTitle)).getText().toString());
        swipeOpen(gold, 0).findViewById(R.id.lytTag).performClick();
        nextStarted(TagActivity.class);
        // Back from tagging, the list reloads on the tab that was shown.
        favourites.pause().resume();
        // After the resume the Gold list is still the one shown.
        assertEquals(View.VISIBLE, gold.getVisibility());
    }

    /**
     * Covers a journey deleted on the server after sign-in. Once the tagging screen syncs,
     * selecting that journey in the launcher and opening favourites shows the Silver tab with its
     * empty view.
     */
    @Test
    public void favouritesOfAJourneyWhoseTownsAreGoneShowNoFlags() throws Exception {
        user = registerSetUp("ana@example.org", "Ana", "secret");
        serverJourney("Andes", "Quito");
        MainActivity main = signedIn();
        // Andes is deleted on another device: the towns refresh drops Quito, the hub still lists Andes.
        assertTrue(new Services(context).journeyDelete(user, new DJourney(context).listJourney().get(0).getIdJourney()));
        tapMenu(main, R.id.tab_tag, 0);
        synced(open(TaggingActivity.class));
        ((Spinner) main.findViewById(R.id.spJourney)).setSelection(1);
        // idle() lets the spinner's selection be handled before favourites is opened.
        idle();
        tapMenu(main, R.id.tab_tag, 1);
        FavoritesActivity ranked = open(FavoritesActivity.class);
        assertEquals(View.VISIBLE, ranked.findViewById(R.id.lvSilver).getVisibility());
        assertEquals(View.VISIBLE, ranked.findViewById(R.id.lytEmpty).getVisibility());
    }

    /**
     * Checks that the category grid keeps its own town. The home city's grid, started before a
     * second grid for Andes, still sends Lima when its first item is tapped.
     */
    @Test
    public void categoryGridsOfTwoJourneysOpenCategoriesOfTheirOwnTown() throws Exception {
        user = registerSetUp("ana@example.org", "Ana", "secret");
        serverJourney("Andes", "Quito");
        signedIn();
        // No screen opens the category grid: it is started as its caller would start it.
        TripTownListActivity lima = start(TripTownListActivity.class, new Intent(context, TripTownListActivity.class)
                .putExtra("journey", new DJourney(context).journeyMyCity()));
        start(TripTownListActivity.class, new Intent(context, TripTownListActivity.class)
                .putExtra("journey", new DJourney(context).listJourney().get(0)));
        // Both grids are left to settle before the first one's RecyclerView is tapped.
        idle();
        ((RecyclerView) lima.findViewById(R.id.rvNations)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toCategory = nextStarted(CategoryActivity.class);
        assertEquals("Lima", ((TripTown) toCategory.getSerializableExtra("triptown")).getName());
        // CategoryActivity built from that intent has its flag list view.
        assertNotNull(start(CategoryActivity.class, toCategory).findViewById(R.id.lvFlag));
    }

    /**
     * Covers validation and a lost session. The form refuses an empty destination and then a
     * missing name. After Services.logout ends the stored session, journey saves, flag saves, flag
     * deletes, priority picks and renames each show an error dialog and leave server and local
     * data as they were.
     */
    @Test
    public void incompleteFormsAndALostSessionChangeNothing() throws Exception {
        MainActivity main = signedIn();
        Flag flag = serverFlag("Museum");
        new Services(context).tag(user, limaTown().getIdTriptown(), flag.getIdFlag(), "Art", new Long[]{3L});
        serverJourney("Andes", "Quito");
        tapMenu(main, R.id.tab_flag, 1);
        JourneyActivity grid = synced(open(JourneyActivity.class));
        assertEquals("Andes", ((TextView) grid.findViewById(R.id.tv1)).getText().toString());
        grid.findViewById(R.id.lytAdd).performClick();
        NewJourneyActivity form = open(NewJourneyActivity.class);
        // ivAdd with no city picked is refused before any destination row is added.
        click(form, R.id.ivAdd);
        assertEquals("Place a valid triptown", dialogMessage());
        pickCity(form, "Par");
        click(form, R.id.ivAdd);
        shadowOf(form).clickMenuItem(R.id.action_done);
        // With one destination but no name, the message differs from the one shown when no
        // destination exists.
        assertEquals("You need a journey name", dialogMessage());
        // The flag list and the flag page are opened while the session is still valid, so their
        // later actions meet the refused session.
        tapMenu(main, R.id.tab_flag, 3);
        FlagshipActivity flags = synced(open(FlagshipActivity.class));
        tapMenu(main, R.id.tab_flag, 2);
        click(open(SearchActivity.class), R.id.ivWeb);
        FlagActivity page = open(FlagActivity.class);
        WebView web = page.findViewById(R.id.web);
        // The page load is finished here, so the later save is refused for the session and not for
        // loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());

        // Signed out elsewhere: the server refuses this device's calls, and nothing is stored or removed.
        new Services(context).logout(new DGardeBexUser(context).get());
        type(form, R.id.etName, "Europe");
        shadowOf(form).clickMenuItem(R.id.action_done);
        waitForDialog("Register Error");
        assertFalse(form.isFinishing());
        // The form stays open and the device still holds only its one own journey.
        assertEquals(1, new DJourney(context).listJourney().size());

        click(page, R.id.ivFlag);
        waitForDialog("Register Error");
        // The home town still has exactly one local flag.
        assertEquals(1, new DFlag(context).listFlagFromFlagship(flag.getIdFlagship()).size());

        ListView list = flags.findViewById(R.id.lvFlagShip);
        swipeOpen(list, 0).findViewById(R.id.lytDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        waitForDialog("Delete error");
        // The row stays, and the server still reports its flag.
        assertEquals(1, list.getCount());
        assertEquals(1, new Services(context).lastUpdateFlag(user).getFlags().size());

        // A refused priority: the row shows the stored one (none), not the one picked.
        list.getChildAt(0).findViewById(R.id.lytFavorites).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvOrderPriceList);
        choices.getOnItemClickListener().onItemClick(choices, choices.getAdapter().getView(1, null, choices), 1, 0);
        waitForDialog("Not Register");
        // The row is redrawn through the adapter. Its favourites label is still empty, the stored
        // value, even though a priority was picked.
        assertEquals("", ((TextView) row(list, 0).findViewById(R.id.tvItemFavorites)).getText().toString());
        // A refused rename, alone or with a new city, is told and keeps the screen open.
        grid.findViewById(R.id.lyt1).performClick();
        NewJourneyActivity edit = open(NewJourneyActivity.class);
        type(edit, R.id.etName, "Andes 2");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        // A rename on its own is refused first, then a rename together with a new city.
        waitForDialog("Register Error");
        pickCity(edit, "Rom");
        click(edit, R.id.ivAdd);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitForDialog("Register Error");
        assertFalse(edit.isFinishing());
        // The local journey keeps its old name.
        assertEquals("Andes", new DJourney(context).listJourney().get(0).getName());
    }

    /** A journey made on the server (as another device would), with the given cities. */
    private void serverJourney(String name, String... cities) {
        // Each typed name is looked up in stubs.Cities, and its first match is copied into a ws
        // City with name, place id and formatted address.
        List<City> list = new ArrayList<>();
        for (String typed : cities) {
            // get(0) throws if the prefix matches no city, so a bad seed fails here.
            stubs.Cities.City found = stubs.Cities.search(typed).get(0);
            City city = new City();
            city.setName(found.name);
            city.setPlaceId(found.placeId);
            city.setFormattedAddress(found.formattedAddress);
            list.add(city);
        }
        // A null result from journey fails the test, so seeding errors show up at this point.
        assertNotNull(new Services(context).journey(user, name, list));
    }

    /**
     * Finds the home town among the server's trip towns by name. Its triptown id and flagship id
     * anchor serverFlag and the tag calls.
     */
    private TripTown limaTown() {
        for (TripTown town : new Services(context).lastUpdateTriptown(user).getTriptowns()) {
            if (town.getName().equals("Lima")) return town;
        }
        // An AssertionError makes a missing home town fail the test instead of returning null.
        throw new AssertionError("no Lima");
    }

    /** A flag of the home town saved on the server (as another device would). */
    private Flag serverFlag(String title) throws Exception {
        Flag flag = new Flag();
        // The flag is placed under the home town's flagship, so the town flag list shows it.
        flag.setIdFlagship(limaTown().getIdFlagship());
        flag.setTitle(title);
        flag.setDescriptionFlag(title);
        // The title also serves as the description and as the URL's last path segment.
        flag.setUrl("https://example.org/" + title);
        Flag saved = new Services(context).flag(user, flag, photo());
        assertNotNull(saved);
        return saved;
    }

    /**
     * Draws a row through the adapter with no recycled view, so it reflects the adapter's current
     * data even before the list re-lays out.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Builds the tag's name plus its sorted category ids. For example, categories 6 and 3 on "Art"
     * give "Art:[3, 6]".
     */
    private String describe(Tag tag) {
        List<Long> ids = new ArrayList<>();
        for (TagCategory category : tag.getTagCategories()) ids.add(category.getIdCategory());
        java.util.Collections.sort(ids);
        return tag.getName() + ":" + ids;
    }
}
