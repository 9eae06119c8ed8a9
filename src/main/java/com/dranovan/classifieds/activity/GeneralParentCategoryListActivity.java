/*
 * Extends the category list so that typing in the search box swaps the normal listing for a ranked
 * search list built from every category in the current vertical. Each text change sets mSearching,
 * switches adapters through setupForSearchIfNeeded, and then rebuilds the rows with loadData.
 * getSortedCategories runs four passes that fill the search adapter in a fixed order:
 * subcategories matched in their first word, then parents matched in their first word, then
 * subcategories matched in a later word, then parents matched in a later word. If nothing matches
 * and keyword fallback is on, one keyword row is added instead. Tapping a search row has three
 * outcomes: a subcategory opens results or returns its ids to the caller, a parent opens a nested
 * subcategory list, and a keyword row goes to handleKeywordClicked.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.helper.ListItemViewHelper;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.CategoryListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralParentCategoryListActivity extends CategoryListActivity {

    /**
     * Records which adapter the list view currently shows, so the adapter is swapped only when
     * search mode starts or ends, not on every keystroke.
     */
    private static final int RESULTS_TYPE_LISTING = 1;
    private static final int RESULTS_TYPE_SEARCH = 2;
    /**
     * Stays null until the first non-empty search, because setupForSearchIfNeeded creates it; the
     * search branches of loadData and onItemClick rely on that having happened.
     */
    private CategorySearchListAdapter mSearchListAdapter;
    private int mResultsType = RESULTS_TYPE_LISTING;
    private boolean mSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hint tells the user whether free-text keyword search is possible when no category
        // matches.
        if (shouldFallbackToKeyword()) {
            getSearchInput().setHint(getResources().getString(R.string.search_category_keyword));
        } else {
            getSearchInput().setHint(getResources().getString(R.string.find_a_specific_category));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Outside search mode the rows belong to the base adapter, so the base class handles the
        // click.
        if (!mSearching) {
            super.onItemClick(adapterView, view, position, id);
        } else {
            CategoryListItem listItem;
            listItem = mSearchListAdapter.getItem(position);

            Intent intent = new Intent(this, ResultsActivity.class);
            // The vertical is passed as its enum ordinal, so the receiving side must index the
            // same enum order.
            intent.putExtra("EXTRA_VERTICAL", getVertical().ordinal());

            if (!listItem.isKeyword()) {
                if (listItem.getCategory().isChild()) {
                    if (shouldFallbackToKeyword()) {
                        // Searches are logged only in keyword-fallback mode; a subcategory logs
                        // its parent's name and its own name.
                        Analytics.INSTANCE.logCategorySearch(getVertical(),
                                listItem.getCategory().getParentCategory().getName(), listItem.getCategory().getName());
                    }
                    // A subcategory is sent as its parent id plus its own id, so results are
                    // scoped to both levels.
                    intent.putExtra("EXTRA_CATEGORY", listItem.getCategory().getParentId());
                    intent.putExtra("EXTRA_SUBCATEGORY", listItem.getCategory().getCatId());

                    // In value-only selection mode, the caller gets both ids back and this screen
                    // finishes; no results screen opens.
                    if (getOnlyValueSelection()) {
                        Intent result = new Intent();
                        result.putExtra("EXTRA_PARENT_CAT_ID", listItem.getCategory().getParentId());
                        result.putExtra("EXTRA_CAT_ID", listItem.getCategory().getCatId());
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        startActivity(intent);
                    }
                } else {
                    if (shouldFallbackToKeyword()) {
                        // A parent category logs its own name with a null subcategory.
                        Analytics.INSTANCE.logCategorySearch(getVertical(),
                                listItem.getCategory().getName(), null);
                    }
                    // A parent row opens another category list for that parent and forwards every
                    // mode flag, so the nested list selects, falls back and searches the same way
                    // this one does.
                    intent = new Intent(this, CategoryListActivity.class);
                    intent.putExtra("EXTRA_PARENT_CAT_ID", listItem.getCategory().getCatId());
                    intent.putExtra("EXTRA_VERTICAL", getVertical().ordinal());
                    intent.putExtra("EXTRA_ONLY_VALUE_SELECTION", getOnlyValueSelection());
                    intent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", shouldFallbackToKeyword());
                    intent.putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", shouldPerformKeywordSearch());
                    intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.subcategory));

                    if (getOnlyValueSelection()) {
                        // Started for a result so that a choice made in the nested list can travel
                        // back through this activity.
                        startActivityForResult(intent, REQUEST_CAT_RETURN_BACK);
                    } else {
                        startActivity(intent);
                    }
                }
            } else {
                // Keyword rows carry no category, so they skip all id handling above.
                handleKeywordClicked(listItem);
            }
        }
    }

    @Override
    protected TextWatcher getSearchTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lowercased to match the lowercased category names in getSortedCategories.
                String searchQuery = s.toString().toLowerCase();

                // Any non-empty text enters search mode; deleting the last character leaves it.
                if (searchQuery.length() > 0) {
                    mSearching = true;
                } else {
                    mSearching = false;
                }

                // Must run before loadData, because on the first keystroke this creates the search
                // adapter that loadData then fills.
                setupForSearchIfNeeded();

                loadData();

                // The base adapter gets the query and filters too, even while the search adapter
                // is on screen.
                getAdapter().setSearchString(searchQuery);
                getAdapter().getFilter().filter(searchQuery);
                getListView().clearChoices();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    protected void loadData() {
        if (!mSearching) {
            super.loadData();
        } else {
            // The search list is rebuilt from scratch on every change rather than narrowed from
            // the previous results.
            mSearchListAdapter.clear();
            List<Category> allCategories = Category.queryAllCategories(getVertical());
            // The four calls are mutually exclusive, so no category appears twice. Example with
            // query "tr": subcategory "Trucks" comes first, parent "Trailers" second, subcategory
            // "Auto Trucks" third, and parent "Farm Tractors" last.
            List<Category> sortedSubcatsWhichStartWithSearch = getSortedCategories(allCategories, true, true);
            List<Category> sortedParentCatsWhichStartWithSearch = getSortedCategories(allCategories, false, true);
            List<Category> sortedSubcatsWhichContainSearch = getSortedCategories(allCategories, true, false);
            List<Category> sortedParentCatsWhichContainSearch = getSortedCategories(allCategories, false, false);

            addAllCategoriesToAdapter(sortedSubcatsWhichStartWithSearch, mSearchListAdapter);
            addAllCategoriesToAdapter(sortedParentCatsWhichStartWithSearch, mSearchListAdapter);
            addAllCategoriesToAdapter(sortedSubcatsWhichContainSearch, mSearchListAdapter);
            addAllCategoriesToAdapter(sortedParentCatsWhichContainSearch, mSearchListAdapter);

            // queryCategories is called only when no category matched; the keyword check below
            // still counts the adapter afterwards.
            if (mSearchListAdapter.getCount() == 0) {
                queryCategories();
            }

            loadKeywordAsCategoryIfNecessary();

            // Clears the pull-to-refresh spinner in case it was showing.
            getSwipeRefresh().setRefreshing(false);

            mSearchListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a single keyword row holding the search text exactly as typed (not lowercased), and
     * only when searching, keyword fallback is on and the adapter has no rows.
     */
    void loadKeywordAsCategoryIfNecessary() {
        boolean categoriesExist = mSearchListAdapter.getCount() > 0;
        if (!categoriesExist && mSearching && shouldFallbackToKeyword()) {
            CategoryListItem item = CategoryListItem
                    .createForKeyword(getSearchInput().getText().toString(), this);
            mSearchListAdapter.add(item);
        }
    }

    /**
     * Keeps the categories of the wanted level whose lowercased name contains the query.
     * wantOnlyStart keeps matches with no whitespace before them; otherwise only matches with some
     * whitespace before them are kept. Survivors are bucketed by that whitespace count and split
     * by whether the match begins a word. Example with query "van": "Vans" is at index 0 and goes
     * to the best bucket; "Caravan Parts" is at index 4 with no space before it, so it goes to the
     * other bucket and is listed after "Vans".
     */
    private List<Category> getSortedCategories(List<Category> allCategories,
                                               boolean wantChildCats, boolean wantOnlyStart) {
        Map<Integer, ArrayList<Category>> bestCats = new HashMap<>();
        Map<Integer, ArrayList<Category>> otherCats = new HashMap<>();
        String query = getSearchInput().getText().toString().toLowerCase();

        for (Category category : allCategories) {
            // XOR is true when the category's child flag differs from the one wanted, so the
            // category is skipped.
            if (category.isChild() ^ wantChildCats) {
                continue;
            }

            String name = category.getName();
            if (name == null) {
                continue;
            }

            name = name.toLowerCase();
            // Only the first occurrence counts; a later, better-placed occurrence of the query in
            // the same name is ignored.
            int i = name.indexOf(query);
            if (i == -1) {
                continue;
            }

            // The whitespace before the match is the number of words that precede it, so matches
            // in earlier words rank ahead.
            int spaceCount = 0;
            for (int j = 0; j < i; j++) {
                if (Character.isWhitespace(name.charAt(j))) {
                    spaceCount++;
                }
            }

            // Start-only passes keep spaceCount 0 and contain passes keep spaceCount above 0,
            // which splits every name into exactly one of the two.
            if (wantOnlyStart && spaceCount != 0 || !wantOnlyStart && spaceCount == 0) {
                continue;
            }

            // A match at the start of a word ranks ahead of one inside a word
            boolean better = false;
            if (i == 0) {
                better = true;
            } else if (i > 0 && Character.isSpaceChar(name.charAt(i - 1))) {
                better = true;
            }

            if (better) {
                // Buckets are created on first use, one per distinct spaceCount.
                if (!bestCats.containsKey(spaceCount)) {
                    bestCats.put(spaceCount, new ArrayList<Category>());
                }
                bestCats.get(spaceCount).add(category);
            } else {
                if (!otherCats.containsKey(spaceCount)) {
                    otherCats.put(spaceCount, new ArrayList<Category>());
                }
                otherCats.get(spaceCount).add(category);
            }
        }

        List<Category> sortedCats = new ArrayList<Category>();
        // HashMap key order is unspecified, so keys are sorted ascending. Within a bucket, the
        // order of allCategories is kept.
        List<Integer> orderedMaps = new ArrayList<Integer>(bestCats.keySet());
        Collections.sort(orderedMaps);
        for (Integer integer : orderedMaps) {
            sortedCats.addAll(bestCats.get(integer));
        }

        // All word-start matches come before every mid-word match, whatever their word position.
        orderedMaps = new ArrayList<Integer>(otherCats.keySet());
        Collections.sort(orderedMaps);
        for (Integer integer : orderedMaps) {
            sortedCats.addAll(otherCats.get(integer));
        }

        return sortedCats;
    }

    private void setupForSearchIfNeeded() {
        // Entering search mode always builds a new, empty search adapter; leaving it reattaches
        // the base adapter.
        if (mSearching
                && mResultsType == RESULTS_TYPE_LISTING) {
            mResultsType = RESULTS_TYPE_SEARCH;
            mSearchListAdapter = new CategorySearchListAdapter(this, R.layout.list_item_category_general_search);
            getListView().setAdapter(mSearchListAdapter);
        } else if (!mSearching
                && mResultsType == RESULTS_TYPE_SEARCH) {
            mResultsType = RESULTS_TYPE_LISTING;
            getListView().setAdapter(getAdapter());
        }
    }

    /**
     * Holds category and keyword rows in one list and renders each kind with its own view type.
     */
    protected class CategorySearchListAdapter extends ArrayAdapter<CategoryListItem> {
        private static final int VIEW_TYPE_CATEGORY = 0;
        private static final int VIEW_TYPE_KEYWORD = 1;

        public CategorySearchListAdapter(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public int getItemViewType(int position) {
            CategoryListItem item = getItem(position);
            return item.isKeyword() ? VIEW_TYPE_KEYWORD : VIEW_TYPE_CATEGORY;

        }

        @Override
        public int getViewTypeCount() {
            // Matches the two view types, so the list view recycles a row only into a row of the
            // same kind. A keyword row therefore never receives a recycled category row, or the
            // reverse.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            switch (getItemViewType(position)) {
                case VIEW_TYPE_CATEGORY:
                    return getCategoryView(position, convertView, parent);
                case VIEW_TYPE_KEYWORD:
                    return getKeywordView(position, convertView, parent);
            }

            return null;
        }

        /**
         * Fills a category row. It bolds the query inside the name, shows "in <parent>" for
         * subcategories, and shows the new badge for categories flagged as new.
         */
        private View getCategoryView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View root;
            if (convertView == null) {
                root = getLayoutInflater().inflate(R.layout.list_item_category_general_search, parent, false);
                holder = new Holder();
                holder.name = (TextView) root.findViewById(R.id.name);
                holder.subName = (TextView) root.findViewById(R.id.sub_name);
                holder.newBadge = root.findViewById(R.id.new_badge);
                holder.divider = root.findViewById(R.id.divider);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (Holder) root.getTag();
            }

            CategoryListItem categoryListItem = getItem(position);
            String subText = null;
            Category parentCategory = categoryListItem.getCategory().getParentCategory();

            SpannableStringBuilder builder = new SpannableStringBuilder(categoryListItem.getCategory()
                    .getName());
            String searchString = getSearchInput().getText().toString().toLowerCase();
            // Both strings are lowercased, so the match ignores case, but the span is placed on
            // the name as typed. For example, "Mini Vans" with search "van" bolds indexes 5 to 8,
            // which is "Van".
            int startIndex = categoryListItem.getCategory().getName().toLowerCase()
                    .indexOf(searchString);
            int endIndex = startIndex + searchString.length();
            // When the search text is not in the name, no span is added and the name is plain.
            if (startIndex != -1) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (parentCategory != null) {
                subText = "in " + parentCategory.getName();
            }

            holder.name.setText(builder);
            if (subText != null) {
                holder.subName.setText(subText);
                holder.subName.setVisibility(View.VISIBLE);
            } else {
                // Recycled rows can hold an earlier row's parent text, so the line is hidden
                // explicitly for top-level categories.
                holder.subName.setVisibility(View.GONE);
            }

            // Set on every bind for the same reason: a recycled row would otherwise keep its
            // previous badge state.
            holder.newBadge.setVisibility(categoryListItem.getCategory().isNew() ? View.VISIBLE : View.GONE);

            ListItemViewHelper.Companion.setup(root, holder.divider, position, getCount(), getContext());

            return root;
        }

        /**
         * Keyword rows use the same layout but never look up the badge, because it is not touched
         * here.
         */
        private View getKeywordView(int position, View convertView, ViewGroup parent) {
            View root;
            Holder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.list_item_category_general_search, parent, false);
                holder = new Holder();
                holder.name = (TextView) root.findViewById(R.id.name);
                holder.subName = (TextView) root.findViewById(R.id.sub_name);
                holder.divider = root.findViewById(R.id.divider);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (Holder) root.getTag();
            }

            CategoryListItem categoryListItem = getItem(position);

            // getView sends only keyword items here, so this check always passes in practice.
            if (categoryListItem.isKeyword()) {
                holder.name.setText(categoryListItem.getKeyword());
                holder.subName.setText(categoryListItem.keywordSubText);
            }

            ListItemViewHelper.Companion.setup(root, holder.divider, position, getCount(), getContext());

            return root;
        }

        /**
         * Caches the row's child views on the root's tag, so recycled rows skip findViewById.
         */
        private class Holder {
            TextView name;
            TextView subName;
            View newBadge;
            View divider;
        }
    }
}
