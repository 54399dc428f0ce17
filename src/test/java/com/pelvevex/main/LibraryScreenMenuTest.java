/*
 * Robolectric tests for the options menu that opens from imgOption: cast settings, camera
 * recording, picking videos from storage, and the history link. The flows that return a result
 * capture the started-for-result Intent through ShadowActivity. They hand back a reply with
 * receiveResult and settle before checking what the list shows.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.pelvevex.congancand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's ⋮ menu (voice search is in LibraryScreenSearchTest). */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenMenuTest extends LibraryScreenBase {

    @Test
    public void castOpensTheCastSettings() {
        MainActivity a = launch();
        a.findViewById(R.id.imgOption).performClick();
        click(R.id.tvCast);
        assertEquals(Settings.ACTION_CAST_SETTINGS, started().getAction());
        // Starting cast settings must also dismiss the menu.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aRecordedVideoJoinsTheLibrary() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.imgOption).performClick();
        click(R.id.tvMakeVideo);
        // The captured entry keeps its request code, so receiveResult sends the reply to the
        // matching result handling.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

        // the camera app records into the media store and hands back the new row
        File video = place("DCIM/Camera/VID_1.mp4");
        // The reply carries a media store row and not a file path, so the screen must resolve the
        // row to the file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(row(video)));
        settle();

        // Only the recorded file is listed, upper-cased with its extension.
        assertEquals(Arrays.asList("VID_1.MP4"), names(a));
    }

    @Test
    public void pickedVideosJoinTheLibraryAndAMissingOneIsReported() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.imgOption).performClick();
        click(R.id.tvAddVideoFromStorage);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // the user picks two videos kept in a folder the library has not scanned
        Intent picked = new Intent();
        // Several picks arrive as ClipData: the first item comes from newRawUri with an empty
        // label and the second is added after it.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(place("Downloads/one.mp4")));
        clip.addItem(new ClipData.Item(Uri.fromFile(place("Downloads/two.mp4"))));
        picked.setClipData(clip);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        settle();
        // The names are sorted because the order of the added items is not fixed.
        assertEquals(Arrays.asList("ONE.MP4", "TWO.MP4"), names(a).stream().sorted().collect(java.util.stream.Collectors.toList()));

        // a file that is gone by the time the picker answers
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///gone/three.mp4")));
        settle();
        assertEquals(a.getString(R.string.cant_find_videos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyLinkOpensTheHistoryScreen() {
        MainActivity a = launch();
        a.findViewById(R.id.imgOption).performClick();
        click(R.id.tvBrowserHistory);
        assertEquals(HistoryActivity.class.getName(), started().getComponent().getClassName());
    }

    private static Uri row(File f) {
        // The id from MediaStoreProvider for the placed file, appended to the external video URI,
        // forms the same kind of row URI a camera returns.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.id(f));
    }
}
