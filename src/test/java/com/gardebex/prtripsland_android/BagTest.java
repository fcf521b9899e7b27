/*
 * Drives the Bag tab end to end through the launcher, checking both what the screens show and what
 * the stub server and the local store hold afterwards. signInAna fills the shared fields main,
 * user and idTown, which the other helpers read, so each test calls it first. Notes are made or
 * changed on the screens and then read back with Services calls (serverNote) and DNote; storedNote
 * instead creates a note straight on the server so a test can start from an existing note. The 3D
 * bag test sets GL state and renderer fields by reflection, then feeds it a fling and part taps.
 */
package com.gardebex.prtripsland_android;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.prtripsland_android.activity.BagActivity;
import com.gardebex.prtripsland_android.activity.CalendarActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.activity.MappingActivity;
import com.gardebex.prtripsland_android.activity.NotesActivity;
import com.gardebex.prtripsland_android.activity.NotesListActivity;
import com.gardebex.prtripsland_android.activity.ToolsActivity;
import com.gardebex.prtripsland_android.activity.ToolsListActivity;
import com.gardebex.prtripsland_android.activity.TriptixActivity;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DNote;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.scene.BagObject;
import com.gardebex.prtripsland_android.web.Services;

import org.junit.Test;
import org.rajawali3d.Object3D;
import org.rajawali3d.util.Capabilities;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bag tab's screens from the launcher against the stub server: travel notes with photos, travel
 * tools and the 3D bag that opens the Bag screens.
 */
public class BagTest extends AppTestBase {
    /**
     * Parallel arrays: the part at index i, passed to onTouchArea with id i + 1, must start the
     * screen at the same index, so both need the same length and order.
     */
    private static final String[] BAG_PARTS = {"Cuaderno", "Herramientas", "Calendario", "Ticket", "Bandera"};
    private static final Class<?>[] BAG_SCREENS = {NotesListActivity.class, ToolsActivity.class, CalendarActivity.class,
            TriptixActivity.class, MappingActivity.class};

    /**
     * Null until signInAna runs; the helpers below read it.
     */
    private MainActivity main;
    private GardeBexUser user;
    /**
     * The first town of the journey Main shows after sign-in; stored notes go under it and local
     * notes are read back from it.
     */
    private Long idTown;

    /** Ana, with home city Lima, signed in on the launcher: Main and the town of her My City journey. */
    private void signInAna() throws Exception {
        registerSetUp("ana@example.org", "Ana", "secret");
        main = signIn("ana@example.org", "secret");
        // The user comes from the local store that sign-in wrote, not from register, and is the
        // value the Services calls below pass.
        user = new DGardeBexUser(context).get();
        // get(0) throws if the journey has no town; here it is Lima, set by registerSetUp.
        idTown = new DTriptown(context).listFromJourney(main.getJourney().getIdJourney()).get(0).getIdTriptown();
    }

    /** The notes list the Bag tab's notebook opens, once its sync has ended. */
    private ActivityController<NotesListActivity> notesList() {
        // Band 1 of the Bag tab's menu image starts NotesListActivity; tapMenu touches y = 70 × 1
        // + 35 = 105.
        tapMenu(main, R.id.tab_bag, 1);
        // The screen is built from the very Intent Main started, so it gets the same extras.
        ActivityController<NotesListActivity> list = Robolectric.buildActivity(NotesListActivity.class, nextStarted(NotesListActivity.class)).setup();
        // Without waiting for the spinner to stop, the list may still be empty when a test reads
        // it.
        synced(list.get());
        return list;
    }

    private Note storedNote() throws Exception {
        // The note has one image, uploaded first by imageNote, so the editor later opens with one
        // picture row.
        return new Services(context).note(user, idTown, "Museums", "Larco", Collections.singletonList(new Services(context).imageNote(user, photo(), null)));
    }

    private NotesActivity openFirstNote(NotesListActivity list) {
        ListView lvNotes = list.findViewById(R.id.lvNotes);
        // populateItems lays out the rows so that performItemClick(0) has a view to click.
        shadowOf(lvNotes).populateItems();
        shadowOf(lvNotes).performItemClick(0);
        return open(NotesActivity.class);
    }

    /**
     * photos is the picture count expected afterwards, not how many to add; the row appears only
     * after background work ends, hence the wait.
     */
    private void addPhoto(NotesActivity notes, int photos) throws Exception {
        pickPhoto(notes, R.id.ivAdd);
        LinearLayout pictures = notes.findViewById(R.id.lytPicture);
        waitFor(() -> pictures.getChildCount() == photos);
    }

    private void deletePhoto(NotesActivity notes, int row, int photos) {
        LinearLayout pictures = notes.findViewById(R.id.lytPicture);
        // iv2 on that row asks for confirmation and btnAccept confirms; e.g. with two rows,
        // deletePhoto(notes, 1, 1) removes the second and waits for one to be left.
        pictures.getChildAt(row).findViewById(R.id.iv2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        waitFor(() -> pictures.getChildCount() == photos);
    }

    private Note serverNote() {
        // Takes the server's first note; each test here creates only one.
        return new Services(context).lastUpdateNotes(user).getNotes().get(0);
    }

    @Test
    public void travelNoteWithPhotos() throws Exception {
        signInAna();
        ActivityController<NotesListActivity> list = notesList();
        click(list.get(), R.id.ivAdd);
        NotesActivity notes = open(NotesActivity.class);
        addPhoto(notes, 1);
        addPhoto(notes, 2);
        // Of the two photos just added, the second is removed, so one is left to save.
        deletePhoto(notes, 1, 1);

        // Saving without a title shows a dialog and keeps the editor open.
        shadowOf(notes).clickMenuItem(R.id.action_done);
        assertEquals("Your note need title.", dialogMessage());
        assertFalse(notes.isFinishing());

        type(notes, R.id.etTitle, "Museums");
        type(notes, R.id.etDescription, "Larco on Monday");
        shadowOf(notes).clickMenuItem(R.id.action_done);
        // Saving runs in the background; the screen finishes only once it is done.
        waitFor(notes::isFinishing);

        Note server = serverNote();
        assertEquals("Museums", server.getTitle());
        assertEquals("Larco on Monday", server.getDescription());
        assertEquals(1, server.getImages().size());
        // Pausing and resuming the list lets it refresh, so the new note appears in it.
        list.pause().resume();
        ListView lvNotes = list.get().findViewById(R.id.lvNotes);
        shadowOf(lvNotes).populateItems();
        assertEquals(1, lvNotes.getCount());
        assertEquals("Museums", ((TextView) lvNotes.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void editANoteAndItsPhotos() throws Exception {
        signInAna();
        Note stored = storedNote();
        NotesActivity notes = openFirstNote(notesList().get());
        assertEquals("Museums", ((TextView) notes.findViewById(R.id.etTitle)).getText().toString());
        assertEquals(1, ((LinearLayout) notes.findViewById(R.id.lytPicture)).getChildCount());

        // The picture count goes from 1 to 2 with the new photo; deleting row 0 then removes the
        // stored one.
        addPhoto(notes, 2);
        deletePhoto(notes, 0, 1);
        type(notes, R.id.etTitle, "Museums and parks");
        shadowOf(notes).clickMenuItem(R.id.action_done);
        waitFor(notes::isFinishing);

        Note server = serverNote();
        assertEquals("Museums and parks", server.getTitle());
        assertEquals(1, server.getImages().size());
        // The image left is the new one, so its id differs from the stored note's image.
        assertNotEquals(stored.getImages().get(0).getIdImage(), server.getImages().get(0).getIdImage());
        Note local = new DNote(context).list(idTown).get(0);
        assertEquals("Museums and parks", local.getTitle());
        // The local copy holds the same image id as the server.
        assertEquals(server.getImages().get(0).getIdImage(), local.getImages().get(0).getIdImage());
    }

    @Test
    public void travelTools() throws Exception {
        signInAna();
        tapMenu(main, R.id.tab_bag, 0);
        ToolsActivity tools = open(ToolsActivity.class);
        ListView lvTools = tools.findViewById(R.id.lvTools);
        shadowOf(lvTools).populateItems();
        // Eight categories, checked against the icon names below in row order.
        assertEquals(8, lvTools.getCount());
        // Each category shows its own icon.
        String[] icons = {"information", "communication", "home", "health", "airport", "baggage", "documents", "money"};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = lvTools.getChildAt(i).findViewById(R.id.iv1);
            assertEquals("ic_tools_" + icons[i], context.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        // Position 2 is the "home" category, whose list screen is titled "My home".
        shadowOf(lvTools).performItemClick(2);

        ToolsListActivity list = open(ToolsListActivity.class);
        assertEquals("My home", list.getSupportActionBar().getTitle());
        ListView lvLinks = list.findViewById(R.id.lvTools);
        shadowOf(lvLinks).populateItems();
        assertEquals(2, lvLinks.getCount());
        assertEquals("Plugs and voltages", ((TextView) lvLinks.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
        shadowOf(lvLinks).performItemClick(0);
        // A link row hands the URL on as an ACTION_VIEW Intent.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.iec.ch/world-plugs", view.getDataString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void threeDimensionalBagOpensTheBagScreens() throws Exception {
        signInAna();
        tapMenu(main, R.id.tab_bag, 3);
        // The Intent is taken before the screen starts so the BagActivity is built from the one
        // Main sent.
        Intent intent = nextStarted(BagActivity.class);
        // Robolectric has no EGL: the surface is told the GL version a device would report.
        ReflectionHelpers.setStaticField(Capabilities.class, "mGLESMajorVersion", 2);
        ReflectionHelpers.setStaticField(Capabilities.class, "sGLChecked", true);
        BagActivity bag = start(BagActivity.class, intent);
        Object renderer = ReflectionHelpers.getField(bag, "renderer");
        // The screen registers itself as the renderer's touch listener.
        assertSame(bag, ReflectionHelpers.getField(renderer, "onTouchObjectArea"));
        // The GL thread would load the bag; a fling upwards then spins it about its horizontal axis.
        ReflectionHelpers.setField(renderer, "mSelectedObject", new Object3D("RedBag"));
        fling(bag.findViewById(R.id.svRajawali), 0, -300);
        // A fling straight up (dy = -300) gives the axis (-1, 0, 0), within 1e-9.
        assertArrayEquals(new double[]{-1, 0, 0}, spinAxis(renderer), 1e-9);

        // A tap on a part: the renderer hands its BagObject to the screen (onObjectPicked).
        for (int i = 0; i < BAG_PARTS.length; i++) {
            bag.onTouchArea(new BagObject(i + 1, BAG_PARTS[i], null));
            Intent opened = nextStarted((Class<? extends Activity>) BAG_SCREENS[i]);
            // The tools screen is the only one not checked for the journey extra.
            if (BAG_SCREENS[i] != ToolsActivity.class)
                assertEquals(main.getJourney().getIdJourney(), ((Journey) opened.getSerializableExtra("journey")).getIdJourney());
        }
    }

    /** Rules the notes rest on: a town is needed, failures are told, a photo just added can go again. */
    @Test
    public void noteRules() throws Exception {
        signInAna();
        // With a null journey extra there is no town, so the add tap opens an editor that finishes
        // at once with a toast.
        NotesListActivity noTown = start(NotesListActivity.class, new Intent(context, NotesListActivity.class).putExtra("journey", (Journey) null));
        click(noTown, R.id.ivAdd);
        assertTrue(open(NotesActivity.class).isFinishing());
        assertEquals("Select a triptown first", ShadowToast.getTextOfLatestToast());

        storedNote();
        NotesActivity notes = openFirstNote(notesList().get());
        addPhoto(notes, 2);
        deletePhoto(notes, 1, 1);
        // The deletion reached the server too: one image left there.
        assertEquals(1, serverNote().getImages().size());

        // Signing out on the server makes the next image upload and note save fail, each showing
        // its error dialog while the editor stays open.
        new Services(context).logout(user);
        pickPhoto(notes, R.id.ivAdd);
        waitForDialog("Error Image");
        shadowOf(notes).clickMenuItem(R.id.action_done);
        waitForDialog("Error Note");
        assertFalse(notes.isFinishing());
    }
}
