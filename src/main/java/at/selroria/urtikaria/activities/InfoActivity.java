/*
 * Shows a nested info menu of list screens and article screens, built as a tree of Category nodes
 * from string-array and string resources. setUpContent rebuilds the whole tree on every create and
 * resets the id counter, so each node gets the same id each time. The field index holds the id of
 * the node currently shown. onItemClick takes the child at the clicked position of that node,
 * pushes a list or article fragment onto the back stack and moves index down to the child. Back
 * and the up button pop one entry and move index to the parent, and index is saved and restored
 * across recreation.
 */
package at.selroria.urtikaria.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.fragments.info.InfoFragment;
import at.selroria.urtikaria.fragments.info.InfoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item click listener for the list screens, so every click is resolved against the
 * node whose id is in index.
 */
public class InfoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = InfoActivity.class.getName();

    private static final String KEY_INDEX = "index";

    /**
     * Id of the node on screen; setUpContent sets it to the root id, which is the last id handed
     * out (46 with the tree built below).
     */
    private int index = 0;
    /**
     * Maps node id to node, filled only through addCategory and addArticle.
     */
    private SparseArray<Category> categories;
    private Category root;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons);

        getSupportActionBar().setTitle(R.string.title_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the restore below, because it sets index to the root id and the saved
        // value then overwrites it.
        setUpContent();

        findViewById(R.id.buttonHolder).setVisibility(View.GONE);

        // On a fresh start the root list is shown with the label_info titles; on recreation the
        // fragment manager brings back the fragments and back stack itself, so only index is read
        // here.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, InfoListFragment.newInstance(
                            getString(R.string.label_info_content), R.array.label_info))
                    .commit();

        } else {
            index = savedInstanceState.getInt(KEY_INDEX);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            // Each back stack entry was pushed by one step down in onItemClick, so one pop means
            // one step up; the root's parentId is 0, but the root is only current when the stack
            // is empty.
            index = categories.get(index).parentId;
            Log.i(TAG, "Set index on back: " + index);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category cat = categories.get(index);
        // Positions map to the order of subCats, which matches the order of the title array shown
        // in the list; anything else is only logged.
        if (position >= 0 && position < cat.subCats.size()) {
            Category target = cat.subCats.get(position);
            // A non-zero article string marks a leaf; nodes from the category constructor keep
            // article at 0 and open another list with their title array instead.
            if (target.article != 0) {
                addFragment(InfoFragment.newInstance(
                        target.title, getString(target.article), true));
            } else {
                addFragment(InfoListFragment.newInstance(target.title, target.subCatTitles));
            }
            // The new index can be an article id; the next back step returns to its parent
            // category.
            index = target.id;
        } else {
            Log.w(TAG, "Category for position " + position + " does not exist");
        }
    }



    /**
     * Node of the info tree: either a category with sub entries or an article.
     */
    private static class Category {
        /**
         * Shared by all nodes and pre-incremented, so ids start at 1 and follow construction
         * order, with children before their parent: setUpInfo0 creates articles 1 to 6 and then
         * its category 7.
         */
        private static int idCounter = 0;
        public final int id;
        public String title;
        public List<Category> subCats;
        public int subCatTitles;
        /**
         * Set only by the parent's constructor, so the root keeps 0.
         */
        public int parentId;
        /**
         * String resource id of the article text, or 0 for a category.
         */
        public int article;

        public Category(String title, int subCatTitles, List<Category> subCats) {
            this.id = ++idCounter;
            this.title = title;
            this.subCatTitles = subCatTitles;
            this.subCats = subCats;
            // Children are built before the parent, so their parentId can be filled in here.
            for (Category sub : subCats) {
                sub.parentId = this.id;
            }
        }

        /**
         * Leaf node: subCats stays null and subCatTitles stays 0.
         */
        public Category(String title, int article) {
            this.id = ++idCounter;
            this.title = title;
            this.article = article;
        }
    }

    private Category addCategory(String title, int subCatTitles, List<Category> subCat) {
        Category cat = new Category(title, subCatTitles, subCat);
        categories.put(cat.id, cat);
        Log.i(TAG, "Added categorie '" + title + "' with id " + cat.id);
        return cat;
    }

    /**
     * Uses the element at index of the given string array as the title.
     */
    private Category addCategory(int array, int index, int subCatTitles, List<Category> subCat) {
        return addCategory(getResources().getStringArray(array)[index], subCatTitles, subCat);
    }

    private Category addArticle(String title, int article) {
        Category cat = new Category(title, article);
        categories.put(cat.id, cat);
        Log.i(TAG, "Added article '" + title + "' with id " + cat.id);
        return cat;
    }

    public Category addArticle(int array, int index, int article) {
        return addArticle(getResources().getStringArray(array)[index], article);
    }



    /**
     * The order of the adds must match the order of titles in label_info_3, because a click
     * position selects the child by list index; the category's own title is element 3 of
     * label_info.
     */
    private Category setUpInfo3() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_3, 0, R.string.label_info_article_3_0));
        list.add(addArticle(R.array.label_info_3, 1, R.string.label_info_article_3_1));
        list.add(addArticle(R.array.label_info_3, 2, R.string.label_info_article_3_2));
        list.add(addArticle(R.array.label_info_3, 3, R.string.label_info_article_3_3));
        list.add(addArticle(R.array.label_info_3, 4, R.string.label_info_article_3_4));
        return addCategory(R.array.label_info, 3, R.array.label_info_3, list);
    }

    private Category setUpInfo2() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_2, 0, R.string.label_info_article_2_0));
        list.add(addArticle(R.array.label_info_2, 1, R.string.label_info_article_2_1));
        list.add(addArticle(R.array.label_info_2, 2, R.string.label_info_article_2_2));
        list.add(addArticle(R.array.label_info_2, 3, R.string.label_info_article_2_3));
        list.add(addArticle(R.array.label_info_2, 4, R.string.label_info_article_2_4));
        list.add(addArticle(R.array.label_info_2, 5, R.string.label_info_article_2_5));
        list.add(addArticle(R.array.label_info_2, 6, R.string.label_info_article_2_6));
        return addCategory(R.array.label_info, 2, R.array.label_info_2, list);
    }

    private Category setUpInfo15() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_1_5, 0, R.string.label_info_article_1_5_0));
        list.add(addArticle(R.array.label_info_1_5, 1, R.string.label_info_article_1_5_1));
        list.add(addArticle(R.array.label_info_1_5, 2, R.string.label_info_article_1_5_2));
        list.add(addArticle(R.array.label_info_1_5, 3, R.string.label_info_article_1_5_3));
        return addCategory(R.array.label_info_1, 5, R.array.label_info_1_5, list);
    }

    private Category setUpInfo14() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_1_4, 0, R.string.label_info_article_1_4_0));
        list.add(addArticle(R.array.label_info_1_4, 1, R.string.label_info_article_1_4_1));
        list.add(addArticle(R.array.label_info_1_4, 2, R.string.label_info_article_1_4_2));
        list.add(addArticle(R.array.label_info_1_4, 3, R.string.label_info_article_1_4_3));
        return addCategory(R.array.label_info_1, 4, R.array.label_info_1_4, list);
    }

    private Category setUpInfo13() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_1_3, 0, R.string.label_info_article_1_3_0));
        list.add(addArticle(R.array.label_info_1_3, 1, R.string.label_info_article_1_3_1));
        list.add(addArticle(R.array.label_info_1_3, 2, R.string.label_info_article_1_3_2));
        list.add(addArticle(R.array.label_info_1_3, 3, R.string.label_info_article_1_3_3));
        list.add(addArticle(R.array.label_info_1_3, 4, R.string.label_info_article_1_3_4));
        list.add(addArticle(R.array.label_info_1_3, 5, R.string.label_info_article_1_3_5));
        list.add(addArticle(R.array.label_info_1_3, 6, R.string.label_info_article_1_3_6));
        return addCategory(R.array.label_info_1, 3, R.array.label_info_1_3, list);
    }

    /**
     * Positions 0 to 2 are articles and positions 3 to 5 open nested categories, whose titles are
     * elements 3 to 5 of label_info_1.
     */
    private Category setUpInfo1() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_1, 0, R.string.label_info_article_1_0));
        list.add(addArticle(R.array.label_info_1, 1, R.string.label_info_article_1_1));
        list.add(addArticle(R.array.label_info_1, 2, R.string.label_info_article_1_2));
        list.add(setUpInfo13());
        list.add(setUpInfo14());
        list.add(setUpInfo15());
        return addCategory(R.array.label_info, 1, R.array.label_info_1, list);
    }

    private Category setUpInfo0() {
        List<Category> list = new ArrayList<>();
        list.add(addArticle(R.array.label_info_0, 0, R.string.label_info_article_0_0));
        list.add(addArticle(R.array.label_info_0, 1, R.string.label_info_article_0_1));
        list.add(addArticle(R.array.label_info_0, 2, R.string.label_info_article_0_2));
        list.add(addArticle(R.array.label_info_0, 3, R.string.label_info_article_0_3));
        list.add(addArticle(R.array.label_info_0, 4, R.string.label_info_article_0_4));
        list.add(addArticle(R.array.label_info_0, 5, R.string.label_info_article_0_5));
        return addCategory(R.array.label_info, 0, R.array.label_info_0, list);
    }

    /**
     * Positions 0 to 3 are categories and 4 to 5 are articles; the root title and title array
     * match the list fragment that onCreate adds first.
     */
    private Category setUpRoot() {
        List<Category> list = new ArrayList<>();
        list.add(setUpInfo0());
        list.add(setUpInfo1());
        list.add(setUpInfo2());
        list.add(setUpInfo3());
        list.add(addArticle(R.array.label_info, 4, R.string.label_info_article_4));
        list.add(addArticle(R.array.label_info, 5, R.string.label_info_article_5));
        return addCategory(getString(R.string.label_info_content), R.array.label_info, list);
    }

    private void setUpContent() {
        categories = new SparseArray<>();
        // rebuild with the same ids so a restored index still matches the tree
        Category.idCounter = 0;
        root = setUpRoot();
        index = root.id;
    }



    private void addFragment(Fragment newFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The first two animations play when going deeper, the last two when the back stack is
        // popped.
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);

        ft.replace(R.id.content, newFragment);
        // One entry per step down; onBackPressed and the up button rely on this to move index back
        // up by exactly one level.
        ft.addToBackStack(null);

        ft.commit();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving only the id is enough because the rebuilt tree gives every node the same id.
        outState.putInt(KEY_INDEX, index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button behaves like back: it pops one level, or leaves the activity when no
            // entry is left.
            case android.R.id.home:
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                    index = categories.get(index).parentId;
                    Log.i(TAG, "Set index on back: " + index);
                } else {
                    super.onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
