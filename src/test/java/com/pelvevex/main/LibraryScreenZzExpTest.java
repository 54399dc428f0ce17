package com.pelvevex.main;

import androidx.drawerlayout.widget.DrawerLayout;
import com.pelvevex.congancand.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenZzExpTest extends LibraryScreenBase {
    @Test
    public void exp() throws Exception {
        for (int k = 0; k < 3; k++) {
            MainActivity a = launch();
            DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
            java.lang.reflect.Field f = DrawerLayout.class.getDeclaredField("mFirstLayout");
            f.setAccessible(true);
            System.err.println("EXP firstLayout=" + f.get(drawer) + " w=" + drawer.getWidth() + " attached=" + drawer.isAttachedToWindow());
            a.findViewById(R.id.imgMenu).performClick();
            pass(1000);
            System.err.println("EXP open=" + drawer.isDrawerOpen(8388611) + " visible=" + drawer.isDrawerVisible(8388611));
        }
    }
}
