/*
 * Starts a JDK HttpServer on a free local port that serves one canned update reply, and points
 * App.URLSERVICES at it. Services.lastUpdate then runs against that server. The test asserts the
 * auth headers the request carried, then checks that parsing copies parent ids into nested
 * objects, turns nulls into defaults, and sorts shared entries by their type.
 */
package com.gardebex.prtripsland_android.web;

import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.SharedLocation;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * Every date in the reply uses this object form: a text value with milliseconds and a timezone
     * name.
     */
    private static final String T = "{\"date\":\"2024-03-05 10:00:00.000\",\"timezone\":\"UTC\"}";
    /**
     * Single quotes become double quotes first, then each @ is swapped for T, which already
     * carries double quotes. The reply mixes nulls, empty lists and one shared entry of unknown
     * type.
     */
    private static final String UPDATES = ("{'updates':{'nations':[3,7],"
            + "'journeys':[{'idJourney':1,'name':'Spring','lastUpdate':@,'isRemoved':false}],"
            + "'triptowns':[{'idTriptown':2,'name':'Lima','startDate':null,'endDate':null,'idFlagship':4,'idJourney':1,'lastUpdate':@}],"
            + "'flagships':[{'idFlagship':4,'idUser':5,'name':'Lima','formattedAddress':'Lima, Peru','placeId':'p4','lastUpdate':@}],"
            + "'mycity':{'idMycity':6,'idFlagship':4,'idTriptown':2,'idJourney':1,'isRemoved':false,'lastUpdate':@},"
            + "'flags':[{'idFlag':8,'title':'Museum','photo':'http://127.0.0.1/f.png','description':'d','url':'http://127.0.0.1/m','idFlagship':4,'city':'Lima','isRemoved':false,'lastUpdate':@}],"
            + "'tags':[{'idTag':9,'idTriptown':2,'type':'golden','idFlag':8,'name':'Art','lastUpdate':@,'categories':[{'idCategory':22},{'idCategory':21}]}],"
            + "'activities':[{'idActivity':10,'startHour':@,'endHour':@,'nameLocation':'Centre','photo':'p','title':'Visit','latitude':-12.0,'longitude':-77.0,'isTriptix':1,'idTriptown':2,'idTag':null,'isRemoved':false,'lastUpdate':@}],"
            + "'friends':[{'idUser':11,'name':'Bo','photo':'p'}],"
            + "'groups':[{'idGroup':12,'name':'Team','lastUpdate':@,'channelGroup':'c12','users':[{'idUser':11,'name':'Bo'}]}],"
            + "'notes':[],'tripbuddies':[{'idTripbuddy':13,'idUser':11,'idTriptown':2,'lastUpdate':@,'privileges':[{'idPrivilege':2,'name':'notes'}]}],"
            + "'requests':[],'notifications':[],"
            + "'shared':[{'idShared':14,'idUserSender':11,'idUserReceiver':5,'type':'location','latitude':1.5,'longitude':2.5,'lastUpdate':@},"
            + "{'idShared':15,'idUserSender':11,'idUserReceiver':5,'type':'note','title':'N','description':'text','lastUpdate':@,'images':['http://127.0.0.1/a.png','http://127.0.0.1/b.png']},"
            + "{'type':'unknown'}]}}").replace('\'', '"').replace("@", T);

    @Test
    public void fullUpdateReplyFillsLastUpdate() throws Exception {
        // Port 0 lets the OS pick a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-slot array lets the handler lambda write back a value the test can read.
        final String[] auth = new String[1];
        server.createContext("/api/v1/update", exchange -> {
            auth[0] = exchange.getRequestHeaders().getFirst("Gardebex-Auth") + "/" + exchange.getRequestHeaders().getFirst("Gardebex-Id-User");
            byte[] body = UPDATES.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, which matches the bytes written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This static field is the base URL Services uses; the context path above is this base
        // followed by "update".
        App.URLSERVICES = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
        LastUpdate update;
        try {
            GardeBexUser user = new Gson().fromJson("{\"idUser\":5,\"apiKey\":\"k5\"}", GardeBexUser.class);
            update = new Services(RuntimeEnvironment.getApplication()).lastUpdate(user);
        } finally {
            // Stopping in finally frees the port even when lastUpdate throws.
            server.stop(0);
        }
        // The user's apiKey and idUser arrive as the two headers, joined here as k5/5.
        assertEquals("k5/5", auth[0]);

        // Nations sent as bare numbers become objects; the second gets id 7.
        assertEquals(7L, (long) update.getNations().get(1).getId());
        assertEquals(1L, (long) update.getJourneys().get(0).getId());
        // The expected value is the same minute parsed in the JVM's default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-03-05 10:00"),
                update.getFlags().get(0).getLastUpdate());
        assertNull(update.getTriptowns().get(0).getStartDate());
        assertEquals(4L, (long) update.getTriptowns().get(0).getIdFlagship());
        assertEquals(6L, (long) update.getMycity().getId());
        Tag tag = update.getTags().get(0);
        assertEquals(2, tag.getTagCategories().size());
        // Each tag category receives the parent tag's id 9, shown here on the second of the two.
        assertEquals(9L, (long) tag.getTagCategories().get(1).getIdTag());
        // A null idTag on an activity reads as 0.
        assertEquals(0L, (long) update.getActivities().get(0).getIdTag());
        // Group users inherit their group's id, 12.
        assertEquals(12L, (long) update.getGroups().get(0).getGroupUsers().get(0).getIdGroup());
        // Privileges take the tripbuddy's user id, 11.
        assertEquals(11L, (long) update.getTripbuddies().get(0).getPrivileges().get(0).getIdUser());
        assertTrue(update.getNotes().isEmpty());

        // Three shared entries are sent; the one of unknown type is dropped, leaving a location
        // and a note.
        assertEquals(2, update.getShared().size());
        assertEquals(2.5, ((SharedLocation) update.getShared().get(0)).getLongitude(), 0);
        SharedNote note = (SharedNote) update.getShared().get(1);
        assertEquals("text", note.getDescriptionText());
        // Image URL strings become objects carrying the note's shared id, 15.
        assertEquals(15L, (long) note.getImages().get(1).getIdShared());
    }
}
