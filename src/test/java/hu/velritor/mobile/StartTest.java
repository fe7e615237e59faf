package hu.velritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.system.Os;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameWithItsSavedSettings() throws Exception {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 320, 470, 60f), new Display.Mode(2, 320, 470, 120f),
                new Display.Mode(3, 640, 940, 144f));
        // Saves gfx 3 and hz 2; other keys keep their defaults.
        Game g = Game.start(GameSettings.FILE, "version=1\ngfx=3\nhz=2\n");

        ViewGroup content = g.act.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof RelativeLayout);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof SurfaceView);
        // Reads the whole record since the first game in this JVM, not only what followed this
        // start.
        String printed = Game.PRINTED.toString();
        assertTrue(printed.contains("SDL2 loaded") && printed.contains("dfmt2 loaded"));
        // This is not a debuggable build, so the flag read through EnvShadow is 0.
        assertEquals("0", Os.getenv("DFMT2_ALLOW_DEVROOT"));

        int[] wh = GameSettings.surfaceSize(g.act, GameSettings.load(g.act));
        assertTrue(wh[1] > 0);
        assertEquals(wh[1], DFMT2Activity.sFixedSurfaceH);
        assertTrue(g.printed().contains("nativeGfxChanged(3)"));

        WindowManager.LayoutParams lp = g.act.getWindow().getAttributes();
        // hz=2 picks the 120 Hz mode among the three given.
        assertEquals(2, lp.preferredDisplayModeId);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void destroyEndsTheProcess() throws Exception {
        Game g = Game.start();
        assertTrue(DFMT2Activity.sRunning);
        // The running flag drops on destroy, and the process is killed rather than left alive.
        g.controller.pause().stop().destroy();
        assertFalse(DFMT2Activity.sRunning);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
