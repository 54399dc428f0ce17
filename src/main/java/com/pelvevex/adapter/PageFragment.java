/*
 * One tab page of the main screen: it shows an item list through a MainAdapter in a RecyclerView
 * with a grid layout and fast scroller, and reports user actions as InterfaceUtils events instead
 * of handling them. Data arrives through swapData, which may run before or after the view exists;
 * before it, only a FRAGMENT_EMPTY event is sent, and onCreateView later builds the list from
 * whatever mData holds. A floating button acts as back on most pages and toggles the HIDE
 * preference on page 6.
 */
package com.pelvevex.adapter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class PageFragment extends Fragment {
    private static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Tab index read from the arguments; pages 6 and 7 get their own back button handling.
     */
    public int mPage;
    private MainAdapter mAdapter;
    private RecyclerView gridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton imgBack;

    private ArrayList<ItemModel> mData;
    private FastScroller fastscroll;
    private View mView;

    /**
     * The page number is kept in the arguments bundle so it is still available when the fragment
     * manager recreates the fragment.
     */
    static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void swapData(ArrayList<ItemModel> data, boolean isSelect) {
        mData = data;
        if (mView != null) {
            if (mAdapter != null) {
                // The flag is set before swap so the rebind that swap triggers already uses it.
                mAdapter.mIsSelect = isSelect;
                mAdapter.swap(data);
            } else {
                initList();
            }
            if (imgBack != null) {
                if (mPage != 6) {
                    updateBackbuttonUI();
                } else {
                    showHidePage();
                }
            }
        } else {
            InterfaceUtils.sendEvent(new String[]{"FRAGMENT_EMPTY"});
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        } else {
            mPage = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.group_gridview, container, false);

        gridView = mView.findViewById(R.id.gridView);
        fastscroll = mView.findViewById(R.id.fastscroll);

        initList();

        mSwipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        // Back folder
        imgBack = mView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(v -> {
            if (mPage == 6) {
                // Hide page
                Utils.setBooleanPreferences(getActivity(), "HIDE", !Utils.getBooleanPreferences(getActivity(), "HIDE"));
                // Running swapData again with the same data refreshes the list and, through
                // showHidePage, the button for the new HIDE value.
                swapData(mData, false);
            } else {
                // Other pages ask the host to go up one folder and hide the button until the next
                // swapData decides again.
                InterfaceUtils.sendEvent(new String[]{"FOLDER", "-1"});
                v.setVisibility(View.GONE);
            }
        });

        // Visibility is set first and then the image; showHidePage afterwards overrides both on
        // page 6 and resets the back image on the rest.
        updateBackbuttonUI();
        imgBack.setImageResource(R.drawable.ic_back);

        showHidePage();


        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner stops at once, and the reload is left to whatever handles the REFRESH
            // event.
            mSwipeRefreshLayout.setRefreshing(false);
            InterfaceUtils.sendEvent(new String[]{"REFRESH", "-1"});
        });
        // Sent last, after the view, adapter and listeners are set up.
        InterfaceUtils.sendEvent(new String[]{"ALLOW_INIT"});
        return mView;
    }

    private void initList() {
        // mData and mAdapter are created only once; later calls just reattach the adapter and
        // reset the layout manager when the RecyclerView exists.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new MainAdapter(getActivity(), mData, mPage);
        }
        if (gridView != null) {
            gridView.setAdapter(mAdapter);
            changeColumn();
            fastscroll.setRecyclerView(gridView);
        }
    }

    public void scrollToFirst() {
        try {
            gridView.smoothScrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Change style of list, 0 = list, otherwise grid
    private void changeColumn() {
        int col_number;
        // Example: SAVE_LIST 0 gives 1 column in portrait and 2 in landscape; any other value
        // gives 2 in portrait and 4 in landscape.
        if (Utils.getIntPreferences(getContext(), "SAVE_LIST") == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                col_number = 2;
            } else {
                col_number = 1;
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                col_number = 4;
            } else {
                col_number = 2;
            }
        }

        final GridLayoutManager manager = new GridLayoutManager(getContext(), col_number);
        gridView.setLayoutManager(manager);
    }

    private void showHidePage() {
        if (getActivity() != null) {
            if (mPage == 6) {
                if (Utils.getBooleanPreferences(getActivity(), "HIDE")) {
                    imgBack.setVisibility(View.VISIBLE);
                } else {
                    imgBack.setVisibility(View.GONE);
                }
                // Set image
                imgBack.setImageResource(R.drawable.ic_lock_screen);
            } else {
                imgBack.setImageResource(R.drawable.ic_back);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        changeColumn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void updateBackbuttonUI() {
        if (getContext() != null) {
            if (mPage == 7) {
                // Page 7 shows the button only when the saved EXPLORER_PATH exists and its parent
                // folder lists at least one entry.
                File file = new File(Utils.getStringPref(getContext(), "EXPLORER_PATH"));
                if (file.exists() && file.getParentFile() != null && file.getParentFile().list() != null && Objects.requireNonNull(file.getParentFile().list()).length > 0) {
                    imgBack.setVisibility(View.VISIBLE);
                } else {
                    imgBack.setVisibility(View.GONE);
                }
            } else {
                // Other pages show it when the SAVE_PAGE preference for this page number is
                // non-empty, for example SAVE_PAGE4 on page 4.
                if (Utils.getStringPreferences(getContext(), "SAVE_PAGE" + mPage).equals("")) {
                    imgBack.setVisibility(View.GONE);
                } else {
                    imgBack.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
