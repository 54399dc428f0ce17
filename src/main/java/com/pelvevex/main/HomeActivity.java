/*
 * Launch screen that sets default preferences, asks for media read permission and then opens the
 * library page. On first launch it stores starting values, and on every launch it turns video and
 * audio playback flags on. Once permission is granted, replaceActivity sets up the shared
 * database, restores the saved song, opens the library and finishes this screen. If the user
 * refuses, the app settings page is opened and the next resume retries.
 */
package com.pelvevex.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult checks before acting on the result.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Set only after a refusal; makes the next onResume open the library page.
     */
    private boolean isAllowOpenMainPage;

    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // First-launch defaults are written once and the flag is cleared so later launches keep
        // the user's values.
        if (Utils.getFirstTimeLauch(getApplicationContext())) {
            Utils.setFirstTimeLauch(getApplicationContext(), false);
            Utils.setIntPreferences(getApplicationContext(), "CUR_PAGE", 1);
            Utils.setIntPreferences(getApplicationContext(), "RANDOM", 1);
            Utils.setBooleanPreferences(getApplicationContext(), "DECODER", true);
        }
        Utils.setBooleanPreferences(getApplicationContext(), "PLAY_VIDEO", true);
        Utils.setBooleanPreferences(getApplicationContext(), "PLAY_AUDIO", true);

        // On Android 13 (TIRAMISU) and later the permission to request becomes READ_MEDIA_VIDEO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
            };
        }
        Utils.isSamApp = true;
        // With a different package name the screen closes at once and nothing else runs.
        if (!getPackageName().equals("com.pelvevex.congancand")) finish();
        else {
            if (checkPermissions()) replaceActivity();
        }
    }

    public void replaceActivity() {
        Globals.initData(getApplicationContext());

        // Tables are created only when isDataExist reports none, so existing data is kept.
        if (!Globals.getInstance().mDatabase.isDataExist()) {
            Globals.getInstance().mDatabase.createTable();
        }

        // The song path stored under SAVE_SONG is looked up; when a match is found it becomes the
        // notification item and the path is written back from the database row.
        ItemModel savedSong = Globals.getInstance().mDatabase.getMusic(Utils.getStringPreferences(getApplicationContext(), "SAVE_SONG"));

        if (savedSong != null) {
            Utils.setStringPreferences(getApplicationContext(), "SAVE_SONG", savedSong.mDir);
            Globals.getInstance().mNotiItem = savedSong;
        }

        ReplaceTo.libraryPage(getApplicationContext());
        // The library page is started and this screen finished before the cache and time
        // housekeeping below, which still runs in this call.
        finish();

        // 432000000 ms is five days. When the last clear time plus this is earlier than now, the
        // Glide disk cache is cleared; a stored 0 means the first run always clears.
        long clearDataTime = 432000000L;

        if (Utils.getLongPref(getApplicationContext(), "CLEAR_DATA_TIME") + clearDataTime < System.currentTimeMillis()) {
            // Glide requires clearDiskCache off the main thread, so it runs on the AsyncTask
            // executor.
            AsyncTask.execute(() -> Glide.get(getApplicationContext()).clearDiskCache());
            Utils.setLongPref(getApplicationContext(), "CLEAR_DATA_TIME", System.currentTimeMillis());
        }

        Utils.setLongPref(getApplicationContext(), "INACTIVE_TIME", System.currentTimeMillis());
    }

    /**
     * Collects only the permissions not yet granted; returns true if there are none, otherwise
     * requests them and returns false so the caller waits for the callback.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            try {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]),
                        MULTIPLE_PERMISSIONS);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after use so only one resume opens the page.
        if (isAllowOpenMainPage) {
            replaceActivity();
            isAllowOpenMainPage = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MULTIPLE_PERMISSIONS && grantResults.length > 0) {
            // Only the first result is checked, which matches the single-entry permissions array.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                replaceActivity();
            } else {
                // The flag is set after one second so the resume that directly follows the
                // permission dialog does not see it; the resume on return from settings opens the
                // library page without checking the permission again.
                new Handler().postDelayed(() -> {
                    isAllowOpenMainPage = true;
                }, 1000);
                Toast.makeText(getApplicationContext(), getString(R.string.please_allow_all_permissions), Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
