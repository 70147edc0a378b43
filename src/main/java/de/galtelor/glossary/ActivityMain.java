/*
 * Shows the glossary as a searchable list grouped by first letter. loadEntries reads every row in
 * the worker's onWork step, builds a flat list that inserts a section entry with index -1 whenever
 * the first letter changes, and onFinish turns that list into SectionAdapter and EntryAdapter
 * elements in the shared adapter. The search view filters that adapter and switches the recycler's
 * section bar on or off from the filter result. Tapping an entry opens DetailsFragment in
 * ActivityFragmentContainer with the entry's ID, and tapping the title image opens ImprintFragment
 * there.
 */
package de.galtelor.glossary;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import de.galtelor.glossary.fragments.ImprintFragment;
import de.galtelor.glossary.fragments.DetailsFragment;
import de.galtelor.glossary.adapter.EntryAdapter;
import de.galtelor.glossary.adapter.SectionAdapter;
import de.galtelor.glossary.model.TitleEntry;
import de.galtelor.glossary.base.BaseActivity;
import de.sylarex.callback.Callbacks;
import de.sylarex.async.AsyncWorker;
import de.sylarex.gui.AdvancedRecyclerView;
import de.sylarex.util.ResourceHelper;
import de.sylarex.util.StringHelper;
import de.sylarex.widget.RecyclerItemTouchListener;
import de.sylarex.widget.SimpleViewElementAdapter;
import de.sylarex.widget.ViewElement;

import java.util.ArrayList;

public class ActivityMain extends BaseActivity
{
    private AdvancedRecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Set false when a load starts and true only after onFinish has filled the adapter.
     */
    private boolean entriesLoaded = false;
    private SimpleViewElementAdapter adapter;

    private void loadEntries()
    {
        AsyncWorker asyncLoadEntries = new AsyncWorker(true)
        {
            // Entries from DB
            ArrayList<TitleEntry> entries = new ArrayList<>();

            @Override
            public void onPrepare()
            {
                entriesLoaded = false;
            }

            @Override
            public void onWork()
            {
                try
                {
                    // The database is opened before the query; an SQLException is rethrown and
                    // escapes onWork.
                    App.getInstance().database.openWritable();
                }
                catch (SQLException e)
                {
                    throw e;
                }
                Cursor cursor = App.getInstance().database.getAllEntries();
                Log.d(tag, "MainListActivity onCreate DB Entries:" + cursor.getCount());

                // Column positions are looked up once by name and reused for every row.
                int idColumnIndex = cursor.getColumnIndex("ID");
                int titleColumnIndex = cursor.getColumnIndex("Title");
                cursor.moveToFirst();
                if (cursor != null)
                {
                    TitleEntry sectionEntry;

                    TitleEntry entry;

                    char sChar;
                    char lastChar = ' ';

                    // A header is added each time the first letter differs from the previous
                    // row's, so rows must come sorted by title for one header per letter; e.g.
                    // Apfel, Ähre, Birne gives headers A and B only.
                    while (!cursor.isAfterLast())
                    {
                        int index = cursor.getInt(idColumnIndex);
                        String title = cursor.getString(titleColumnIndex);
                        // An empty title would make charAt(0) throw here.
                        sChar = title.toUpperCase().charAt(0);
                        // Only characters above 'z' are checked; Ä, Ö and Ü fold into A, O and U,
                        // and any other such character keeps its own header.
                        if (sChar > 'z')
                        {
                            switch (sChar)
                            {
                                case 'Ä':
                                    sChar = 'A';
                                    break;
                                case 'Ö':
                                    sChar = 'O';
                                    break;
                                case 'Ü':
                                    sChar = 'U';
                                    break;
                            }
                        }
                        if (sChar != lastChar)
                        {
                            // The header's title is the single letter and -1 keeps it apart from
                            // real IDs.
                            sectionEntry = new TitleEntry("" + sChar, -1);
                            entries.add(sectionEntry);
                            lastChar = sChar;
                        }
                        entry = new TitleEntry(title, index);
                        entries.add(entry);

                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            @Override
            public void onFinish()
            {
                for(TitleEntry entry: entries)
                {
                    // Entries marked -1 become section rows carrying only the letter, all others
                    // become entry rows carrying the whole TitleEntry.
                    if(entry.index==-1)
                    {
                        adapter.addElement(new SectionAdapter().setData(entry.title));
                    }
                    else
                    {
                        adapter.addElement(new EntryAdapter().setData(entry));
                    }
                }
                // Reloaded once after all elements are added, so the list is refreshed in one
                // step.
                adapter.reload();

                entriesLoaded = true;
            }
        };

        asyncLoadEntries.start();
    }

    @SuppressLint("RestrictedApi")
    public void setSearchBarVisible(boolean isVisible)
    {
        // Showing the bar clears focus first and then expands the view with setIconified(false).
        if(isVisible)
        {
            searchView.clearFocus();
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose()
                {
                    searchView.clearFocus();
                    // Returning true marks the close as handled, so the view only drops focus
                    // instead of running the default close behavior.
                    return true;
                }
            });
        }
        else
        {
            searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public Toolbar getToolbar()
    {
        // Returns the field set in onCreate, so it is null before onCreate has run.
        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        findViewById(R.id.imageTitleBar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No arguments are passed; only the fragment class is given to the container.
                ActivityFragmentContainer.startWithFragment(ActivityMain.this, null, ImprintFragment.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        adapter = new SimpleViewElementAdapter();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Both letter sizes of the section bar use the same color.
        recyclerView.setColorBigLetter(ResourceHelper.getColorValue(this, R.color.COLOR_DB_BLUE));
        recyclerView.setColorSmallLetter(ResourceHelper.getColorValue(this, R.color.COLOR_DB_BLUE));

        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(final String query)
            {
                // The filter runs asynchronously and reports the number of matching elements to
                // the listener.
                adapter.getFilter().filter(query, new Filter.FilterListener()
                {
                    @Override
                    public void onFilterComplete(int count)
                    {
                        // Section bar only while the list is not narrowed by the query
                        boolean showSectionBar = StringHelper.isNullOrEmpty(query) || (count==adapter.getSourceCount());
                        // E.g. an empty query, or one still matching all elements counted by
                        // getSourceCount, keeps the bar; a query narrowing the list to 3 of 500
                        // rows hides it.
                        recyclerView.setSectionBarEnabled(showSectionBar);
                    }
                });

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting reruns the same filter, but its callback leaves the section bar
                // unchanged.
                adapter.getFilter().filter(query, new Filter.FilterListener()
                {
                    @Override
                    public void onFilterComplete(int i)
                    {

                    }
                });
                return false;
            }
        });

        setSearchBarVisible(true);
        // The section bar starts hidden until a filter completion switches it on.
        recyclerView.setSectionBarEnabled(false);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, new Callbacks.IndexedCallback<View>()
        {
            @Override
            public void accept(int index, View data)
            {
                // The touched position is resolved against the adapter's current, possibly
                // filtered, elements.
                ViewElement element = adapter.getElement(index);

                // Section headers are not clickable
                if(element.getType()==ViewElement.TYPE_SECTION)
                {
                    return;
                }

                // Every non-section element was added as an EntryAdapter in onFinish, which is why
                // this cast holds.
                EntryAdapter entryAdapter = (EntryAdapter) element;

                // The entry's index is the database ID read from the "ID" column.
                ActivityFragmentContainer.startWithFragment(ActivityMain.this, DetailsFragment.createArguments(entryAdapter.getData().index), DetailsFragment.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }));
        // Loading starts last, after the adapter is attached, so onFinish has a place to put its
        // rows.
        loadEntries();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        searchView.clearFocus();
        // Clearing the query on every return to this activity lets the text listener refilter and
        // show the full list again.
        searchView.setQuery("", true);
    }

}
