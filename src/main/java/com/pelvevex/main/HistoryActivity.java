/*
 * Lists saved history entries from the shared database, filtered by the search box, and lets the
 * user delete one entry by swiping or clear them all with a confirm dialog. Every reload goes
 * through the TaskItem AsyncTask: it reads the search text on the UI thread, queries the database
 * in the background and swaps the result into the adapter. It also registers itself with
 * InterfaceUtils on resume so it can handle OPEN_LINK events, and it shows an interstitial when
 * destroyed.
 */
package com.pelvevex.main;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.adapter.HistoryAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener {
    private ImageView imgBack;
    private ImageView imgDelete;

    private RecyclerView rvMain;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced wholesale by each query or clear-all; the adapter is handed each new list through
     * swap.
     */
    private ArrayList<ItemModel> mData;
    private HistoryAdapter mAdapter;

    private EditText etSearch;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_history);
        imgBack = findViewById(R.id.imgBack);
        etSearch = findViewById(R.id.etSearch);
        imgDelete = findViewById(R.id.imgDelete);
        rvMain = findViewById(R.id.rvMain);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        imgBack.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        // Pull-to-refresh reruns the same search-filtered query as typing does.
        swipeRefreshLayout.setOnRefreshListener(() -> new TaskItem().execute());

        initData();

        new BannerAds(this).initAds("YOUR_AD_UNIT_ID");
        InterstitialUtils.LoadInterstitial(getApplicationContext());

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void initData() {
        mData = new ArrayList<>();
        // The adapter starts with an empty list so the view can attach before the first query
        // finishes.
        mAdapter = new HistoryAdapter(getApplicationContext(), mData, false);
        int orientation = getResources().getConfiguration().orientation;
        GridLayoutManager gridLayoutManager;
        // Landscape gets two columns and portrait one; this is read once when the activity is
        // created.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        } else
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);

        rvMain.setLayoutManager(gridLayoutManager);
        rvMain.setAdapter(mAdapter);

        new TaskItem().execute();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new query, so typing three letters starts three tasks, each
                // using the text present when it began.
                new TaskItem().execute();
            }
        });

        // Both swipe directions delete, and drag-to-move is disabled because onMove returns false.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is NO_POSITION when the row is no longer bound to the adapter, for
                // example during a layout change, so no delete is attempted then.
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mAdapter.deletePos(viewHolder.getAdapterPosition());
            }
        });

        mItemTouchHelper.attachToRecyclerView(rvMain);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) finish();
        else if (v == imgDelete) {
            try { // when user press delete btn
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.confirm_delete_all_history));
                builder.setCancelable(true);

                // The delete action is on the negative button, labelled OK, and the cancel action
                // on the positive button, labelled Cancel.
                builder.setNegativeButton(android.R.string.ok, (dialog, which) -> {
                    // The database may not be created yet when this screen is reached, so it is
                    // set up on demand before the table is cleared.
                    if (Globals.getInstance().mDatabase == null) {
                        Globals.initData(getApplicationContext());
                    }
                    // when user choose ok
                    Globals.getInstance().mDatabase.deleleTable("HISTORY_TABLE");
                    // A new empty list is swapped in instead of requerying, since the table was
                    // just cleared.
                    mData = new ArrayList<>();
                    mAdapter.swap(mData);
                    dialog.cancel();
                });

                builder.setPositiveButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

                builder.show(); // show alert dialog
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The interstitial is shown before the base class finishes teardown.
        InterstitialUtils.ShowInterstitial(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registered on every resume so that events sent while this screen is in front, such as
        // from adapter rows, arrive at eventCompleted here.
        InterfaceUtils.mListener = this;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A back press with search text only clears it; clearing fires afterTextChanged, which
        // reloads the full list. A second press then leaves.
        if (!etSearch.getText().toString().equals("")) {
            etSearch.setText("");
        } else super.onBackPressed();
    }

    @Override
    public void eventCompleted(Object data) {
        // The payload is expected to be a String array with the event name first; OPEN_LINK also
        // needs the URL at index 1.
        String[] event = (String[]) data;
        if (event[0].equals("OPEN_LINK")) {
            ReplaceTo.webViewPage(getApplicationContext(), event[1]);
        }
    }

    private class TaskItem extends AsyncTask<Void, Void, Void> {

        String text = "";

        /**
         * Runs on the UI thread, so the search text is captured here, where reading the EditText
         * is allowed, and used later in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            text = etSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Globals.getInstance().mDatabase != null) {
                // Up to 5000 rows matching the captured text; the two boolean arguments are passed
                // through to getHistoryList unchanged.
                mData = Globals.getInstance().mDatabase.getHistoryList(text, 5000, true, false);
            } else mData = new ArrayList<>();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the query, so the adapter is only changed there.
            mAdapter.swap(mData);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
