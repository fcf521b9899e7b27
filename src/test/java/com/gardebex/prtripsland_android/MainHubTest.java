/*
 * Tests the main hub reached by signing in a user who has home city Lima and a second journey
 * Andes. signInWithJourney builds that state through Services, signs in on the launcher and keeps
 * Main's controller in a field so a test can pause and resume Main. Each test then acts on Main
 * (the journey spinner, drawer items, bottom tabs, the four bands of each tab's menu image, Back)
 * and checks which activity it starts via nextStarted, and often the journey or town handed in its
 * extras.
 */
package com.gardebex.prtripsland_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.gardebex.prtripsland_android.activity.ActivityActivity;
import com.gardebex.prtripsland_android.activity.ActivityWelcome;
import com.gardebex.prtripsland_android.activity.BagActivity;
import com.gardebex.prtripsland_android.activity.BookingListActivity;
import com.gardebex.prtripsland_android.activity.CalendarActivity;
import com.gardebex.prtripsland_android.activity.DestinationActivity;
import com.gardebex.prtripsland_android.activity.FavoritesActivity;
import com.gardebex.prtripsland_android.activity.FlagshipActivity;
import com.gardebex.prtripsland_android.activity.FriendActivity;
import com.gardebex.prtripsland_android.activity.GroupActivity;
import com.gardebex.prtripsland_android.activity.HelpActivity;
import com.gardebex.prtripsland_android.activity.JourneyActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.MappingActivity;
import com.gardebex.prtripsland_android.activity.MyCityActivity;
import com.gardebex.prtripsland_android.activity.NationsActivity;
import com.gardebex.prtripsland_android.activity.NewJourneyActivity;
import com.gardebex.prtripsland_android.activity.NotesListActivity;
import com.gardebex.prtripsland_android.activity.NotificationActivity;
import com.gardebex.prtripsland_android.activity.SearchActivity;
import com.gardebex.prtripsland_android.activity.ShareActivity;
import com.gardebex.prtripsland_android.activity.TaggingActivity;
import com.gardebex.prtripsland_android.activity.ToolsActivity;
import com.gardebex.prtripsland_android.activity.TripBuddyListActivity;
import com.gardebex.prtripsland_android.activity.TripTownActivity;
import com.gardebex.prtripsland_android.activity.TriptixActivity;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.fragment.BagFragment;
import com.gardebex.prtripsland_android.fragment.DragFragment;
import com.gardebex.prtripsland_android.fragment.FlagFragment;
import com.gardebex.prtripsland_android.fragment.TagFragment;
import com.gardebex.prtripsland_android.web.Services;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main hub after sign-in: the journey spinner, the drawer, the bottom tabs with their colours,
 * each tab's colour menu, and double Back to exit.
 */
public class MainHubTest extends AppTestBase {
    /**
     * Set by signInWithJourney; used to pause and resume Main after a journey is deleted.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void spinnerListsMyCityFirstAndTheDrawerOpensItsScreens() throws Exception {
        MainActivity main = signInWithJourney();
        Spinner spinner = main.findViewById(R.id.spJourney);
        // Two entries, the My City journey Lima first and Andes second; Lima is the one chosen
        // after sign-in.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Lima", ((Journey) spinner.getAdapter().getItem(0)).getName());
        assertEquals("Andes", ((Journey) spinner.getAdapter().getItem(1)).getName());
        assertEquals("Lima", main.getJourney().getName());
        // idle runs the queued selection callback before the chosen journey is checked.
        spinner.setSelection(1);
        idle();
        assertEquals("Andes", main.getJourney().getName());

        // Each nextStarted fails with "timed out" if that screen is not started within 20 s; the
        // screens given a journey get Andes, the current choice.
        drawer(main, R.id.nations);
        nextStarted(NationsActivity.class);
        drawer(main, R.id.mycity);
        nextStarted(MyCityActivity.class);
        drawer(main, R.id.triptix);
        assertEquals("Andes", journeyOf(nextStarted(TriptixActivity.class)));
        drawer(main, R.id.notifications);
        nextStarted(NotificationActivity.class);
        drawer(main, R.id.directbooking);
        Intent booking = nextStarted(ActivityActivity.class);
        assertEquals("Andes", journeyOf(booking));
        assertTrue(booking.getStringExtra("url").startsWith("http"));
        drawer(main, R.id.help);
        nextStarted(HelpActivity.class);
    }

    @Test
    public void deletingTheChosenJourneyLeavesMyCityChosen() throws Exception {
        MainActivity main = signInWithJourney();
        ((Spinner) main.findViewById(R.id.spJourney)).setSelection(1);
        idle();
        tapMenu(main, R.id.tab_flag, 1);
        // After the journey list's sync, tapping lyt1 opens the journey form, whose delete action
        // is used next.
        synced(open(JourneyActivity.class)).findViewById(R.id.lyt1).performClick();
        NewJourneyActivity form = open(NewJourneyActivity.class);
        shadowOf(form).clickMenuItem(R.id.action_delete);
        waitFor(form::isFinishing);
        // Resuming lets Main reload its journeys; with Andes deleted, the choice falls back to
        // Lima.
        controller.pause().resume();
        assertEquals("Lima", main.getJourney().getName());
    }

    @Test
    public void tabsSwitchFragmentsAndColoursAndDoubleBackExits() throws Exception {
        MainActivity main = signInWithJourney();
        // Parallel arrays: tab i must show fragment i and colour i.
        int[] tabs = {R.id.tab_tag, R.id.tab_bag, R.id.tab_drag, R.id.tab_flag};
        Class<?>[] fragments = {TagFragment.class, BagFragment.class, DragFragment.class, FlagFragment.class};
        int[] colours = {R.color.tag_color, R.color.bag_color, R.color.drag_color, R.color.flag_color};
        for (int i = 0; i < tabs.length; i++) {
            Fragment shown = showTab(main, tabs[i]);
            assertEquals(fragments[i], shown.getClass());
            int colour = main.getResources().getColor(colours[i]);
            // The toolbar, the status bar and the drawer header's tile all take the tab's colour.
            assertEquals(colour, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
            assertEquals(colour, main.getWindow().getStatusBarColor());
            NavigationView nav = main.findViewById(R.id.nav_view);
            assertEquals(colour, ((ColorDrawable) nav.getHeaderView(0).findViewById(R.id.tvTile).getBackground()).getColor());
        }

        // The first Back only shows a toast; a second one finishes Main.
        main.onBackPressed();
        assertEquals("Press again to exit...", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachColourOfEachTabMenuOpensItsScreen() throws Exception {
        MainActivity main = signInWithJourney();
        // Each row is a tab id followed by the screens for bands 0 to 3; tapMenu touches y = 70 ×
        // band + 35, so band 0 at 35 and band 3 at 245.
        Object[][] menus = {
                {R.id.tab_flag, DestinationActivity.class, JourneyActivity.class, SearchActivity.class, FlagshipActivity.class},
                {R.id.tab_tag, TaggingActivity.class, FavoritesActivity.class, BookingListActivity.class, TripTownActivity.class},
                {R.id.tab_bag, ToolsActivity.class, NotesListActivity.class, MappingActivity.class, BagActivity.class},
                {R.id.tab_drag, FriendActivity.class, GroupActivity.class, TripBuddyListActivity.class, ConversationActivity.class}};
        for (Object[] menu : menus) {
            for (int band = 0; band < 4; band++) {
                tapMenu(main, (Integer) menu[0], band);
                @SuppressWarnings("unchecked")
                Intent started = nextStarted((Class<? extends Activity>) menu[band + 1]);
                // The journey and town extras are optional; when present they name Lima, the
                // default choice.
                if (started.hasExtra("journey")) {
                    assertEquals("Lima", journeyOf(started));
                }
                if (started.hasExtra("triptown")) {
                    assertEquals("Lima", ((TripTown) started.getSerializableExtra("triptown")).getName());
                }
            }
        }
        // The Bag fragment's own calendar and Triptix views also start screens handed journey
        // Lima.
        View bag = showTab(main, R.id.tab_bag).getView();
        bag.findViewById(R.id.lytCalendar).performClick();
        assertEquals("Lima", journeyOf(nextStarted(CalendarActivity.class)));
        bag.findViewById(R.id.lytTriptix).performClick();
        assertEquals("Lima", journeyOf(nextStarted(TriptixActivity.class)));
        showTab(main, R.id.tab_drag).getView().findViewById(R.id.lytShared).performClick();
        nextStarted(ShareActivity.class);
    }

    // ---- private helpers

    /** A user with home city Lima and a journey Andes (to Rome) signs in; Main's own start-up screens are passed. */
    private MainActivity signInWithJourney() throws Exception {
        GardeBexUser ana = registerSetUp("ana@example.org", "Ana", "secret");
        City rome = new City();
        rome.setName("Rome");
        rome.setPlaceId("place-rome-italy");
        rome.setFormattedAddress("Rome, Italy");
        // The journey Andes has one city, Rome.
        assertNotNull(new Services(context).journey(ana, "Andes", Collections.singletonList(rome)));
        controller = mainController("ana@example.org", "secret");
        MainActivity main = controller.get();
        // Waits until Main has started ActivityWelcome; that Intent leaves the queue so later
        // nextStarted calls look past it.
        nextStarted(ActivityWelcome.class);
        idle();
        return main;
    }

    private Fragment showTab(MainActivity main, int tab) {
        click(main, tab);
        idle();
        // idle lets the fragment transaction commit before contentContainer is read.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private static String journeyOf(Intent intent) {
        // Throws if the Intent has no journey extra; callers that cannot be sure check hasExtra
        // first.
        return ((Journey) intent.getSerializableExtra("journey")).getName();
    }
}
