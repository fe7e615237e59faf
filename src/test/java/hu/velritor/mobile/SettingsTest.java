/*
 * Tests the settings panel and GameSettings. Done, back and Rearrange each close the panel with a
 * native result, and the choices are saved as key=value lines. Loading skips bad lines.
 * surfaceSize and the graphics-position helpers turn settings into numbers.
 */
package hu.velritor.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void doneSavesTheChoicesAndReportsThemToTheGame() throws Exception {
        Game g = Game.start();
        g.act.showSettings(0.62f);
        g.idle();
        g.tap("Max graphics");
        g.tap("Movement");
        g.tap("Done");

        String printed = g.printed();
        int gfx = printed.indexOf("nativeGfxChanged(3)");
        // The graphics change must be reported before the panel's result. The 0.62 passed in comes
        // back as 0.6.
        assertTrue(gfx >= 0 && gfx < printed.indexOf("nativeSettingsResult(0, 0.6, 1)"));
        // The saved file is ASCII key=value lines led by version=1. Max graphics stored level 3,
        // and drag=1 follows the Movement tap.
        assertEquals("version=1\nui=0\ngfx=3\nhz=0\ndrag=1\n", new String(Files.readAllBytes(
                new File(g.act.getFilesDir(), GameSettings.FILE).toPath()), "US-ASCII"));
        assertNull(g.find("Done"));
    }

    @Test
    public void backAndRearrangeCloseWithTheirActions() throws Exception {
        Game g = Game.start();
        g.act.showSettings(0.4f);
        g.idle();
        // Back closes on the key's release, not on the press.
        g.act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(g.find("Done"));
        g.act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(g.printed().contains("nativeSettingsResult(0, 0.4, 0)"));

        g.act.showSettings(0.85f);
        g.idle();
        g.tap("Rearrange buttons");
        // Rearrange closes with 1 as the first result number, where Done and back give 0.
        assertTrue(g.printed().contains("nativeSettingsResult(1, 0.85, 0)"));
    }

    @Test
    public void panelNotesRestartAndAppliesRefreshAtOnceButNotOverTheTextBar() throws Exception {
        // Two modes of the same size, at 60 and 90 Hz, so a refresh choice maps to a mode id.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 320, 470, 60f), new Display.Mode(2, 320, 470, 90f));
        Game g = Game.start();
        g.act.showSettings(0.6f);
        g.idle();
        // Index 2 is the language the default locale gives, as LanguageTest shows.
        TextView note = g.find(Tr.NOTE_GFX[2]);
        g.tap("Small");
        assertEquals(Tr.NOTE_RESTART[2], note.getText().toString());
        g.tap("Maximum");
        // Maximum refresh is applied at once as the 90 Hz mode, before Done.
        assertEquals(2, g.act.getWindow().getAttributes().preferredDisplayModeId);
        g.tap("Done");

        // While a text bar is up, showSettings opens no panel.
        g.act.textBarShow(1, 0, 0, "", 0, 0, null);
        g.act.showSettings(0.6f);
        g.idle();
        assertNull(g.find("Done"));
    }

    @Test
    public void loadSkipsBadLinesClampsAndKeepsTheLastValue() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        assertArrayEquals(new int[] {0, 0, 0, 0}, values(GameSettings.load(act)));

        // Skipped: the line with no equals sign, the empty key and the non-number. gfx 99 clamps
        // to 4 and hz -3 to 0. Of the two drag lines, the second wins.
        Game.write(GameSettings.FILE, "noequals\n=2\nui=x\nui=1\ngfx=99\nhz=-3\ndrag=1\ndrag=0\n");
        GameSettings s = GameSettings.load(act);
        assertArrayEquals(new int[] {1, 4, 0, 0}, values(s));

        s.hz = 2;
        s.drag = 1;
        // Round trip: load reads back what save wrote.
        s.save(act);
        assertArrayEquals(new int[] {1, 4, 2, 1}, values(GameSettings.load(act)));
    }

    private static int[] values(GameSettings s) {
        return new int[] {s.ui, s.gfx, s.hz, s.drag};
    }

    @Test
    public void surfaceSizeScalesWithinItsBoundsAndStaysEven() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowDisplay display = shadowOf(act.getWindowManager().getDefaultDisplay());
        display.setRealWidth(2401);
        display.setRealHeight(1081);
        // Width follows the display's aspect from the height, floored and kept even. For example,
        // a height of 2160 gives 2160×2401/1081 ≈ 4797.5, floored to 4797 and made even as 4796.
        assertArrayEquals(new int[] {3118, 1404}, size(act, 3, 0));
        assertArrayEquals(new int[] {4796, 2160}, size(act, 4, 0));
        // Level 0 asks for no fixed size, which reads as 0, 0.
        assertArrayEquals(new int[] {0, 0}, size(act, 0, 0));
        assertArrayEquals(new int[] {1332, 600}, size(act, 2, 0));
        assertArrayEquals(new int[] {1798, 810}, size(act, 1, 0));
        assertArrayEquals(new int[] {1918, 864}, size(act, 2, 2));

        display.setRealWidth(4000);
        display.setRealHeight(2200);
        // A display this large at level 3 gets 0, 0, and so does this small one at level 2 with ui
        // 2.
        assertArrayEquals(new int[] {0, 0}, size(act, 3, 0));
        display.setRealWidth(800);
        display.setRealHeight(600);
        assertArrayEquals(new int[] {0, 0}, size(act, 2, 2));
    }

    private static int[] size(Activity act, int gfx, int ui) {
        GameSettings s = new GameSettings(act, null, null);
        s.gfx = gfx;
        s.ui = ui;
        return GameSettings.surfaceSize(act, s);
    }

    @Test
    public void graphicsPositionsMapToLevels() {
        assertEquals(2, GameSettings.gfxPos(3));
        assertEquals(1, GameSettings.gfxPos(1));
        // Positions off either end map to levels 2 and 4.
        assertEquals(2, GameSettings.gfxFromPos(-1));
        assertEquals(4, GameSettings.gfxFromPos(9));
    }
}
