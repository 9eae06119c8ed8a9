/*
 * Shows a fixed menu of four external partner entries, each holding a web address. Tapping one
 * sends an ACTION_VIEW intent for that address, and the system picks which app opens it.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.BuildHelper;
import com.dranovan.classifieds.model.MenuListItem;
import com.dranovan.classifieds.widget.MenuListAdapter;

import java.util.ArrayList;

public class PartnersActivity extends BaseActivity implements AdapterView.OnItemClickListener  {

    private ListView mListView;
    private ArrayAdapter<MenuListItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarBack(R.string.partners);

        BuildHelper.getVersionText(this);

        ArrayList<MenuListItem> menuListItems = new ArrayList<>();
        // These entries carry a URL instead of an activity class. onItemClick reads only the URL.
        menuListItems.add(new MenuListItem("Headlines Now", true, "https://play.google.com/store/apps/details?id=com.example.headlines&hl=en"));
        menuListItems.add(new MenuListItem("Fieldmark", true, "https://fieldmark.example"));
        menuListItems.add(new MenuListItem("Keepsake Stories", true, "https://keepsake.example"));
        menuListItems.add(new MenuListItem("Travel Guide", true, "http://travel-guide.example/"));

        mAdapter = new MenuListAdapter(this, R.layout.list_item_menu);
        mAdapter.addAll(menuListItems);

        mListView = (ListView)findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // This layout must provide the R.id.list view found in onCreate.
        return R.layout.activity_partners;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = mAdapter.getItem(position);
        // Entries without a URL do nothing when tapped.
        if (item.getIntentUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getIntentUrl()));
            // startActivity throws ActivityNotFoundException if no installed app can view the
            // address.
            startActivity(intent);
        }
    }
}
