/*
 * Shows a web search for a flagship's address in a WebView and lets the user save the current page
 * as a flag on the server. onCreate reads the trip town, an optional nation and a browser code
 * from the intent extras, then loads the flagship from local storage and builds a search URL from
 * them. The URL goes to a WebView with JavaScript and caching turned on, and the page uses the
 * cache first when there is no connection. The flag button writes the page favicon to a cache file
 * and hands the user, flag and file to FlagRegister. FlagRegister posts them to the server, stores
 * the server's reply locally and then shows the outcome in a dialog.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DFlagship;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FlagActivity extends AppCompatActivity{

    /**
     * Values of the "browser" extra; loadWebView uses them to pick a search engine only when no
     * nation is given.
     */
    public static final int BROWSER_WEB = 1;
    public static final int BROWSER_GOOGLE = 2;
    public static final int BROWSER_YAHOO = 3;
    public static final int BROWSER_BING = 4;

    private ProgressBar progressBar;
    private WebView webView;
    private int browser;
    private TripTown tripTown;
    private Flagship flagShip;
    private Nation nation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("FlagShip");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The nation is optional, but the extras bundle and "triptown" must be present: tripTown
        // is dereferenced right away to look up the flagship.
        if(getIntent().getExtras().getSerializable("nation")!=null)
            nation = (Nation)getIntent().getExtras().getSerializable("nation");
        tripTown = (TripTown)getIntent().getExtras().getSerializable("triptown");
        flagShip = new DFlagship(this).get(tripTown.getIdFlagship());
        browser = getIntent().getExtras().getInt("browser");

        initComponent();
        // initComponent must run first, because loadWebView ends in chargeWeb, which uses the
        // webView field.
        loadWebView(flagShip, nation, browser);
    }

    /**
     * Going back always opens SearchActivity for the same trip town and finishes this activity, so
     * this screen leaves no entry behind on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,SearchActivity.class);
        intent.putExtra("triptown",tripTown);
        startActivity(intent);
        finish();
    }

    private void initComponent(){
        webView         = (WebView)findViewById(R.id.web);
        progressBar     = (ProgressBar)findViewById(R.id.progress);
        findViewById(R.id.ivBack).setOnClickListener(onClickListenerBack);
        findViewById(R.id.ivForward).setOnClickListener(onClickListenerForward);
        findViewById(R.id.ivFlag).setOnClickListener(onClickListenerFlag);
    }

    /**
     * Builds the URL only when the flagship exists; a null flagship loads nothing. A nation takes
     * priority over the browser code and always searches Google.
     */
    private void loadWebView(Flagship flagShip, Nation nation, int browser) {
        if(flagShip != null) {
            String url = "";
            if (nation != null) {
                String nationSearch = "";
                // The nation's comma-separated search terms are joined with " OR"; for example "x,
                // y" splits into "x" and " y" and becomes "x OR y". The last term gets no suffix.
                String[] search = nation.getSearch().split(",");
                for(int index=0; index < search.length; index++){
                    nationSearch += search[index] + (search.length-1 !=index ? " OR" : "");
                }
                url = "https://www.google.com/search?q=" + Uri.encode(flagShip.getFormattedAddress() + " " + nationSearch);
            } else {
                // A browser code outside the four constants leaves url at its initial value and
                // still passes it to chargeWeb.
                switch (browser) {
                    case BROWSER_WEB:
                        url = "https://www.google.com";
                        break;
                    case BROWSER_GOOGLE:
                        url = "https://www.google.com/search?q=" + Uri.encode(flagShip.getFormattedAddress());
                        break;
                    case BROWSER_YAHOO:
                        url = "https://search.yahoo.com/search?ei=utf-8&fr=tightropetb&p=" + Uri.encode(flagShip.getFormattedAddress());
                        break;
                    case BROWSER_BING:
                        url = "https://www.bing.com/search?q=" + Uri.encode(flagShip.getFormattedAddress());
                        break;
                }
            }
            chargeWeb(url);
        }
    }

    /**
     * The client and chrome client are set before loadUrl, so the first load already goes through
     * the progress and error handling in WebViewClientFlag.
     */
    private void  chargeWeb(String url){
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // App cache is limited to 10 * 1024 * 1024 = 10485760 bytes and stored in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClientFlag());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Offline, LOAD_CACHE_ELSE_NETWORK serves any cached copy of the page; online,
        // LOAD_DEFAULT from above stays in effect.
        if ( !isNetworkAvailable()) { // loading offline
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.loadUrl(url);
    }

    /**
     * Reports true only when there is an active network and it is connected; a missing active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Back and forward act only on the WebView's own history and do nothing at either end of it.
     */
    private View.OnClickListener onClickListenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (webView.canGoBack())
                webView.goBack();
        }
    };

    private View.OnClickListener onClickListenerForward = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (webView.canGoForward())
                webView.goForward();
        }
    };

    private View.OnClickListener onClickListenerFlag= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saving is allowed only while the progress bar is GONE, that is, after onPageFinished
            // and before the next link load shows it again.
            if(progressBar.getVisibility() == View.GONE) {
                GardeBexUser gardeBexUser = new DGardeBexUser(FlagActivity.this).get();
                Flag flag = new Flag();
                flag.setIdFlagship(flagShip.getIdFlagship());
                // The page title is used both as the flag title and as its description.
                flag.setTitle(webView.getTitle());
                flag.setDescriptionFlag(webView.getTitle());
                flag.setUrl(webView.getUrl());
                // The favicon file is named after the current time in milliseconds, so each save
                // gets its own file in the cache directory.
                File f = new File(getCacheDir(), "" + new Date().getTime());
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    final Bitmap bitmap = webView.getFavicon();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // When the page has no favicon, the app's default image is saved instead, so
                    // the file always gets image data unless an IOException occurs. PNG is
                    // lossless, so the quality argument 0 does not change the output.
                    if(bitmap == null){
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_imagen_default);
                        bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    }
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The argument order must match the casts in FlagRegister.doInBackground: user,
                // then flag, then file.
                new FlagRegister().execute(gardeBexUser, flag, f);
            } else {
                Toast.makeText(FlagActivity.this, "The page is loading...", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles JavaScript alerts by logging the message and confirming them at once, so the page
     * continues without showing a dialog.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("LogTag", message);
            result.confirm();
            return true;
        }
    }

    /**
     * Keeps every link inside this WebView and shows the progress bar while a page loads; this
     * visibility is what the flag button checks.
     */
    public class WebViewClientFlag extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url){
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            // Load errors only show a toast; the progress bar is not hidden here.
            Toast.makeText(FlagActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dialog.
     */
    private void showDialogNeutral(String title, String text){
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL,title, text);
        alertDialog.show();
    }


    /**
     * AsyncTask Background.
     */
    private class FlagRegister extends AsyncTask<Object,Object,Boolean> {
        /**
         * Non-cancelable, so the user cannot dismiss it while the upload runs; onPostExecute
         * closes it.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(FlagActivity.this);
            progressDialog.setMessage("Save Flag...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean result;
            GardeBexUser gardeBexUser = (GardeBexUser)params[0];
            Flag flag = (Flag)params[1];
            File f = (File)params[2];
            // A flag is stored locally as an insert only when the server reply has an id; a null
            // reply or a null id gives false without touching local data.
            Flag flagResponse =  new Services(FlagActivity.this).flag(gardeBexUser,flag, f);
            if(flagResponse != null && flagResponse.getId() != null ) {
                DFlag dFlag = new DFlag(FlagActivity.this);
                result = dFlag.update(flagResponse, Action.Insert);
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result){
                // The result is shown in a neutral dialog, and the user stays on the page either
                // way.
                showDialogNeutral("Flag", "Register Flag");
            } else {
                showDialogNeutral("Flag", "Register Error");
            }
        }
    }

}
