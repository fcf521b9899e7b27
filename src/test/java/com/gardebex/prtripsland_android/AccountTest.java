/*
 * Drives the account screens under Robolectric against the stub server. Each test checks both what
 * the screen shows and what ends up in the local tables and on the server. Tests seed an account
 * with the base-class helpers, move through screens by typing, clicking and opening the next
 * started activity, then read state back through the data classes and Services. Dialog titles and
 * toasts are matched by exact text, so rewording a message breaks these tests.
 */
package com.gardebex.prtripsland_android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.gardebex.prtripsland_android.activity.ActivityWelcome;
import com.gardebex.prtripsland_android.activity.ForgetPasswordActivity;
import com.gardebex.prtripsland_android.activity.HelpActivity;
import com.gardebex.prtripsland_android.activity.LoginActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.MyCityActivity;
import com.gardebex.prtripsland_android.activity.NationsActivity;
import com.gardebex.prtripsland_android.activity.SignUpActivity;
import com.gardebex.prtripsland_android.activity.UpdateUserActivity;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DFriend;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DMyCity;
import com.gardebex.prtripsland_android.data.base.DNation;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.utils.PrefManager;
import com.gardebex.prtripsland_android.web.Services;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens from the launcher on (sign in, sign up, password, intro, home city, nations,
 * profile, log out, help) against the in-process stub server, and the rules they rest on.
 */
public class AccountTest extends AppTestBase {

    @Test
    public void signInReplacesTheTablesAndAWrongPasswordStaysOnLogin() throws Exception {
        // The server gets a journey with one city before the app signs in, so the sign-in has a
        // journey, a triptown and a flagship to bring down.
        GardeBexUser ana = registerSetUp("ana@example.org", "Ana", "secret");
        City rome = new City();
        rome.setName("Rome");
        rome.setPlaceId("place-rome-italy");
        rome.setFormattedAddress("Rome, Italy");
        assertNotNull(new Services(context).journey(ana, "Andes", Collections.singletonList(rome)));
        Journey stale = new Journey();
        stale.setId(900L);
        stale.setIdJourney(900L);
        stale.setName("Stale");
        // Journey 900 exists only locally. If it is gone after sign-in, the journey table was
        // replaced rather than merged.
        new DJourney(context).update(stale, Action.Insert);
        Friend kept = new Friend();
        kept.setId(901L);
        kept.setIdUser(901L);
        kept.setName("Kept");
        // Friend 901 is also local-only; it is the counterpart that must survive.
        new DFriend(context).update(kept, Action.Insert);

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etEmail, "ana@example.org");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForDialog("Error");
        assertFalse(login.isFinishing());
        // Before a successful sign-in, get() returns a user object whose id is null, not a null
        // user.
        assertNull(new DGardeBexUser(context).get().getIdUser());

        type(login, R.id.etPassword, "secret");
        click(login, R.id.btnLogin);
        Intent main = nextStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        // Main receives the signed-in user as the serializable extra "user".
        assertEquals("Ana", ((GardeBexUser) main.getSerializableExtra("user")).getName());

        GardeBexUser stored = new DGardeBexUser(context).get();
        assertEquals(ana.getIdUser(), stored.getIdUser());
        assertNotNull(stored.getApiKey());
        assertEquals("Lima", new DJourney(context).journeyMyCity().getName());
        List<Journey> journeys = new DJourney(context).listJourney();
        // Only Andes remains, so stale journey 900 was dropped.
        assertEquals(Collections.singletonList("Andes"), names(journeys));
        // One triptown for Rome, the single city sent at setup.
        assertEquals(1, new DTriptown(context).listFromJourney(journeys.get(0).getIdJourney()).size());
        assertEquals("Rome, Italy", new DFlagship(context).listFlagships().get(0).getFormattedAddress());
        // A table the server sends nothing for stays as it was.
        assertEquals("Kept", new DFriend(context).list().get(0).getName());
    }

    @Test
    public void facebookButtonStartsTheFacebookSdkLogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLoginFacebook);

        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is the SDK's login offset, so the result routes back to the Facebook
        // callback manager. Login itself stays open.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpMakesAnAccountThatCanSignIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnSignUp);
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.etName, "Bea");
        type(signUp, R.id.etEmail, "bea@example.org");
        type(signUp, R.id.etPassword, "pass");
        click(signUp, R.id.btnSignUp);
        // Name, email and password alone are refused: the photo is required too.
        waitForDialog("Name, email, password and photo are required.");

        pickPhoto(signUp, R.id.ivPhoto);
        click(signUp, R.id.btnSignUp);
        // With a photo the screen finishes and a toast says to sign in. The sign-in that follows
        // proves the server really holds the account.
        waitFor(signUp::isFinishing);
        assertEquals("Account created, sign in.", ShadowToast.getTextOfLatestToast());

        signIn("bea@example.org", "pass");
        assertEquals("Bea", new DGardeBexUser(context).get().getName());
    }

    @Test
    public void forgottenPasswordNeedsAKnownEmail() throws Exception {
        register("ana@example.org", "Ana", "secret");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tvForgetPassword);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);

        type(forget, R.id.etEmail, "nobody@example.org");
        click(forget, R.id.btnForgetPassword);
        // An unknown email shows the error dialog and keeps the screen, while a registered one
        // finishes it.
        waitForDialog("Error Forget Password");
        assertFalse(forget.isFinishing());

        type(forget, R.id.etEmail, "ana@example.org");
        click(forget, R.id.btnForgetPassword);
        waitFor(forget::isFinishing);
    }

    @Test
    public void introShowsOverMainOnTheFirstLaunchOnly() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");
        MainActivity main = signIn("ana@example.org", "secret");
        ActivityWelcome welcome = open(ActivityWelcome.class);
        assertFalse(welcome.isFinishing());
        // Four pages: before each Next click the screen must still be open, so it finishes on the
        // fourth click, not earlier.
        for (int page = 0; page < 4; page++) {
            assertFalse(welcome.isFinishing());
            click(welcome, R.id.btnNext);
        }
        assertTrue(welcome.isFinishing());
        assertFalse(new PrefManager(context).isFirstTimeLaunch());

        start(MainActivity.class, main.getIntent());
        // On the second launch the first-time flag is false, so the intro finishes as soon as it
        // opens.
        assertTrue(open(ActivityWelcome.class).isFinishing());
    }

    @Test
    public void homeCityIsNeededFirstAndTheDrawerChangesIt() throws Exception {
        register("ana@example.org", "Ana", "secret");
        ActivityController<MainActivity> controller = mainController("ana@example.org", "secret");
        MainActivity main = controller.get();
        MyCityActivity myCity = open(MyCityActivity.class);
        myCity.onBackPressed();
        // With no city stored yet, Back is refused with a dialog instead of leaving.
        waitForDialog("You need to select your city for the first time");
        assertFalse(myCity.isFinishing());

        // "Par" resolves to Paris, France, which the asserts below expect as the stored flagship's
        // address.
        pickCity(myCity, "Par");
        assertTrue(shadowOf(myCity).clickMenuItem(R.id.action_done));
        waitFor(myCity::isFinishing);
        // Saving one city stores a MyCity linked to a flagship, a journey named after the city,
        // and exactly one triptown.
        MyCity stored = new DMyCity(context).get();
        assertNotNull(stored.getIdMyCity());
        assertEquals("Paris, France", new DFlagship(context).get(stored.getIdFlagship()).getFormattedAddress());
        assertEquals("Paris", new DJourney(context).journeyMyCity().getName());
        assertEquals(1, new DTriptown(context).listFromJourney(stored.getIdJourney()).size());
        // Back on Main, the working journey is the new My City.
        controller.pause().resume();
        // The pause and resume make Main reload its working journey from storage.
        assertEquals(stored.getIdJourney(), main.getJourney().getIdJourney());

        drawer(main, R.id.mycity);
        myCity = open(MyCityActivity.class);
        // When reopened, the field shows the stored city's formatted address.
        assertEquals("Paris, France", ((TextView) myCity.findViewById(R.id.atv_city)).getText().toString());
        pickCity(myCity, "Lim");
        assertTrue(shadowOf(myCity).clickMenuItem(R.id.action_done));
        waitFor(myCity::isFinishing);
        assertEquals("Lima", new DJourney(context).journeyMyCity().getName());

        // With a city stored, Back leaves at once and sends nothing.
        drawer(main, R.id.mycity);
        myCity = open(MyCityActivity.class);
        pickCity(myCity, "Tok");
        myCity.onBackPressed();
        // "Tok" is picked but never confirmed, and Back finishes at once because a city is already
        // stored.
        assertTrue(myCity.isFinishing());
    }

    @Test
    public void nationsNeedOneAndGoToTheServer() throws Exception {
        GardeBexUser ana = registerSetUp("ana@example.org", "Ana", "secret");
        MainActivity main = signIn("ana@example.org", "secret");
        NationsActivity nations = open(NationsActivity.class);
        assertTrue(shadowOf(nations).clickMenuItem(R.id.action_done));
        // Done with no nation checked shows a dialog instead of saving.
        waitForDialog("You need to select your nations for the first time");

        RecyclerView grid = nations.findViewById(R.id.rvNations);
        // Taps 0, 2, 2 toggle tile 2 on and then off again, which leaves only tile 0 checked: one
        // nation, the first in the list.
        tapTile(grid, 0);
        tapTile(grid, 2);
        tapTile(grid, 2);
        List<Nation> checked = new DNation(context).listChecked();
        assertEquals(1, checked.size());
        assertEquals(new DNation(context).list().get(0).getIdNation(), checked.get(0).getIdNation());

        assertTrue(shadowOf(nations).clickMenuItem(R.id.action_done));
        waitFor(nations::isFinishing);
        ana = new DGardeBexUser(context).get();
        // A sync reply from the server lists exactly the one nation the app sent.
        List<Nation> sent = new Services(context).lastUpdate(ana).getNations();
        assertEquals(1, sent.size());
        assertEquals(checked.get(0).getIdNation(), sent.get(0).getId());

        // Signed in again, the server's nations come back checked: Main doesn't ask for them.
        drawer(main, R.id.close);
        nextStarted(LoginActivity.class);
        main = signIn("ana@example.org", "secret");
        Intent intent;
        // Drains every queued started intent and fails if any of them is the Nations screen.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(new ComponentName(context, NationsActivity.class), intent.getComponent());
        }
        drawer(main, R.id.nations);
        grid = open(NationsActivity.class).findViewById(R.id.rvNations);
        idle();
        // After sign-in, the tick shows on tile 0 only: the checked flag came back from the
        // server.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCheck).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivCheck).getVisibility());
    }

    @Test
    public void profileEditRenamesTheStoredUserAndTheDrawerHeader() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");
        ActivityController<MainActivity> main = mainController("ana@example.org", "secret");
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.ivEdit).performClick();
        UpdateUserActivity update = open(UpdateUserActivity.class);
        // The edit screen opens with the stored name filled in.
        assertEquals("Ana", ((TextView) update.findViewById(R.id.etName)).getText().toString());
        type(update, R.id.etName, "Ana Maria");
        click(update, R.id.btnUpdate);
        // A new name without a photo is refused.
        waitForDialog("Name and photo are required.");

        pickPhoto(update, R.id.ivPhoto);
        click(update, R.id.btnUpdate);
        waitFor(update::isFinishing);
        GardeBexUser stored = new DGardeBexUser(context).get();
        assertEquals("Ana Maria", stored.getName());
        // The stored user still gets journeys from the sync after the update.
        assertFalse(new Services(context).lastUpdate(stored).getJourneys().isEmpty());

        main.pause().resume();
        // The drawer header shows the new name only after Main resumes.
        assertEquals("Ana Maria", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void logOutCleansEveryTableAndReturnsToLogin() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");
        MainActivity main = signIn("ana@example.org", "secret");
        GardeBexUser ana = new DGardeBexUser(context).get();
        Nation nation = new DNation(context).list().get(0);
        // The nation is checked first, so an empty listChecked after log out shows the flag was
        // cleared.
        nation.setIsChecked(1);
        new DNation(context).update(nation, Action.Update);

        drawer(main, R.id.close);
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Each table reads back empty or with a null id once log out has run.
        assertNull(new DGardeBexUser(context).get().getIdUser());
        assertNull(new DMyCity(context).get().getIdMyCity());
        assertTrue(new DJourney(context).list().isEmpty());
        assertTrue(new DNation(context).listChecked().isEmpty());
        // The server ended the session: its sync no longer answers with the user's journeys.
        assertTrue(new Services(context).lastUpdate(ana).getJourneys().isEmpty());
    }

    @Test
    public void helpOpensFromTheDrawerAndTheInfoButtonShowsTheOpenTabsTutorial() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");
        MainActivity main = signIn("ana@example.org", "secret");
        drawer(main, R.id.help);
        HelpActivity help = open(HelpActivity.class);
        assertTrue(((TextView) help.findViewById(R.id.tvHelp)).getText().length() > 0);

        View flagTutorial = main.findViewById(R.id.lytTutorial);
        // Main's tutorial overlay is hidden by default. The info button shows it and a tap on the
        // overlay hides it again.
        assertEquals(View.GONE, flagTutorial.getVisibility());
        click(main, R.id.toolbar_info_button);
        assertEquals(View.VISIBLE, flagTutorial.getVisibility());
        flagTutorial.performClick();
        assertEquals(View.GONE, flagTutorial.getVisibility());

        click(main, R.id.tab_bag);
        idle();
        click(main, R.id.toolbar_info_button);
        // On the bag tab, the info button shows the overlay inside the fragment in
        // contentContainer, a different view from Main's own overlay.
        View bagTutorial = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView().findViewById(R.id.lytTutorial);
        assertEquals(View.VISIBLE, bagTutorial.getVisibility());
    }

    // ---- the rules these screens rest on

    @Test
    public void mainOpensOnlyTheSetUpScreensThatAreMissing() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");
        // A nation is checked before sign-in, so the Nations screen must not be among those
        // started.
        Nation nation = new DNation(context).list().get(0);
        nation.setIsChecked(1);
        new DNation(context).update(nation, Action.Update);
        signIn("ana@example.org", "secret");

        // Each started intent is recorded by the short class name of its component, or by its
        // action when it has no component, as a permission request does.
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName());
        }
        // Latest first: the hub asks for location after the intro.
        assertEquals(List.of(PackageManager.ACTION_REQUEST_PERMISSIONS, ".activity.ActivityWelcome"), started);
    }

    @Test
    public void refusedRequestsShowTheirErrorsAndKeepTheScreen() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");

        // This reuses the registered email, with every field and a photo filled, so the duplicate
        // email is the only reason for the refusal.
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.etName, "Other Ana");
        type(signUp, R.id.etEmail, "ana@example.org");
        type(signUp, R.id.etPassword, "x");
        pickPhoto(signUp, R.id.ivPhoto);
        click(signUp, R.id.btnSignUp);
        waitForDialog("Error Sign Up");
        assertFalse(signUp.isFinishing());

        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // With no email typed, the empty-field dialog appears.
        click(forget, R.id.btnForgetPassword);
        waitForDialog("Email is empty.");
    }

    // ---- private helpers

    private void tapTile(RecyclerView grid, int position) {
        // Idling first lets the grid lay out its holders. Without it,
        // findViewHolderForAdapterPosition can return null.
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt1).performClick();
    }

    /**
     * Maps the journeys to their names in order, so the result can be compared with a plain list.
     */
    private static List<String> names(List<Journey> journeys) {
        List<String> names = new ArrayList<>();
        for (Journey journey : journeys) {
            names.add(journey.getName());
        }
        return names;
    }
}
