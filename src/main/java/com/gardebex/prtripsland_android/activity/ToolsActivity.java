/*
 * Lists a fixed menu of eight tools and opens ToolsListActivity for the one tapped, passing it as
 * the "tools" extra. onCreate builds the list with initArrayMenu before creating the adapter,
 * because ToolsAdapter receives lstTools directly.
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
import com.gardebex.prtripsland_android.adapter.listview.ToolsAdapter;
import com.gardebex.prtripsland_android.entity.base.Tools;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ToolsActivity extends AppCompatActivity{
    private ListView lvTools;
    /**
     * Built only by initArrayMenu; the list shows the tools in this order.
     */
    private List<Tools> lstTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        // region Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tools");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // endregion

        //region Variables
        initArrayMenu();
        //endregion

        new Utils(ToolsActivity.this).setStatusColorBar(R.color.bag_color);

        //region Load ListView
        lvTools = (ListView) findViewById(R.id.lvTools);
        // Must come after initArrayMenu, or the adapter would receive a null list.
        lvTools.setAdapter(new ToolsAdapter(this, lstTools));
        lvTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Tools is read from the row view's tag, not from lstTools.get(position), so
                // this depends on ToolsAdapter tagging each row with its item.
                Tools tools = (Tools) view.getTag();
                Intent intent = new Intent(ToolsActivity.this, ToolsListActivity.class);
                intent.putExtra("tools", tools);
                startActivity(intent);
            }
        });
        //endregion
    }

    /**
     * Ids run from 1 to 8 in display order, and each Tools pairs an id with a name.
     */
    private void initArrayMenu() {
        lstTools = new ArrayList<>();
        Tools information = new Tools(1L, "Information");
        Tools communication = new Tools(2L, "Communication");
        Tools myHome = new Tools(3L, "My home");
        Tools health = new Tools(4L, "Health");
        Tools airport = new Tools(5L, "Airport");
        Tools baggage = new Tools(6L, "Baggage");
        Tools documents = new Tools(7L, "Documents");
        Tools money = new Tools(8L, "Money");

        lstTools.add(information);
        lstTools.add(communication);
        lstTools.add(myHome);
        lstTools.add(health);
        lstTools.add(airport);
        lstTools.add(baggage);
        lstTools.add(documents);
        lstTools.add(money);
    }
}
