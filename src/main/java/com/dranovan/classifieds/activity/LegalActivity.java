/*
 * Shows a fixed menu of five legal documents and opens the one the user taps. Each entry names
 * InformationViewActivity as its target. The tap handler works out which document to show from the
 * entry's label and passes it on as a display-type extra.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.MenuListItem;
import com.dranovan.classifieds.widget.MenuListAdapter;

import java.util.ArrayList;

public class LegalActivity extends BaseActivity implements AdapterView.OnItemClickListener  {

    private ListView mListView;
    private ArrayAdapter<MenuListItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarBack(R.string.legal);

        // The order of these adds sets the list positions that onItemClick reads back through the
        // adapter.
        ArrayList<MenuListItem> menuListItems = new ArrayList<>();
        menuListItems.add(new MenuListItem("Terms of Use", true, InformationViewActivity.class));
        menuListItems.add(new MenuListItem("Classifieds Terms of Use", true, InformationViewActivity.class));
        menuListItems.add(new MenuListItem("Privacy Statement", true, InformationViewActivity.class));
        menuListItems.add(new MenuListItem("Notice and Takedown Procedure", true, InformationViewActivity.class));
        menuListItems.add(new MenuListItem("Services Review Guidelines", true, InformationViewActivity.class));

        mAdapter = new MenuListAdapter(this, R.layout.list_item_menu);
        mAdapter.addAll(menuListItems);

        mListView = (ListView)findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the about-screen layout, so that layout has to contain the R.id.list view found
        // in onCreate.
        return R.layout.activity_about;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = mAdapter.getItem(position);
        // Entries with no target class do nothing when tapped. All five entries built in onCreate
        // have a class.
        if (item.getIntentClass() != null) {
            Intent intent = new Intent(this, item.getIntentClass());

            // The labels are compared with equalsIgnoreCase, so they must stay the same text as
            // the labels added in onCreate. If a label is edited and no branch matches, the
            // activity still starts but gets no EXTRA_DISPLAY_TYPE extra.
            if (item.getName().equalsIgnoreCase("Classifieds Terms of Use")) {
                // The extra carries the constant's position in DisplayType, not its name. It only
                // means the right document while sender and receiver use the same constant order.
                intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.CLASSIFIEDS_TERMS.ordinal());
            } else if (item.getName().equalsIgnoreCase("Terms of Use")) {
                intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.TERMS.ordinal());
            } else if (item.getName().equalsIgnoreCase("Privacy Statement")) {
                intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.PRIVACY.ordinal());
            } else if (item.getName().equalsIgnoreCase("Notice and Takedown Procedure")) {
                intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.NOTICE_TAKEDOWN.ordinal());
            } else if (item.getName().equalsIgnoreCase("Services Review Guidelines")) {
                intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.SERVICES_REVIEW_GUIDELINES.ordinal());
            }

            startActivity(intent);
        }
    }

    @Override
    protected String screenName() {
        // This is the screen name the base class reports for this activity.
        return "Legal";
    }
}
