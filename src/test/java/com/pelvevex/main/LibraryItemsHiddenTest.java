/*
 * Walks the hidden tab's password flow on MainActivity through LibraryItemsTest's helpers. A video
 * is placed, hidden from its row menu, and tab 6 is opened. Creating, entering and changing the
 * password, and locking with the up button, are checked through toasts, the "HIDE" preference and
 * which activity gets started. Everything runs in one test because each stage starts from the
 * password state the previous one left.
 */
package com.pelvevex.main;

import android.view.View;

import com.pelvevex.Host;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.pelvevex.main.LibraryItemsTest.click;
import static com.pelvevex.main.LibraryItemsTest.freshDevice;
import static com.pelvevex.main.LibraryItemsTest.launch;
import static com.pelvevex.main.LibraryItemsTest.menu;
import static com.pelvevex.main.LibraryItemsTest.names;
import static com.pelvevex.main.LibraryItemsTest.page;
import static com.pelvevex.main.LibraryItemsTest.place;
import static com.pelvevex.main.LibraryItemsTest.row;
import static com.pelvevex.main.LibraryItemsTest.started;
import static com.pelvevex.main.LibraryItemsTest.type;
import static com.pelvevex.main.LibraryItemsTest.up;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hidden tab's password is created, entered, changed and locked again; wrong ones are refused. */
@RunWith(RobolectricTestRunner.class)
public class LibraryItemsHiddenTest {

    private static boolean unlocked(MainActivity a) {
        // The "HIDE" preference is read as the unlocked flag: true after a correct or newly set
        // password, false after the lock button.
        return Utils.getBooleanPreferences(a, "HIDE");
    }

    @Test
    public void passwordGuardsTheHiddenTab() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        MainActivity a = launch();
        menu(a, "A", R.id.tvHide);
        page(a, 6);
        Host.settle(a); // the user allows the images permission the tab asks for
        // After hiding, the file shows on tab 6 under its name "A".
        assertEquals(List.of("A"), names(a));

        // no password yet: tapping asks for a new one; a confirmation that differs is refused
        row(a, 0).performClick();
        assertEquals(a.getString(R.string.please_enter_password_to_view_hidden_photos), ShadowToast.getTextOfLatestToast());
        type(R.id.etNewPassWord, "1234");
        // "12" differs from "1234", so the pair is refused with a toast and the flag stays false.
        type(R.id.etConfirmNewPassWord, "12");
        click(R.id.rlOK);
        assertEquals(a.getString(R.string.new_password_and_confirm_password_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(unlocked(a));
        // Only the confirmation is retyped; the new-password field still holds "1234" from before.
        type(R.id.etConfirmNewPassWord, "1234");
        click(R.id.rlOK);
        assertTrue(unlocked(a));
        row(a, 0).performClick();
        assertEquals(VideoActivity.class.getName(), started().getComponent().getClassName());

        // the lock button locks; a wrong password is refused, the right one unlocks
        up(a);
        // up() is the lock button; it clears the flag without touching the stored password.
        assertFalse(unlocked(a));
        row(a, 0).performLongClick();
        // While locked, a long press does not enter selection mode, so the selection bar stays
        // hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llSelect).getVisibility());
        row(a, 0).performClick();
        // While locked, a tap starts nothing and opens the password dialog instead.
        assertNull(started());
        click(R.id.rlOK);
        // OK with an empty field only shows a prompt; the dialog stays open for the next try.
        assertEquals(a.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        type(R.id.etContent, "0000");
        click(R.id.rlOK);
        assertEquals(a.getString(R.string.wrong_password_please_enter_the_password_again), ShadowToast.getTextOfLatestToast());
        assertFalse(unlocked(a));
        type(R.id.etContent, "1234");
        click(R.id.rlOK);
        assertTrue(unlocked(a));

        // change: the current password must be given first
        up(a);
        row(a, 0).performClick();
        click(R.id.tvClick);
        // A wrong current password, "9999", is refused even though the new pair matches. The
        // fields keep their text, so only the current password is retyped.
        type(R.id.etPassWord, "9999");
        type(R.id.etNewPassWord, "5678");
        type(R.id.etConfirmNewPassWord, "5678");
        click(R.id.rlOK);
        assertFalse(unlocked(a));
        type(R.id.etPassWord, "1234");
        click(R.id.rlOK);
        assertTrue(unlocked(a));
        // The new password is stored under the "PASSWORD" preference once the change succeeds.
        assertEquals("5678", Utils.getStringPreferences(a, "PASSWORD"));
    }
}
