package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.listview.ToolsListAdapter;
import com.gardebex.prtripsland_android.data.base.DTools;
import com.gardebex.prtripsland_android.entity.base.Tools;
import com.gardebex.prtripsland_android.utils.Utils;

/**
 * Lists the stored links of one tool group, chosen in ToolsActivity. Tapping a link opens it in
 * the browser.
 */
public class ToolsListActivity extends AppCompatActivity {

    private ListView lvTools;
    private Tools tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        // The "tools" extra is required; it names the group whose links are listed.
        tools = (Tools) getIntent().getExtras().getSerializable("tools");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(tools.getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        new Utils(this).setStatusColorBar(R.color.bag_color);

        lvTools = (ListView) findViewById(R.id.lvTools);
        lvTools.setAdapter(new ToolsListAdapter(this, new DTools(this).list(tools.getIdTool())));
        lvTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ToolsListAdapter tags each row with its Tools.
                Tools link = (Tools) view.getTag();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
            }
        });
    }
}
