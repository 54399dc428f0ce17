/*
 * Shows a confirmation screen that asks whether to go back or exit, with a title and image passed
 * in by the launching intent and a list of history items below. Each button sends a string event
 * through InterfaceUtils and then closes the screen, so the screen that receives the event decides
 * what to do. The list is filled from the shared database in Globals, if that database has been
 * created.
 */
package com.pelvevex.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ViewUtils;

import java.util.ArrayList;

public class ConfirmOutPageActivity extends AppCompatActivity {

    private String title;
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_out_page);

        // The extra key is read as "tittle", so a caller must put the title under that exact
        // spelling.
        title = getIntent().getStringExtra("tittle");
        image = getIntent().getStringExtra("image");

        initData();
        initList();
    }

    private void initData() {
        new BannerAds(this).initAds("YOUR_AD_UNIT_ID");

        ImageView imgBack = findViewById(R.id.imgBack);

        TextView tvContent = findViewById(R.id.tvContent);
        TextView tvTittle = findViewById(R.id.tvTittle);
        ImageView imgIcon = findViewById(R.id.imgIcon);

        CardView cvOk = findViewById(R.id.cvOk);
        CardView cvCancel = findViewById(R.id.cvCancel);

        // The fixed question goes in the header view, and the passed-in title is shown as the body
        // text.
        tvTittle.setText("Back to the previous page or exit?");
        tvContent.setText(title);

        // R.drawable.bg is passed with the image value; it is handed to ViewUtils.loadImage for
        // the case where the image string gives nothing to show.
        ViewUtils.loadImage(imgIcon, image, R.drawable.bg);

        // OK and the back arrow both send CONFIRM_BACK; only Cancel sends CONFIRM_EXIT. The first
        // array element names the event, which is how HistoryActivity.eventCompleted reads it.
        cvOk.setOnClickListener(v -> {
            InterfaceUtils.sendEvent(new String[]{"CONFIRM_BACK"});
            finish();
        });

        imgBack.setOnClickListener(v -> {
            InterfaceUtils.sendEvent(new String[]{"CONFIRM_BACK"});
            finish();
        });

        cvCancel.setOnClickListener(v -> {
            InterfaceUtils.sendEvent(new String[]{"CONFIRM_EXIT"});
            finish();
        });
    }

    private void initList() {
        RecyclerView rvMain = findViewById(R.id.rvMain);
        ArrayList<ItemModel> mData;

        // With no database the RecyclerView gets no adapter and stays empty.
        if (Globals.getInstance().mDatabase != null) {
            mData = Globals.getInstance().mDatabase.getHistoryList("", 500, false, false);
            // An empty history, such as on a fresh install, is replaced by the list from
            // addMoreHistory so the screen still shows items.
            if (mData.size() == 0) mData = Globals.getInstance().mDatabase.addMoreHistory();
            // A span count of 1 makes the grid a single-column list.
            rvMain.setLayoutManager(new GridLayoutManager(this, 1));
            rvMain.setAdapter(new MainAdapter(this, mData, -1));
        }
    }
}
