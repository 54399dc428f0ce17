/*
 * Shows a link and asks whether to open it in an outside browser, with a native banner ad inside
 * the cvMain frame. OK either opens the link as given, rewrites a mobile link to http and opens
 * it, or passes it to ViewUtils.notWeb, depending on the isWeb extra and the link's form; both
 * buttons then close the screen.
 */
package com.pelvevex.main;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.utils.ViewUtils;

public class OpenOtherBrowserActivity extends AppCompatActivity {

    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_other_browser);
        link = getIntent().getStringExtra("link");
        initData();
    }

    private void initData() {
        TextView tvContent = findViewById(R.id.tvContent);

        CardView cvOk = findViewById(R.id.cvOk);
        CardView cvCancel = findViewById(R.id.cvCancel);

        tvContent.setText(link);

        FrameLayout cvMain = findViewById(R.id.cvMain);

        NativeBannerAds.getView(cvMain);

        cvOk.setOnClickListener(v -> {

            // When the caller marks the link as web content through isWeb, it is opened unchanged.
            if (getIntent().getBooleanExtra("isWeb", false)) {
                IntentUtils.openLink(this, link);
            } else {
                if (link != null && link.contains("://m.")) {
                    link = link.substring(link.indexOf("://m.") + 3);
                    link = "http://" + link;
                    IntentUtils.openLink(this, link);
                } else
                    ViewUtils.notWeb(getApplicationContext(), link, true);
            }

            finish();
        });

        cvCancel.setOnClickListener(v -> finish());
    }
}
