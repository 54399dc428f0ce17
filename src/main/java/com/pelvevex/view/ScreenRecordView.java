/*
 * Wraps an HBRecorder so an Activity can record its screen. prepareRecord first asks for the
 * storage-read and audio permissions. Once both are granted, it builds the recorder and opens the
 * system screen-capture consent screen. The consent result is then passed to startRecord, which
 * applies two preferences and schedules the capture, and stopRecord ends it. Globals.sIsRecording
 * is shared state set by these methods and by the recorder callbacks.
 */
package com.pelvevex.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import com.pelvevex.congancand.R;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.utils.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenRecordView {
    private final Activity mActivity;
    private HBRecorder hbRecorder;
    private final Handler mHandler = new Handler();
    /**
     * Holds the most recently scheduled start so that stopRecord can cancel it. It stays null
     * until startRecord runs.
     */
    private Runnable mPendingStart;

    public ScreenRecordView(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns false until prepareRecord has found both permissions granted and created the
     * recorder.
     */
    public boolean isRecording() {
        return hbRecorder != null && hbRecorder.isBusyRecording();
    }

    public void prepareRecord() {

        List<String> list = new ArrayList<>();
        List<String> PERMISSIONS = new ArrayList<>();
        PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        PERMISSIONS.add(Manifest.permission.RECORD_AUDIO);
        // Collects only the permissions that are still missing. For example, if storage is granted
        // but audio is not, only RECORD_AUDIO is requested.
        for (String per : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, per) != PackageManager.PERMISSION_GRANTED) {
                list.add(per);
            }
        }

        if (!list.isEmpty()) {
            // Nothing starts on this branch, so prepareRecord must be called again after the user
            // grants the permissions.
            ActivityCompat.requestPermissions(mActivity, list.toArray(new String[]{}), 10);
        } else {
            //Start screen recording
            if (hbRecorder == null) {
                // The recorder and its listener are created once and reused on later calls.
                hbRecorder = new HBRecorder(mActivity, new HBRecorderListener() {
                    @Override
                    public void HBRecorderOnStart() {
                        Globals.sIsRecording = true;
                    }

                    @Override
                    public void HBRecorderOnComplete() {
                        Globals.sIsRecording = false;

                        // Asks the user, through a dialog tagged ALLOW_ADD_RECORD, whether to add
                        // the finished recording to the edit list.
                        ViewDialog.showConfirmDialog(mActivity,
                                "ALLOW_ADD_RECORD",
                                "",
                                mActivity.getString(R.string.confirm_add_file_to_edit_list),
                                mActivity.getString(R.string.the_screen_has_been_recorder));
                    }

                    @Override
                    public void HBRecorderOnError(int errorCode, String reason) {
                        Globals.sIsRecording = false;
                        Toast.makeText(mActivity.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
                    }
                });
            }
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = null;
            if (mediaProjectionManager != null) {
                permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            }
            // The consent result comes back to the activity's onActivityResult with request code
            // 423.
            mActivity.startActivityForResult(permissionIntent, 423);

        }
    }


    /**
     * Needs hbRecorder to have been created by prepareRecord. Both preferences are negated, so a
     * true RECORD_MUTE_AUDIO turns audio off and a true RECORD_NORMAL_QUALITY turns HD off.
     */
    public void startRecord(Intent data, int resultCode) {
        hbRecorder.isAudioEnabled(!Utils.getBooleanPreferences(mActivity, "RECORD_MUTE_AUDIO"));
        hbRecorder.recordHDVideo(!Utils.getBooleanPreferences(mActivity, "RECORD_NORMAL_QUALITY"));
        Toast.makeText(mActivity, mActivity.getString(R.string.start_recording_after_3_seconds), Toast.LENGTH_SHORT).show();
        Globals.sIsRecording = true;
        // The capture starts 3000 ms later, on the looper of the thread that built this view, while
        // sIsRecording is set true at once, before HBRecorderOnStart fires. A stop before then
        // cancels it.
        mPendingStart = () -> hbRecorder.startScreenRecording(data, resultCode, mActivity);
        mHandler.postDelayed(mPendingStart, 3000);
    }

    public void stopRecord() {
        Globals.sIsRecording = false;
        // Removing the pending start means a stop within the 3000 ms delay prevents the capture
        // from beginning.
        mHandler.removeCallbacks(mPendingStart);
        hbRecorder.stopScreenRecording();
        Toast.makeText(mActivity, mActivity.getString(R.string.stop_screen_recording), Toast.LENGTH_LONG).show();
    }

    public String getPath() {
        // Saves the recording's folder under RECORD_PATH and returns the full file path. For
        // example, /a/b/c.mp4 saves /a/b.
        File file = new File(hbRecorder.getFilePath());
        String parent = file.getParent();
        Utils.setStringPref(mActivity, "RECORD_PATH", parent);
        return hbRecorder.getFilePath();
    }
}
