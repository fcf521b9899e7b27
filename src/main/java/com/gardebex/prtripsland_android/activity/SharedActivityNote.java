/*
 * Displays a shared note read-only: the title and description fields are disabled, the add-image
 * button is hidden, and the note's images are shown. onCreate takes the SharedNote from the intent
 * extras and copies its image list into lstImageNote. It then binds the views, fills the text and
 * main image, and builds one row per image, in that order, since the later steps use the views
 * bound first. Every image request goes through Glide with a GlideUrl that carries the stored
 * user's API key and user id as headers. Tapping a thumbnail loads that image into the large
 * principal view.
 */
package com.gardebex.prtripsland_android.activity;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Images;
import com.gardebex.prtripsland_android.entity.base.SharedNote;

import java.util.ArrayList;
import java.util.List;

public class SharedActivityNote extends AppCompatActivity {

    private EditText etTitle, etDescription;
    private SharedNote note;
    private ImageView ivPrincipal, ivAdd;
    private LinearLayout lytPictures;
    private ProgressBar progress;
    /**
     * Replaced in onCreate by the note's own image list. Its first entry feeds the principal
     * image, and every entry gets a thumbnail row.
     */
    private List<Images> lstImageNote = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        //region Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.drag_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shared Note");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //endregion

        setStatusColorBar(R.color.drag_color);

        // The note arrives as a Serializable extra under "note". It is dereferenced right away, so
        // the extra must be present.
        note = (SharedNote) getIntent().getExtras().getSerializable("note");

        lstImageNote = note.getImages();

        initComponent();
        loadComponent();
        loadImages(lstImageNote);

    }

    /**
     * Disabling both text fields and hiding ivAdd keeps the screen view-only. This must run before
     * loadComponent and loadImages, which use these views.
     */
    private void initComponent() {
        etTitle = (EditText) findViewById(R.id.etTitle);
        etTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        etTitle.setEnabled(false);

        etDescription = (EditText) findViewById(R.id.etDescription);
        etDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        etDescription.setEnabled(false);

        ivPrincipal = (ImageView) findViewById(R.id.ivPrincipal);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivAdd.setVisibility(View.GONE);
        lytPictures = (LinearLayout) findViewById(R.id.lytPicture);

    }

    private void loadComponent() {

        if (note != null) {
            // An id of 0 is treated as no saved note, which leaves the fields and the main image
            // empty.
            if (note.getId() != 0) {
                etTitle.setText(note.getTitle());
                etDescription.setText(note.getDescriptionText());

                if (lstImageNote != null && !lstImageNote.isEmpty()) {

                    // The first image is the default large image. Both header values come from the
                    // stored user record, which is read separately for each header.
                    GlideUrl glideUrl = new GlideUrl(lstImageNote.get(0).getImage(),
                            new LazyHeaders.Builder()
                                    .addHeader("Gardebex-Auth", new DGardeBexUser(this).get().getApiKey())
                                    .addHeader("Gardebex-Id-User", "" + new DGardeBexUser(this).get().getIdUser())
                                    .build());

                    // The request is resized to 480x480 and cached on disk for both source and
                    // result; ic_image is shown if loading fails.
                    Glide.with(this)
                            .load(glideUrl)
                            .error(R.mipmap.ic_image)
                            .override(480, 480)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivPrincipal);
                }
            }
        }
    }


    private void loadImages(List<Images> lstImageNote) {
        // Removing old rows first means a second call rebuilds the strip instead of appending
        // duplicates.
        lytPictures.removeAllViews();
        ImageView iv1, iv2;
        LinearLayout row;

        for (Images imageNote : lstImageNote) {
            row = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_image, lytPictures, false);
            // Each row layout holds two image slots. Only iv1 is used and iv2 is hidden below, so
            // each image gets its own full-width row.
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Ends up holding the progress bar of whichever row was built last.
            progress = (ProgressBar) row.findViewById(R.id.progress);

            iv1 = (ImageView) row.findViewById(R.id.iv1);

            GlideUrl glideUrl = new GlideUrl(imageNote.getImage(),
                    new LazyHeaders.Builder()
                            .addHeader("Gardebex-Auth", new DGardeBexUser(this).get().getApiKey())
                            .addHeader("Gardebex-Id-User", "" + new DGardeBexUser(this).get().getIdUser())
                            .build());

            Glide.with(this)
                    .load(glideUrl)
                    .error(R.mipmap.ic_imagen_default)
                    .override(480, 480)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv1);

            // The Images object is stored in the view tag, so the shared click listener knows
            // which image was tapped.
            iv1.setTag(imageNote);
            iv1.setOnClickListener(onClickListenerImage);
            iv2 = (ImageView) row.findViewById(R.id.iv2);
            iv2.setVisibility(View.GONE);
            lytPictures.addView(row);
        }

    }

    private View.OnClickListener onClickListenerImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Images imagenNote = null;
            // A tag that is not an Images object leaves imagenNote null, and the tap does nothing.
            if (v.getTag() instanceof Images) {
                imagenNote = (Images) v.getTag();
            }

            if (imagenNote != null) {
                GlideUrl glideUrl = null;
                // The authenticated GlideUrl is built only when the image string contains "http";
                // otherwise glideUrl is still null when it is passed to Glide.
                if (imagenNote.getImage().contains("http")) {
                    glideUrl = new GlideUrl(imagenNote.getImage(),
                            new LazyHeaders.Builder()
                                    .addHeader("Gardebex-Auth", new DGardeBexUser(SharedActivityNote.this).get().getApiKey())
                                    .addHeader("Gardebex-Id-User", "" + new DGardeBexUser(SharedActivityNote.this).get().getIdUser())
                                    .build());
                }

                Glide.with(SharedActivityNote.this)
                        .load(glideUrl)
                        .error(R.mipmap.ic_imagen_default)
                        .override(480, 480)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivPrincipal);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusColorBar(int idColor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On Lollipop and later, a status bar color shows only when the window draws system
            // bar backgrounds and is not translucent. That is why the flags are changed before
            // setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(idColor));
        }
    }

}
