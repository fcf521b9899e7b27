/*
 * Creates or edits the tag of a flag and the categories linked to it. onCreate reads the Flag and
 * TripTown extras, keeps the flag's tag in tagLoad, and loads every category from local storage.
 * It builds one checkable row per category, pre-checking those already linked to tagLoad, and
 * lstCategorySelected mirrors the checked boxes. The done menu item validates the name and
 * selection, then TaskTag sends them to the server: a new tag when tagLoad has no id, otherwise an
 * optional rename followed by a category update. On success, the returned tag and its categories
 * are written to local storage and the screen closes.
 */
package com.gardebex.prtripsland_android.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DCategory;
import com.gardebex.prtripsland_android.data.base.DTag;
import com.gardebex.prtripsland_android.data.base.DTagCategory;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.dialog.AlertDialog;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TagCategory;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.web.Services;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends AppCompatActivity {

    private EditText etName;
    private TableLayout tableLayout;
    private TripTown tripTown;
    private Flag flag;
    private List<Category> lstCategory = new ArrayList<>();
    /**
     * Holds the checked categories in the order they were checked. It starts empty, loadCategory
     * fills it with existing links, and the checkbox listeners update it afterwards.
     */
    private List<Category> lstCategorySelected = new ArrayList<>();
    /**
     * The flag's tag, or null; a null tag or an id of 0 means create. TaskTag also overwrites this
     * field to tell onPostExecute which local write to do.
     */
    private Tag tagLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        //region Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tag");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //endregion

        setStatusColorBar(R.color.flag_color);

        // Both extras are read as Serializable objects. flag is dereferenced immediately, so it
        // must be present.
        flag = (Flag) getIntent().getExtras().getSerializable("flag");
        tagLoad = flag.getTag();
        tripTown = (TripTown) getIntent().getExtras().getSerializable("triptown");

        // All categories come from local storage, not from the server.
        lstCategory = new DCategory(this).list();

        initComponent();
        loadCategory(lstCategory);
    }

    private void loadCategory(List<Category> lstCategory) {
        tableLayout.removeAllViews();
        for (Category category : lstCategory) {
            RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_item_category, tableLayout, false);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tvCategory = (TextView) row.findViewById(R.id.tv1);
            tvCategory.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            tvCategory.setText(category.getName());

            TagCategory tagCategory = null;

            if (tagLoad != null) {
                // For an existing tag, each row looks up its own local tag-category link. A link
                // that is found and has a non-null tag id marks the category as linked.
                if (tagLoad.getIdTag() != 0)
                    tagCategory = new DTagCategory(this).get(tagLoad.getIdTag(), category.getIdCategory());
            }

            final CheckBox cbCategory = (CheckBox) row.findViewById(R.id.cb1);

            // The box is set before its listener is attached, so this initial setChecked does not
            // fire the listener, and a linked category is added to lstCategorySelected only once.
            if (tagCategory != null && tagCategory.getIdTag() != null) {
                lstCategorySelected.add(category);
                cbCategory.setChecked(true);
            } else {
                cbCategory.setChecked(false);
            }

            // The checkbox carries its Category, so the listener adds or removes that same object.
            cbCategory.setTag(category);
            cbCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Category _category = (Category) buttonView.getTag();
                    if (isChecked) {
                        lstCategorySelected.add(_category);
                    } else {
                        lstCategorySelected.remove(_category);
                    }
                }
            });

            // Tapping the row outside the box toggles it, which in turn runs the listener above.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbCategory.setChecked(!cbCategory.isChecked());
                }
            });
            tableLayout.addView(row);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_done) {
            // The name is checked first, then the selection. A save starts only when both pass,
            // and the item is consumed either way.
            if (etName.getText().toString().isEmpty()) {
                showDialogNeutral("Tag", "Name is empty");
            } else if (lstCategorySelected.isEmpty()) {
                showDialogNeutral("Tag", "Categories not selected");
            } else {
                // Copies the selected ids in list order. For example, checking categories with ids
                // 7 then 3 sends {7, 3}.
                Long[] categories = new Long[lstCategorySelected.size()];
                for (int i = 0; i < lstCategorySelected.size(); i++)
                    categories[i] = lstCategorySelected.get(i).getIdCategory();


                // doInBackground casts the parameters by position, so this order (trip town id,
                // flag id, name, category ids, tag) must stay in step with it.
                new TaskTag().execute(tripTown.getIdTriptown(), flag.getIdFlag(), etName.getText().toString(), categories, tagLoad);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TaskTag extends AsyncTask<Object, Void, Object> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so back presses do not dismiss it while the request runs;
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(TagActivity.this);
            progressDialog.setMessage("Save Tag...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {

            Long idTriptown = (Long) params[0];
            Long idFlag = (Long) params[1];
            String name = (String) params[2];
            Long[] categories = (Long[]) params[3];
            Tag tagCharge = (Tag) params[4];

            GardeBexUser gardeBexUser = new DGardeBexUser(TagActivity.this).get();
            Tag tag = null;

            try {
                // Same rule as onCreate: a tag with id 0 counts as new.
                if (tagCharge != null && tagCharge.getIdTag() != 0) {
                    // The rename call runs only when the name changed; a failed rename ends the
                    // task. Its result is then replaced by the categories call, and that returned
                    // tag is the one stored.
                    if (!name.equals(tagCharge.getName())) {
                        tag = new Services(TagActivity.this).tagUpdate(gardeBexUser, tagCharge.getIdTag(), tagCharge.getType(), name);
                        if (tag == null) return null;
                    }

                    tag = new Services(TagActivity.this).tagCategories(gardeBexUser, tagCharge.getIdTag(), categories);
                    // tagLoad is written here on the background thread and read in onPostExecute.
                    // Non-null selects the replace path; null (set below for a create) selects the
                    // insert path.
                    tagLoad = tag;
                } else {
                    tag = new Services(TagActivity.this).tag(gardeBexUser, idTriptown, idFlag, name, categories);
                    tagLoad = null;
                }

            } catch (Exception e) {
                // A failure in any step leaves tag null, even after a rename that succeeded.
                // onPostExecute reports that with the "Not Register" dialog.
                e.printStackTrace();
                tag = null;
            }
            return tag;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // The dialog is dismissed before either outcome is handled.
            progressDialog.dismiss();

            if (object != null) {
                // Both paths end with the tag and its categories stored locally. The update path
                // first deletes the stored tag and its category links by id, so the local copy is
                // replaced rather than duplicated.
                if (tagLoad == null) { // Tag Insert
                    Tag tag = (Tag) object;
                    DTag dTag = new DTag(TagActivity.this);
                    dTag.update(tag, Action.Insert);

                    DTagCategory dTagCategory = new DTagCategory(TagActivity.this);
                    dTagCategory.update(tag.getTagCategories(), Action.Insert);
                } else { // Tag Update
                    Tag tag = (Tag) object;
                    DTag dTag = new DTag(TagActivity.this);
                    dTag.delete(tag.getIdTag());
                    dTag.update(tag, Action.Insert);

                    DTagCategory dTagCategory = new DTagCategory(TagActivity.this);
                    dTagCategory.delete(tag.getIdTag());
                    dTagCategory.update(tag.getTagCategories(), Action.Insert);
                }
                // The screen closes only after a successful save. On failure it stays open with
                // the entered name and selection, so the save can be tried again.
                finish();
            } else
                showDialogNeutral("Tag", "Not Register");
        }
    }

    private void initComponent() {
        etName = (EditText) findViewById(R.id.etName);
        etName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        TextView tvCategory = (TextView) findViewById(R.id.tv2);
        tvCategory.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        tableLayout = (TableLayout) findViewById(R.id.lytTable);

        // Pre-fills the name only for a saved tag (id not 0), matching the create-or-edit rule in
        // TaskTag.
        if (flag.getTag() != null) {
            if (flag.getTag().getIdTag() != 0)
                etName.setText(flag.getTag().getName());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusColorBar(int idColor) {

        // Skipped below Lollipop, where setStatusBarColor does not exist. The flags let the window
        // paint the status bar in the given color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(idColor));
        }
    }

    private void showDialogNeutral(String title, String message) {
        // Shows a one-button dialog through the app's own AlertDialog class, using its neutral
        // type.
        AlertDialog alertDialog = new AlertDialog(this, AlertDialog.TYPE_NEUTRAL, title, message);
        alertDialog.show();
    }

}
