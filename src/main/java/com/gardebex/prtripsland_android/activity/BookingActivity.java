/*
 * Shows the web page named by the "url" extra, with back and forward buttons and a camera button
 * that saves the visible WebView as a JPEG on external storage and opens uCrop on it. When uCrop
 * returns successfully, the cropped file is handed back to the caller as the "file" extra with
 * RESULT_OK and the activity finishes. WebViewClientFlag keeps link navigation inside the WebView
 * and shows the progress bar until the page finishes. onCreate must call initComponent before
 * chargeWeb, because chargeWeb and every listener use the webView field.
 */
package com.gardebex.prtripsland_android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

public class BookingActivity extends AppCompatActivity {

    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Camera button: uCrop reads and writes the same file, so the crop overwrites the snapshot,
     * and its result comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private View.OnClickListener onClickListenerBooking=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            File imagen = captureWebView(webView);
            // Nothing was captured (no drawing cache, or the write failed): there is nothing to crop.
            if (imagen == null) return;
            UCrop.of(Uri.fromFile(imagen), Uri.fromFile(imagen))
                    .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                    .start(BookingActivity.this);
        }
    };

    private View.OnClickListener onClickListenerBack=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The canGoBack and canGoForward checks make both buttons do nothing at either end of
            // the history.
            if(webView.canGoBack())
                webView.goBack();
        }
    };

    private View.OnClickListener onClickListenerForward=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(webView.canGoForward())
                webView.goForward();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Bookmark");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setStatusColorBar(R.color.bag_color);
        // The caller must supply extras. getExtras() returns null when an Intent has none, and
        // this line would then throw.
        url=getIntent().getExtras().getString("url");
        initComponent();
        chargeWeb(url);

    }

    @Override
    public void onBackPressed() {
        // finish() without setResult leaves the default RESULT_CANCELED, so the caller gets no
        // file.
        finish();
    }

    private void initComponent()
    {
        webView=(WebView)findViewById(R.id.web);
        progressBar=(ProgressBar)findViewById(R.id.progress);
        findViewById(R.id.ivCamera).setOnClickListener(onClickListenerBooking);
        findViewById(R.id.ivBack).setOnClickListener(onClickListenerBack);
        findViewById(R.id.ivForward).setOnClickListener(onClickListenerForward);
    }

    /**
     * Wide viewport plus overview mode fits pages to the screen width. The app cache is capped at
     * 1024 * 1024 * 10 = 10,485,760 bytes in the app's cache directory, and LOAD_DEFAULT uses
     * cached copies while they are valid.
     */
    private  void chargeWeb(String url)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The client is installed before loadUrl so that the first load already reaches
        // onPageFinished and onReceivedError.
        webView.setWebViewClient(new WebViewClientFlag());
        webView.loadUrl(url);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful uCrop result is passed back. Any other result leaves the activity
        // open; a crop error is shown in a toast.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // resultUri is the destination given to UCrop.of, the same file as the snapshot.
            // Utils.getPath turns it into a path, and the File goes into the Intent as a
            // Serializable extra.
            Uri resultUri = UCrop.getOutput(data);
            Intent returnIntent = new Intent();
            Utils utils=new Utils();
            String path=utils.getPath(this,resultUri);

            returnIntent.putExtra("file",new File(path));
            // setResult must precede finish() for the caller to receive the file.
            setResult(RESULT_OK,returnIntent);
            finish();
        }else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this,"Error:"+UCrop.getError(data),Toast.LENGTH_SHORT).show();
        }
    }

    public class WebViewClientFlag extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
            // The bar is shown for each link followed inside the page and hidden again in
            // onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // Returning true after loading the URL here keeps navigation in this WebView instead
            // of passing the link to another app.
            return true;
        }
        @Override
        public void onPageFinished(WebView view,String url)
        {
            if(progressBar.getVisibility()== View.VISIBLE)
                progressBar.setVisibility(View.GONE);

        }
        @Override
        public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
        {
            Toast.makeText(BookingActivity.this,"Error:"+description,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a JPEG of what the WebView currently draws, or null when webView is null, no drawing
     * cache bitmap is available, or writing throws.
     */
    public File captureWebView(WebView webView) {
        File imagePath=null;
        if (webView != null) {
            // Enabling the drawing cache lets getDrawingCache build a bitmap of the view's current
            // rendering.
            webView.setDrawingCacheEnabled(true);
            Bitmap bitmap = webView.getDrawingCache();
            if (bitmap != null) {
                try {
                    // The name is the current time in milliseconds, so captures taken in different
                    // milliseconds get different files.
                    imagePath = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos = new FileOutputStream(imagePath);
                    // 60 is the JPEG quality on the 0–100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure resets the result to null, so callers only see a path when
                    // compress and close both completed.
                    imagePath = null;
                }
            }
        }
        return  imagePath;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusColorBar(int idColor){
        // Below Lollipop nothing changes and the window keeps its default status bar.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(idColor));
        }

    }
}
