/*
 * Wraps the app's HTTP calls to its backend and to a geocoding service, and adds a small text-file
 * cache and a connectivity check, all reached through one Services instance built from an Android
 * Context. Every network method builds a new Apache HttpClient and passes it through
 * getHttpsClient to register a TLS scheme. It then sends form-encoded or multipart data, in most
 * cases with the user's API key and id as headers. A success status is turned into entity objects
 * through Parser or Gson. Caught exceptions are printed and become null, false, an empty string,
 * an empty list or an empty result object, so callers must check what comes back. The lastUpdate
 * methods copy server state into a LastUpdate holder, and the three cache methods share one rule
 * for mapping a name to a file in the cache directory.
 */
package com.gardebex.prtripsland_android.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.City;
import com.gardebex.prtripsland_android.entity.ws.FriendWS;
import com.gardebex.prtripsland_android.entity.ws.LastUpdate;
import com.gardebex.prtripsland_android.entity.ws.LatLngWS;
import com.gardebex.prtripsland_android.entity.ws.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Es una colección de los servicios web que tiene la App.
 */
public class Services {

    /**
     * Used for the cache directory and the connectivity service. Besides hasConnection it is the
     * only state the class keeps; each request builds its own client instead of storing one here.
     */
    private Context context;

    /**
     * Snapshot of connectivity taken once in the constructor and never refreshed, so an instance
     * created while offline keeps reporting no connection after a network comes up.
     */
    private boolean hasConnection = false;

    /**
     * Mobile is checked first and the || short-circuits, so checkWifi runs only when mobile
     * reports not connected; either network being connected is enough to store true.
     */
    public Services(Context context) {
        this.context = context;
        hasConnection = (checkMobile() || checkWifi());
    }

    /**
     * Stores data as the whole content of a file in the app cache directory. I/O errors are
     * printed and swallowed, so the caller gets no signal that the write failed.
     */
    public void toCache(String name, String data) {
        File dir = context.getCacheDir();
        // The path is the cache directory, a slash, then name with every '/' replaced by '_', so
        // "user/1/trips" becomes "user_1_trips", and "a/b" and "a_b" share one file; fromCache and
        // inCache build the same path.
        File tempFile = new File(dir.getPath() + "/" + name.replace("/", "_"));
        try {
            // An existing file is deleted and recreated first. The FileWriter opened below is not
            // in append mode, so either way the old content is replaced rather than extended.
            if (tempFile.exists()) {
                tempFile.delete();
                tempFile.createNewFile();
            }
            FileWriter writer = new FileWriter(tempFile);
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back a file written by toCache, using the same name mapping. A missing file raises
     * FileNotFoundException, which is caught, so the result is an empty string; inCache tells a
     * missing entry apart from an empty one.
     */
    public String fromCache(String name) {
        String content = "";
        File dir = context.getCacheDir();
        File tempFile = new File(dir.getPath() + "/" + name.replace("/", "_"));
        try {
            FileReader fReader = new FileReader(tempFile);
            BufferedReader bReader = new BufferedReader(fReader);
            StringBuilder text = new StringBuilder();
            String strLine;

            // readLine strips line endings and a '\n' is appended after each line, so stored
            // "a\nb" comes back as "a\nb\n" and "\r\n" endings come back as "\n".
            while ((strLine = bReader.readLine()) != null) {
                text.append(strLine + "\n");
            }
            // Closing the FileReader releases the file handle the BufferedReader wraps; if reading
            // throws, the catch below runs and the empty string is returned.
            fReader.close();
            content = text.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Uses the same '/' to '_' mapping as toCache and fromCache, so the three must stay in step.
     * Only existence is checked, so a file holding an empty string still counts as cached.
     */
    public boolean inCache(String name) {
        File dir = context.getCacheDir();
        File tempFile = new File(dir.getPath() + "/" + name.replace("/", "_"));

        return tempFile.exists();
    }

    /**
     * Asks the connectivity service for the Wi-Fi network by type and returns its live state on
     * each call, unlike isConnected. A missing service, a null NetworkInfo or any exception gives
     * false.
     */
    public boolean checkWifi() {
        try {
            ConnectivityManager cmw = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmw != null) {
                NetworkInfo nwInfo = cmw.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (nwInfo != null) {
                    return nwInfo.isConnected();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as checkWifi for the mobile network type; in this class only the constructor
     * calls it.
     */
    private boolean checkMobile() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (nInfo != null) {
                    return nInfo.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the snapshot taken in the constructor, not a new check; checkWifi reads the current
     * Wi-Fi state instead.
     */
    public boolean isConnected(){
        return hasConnection;
    }



    /**
     * It lets you build https connection.
     * @param client http client (HttpClient instance)
     * @return Returns a https client (DefaultHttpClient instance)
     */
    protected static HttpClient getHttpsClient(HttpClient client) {
        // Builds a TLS context, wraps it in a SocketFactory and registers it as the https scheme
        // on port 443. It then returns a new DefaultHttpClient that reuses the given client's
        // connection manager and params. If any step throws, null is returned instead of a client.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Default trust managers: server certificates are validated
            sslContext.init(null, null, null);
            SSLSocketFactory sslFactory = new SocketFactory(sslContext);
            // The library's browser-compatible rules are used for host names, under which one
            // leading wildcard label in a certificate may match several subdomain levels.
            sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            ClientConnectionManager myCcm = client.getConnectionManager();
            SchemeRegistry schemeRegistry = myCcm.getSchemeRegistry();
            // The registry belongs to the given client's connection manager, so registering
            // changes that manager in place; the returned client shares it and sees the same https
            // scheme.
            schemeRegistry.register(new Scheme("https", sslFactory, 443));
            return new DefaultHttpClient(myCcm, client.getParams());
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Creates a user
     */
    public GardeBexUser registry(User dataUser) {
        // Sends the sign-up data as a multipart POST, with the photo as a file part. A 200 or 201
        // reply is parsed straight into a GardeBexUser with Gson; any other status, or any
        // exception, gives null.
        try {
            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPost httppost = new HttpPost(App.URLSERVICES + "register");
            MultipartEntity entity = new MultipartEntity();

            // These part names are the server's form keys, and each value comes from a User
            // getter; renaming a key changes what the server receives.
            entity.addPart("auth", new StringBody(dataUser.getAuth()));
            entity.addPart("username", new StringBody(dataUser.getUsername()));
            entity.addPart("name", new StringBody(dataUser.getName()));
            entity.addPart("photo", new FileBody(dataUser.getPhoto()));
            entity.addPart("password", new StringBody(dataUser.getPassword()));
            entity.addPart("typeDevice", new StringBody(dataUser.getTypeDevice()));
            entity.addPart("tokenDevice", new StringBody(dataUser.getTokenDevice()));
            httppost.setEntity(entity);

            // The request runs before the StrictMode change below. The relaxed policy then stays
            // set for this thread, covering the body read that follows and any later work on it.
            HttpResponse response = httpclient.execute(httppost);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String responseService = null;
            // Both 200 and 201 are accepted here, while login accepts only 200.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                responseService = EntityUtils.toString(response.getEntity());
                // Gson fills GardeBexUser fields whose names match JSON keys; keys with no
                // matching field are ignored and fields with no key keep their defaults.
                return new Gson().fromJson(responseService, GardeBexUser.class);
            } else {

                responseService = EntityUtils.toString(response.getEntity());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Creates a user by Facebook
     */
    public GardeBexUser registryFacebook(User dataUser) {
        // Same flow as registry against the registerfb endpoint. The value from getPassword is
        // sent under access_token, so for this call the User's password field must hold the
        // Facebook token.
        try {
            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPost httppost = new HttpPost(App.URLSERVICES + "registerfb");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("auth", new StringBody(dataUser.getAuth()));
            entity.addPart("username", new StringBody(dataUser.getUsername()));
            entity.addPart("name", new StringBody(dataUser.getName()));
            entity.addPart("access_token", new StringBody(dataUser.getPassword()));
            entity.addPart("photo", new FileBody(dataUser.getPhoto()));
            entity.addPart("typeDevice", new StringBody(dataUser.getTypeDevice()));
            entity.addPart("tokenDevice", new StringBody(dataUser.getTokenDevice()));
            httppost.setEntity(entity);

            HttpResponse response = httpclient.execute(httppost);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String responseService = null;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                responseService = EntityUtils.toString(response.getEntity());
                return new Gson().fromJson(responseService, GardeBexUser.class);
            } else {

                responseService = EntityUtils.toString(response.getEntity());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Update the user
     */
    public GardeBexUser updateUser(GardeBexUser gardeBexUser, User dataUser) {
        // Only photo and name are sent. The result is a new GardeBexUser parsed from the
        // response, and the user passed in is only read for its headers.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPost httppost = new HttpPost(App.URLSERVICES + "updateuser");
            // Gardebex-Auth carries the API key, and Gardebex-Id-User carries the numeric id, made
            // into text by concatenating it with an empty string. Every call below that takes a
            // GardeBexUser sends this same pair.
            httppost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httppost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            MultipartEntity entity = new MultipartEntity();


            entity.addPart("photo", new FileBody(dataUser.getPhoto()));
            entity.addPart("name", new StringBody(dataUser.getName()));


            httppost.setEntity(entity);

            HttpResponse response = httpclient.execute(httppost);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String responseService = null;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {


                responseService = EntityUtils.toString(response.getEntity());
                return new Gson().fromJson(responseService, GardeBexUser.class);
            } else {

                responseService = EntityUtils.toString(response.getEntity());


                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * User login
     */
    public GardeBexUser login(String user, String password, String gcm) {

        // Posts the credentials as a UTF-8 url-encoded form, with auth fixed to "basic" and
        // typeDevice fixed to "android"; gcm fills tokenDevice. Only status 200 yields a
        // GardeBexUser. A 201, any other status or an exception yields null.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPost httppost = new HttpPost(App.URLSERVICES + "login");


            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("auth", "basic"));
            params.add(new BasicNameValuePair("username", user));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("typeDevice", "android"));
            params.add(new BasicNameValuePair("tokenDevice", gcm));
            // The form entity percent-encodes each value and turns spaces into '+', so a password
            // "a b&c" goes out as a+b%26c and cannot split the form.
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                return new Gson().fromJson(responseService, GardeBexUser.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Create user city
     */
    public MyCity myCity(GardeBexUser gardeBexUser, String name, String placeId, String formattedAddress) {

        // Creates the user's city with a POST to mycity. Only a 200 reply counts, and its JSON
        // body goes to Parser.myCityFromRegister; any failure, including a body that is not JSON,
        // returns null.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);

            HttpPost httppost = new HttpPost(App.URLSERVICES + "mycity");
            httppost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httppost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("placeId", placeId));
            params.add(new BasicNameValuePair("formattedAddress", formattedAddress));

            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                return new Parser().myCityFromRegister(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }


    /**
     * Update City of User
     */
    public MyCity myCityUpdate(GardeBexUser gardeBexUser, String name, String placeId, String formattedAddress) {

        // Sends the same three fields as myCity, but with PUT to the same path, and accepts 201 as
        // well as 200. The reply goes through the same myCityFromRegister parser, so both calls
        // expect one response shape.
        try {
            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);

            HttpPut httpput = new HttpPut(App.URLSERVICES + "mycity");
            httpput.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpput.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httpput.setHeader("Content-Type", "application/x-www-form-urlencoded");


            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("placeId", placeId));
            params.add(new BasicNameValuePair("formattedAddress", formattedAddress));

            httpput.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httpput);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                return new Parser().myCityFromRegister(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Update the nations of the user.
     */
    public boolean nations(GardeBexUser gardeBexUser, Long[] idNations) {

        // The whole array goes as one form field holding its Gson JSON, so {3L, 7L} becomes
        // nations=[3,7], encoded on the wire as %5B3%2C7%5D. Success needs a 200 or 201 status and
        // also a usernations key in the JSON reply.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);

            HttpPut httpput = new HttpPut(App.URLSERVICES + "updateusernations");
            httpput.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpput.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httpput.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("nations", new Gson().toJson(idNations)));

            httpput.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httpput);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                // Only the key's presence is tested and its value is never read, so a usernations
                // key mapped to null still counts as success.
                if (jsonObject.has("usernations"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;


    }

    /**
     * Create Journey
     */
    public LastUpdate journey(GardeBexUser gardeBexUser, String nameJourney, List<City> lstCities) {
        // The holder is built up front but returned only after a 200 with a fully parsed body.
        // Every other outcome returns null, not this empty object.
        LastUpdate lastUpdate = new LastUpdate();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);

            HttpPost httppost = new HttpPost(App.URLSERVICES + "journey");
            httppost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httppost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setHeader("charset", "UTF-8");

            Gson gson = new Gson();

            List<NameValuePair> params = new ArrayList<>();
            // The city list travels as one JSON array field built by Gson from City's fields, next
            // to the plain name field.
            params.add(new BasicNameValuePair("cities", gson.toJson(lstCities)));
            params.add(new BasicNameValuePair("name", nameJourney));

            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);

            // Only 200 is accepted, so a 201 Created reply to this POST returns null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());

                JSONObject jsonObject = new JSONObject(responseService);

                List<Journey> lstJourneys = new ArrayList<>();
                List<TripTown> lstTripTowns = new ArrayList<>();
                List<Flagship> lstFlagships = new ArrayList<>();

                // The top-level reply object is parsed as the journey itself; its triptowns array
                // holds the towns, each with a nested flagship object.
                lstJourneys.add(new Parser().journey(jsonObject));

                JSONArray jsonArrayTriptown = jsonObject.getJSONArray("triptowns");
                // One TripTown and one Flagship are added for each array element, so the two lists
                // have equal length and the flagship at index i belongs to the triptown at index
                // i. A missing triptowns array or flagship object throws JSONException and the
                // method returns null.
                for (int i = 0; i < jsonArrayTriptown.length(); i++) {

                    TripTown tripTown = new Parser().tripTown(jsonArrayTriptown.getJSONObject(i));
                    Flagship flagship = new Parser().flagship(jsonArrayTriptown.getJSONObject(i).getJSONObject("flagship"));
                    lstTripTowns.add(tripTown);
                    lstFlagships.add(flagship);

                }
                lastUpdate.setJourneys(lstJourneys);
                lastUpdate.setTriptowns(lstTripTowns);
                lastUpdate.setFlagships(lstFlagships);

                return lastUpdate;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }


    /**
     * Add a city to a Journey
     */
    public LastUpdate journeyCityUpdate(GardeBexUser gardeBexUser, Long idJourney, City city) {

        // Adds one city to an existing journey with a POST to journey/city. The reply is read as a
        // journey object holding a single triptown and a single flagship, so each list in the
        // returned LastUpdate has exactly one element; any failure gives null.
        LastUpdate lastUpdate = new LastUpdate();
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPost httppost = new HttpPost(App.URLSERVICES + "journey/city");
            httppost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httppost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();
            // Concatenation turns a null idJourney into the text "null" instead of failing at this
            // point; the same holds for every id sent this way below.
            params.add(new BasicNameValuePair("idJourney", "" + idJourney));
            params.add(new BasicNameValuePair("placeId", city.getPlaceId()));
            params.add(new BasicNameValuePair("name", city.getName()));
            params.add(new BasicNameValuePair("formattedAddress", city.getFormattedAddress()));

            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                List<Journey> lstJourneys = new ArrayList<>();
                List<TripTown> lstTripTowns = new ArrayList<>();
                List<Flagship> lstFlagships = new ArrayList<>();

                lstJourneys.add(new Parser().journey(jsonObject));

                lstTripTowns.add(new Parser().tripTown(jsonObject.getJSONObject("triptown")));

                lstFlagships.add(new Parser().flagship(jsonObject.getJSONObject("flagship")));

                lastUpdate.setJourneys(lstJourneys);
                lastUpdate.setTriptowns(lstTripTowns);
                lastUpdate.setFlagships(lstFlagships);
                return lastUpdate;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Update Journey
     */
    public Journey journeyUpdate(GardeBexUser gardeBexUser, Long idJourney, String name) {

        // Renames a journey with a PUT carrying its id. Only a 200 reply is parsed, and it yields
        // a Journey alone, without the towns or flagships that journey creation returns.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPut httpput = new HttpPut(App.URLSERVICES + "journey");
            httpput.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpput.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httpput.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idJourney", "" + idJourney));
            params.add(new BasicNameValuePair("name", name));

            httpput.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httpput);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                return new Parser().journey(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a Flag
     */
    public Flag flag(GardeBexUser gardeBexUser, Flag flag, File photo) {
        // Creates a flag as a multipart POST that carries a photo file. The flagship id is made
        // into text with String.valueOf, so a null id becomes "null". The parsed Flag is returned
        // after a 200, otherwise null.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);

            HttpPost httpPost = new HttpPost(App.URLSERVICES + "flag");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            MultipartEntity entity = new MultipartEntity();


            entity.addPart("idFlagship", new StringBody(String.valueOf(flag.getIdFlagship())));
            entity.addPart("title", new StringBody(flag.getTitle()));
            entity.addPart("description", new StringBody(flag.getDescriptionFlag()));
            entity.addPart("url", new StringBody(flag.getUrl()));
            entity.addPart("photo", new FileBody(photo));

            httpPost.setEntity(entity);

            // Here the relaxed StrictMode policy is set before execute, so the request itself runs
            // under it, unlike registry, where it is set after the request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().flag(jsonObject);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Creates a tag with flag
     */
    public Tag tag(GardeBexUser gardeBexUser, Long idTriptown, Long idFlag, String name, Long[] categories) {
        // Creates a tag tied to a triptown and a flag. The categories go as one JSON array field,
        // so {1L, 4L} is sent as categories=[1,4]. No Content-Type header is set by hand, so the
        // form entity's own type is used. The parsed Tag is returned after a 200, otherwise null.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "tag");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idTriptown", "" + idTriptown));
            params.add(new BasicNameValuePair("idFlag", "" + idFlag));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("categories", new Gson().toJson(categories)));


            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().tag(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Update tag type or name
     */
    public Tag tagUpdate(GardeBexUser gardeBexUser, Long idTag, String type, String name) {
        // Sends a PUT to tag with the tag id plus the new type and name, always sending both text
        // fields. Only a 200 reply is parsed into the returned Tag.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPut httpPut = new HttpPut(App.URLSERVICES + "tag");

            httpPut.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPut.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idTag", "" + idTag));
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("name", name));


            httpPut.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPut);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().tag(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Update the categories of tag
     */
    public Tag tagCategories(GardeBexUser gardeBexUser, Long idTag, Long[] categories) {
        // Sends the tag id and a JSON array of category ids with a POST to updatetagcategories, a
        // different path and verb from the PUT on tag. After a 200 the reply is parsed as a full
        // Tag.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "updatetagcategories");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idTag", "" + idTag));
            params.add(new BasicNameValuePair("categories", new Gson().toJson(categories)));


            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().tag(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Create a group
     */
    public Group group(GardeBexUser gardeBexUser, String name, Long[] users) {


        // Creates a group from a name and the member user ids. The ids go as one JSON array such
        // as [12,40]; a 200 or 201 returns the parsed Group, and anything else returns null.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "group");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();


            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("users", new Gson().toJson(users)));

            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().group(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Request the latest synchronization with the application's user has
     */
    public LastUpdate lastUpdate(GardeBexUser gardeBexUser) {

        // Never returns null: after any failure the caller gets this LastUpdate with no lists set.
        // Each list is stored as soon as it is parsed, so an error midway leaves the earlier
        // fields set and the later ones unset. For example, a missing tags array keeps nations
        // through flags and drops tags and everything after them.
        LastUpdate lastUpdate = new LastUpdate();
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            // The lastUpdate query value is a fixed text, the same on every call and not taken
            // from any stored sync time. Each lastUpdate method below sends the same text after
            // its own path.
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update?lastUpdate=0000-00-00%2000:00:00%20+0000/");

            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);


            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                // Everything is read from the updates object. Each name below must be present with
                // the expected JSON type, or getJSONArray or getJSONObject throws and parsing
                // stops at that point.
                JSONObject updates = jsonObject.getJSONObject("updates");

                // One Parser serves every collection in this method, while the single-entity calls
                // above build a new Parser for each use.
                Parser parser = new Parser();


                // Nations are handed to the parser as a whole array, while the other collections
                // are looped here element by element.
                lastUpdate.setNations(parser.nation(updates.getJSONArray("nations")));

                JSONArray allJsonData = updates.getJSONArray("journeys");
                List<Journey> lstJourneys = new ArrayList<>();
                // Unlike lastUpdateJourney and lastUpdateFlag, no element is filtered on isRemoved
                // here; every journey and every other entry the server sends is kept. allJsonData
                // is reused for each array in turn.
                for (int i = 0; i < allJsonData.length(); i++) {

                    lstJourneys.add(parser.journey(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setJourneys(lstJourneys);
                allJsonData = updates.getJSONArray("triptowns");
                List<TripTown> lstTripTowns = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {

                    lstTripTowns.add(parser.tripTown(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setTriptowns(lstTripTowns);
                allJsonData = updates.getJSONArray("flagships");

                List<Flagship> lstFlagships = new ArrayList<>();

                for (int i = 0; i < allJsonData.length(); i++) {
                    lstFlagships.add(parser.flagship(allJsonData.getJSONObject(i)));

                }
                lastUpdate.setFlagships(lstFlagships);

                // mycity is a single object, not an array, and is parsed with Parser.myCity, not
                // with the myCityFromRegister used after creating a city.
                lastUpdate.setMycity(parser.myCity(updates.getJSONObject("mycity")));
                allJsonData = updates.getJSONArray("flags");

                List<Flag> lstFlags = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {

                    lstFlags.add(parser.flag(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setFlags(lstFlags);
                allJsonData = updates.getJSONArray("tags");

                List<Tag> lstTag = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {

                    lstTag.add(parser.tag(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setTags(lstTag);
                allJsonData = updates.getJSONArray("activities");

                List<Activity> lstActivities = new ArrayList<>();

                for (int i = 0; i < allJsonData.length(); i++) {

                    lstActivities.add(parser.activity(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setActivities(lstActivities);
                allJsonData = updates.getJSONArray("friends");

                List<Friend> lstFriends = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    lstFriends.add(parser.friend(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setFriends(lstFriends);
                allJsonData = updates.getJSONArray("groups");

                List<Group> lstGroups = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    lstGroups.add(parser.group(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setGroups(lstGroups);

                allJsonData = updates.getJSONArray("notes");
                List<Note> lstNotes = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    lstNotes.add(parser.note(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setNotes(lstNotes);
                allJsonData = updates.getJSONArray("tripbuddies");

                List<TripBuddy> lstTripBuddies = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    lstTripBuddies.add(parser.tripBuddy(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setTripbuddies(lstTripBuddies);
                allJsonData = updates.getJSONArray("requests");

                List<Request> lstRequests = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    lstRequests.add(parser.request(allJsonData.getJSONObject(i)));
                }
                lastUpdate.setRequests(lstRequests);
                allJsonData = updates.getJSONArray("notifications");

                List<Notification> lstNotifications = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    lstNotifications.add(parser.notification(allJsonData.getJSONObject(i)));

                }
                lastUpdate.setNotifications(lstNotifications);

                // Each shared item carries a type string that picks its parser: location, note or
                // activity. Any other type, such as "photo", matches no case and is skipped
                // without error. A missing type throws JSONException, which ends the parse and
                // leaves shared unset.
                allJsonData = updates.getJSONArray("shared");
                List<Entity> lstSharedEntities = new ArrayList<>();
                for (int i = 0; i < allJsonData.length(); i++) {
                    switch (allJsonData.getJSONObject(i).getString("type")) {
                        case "location":
                            lstSharedEntities.add(parser.sharedLocation(allJsonData.getJSONObject(i)));
                            break;
                        case "note":
                            lstSharedEntities.add(parser.sharedNote(allJsonData.getJSONObject(i)));
                            break;
                        case "activity":
                            lstSharedEntities.add(parser.sharedActivity(allJsonData.getJSONObject(i)));
                            break;
                    }


                }
                lastUpdate.setShared(lstSharedEntities);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdate;
    }

    /**
     * Request the journey from the server
     */
    public LastUpdate lastUpdateJourney(GardeBexUser gardeBexUser) {
        // This method filters removed entries, unlike most other lastUpdate methods. Its lists are
        // set only after the whole reply is read, so an IOException or JSONException leaves them
        // all unset. Only those two exception types are caught here.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);

            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Journey?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                // Here updates is an array of journeys, not the object that lastUpdate reads under
                // the same key.
                JSONArray journeys = jsonObject.getJSONArray("updates");

                Parser parser = new Parser();

                List<Journey> lstJourneys = new ArrayList<>();
                List<TripTown> lstTripTowns = new ArrayList<>();
                List<Flagship> lstFlagship = new ArrayList<>();


                for (int i = 0; i < journeys.length(); i++) {
                    // Each journey is parsed before its isRemoved check, so a malformed journey
                    // still aborts the whole call even when it is marked removed.
                    Journey journey = parser.journey(journeys.getJSONObject(i));

                    // getString coerces a JSON boolean to text, and the comparison ignores case.
                    // So false and "False" keep the entry, while true, "0" or any other text drop
                    // it, and a missing isRemoved throws and aborts.
                    if (journeys.getJSONObject(i).getString("isRemoved").equalsIgnoreCase("false")) {
                        lstJourneys.add(journey);
                    }
                    // Towns are walked even when their journey was dropped as removed, so a live
                    // triptown under a removed journey is still returned; each town is filtered
                    // only on its own isRemoved.
                    if (journeys.getJSONObject(i).has("triptowns")) {

                        JSONArray triptowns = journeys.getJSONObject(i).getJSONArray("triptowns");
                        for (int j = 0; j < triptowns.length(); j++) {
                            TripTown tripTown = parser.tripTown(triptowns.getJSONObject(j));
                            if (triptowns.getJSONObject(j).getString("isRemoved").equalsIgnoreCase("false")) {
                                lstTripTowns.add(tripTown);
                            }
                            Flagship flagship = parser.flagship(triptowns.getJSONObject(j).getJSONObject("flagship"));
                            // The flagship's own isRemoved is checked separately, so a kept
                            // triptown can lose its flagship. The triptown and flagship lists then
                            // need not line up by index, unlike the lists journey builds.
                            if (triptowns.getJSONObject(j).getJSONObject("flagship").getString("isRemoved").equalsIgnoreCase("false")) {
                                lstFlagship.add(flagship);
                            }
                        }


                    }


                }

                lastUpdate.setJourneys(lstJourneys);
                lastUpdate.setTriptowns(lstTripTowns);
                lastUpdate.setFlagships(lstFlagship);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Request the flagships from the server
     */
    public LastUpdate lastUpdateFlagShip(GardeBexUser gardeBexUser) {
        // Reads updates as a flat array of flagships and keeps every element, removed or not.
        LastUpdate lastUpdate = new LastUpdate();
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Flagship?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                // Here updates is a JSON array, while lastUpdate reads an object under the same
                // key, so the two endpoints return different shapes.
                JSONArray flagships = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Flagship> lstFlagship = new ArrayList<>();
                for (int i = 0; i < flagships.length(); i++) {
                    lstFlagship.add(parser.flagship(flagships.getJSONObject(i)));
                }
                // Set only after the loop completes, so a JSONException on any element leaves the
                // flagship list unset rather than partly filled.
                lastUpdate.setFlagships(lstFlagship);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Request the Flag from the server
     */
    public LastUpdate lastUpdateFlag(GardeBexUser gardeBexUser) {
        // Flags are filtered with the same case-insensitive "false" test on isRemoved as in
        // lastUpdateJourney; only the kept flags reach setFlags.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Flag?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray flags = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Flag> lstFlag = new ArrayList<>();
                for (int i = 0; i < flags.length(); i++) {
                    Flag flag = parser.flag(flags.getJSONObject(i));
                    // Parsing happens before this check, so a flag that fails to parse aborts the
                    // call even when it is marked removed.
                    if (flags.getJSONObject(i).getString("isRemoved").equalsIgnoreCase("false")) {
                        lstFlag.add(flag);
                    }

                }
                lastUpdate.setFlags(lstFlag);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Tags from the server
     */
    public LastUpdate lastUpdateTag(GardeBexUser gardeBexUser) {
        // Same shape as lastUpdateFlagShip, applied to tags: a flat updates array, no isRemoved
        // filter, and a list set only when every element parses.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Tag?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray tags = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Tag> lstTag = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    lstTag.add(parser.tag(tags.getJSONObject(i)));
                }
                lastUpdate.setTags(lstTag);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Triptowns from the server
     */
    public LastUpdate lastUpdateTriptown(GardeBexUser gardeBexUser) {
        // Triptowns come back without the flagships that lastUpdateJourney pairs with them, and
        // without isRemoved filtering.
        LastUpdate lastUpdate = new LastUpdate();
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Triptown?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray triptowns = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<TripTown> lstTriptown = new ArrayList<>();

                for (int i = 0; i < triptowns.length(); i++) {
                    lstTriptown.add(parser.tripTown(triptowns.getJSONObject(i)));
                }
                // A failure on any element leaves the triptown list unset, and the returned holder
                // is then empty.
                lastUpdate.setTriptowns(lstTriptown);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Friends from the server.
     */
    public LastUpdate lastUpdateFriend(GardeBexUser gardeBexUser) {
        // Friends come from update/Friend as a flat array parsed with Parser.friend; after a
        // failure the returned LastUpdate has no friend list set.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Friend?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray friends = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Friend> lstFriend = new ArrayList<>();
                for (int i = 0; i < friends.length(); i++) {
                    lstFriend.add(parser.friend(friends.getJSONObject(i)));
                }
                lastUpdate.setFriends(lstFriend);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Groups from the server.
     */
    public LastUpdate lastUpdateGroup(GardeBexUser gardeBexUser) {
        // Groups follow the same flat-array pattern with Parser.group, and every group is kept
        // whatever its removed state.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Group?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray groups = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Group> lstGroup = new ArrayList<>();
                for (int i = 0; i < groups.length(); i++) {
                    lstGroup.add(parser.group(groups.getJSONObject(i)));
                }
                lastUpdate.setGroups(lstGroup);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Buddy's trip from the server.
     */
    public LastUpdate lastUpdateTripBuddy(GardeBexUser gardeBexUser) {
        // The same pattern applies to trip buddies, parsed with Parser.tripBuddy.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            // The path segment is written Tripbuddy, with a lower-case b, and is sent exactly as
            // written.
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Tripbuddy?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray tripbuddies = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<TripBuddy> lstTripBuddies = new ArrayList<>();
                for (int i = 0; i < tripbuddies.length(); i++) {
                    lstTripBuddies.add(parser.tripBuddy(tripbuddies.getJSONObject(i)));
                }
                lastUpdate.setTripbuddies(lstTripBuddies);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Notes of the server.
     */
    public LastUpdate lastUpdateNotes(GardeBexUser gardeBexUser) {
        // Notes are kept whatever their removed state, while note forces isRemoved to false on a
        // newly created note.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);

            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Note?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray notes = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Note> lstNotes = new ArrayList<>();
                for (int i = 0; i < notes.length(); i++) {
                    lstNotes.add(parser.note(notes.getJSONObject(i)));
                }
                lastUpdate.setNotes(lstNotes);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Notification of the server.
     */
    public LastUpdate lastUpdateNotification(GardeBexUser gardeBexUser) {
        // Notifications come from update/Notification as a flat array, with no filtering, and the
        // list is set only when every element parses.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Notification?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray notifications = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Notification> lstNotification = new ArrayList<>();
                for (int i = 0; i < notifications.length(); i++) {
                    lstNotification.add(parser.notification(notifications.getJSONObject(i)));
                }
                lastUpdate.setNotifications(lstNotification);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method to request the Requests of the server.
     */
    public LastUpdate lastUpdateRequest(GardeBexUser gardeBexUser) {
        // Requests come from update/Request in the same flat form and are parsed with
        // Parser.request, the same parser used by the request-sending methods below.
        LastUpdate lastUpdate = new LastUpdate();
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "update/Request?lastUpdate=0000-00-00%2000:00:00%20+0000/");
            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                JSONArray requests = jsonObject.getJSONArray("updates");
                Parser parser = new Parser();
                List<Request> lstRequest = new ArrayList<>();
                for (int i = 0; i < requests.length(); i++) {
                    lstRequest.add(parser.request(requests.getJSONObject(i)));
                }
                lastUpdate.setRequests(lstRequest);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Method for uploading the image to the server.
     */
    public String imageNote(GardeBexUser gardeBexUser, File photo, ByteArrayBody bab) {
        // Uploads one image to note/tmp/image without any note id. The file is used when photo is
        // non-null; otherwise the ByteArrayBody goes under the same images key. Returns the
        // server-side image name, or the initial empty string on any failure.
        String nameNoteImage = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "note/tmp/image");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            MultipartEntity entity = new MultipartEntity();
            if (photo != null) {
                entity.addPart("images", new FileBody(photo));
            } else {
                entity.addPart("images", bab);
            }

            httpPost.setEntity(entity);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

            HttpResponse response = httpClient.execute(httpPost);

            // The name is read from noteimage.name; a 200 reply without it throws JSONException,
            // which is caught, and the empty string is returned.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                nameNoteImage = jsonObject.getJSONObject("noteimage").getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameNoteImage;
    }

    /**
     * Method for uploading the image to the server.
     */
    public String imageNote(GardeBexUser gardeBexUser, File photo, ByteArrayBody bab, Note note) {
        // Same upload, sent to note/image with the note's id as an extra part. A null note or a
        // null id makes toString throw, and the catch turns that into the empty-string result.
        String nameNoteImage = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "note/image");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("idNote", new StringBody(note.getIdNote().toString()));

            if (photo != null) {
                entity.addPart("images", new FileBody(photo));
            } else {
                entity.addPart("images", bab);
            }

            httpPost.setEntity(entity);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                nameNoteImage = jsonObject.getJSONObject("noteimage").getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameNoteImage;
    }

    /**
     * Method to delete the Flag of the server.
     */
    public boolean flagDelete(GardeBexUser gardeBexUser, Long idFlag) {
        // Deletes by putting the id in the path flags/{id}, a plural segment, while a flag is
        // created at flag.
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpDelete httpDelete = new HttpDelete(App.URLSERVICES + "flags/" + idFlag);
            httpDelete.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpDelete.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpDelete);

            // Any status other than 200, including 204 No Content, is treated as failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Method to delete the journey of the server.
     */
    public boolean journeyDelete(GardeBexUser gardeBexUser, Long idJourney) {
        // Deletes a journey by id in the path journey/{id}; the result is true only for a 200
        // reply.
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpDelete httpDelete = new HttpDelete(App.URLSERVICES + "journey/" + idJourney);
            httpDelete.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpDelete.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpDelete);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Method to create a note.
     */
    public Note note(GardeBexUser gardeBexUser, Long idTriptown, String title, String description, List<String> lstImages) {
        // Creates a note in a triptown. The image names travel as one JSON array of strings:
        // ["a.jpg","b.jpg"] for two names, [] for an empty list, and the text null for a null
        // list.
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "note");
            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            Gson gson = new Gson();

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idTriptown", "" + idTriptown));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("description", description));
            params.add(new BasicNameValuePair("images", gson.toJson(lstImages)));

            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                Note note = new Parser().note(jsonObject);
                // isRemoved is forced to false on the parsed note whatever the reply held, before
                // the note is returned.
                note.setIsRemoved(false);
                return note;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method to update the Note
     */
    public Note updateNote(GardeBexUser gardeBexUser, Long idNote, String title, String description) {
        // Changes only the title and description of a note identified by idNote. Unlike note, the
        // parsed result keeps whatever isRemoved the parser produced.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPut httpPut = new HttpPut(App.URLSERVICES + "note");
            httpPut.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPut.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            httpPut.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idNote", "" + idNote));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("description", description));

            httpPut.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPut);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().note(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method to delete the city of the journey of the server.
     */
    public boolean journeyCityDelete(GardeBexUser gardeBexUser, Long idJourney, City city) {

        // The journey id and the city's placeId go in the query string of a DELETE, and placeId is
        // the only value read from city. The result is true only for a 200 reply.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpDelete httpDelete = new HttpDelete(App.URLSERVICES + "journey/city?idJourney=" + idJourney + "&placeId=" + city.getPlaceId());
            httpDelete.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpDelete.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpDelete);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Method to delete image from a note.
     */
    public boolean imagenNoteDelete(GardeBexUser gardeBexUser, Long idImageNote) {
        // Deletes one note image by id in the path note/image/{id}; the result is true only for a
        // 200 reply.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpDelete httpDelete = new HttpDelete(App.URLSERVICES + "note/image/" + idImageNote);
            httpDelete.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpDelete.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());
            HttpResponse response = httpClient.execute(httpDelete);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Create an activity with a tag.
     */
    public Activity activityWithTag(GardeBexUser gardeBexUser, Long idTriptown, double latitude, double longitude, boolean isTriptix, String title, File photo, Long idTag, Date startHour, Date endHour) {
        // Creates an activity as a multipart POST with its photo, position, time range and tag.
        // The parsed Activity is returned after a 200; any failure, such as a null date reaching
        // format, gives null.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "activity");
            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("idTriptown", new StringBody("" + idTriptown));
            // Doubles become text through string concatenation, so 18.45 is sent as "18.45", but a
            // value below 0.001 such as 0.0005 is sent as "5.0E-4".
            entity.addPart("latitude", new StringBody("" + latitude));
            entity.addPart("longitude", new StringBody("" + longitude));
            // The boolean is sent as "1" or "0", not as true or false.
            entity.addPart("isTriptix", new StringBody(isTriptix ? "1" : "0"));
            entity.addPart("title", new StringBody(title));
            entity.addPart("photo", new FileBody(photo));

            // The pattern writes the time and a numeric offset in the device's default time zone,
            // as in 14:30:00 -0500 after the date part; Locale.US gives ASCII digits whatever the
            // device language.
            SimpleDateFormat startFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String start = startFormat.format(startHour);
            entity.addPart("dateStartHour", new StringBody(start));

            SimpleDateFormat endFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String end = endFormat.format(endHour);
            entity.addPart("dateEndHour", new StringBody(end));
            // Concatenation sends a null idTag as the text "null".
            entity.addPart("idTag", new StringBody("" + idTag));

            entity.addPart("nameLocation", new StringBody(""));

            httpPost.setEntity(entity);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().activity(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Create an activity without a tag.
     */
    public Activity activityWithOutTag(GardeBexUser gardeBexUser, Long idTriptown, double latitude, double longitude, boolean isTriptix, String title, File photo, Date startHour, Date endHour) {
        // Same request as activityWithTag, to the same activity path, except that no idTag part is
        // added at all, rather than an empty one being sent.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "activity");

            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("idTriptown", new StringBody("" + idTriptown));
            entity.addPart("latitude", new StringBody("" + latitude));
            entity.addPart("longitude", new StringBody("" + longitude));
            entity.addPart("isTriptix", new StringBody(isTriptix ? "1" : "0"));
            entity.addPart("title", new StringBody(title));
            entity.addPart("photo", new FileBody(photo));

            SimpleDateFormat startFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String start = startFormat.format(startHour);
            entity.addPart("dateStartHour", new StringBody(start));

            SimpleDateFormat endFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String end = endFormat.format(endHour);
            entity.addPart("dateEndHour", new StringBody(end));
            entity.addPart("nameLocation", new StringBody(""));
            httpPost.setEntity(entity);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().activity(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Update an activity.
     */
    public Activity activityUpdate(GardeBexUser gardeBexUser, Long idActivity, double latitude, double longitude, boolean isTriptix, String title, File photo, Date startHour, Date endHour) {
        // Updates with a POST to updateactivity and names the activity by idActivity instead of a
        // triptown. photo is optional here: when it is null no photo part is sent, while both
        // creation methods always add one.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "updateactivity");
            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("idActivity", new StringBody("" + idActivity));
            entity.addPart("latitude", new StringBody("" + latitude));
            entity.addPart("longitude", new StringBody("" + longitude));
            entity.addPart("isTriptix", new StringBody(isTriptix ? "1" : "0"));
            entity.addPart("title", new StringBody(title));
            if (photo != null) {
                entity.addPart("photo", new FileBody(photo));
            }

            SimpleDateFormat startFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String start = startFormat.format(startHour);
            entity.addPart("dateStartHour", new StringBody(start));

            SimpleDateFormat endFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String end = endFormat.format(endHour);

            entity.addPart("dateEndHour", new StringBody(end));
            entity.addPart("nameLocation", new StringBody(""));

            httpPost.setEntity(entity);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                return new Parser().activity(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Method to request the coordinates of an address.
     */
    public LatLngWS getGeocode(String nameAddress) {
        // Asks the geocoding endpoint under App.URLGEOCODE, which follows the Google Maps geocode
        // JSON path, for an address, and sends no Gardebex headers.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);

            // Each space-separated piece is URL-encoded and followed by "%20", so "New York"
            // becomes "New%20York%20". Two spaces in a row give an empty piece, so "a  b" becomes
            // "a%20%20b%20".
            String[] name = nameAddress.split(" ");
            String nameDestination = "";

            for (String sName : name) {
                nameDestination = nameDestination + URLEncoder.encode(sName, "UTF-8") + "%20";
            }
            // sensor=false is sent as a fixed parameter, and the encoded address is appended last
            // with its trailing %20.
            HttpGet httpGet = new HttpGet(App.URLGEOCODE + "maps/api/geocode/json?sensor=false&address=" + nameDestination);
            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                // Only the first result is read, and it must carry both geometry.location and
                // geometry.bounds. A first result without bounds throws JSONException, and the
                // method then returns a blank LatLngWS, just as it does when there are no results.
                if (jsonObject.has("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonGeometry = jsonArray.getJSONObject(0).getJSONObject("geometry");
                        LatLngWS ws = new LatLngWS();

                        ws.setLat(jsonGeometry.getJSONObject("location").getDouble("lat"));
                        ws.setLon(jsonGeometry.getJSONObject("location").getDouble("lng"));

                        ws.setLatBoundN(jsonGeometry.getJSONObject("bounds").getJSONObject("northeast").getDouble("lat"));
                        ws.setLonBoundN(jsonGeometry.getJSONObject("bounds").getJSONObject("northeast").getDouble("lng"));
                        ws.setLatBoundS(jsonGeometry.getJSONObject("bounds").getJSONObject("southwest").getDouble("lat"));
                        ws.setLonBoundS(jsonGeometry.getJSONObject("bounds").getJSONObject("southwest").getDouble("lng"));
                        return ws;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fallback is a new LatLngWS with no values set, never null, so a null check cannot
        // tell "not found" apart from a failed request.
        return new LatLngWS();
    }


    /**
     * Method to request the data of the friends to be added.
     */
    public List<FriendWS> getSearch(GardeBexUser gardeBexUser, String name) {
        // The name is trimmed and URL-encoded, so " ana maria " is sent as ana+maria. The list
        // fills as elements parse, so a bad element leaves the earlier matches in the result; on
        // other failures the list is empty, never null.
        List<FriendWS> lstFriendWS = new ArrayList<>();

        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);

            String encodedName = URLEncoder.encode(name.trim(), "UTF-8");
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "users?search=" + encodedName);

            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);
                // users must be an array; each element goes through Parser.friendWS and becomes a
                // search result, not a stored Friend.
                JSONArray users = jsonObject.getJSONArray("users");

                Parser parser = new Parser();

                for (int i = 0; i < users.length(); i++) {
                    lstFriendWS.add(parser.friendWS(users.getJSONObject(i)));
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lstFriendWS;
    }


    /**
     * Method to logout
     */
    public boolean logout(GardeBexUser gardeBexUser) {

        // Sends a GET to logout with the user's two headers and no body.
        try {


            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpGet httpGet = new HttpGet(App.URLSERVICES + "logout");

            httpGet.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpGet.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {


                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Services to send the email to recover the password.
     */
    public boolean forgetPassword(String email) {
        // Posts only the email as a form field, with no Gardebex headers, so no GardeBexUser is
        // needed; a 200 or 201 gives true.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            httpclient = getHttpsClient(httpclient);
            HttpPost httppost = new HttpPost(App.URLSERVICES + "forgotpassword");
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Send request to connect with the users.
     */
    public Request request(GardeBexUser gardeBexUser, Long idUserReceiver, String type, Object idData) {

        // Sends a request to one user. idData may be any object and is serialized with Gson: a
        // Long 5 goes as 5, the string abc goes as "abc" with quotes, and a Long[] goes as [1,2].
        // When idData is null the field is left out. The parsed Request is returned after a 200.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "request");
            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            Gson gson = new Gson();

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idUserReceiver", "" + idUserReceiver));
            params.add(new BasicNameValuePair("type", type));

            if (idData != null)
                params.add(new BasicNameValuePair("idData", gson.toJson(idData)));


            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                return new Parser().request(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Send request to connect with the users in a group.
     */
    public Request requestGroup(GardeBexUser gardeBexUser, Long idGroup, String type, Object idData) {

        // Same as request, but addressed to a group through idGroup and posted to the plural
        // requests path; the reply is still parsed as a single Request.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPost httpPost = new HttpPost(App.URLSERVICES + "requests");
            httpPost.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPost.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            Gson gson = new Gson();
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("idGroup", "" + idGroup));
            params.add(new BasicNameValuePair("type", type));
            if (idData != null)
                params.add(new BasicNameValuePair("idData", gson.toJson(idData)));

            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                return new Parser().request(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method to answer a user request with the given status
     */
    public Request requestAccept(GardeBexUser gardeBexUser, Request request, String status) {

        // Answers an existing request with a PUT to request. Its id and type are copied from the
        // given Request, which is only read, and the chosen status text is added; a 200 or 201
        // returns the updated Request parsed from the reply.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            httpClient = getHttpsClient(httpClient);
            HttpPut httpPut = new HttpPut(App.URLSERVICES + "request");
            httpPut.setHeader("Gardebex-Auth", gardeBexUser.getApiKey());
            httpPut.setHeader("Gardebex-Id-User", "" + gardeBexUser.getIdUser());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idRequest", "" + request.getIdRequest()));
            params.add(new BasicNameValuePair("type", request.getType()));
            params.add(new BasicNameValuePair("status", status));

            httpPut.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPut);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                String responseService = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseService);

                return new Parser().request(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
