package com.gardebex.prtripsland_android.web;


import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.AppTestBase;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DMyCity;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.entity.ws.LatLngWS;
import com.gardebex.prtripsland_android.entity.ws.User;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Services against the in-process stub server, through the app's own calls. */
public class ServicesTest extends AppTestBase {
    private final Services services = new Services(context);

    private GardeBexUser register(String email, String name) throws Exception {
        return register(email, name, "secret");
    }

    private static City city(String name, String placeId, String address) {
        City city = new City();
        city.setName(name);
        city.setPlaceId(placeId);
        city.setFormattedAddress(address);
        return city;
    }

    @Test
    public void loginSyncsIntoTheDatabaseAndLogoutEndsTheSession() throws Exception {
        GardeBexUser registered = register("ana@example.org", "Ana");
        MyCity myCity = services.myCity(registered, "Lima", "place-lima-peru", "Lima, Peru");
        assertEquals("Lima", myCity.getFlagship().getName());
        assertTrue(services.nations(registered, new Long[]{3L, 7L}));

        assertNull(services.login("ana@example.org", "wrong", ""));
        GardeBexUser user = services.login("ana@example.org", "secret", "");
        assertEquals(registered.getIdUser(), user.getIdUser());
        assertTrue(user.getPhoto().startsWith(App.URLSERVICES_IMAGES));

        // What LoginActivity.TaskLogin does with the reply.
        LastUpdate lastUpdate = services.lastUpdate(user);
        assertEquals(Arrays.asList(3L, 7L), Arrays.asList(lastUpdate.getNations().get(0).getId(), lastUpdate.getNations().get(1).getId()));
        assertNotNull(lastUpdate.getShared());
        new DJourney(context).clean(new Journey());
        assertTrue(new DJourney(context).update(lastUpdate.getJourneys(), Action.Insert));
        new DTriptown(context).clean(new TripTown());
        assertTrue(new DTriptown(context).update(lastUpdate.getTriptowns(), Action.Insert));
        new DFlagship(context).clean(new Flagship());
        assertTrue(new DFlagship(context).update(lastUpdate.getFlagships(), Action.Insert));
        new DMyCity(context).clean(new MyCity());
        assertTrue(new DMyCity(context).update(lastUpdate.getMycity(), Action.Insert));
        new DGardeBexUser(context).clean(new GardeBexUser());
        new DGardeBexUser(context).update(user, Action.Insert);

        assertEquals(myCity.getIdJourney(), new DMyCity(context).get().getIdJourney());
        assertEquals("Lima", new DJourney(context).journeyMyCity().getName());
        assertEquals("Lima, Peru", new DFlagship(context).flagshipMyCity().getFormattedAddress());
        assertEquals(myCity.getIdTriptown(), new DTriptown(context).tripTownMyCity().getIdTriptown());
        assertEquals(user.getApiKey(), new DGardeBexUser(context).get().getApiKey());

        assertTrue(services.logout(user));
        assertNull(services.journeyUpdate(user, myCity.getIdJourney(), "Home"));
        assertTrue(services.lastUpdateJourney(user).getJourneys().isEmpty());
    }

    @Test
    public void journeyCreatedIsListedAndItsTownsGeocoded() throws Exception {
        GardeBexUser user = register("bo@example.org", "Bo");
        LastUpdate created = services.journey(user, "Andes", Arrays.asList(
                city("Lima", "place-lima-peru", "Lima, Peru"), city("Quito", "place-quito-ecuador", "Quito, Ecuador")));
        Long idJourney = created.getJourneys().get(0).getIdJourney();
        assertEquals(2, created.getTriptowns().size());
        assertEquals("place-quito-ecuador", created.getFlagships().get(1).getPlaceId());
        LastUpdate added = services.journeyCityUpdate(user, idJourney, city("Santiago", "place-santiago-chile", "Santiago, Chile"));
        assertEquals(idJourney, added.getTriptowns().get(0).getIdJourney());
        assertEquals("Andes 2", services.journeyUpdate(user, idJourney, "Andes 2").getName());

        LastUpdate listed = services.lastUpdateJourney(user);
        assertEquals(1, listed.getJourneys().size());
        assertEquals("Andes 2", listed.getJourneys().get(0).getName());
        assertEquals(3, listed.getTriptowns().size());
        assertEquals("Santiago", listed.getFlagships().get(2).getName());

        LatLngWS quito = services.getGeocode(listed.getFlagships().get(1).getName());
        assertEquals(-0.1807, quito.getLat(), 1e-6);
        assertTrue(quito.getLatBoundN() > quito.getLat() && quito.getLatBoundS() < quito.getLat());
        assertEquals(0, services.getGeocode("Atlantis").getLat(), 0);

        assertTrue(services.journeyDelete(user, idJourney));
        assertFalse(services.journeyDelete(user, idJourney));
    }

    @Test
    public void acceptedRequestsReachTheReceiver() throws Exception {
        GardeBexUser ana = register("ana@example.org", "Ana");
        GardeBexUser bo = register("bo@example.org", "Bo");
        services.myCity(bo, "Quito", "place-quito-ecuador", "Quito, Ecuador");
        Long idTriptown = services.myCity(ana, "Lima", "place-lima-peru", "Lima, Peru").getIdTriptown();

        assertEquals("Bo", services.getSearch(ana, " bo ").get(0).getName());
        Request friend = services.request(ana, bo.getIdUser(), "friend", null);
        assertEquals("sent", friend.getStatus());
        assertNull(services.requestAccept(ana, friend, "accepted"));
        assertEquals("accepted", services.requestAccept(bo, friend, "accepted").getStatus());
        assertEquals(ana.getIdUser(), services.lastUpdateFriend(bo).getFriends().get(0).getIdUser());

        File photo = photo();
        byte[] png = Files.readAllBytes(photo.toPath());
        String image = services.imageNote(ana, photo, null);
        Note note = services.note(ana, idTriptown, "Menu", "Ceviche", Collections.singletonList(image));
        assertEquals(1, note.getImages().size());
        services.request(ana, bo.getIdUser(), "note", note.getIdNote());

        Notification notification = null;
        for (Notification n : services.lastUpdateNotification(bo).getNotifications())
            if ("note".equals(n.getRequest().getType())) notification = n;
        assertEquals("sent", notification.getRequest().getStatus());
        Request accepted = services.requestAccept(bo, notification.getRequest(), "accepted");
        assertEquals("Menu", accepted.getSharedNote().getTitle());

        LastUpdate sync = services.lastUpdate(bo);
        assertEquals(1, sync.getShared().size());
        SharedNote shared = (SharedNote) sync.getShared().get(0);
        assertEquals("Ceviche", shared.getDescriptionText());
        String url = shared.getImages().get(0).getImage();
        assertTrue(url.startsWith(App.URLSERVICES_IMAGES));
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = new byte[png.length];
            assertEquals(png.length, in.readNBytes(served, 0, png.length));
            assertTrue(Arrays.equals(png, served));
        }
    }
}
