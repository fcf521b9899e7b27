/*
 * Shows the flags of one category within one town. The "idCategory", "triptown" and "journey"
 * extras choose what to load, the category gives the toolbar title, and DFlag supplies the flags
 * for both ids. Tapping a flag opens ActivityActivity, and back reopens TripTownActivity for the
 * same town and journey.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.FlagAdapter;
import com.gardebex.prtripsland_android.data.base.DCategory;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends AppCompatActivity {

    private long idCategory=0;
    private Category category;
    private List<Flag> lstFlag=new ArrayList<>();
    private ListView lvFlag;
    private TripTown triptown;
    private Journey journey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // getLong returns 0 when "idCategory" is absent. "triptown" is required, because loadFlag
        // reads its id.
        idCategory=getIntent().getExtras().getLong("idCategory");
        triptown=(TripTown) getIntent().getExtras().getSerializable("triptown");
        journey=(Journey) getIntent().getExtras().getSerializable("journey");
        // The category is loaded before the toolbar because its name becomes the title.
        category=new DCategory(this).get(idCategory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(category.getName());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Utils utils=new Utils(this);
        utils.setStatusColorBar(R.color.tag_color);

        initComponent();
        loadFlag();

    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar arrow both start a new TripTownActivity with the same town and
        // journey, then finish this one, instead of just returning to the previous screen.
        Intent in=new Intent(this,TripTownActivity.class);
        in.putExtra("triptown",triptown);
        in.putExtra("journey",journey);
        startActivity(in);
        finish();
    }

    private void initComponent() {
        lvFlag=(ListView)findViewById(R.id.lvFlag);

    }

    private void loadFlag() {
        // Flags are filtered by both the category id and the town id.
        lstFlag = new DFlag(this).listFlagFromTag(idCategory,triptown.getIdTriptown());
        lvFlag.setAdapter(new FlagAdapter(this, lstFlag));
        lvFlag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The Flag is read from the clicked row's tag.
                Flag flag = (Flag) view.getTag();
                Intent intent = new Intent(CategoryActivity.this, ActivityActivity.class);
                intent.putExtra("flag", flag);
                // The activity is attached only when the flag has a tag with a non-zero id whose
                // activity also has a non-zero id. Otherwise ActivityActivity receives the flag
                // alone.
                if(flag.getTag()!= null && flag.getTag().getId()!=0 && flag.getTag().getActivity()!=null && flag.getTag().getActivity().getId() != 0 )
                    intent.putExtra("activity", flag.getTag().getActivity());
                startActivity(intent);
            }
        });
    }
}
