/*
 * Drives the quick bar of a started game. Its buttons print native quick actions, and Hide and the
 * collapsed pill keep an open flag in the dfmt2_quickbar preferences. The fps button shows numbers
 * taken from the dfmt2.perf system property. The size slider and the graphics chooser report to
 * the native side. In edit mode the pill is dragged, and its place is stored as fractions of the
 * layout.
 */
package hu.velritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickBarTest {

    /**
     * Text of the collapsed bar; find matches it exactly.
     */
    private static final String PILL = "\u25BC Quick menu";

    private static Game shown() throws Exception {
        Game g = Game.start();
        g.act.quickBarVisible(true);
        g.idle();
        return g;
    }

    private static SharedPreferences prefs(Game g) {
        return g.act.getSharedPreferences("dfmt2_quickbar", 0);
    }

    /**
     * System properties outlive a test in this JVM, so the perf line is cleared to keep it out of
     * later tests.
     */
    @After
    public void noPerfNumbers() {
        System.clearProperty("dfmt2.perf");
    }

    @Test
    public void actionsReachTheGameAndHideCollapsesToThePill() throws Exception {
        Game g = shown();
        assertNull(g.find(PILL));
        g.tap("Quests");
        g.tap("Move UI");
        // Both actions appear back to back, in tap order.
        assertTrue(g.printed().contains("nativeQuickAction(25)\nnativeQuickAction(19)\n"));

        g.tap("Hide");
        assertNull(g.find("Quests"));
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(prefs(g).getBoolean("open", true));
        g.tap(PILL);
        assertNotNull(g.find("Quests"));
        assertTrue(prefs(g).getBoolean("open", false));
    }

    @Test
    public void fpsAndThePersistedPerfLineShowTheGamesNumbers() throws Exception {
        // Fields as the expected line reads them: fps; logic, render, buttons and swap in ms; draw
        // count; then width and height.
        System.setProperty("dfmt2.perf", "57 4.25 9.5 1 2 140 1920 1080");
        Game g = shown();
        // The fps button's first line is the figure; find matched the button by its last line.
        assertTrue(((TextView) g.find("fps")).getText().toString().startsWith("57\n"));
        g.tap("fps");
        assertTrue(prefs(g).getBoolean("perf", false));
        // Times show one decimal place, so 4.25 reads 4.3 and 1 reads 1.0.
        assertNotNull(g.find("57 fps \u00B7 logic 4.3 \u00B7 render 9.5 \u00B7 buttons 1.0 \u00B7 "
                + "swap 2.0 ms \u00B7 140 draws \u00B7 1920\u00D71080"));
        System.setProperty("dfmt2.perf", "31");
        // A new property value reaches the button within one second of looper time.
        shadowOf(g.act.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) g.find("fps")).getText().toString().startsWith("31\n"));
    }

    @Test
    public void sizeSliderPreviewsStoresOnReleaseAndDefaultGivesFullSize() throws Exception {
        Game g = shown();
        g.tap("Size");
        View label = g.find("Control size: 100%");
        // The slider is the child right after its label in the same parent.
        SeekBar bar = (SeekBar) ((ViewGroup) label.getParent()).getChildAt(1);
        assertEquals(16, bar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(5);
        // Called directly with fromUser true, as a finger drag would; progress 5 maps to a scale
        // of 0.85.
        drag.onProgressChanged(bar, 5, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(0.85f, prefs(g).getFloat("ctlScale", 0f), 0f);
        g.tap("Default");
        assertEquals(1f, prefs(g).getFloat("ctlScale", 0f), 0f);
        // A drag previews with 0 as the second argument and the release commits with 1. Default
        // then commits 1 at full size.
        assertTrue(g.printed().endsWith("nativeControlsScale(0.85, 0)\n"
                + "nativeControlsScale(0.85, 1)\nnativeControlsScale(1, 1)\n"));
    }

    @Test
    public void graphicsChooserSavesResizesAndSaysSo() throws Exception {
        Game g = shown();
        g.tap("Graphics");
        g.tap("Ultra 4K");
        assertEquals(4, GameSettings.load(g.act).gfx);
        // Choosing Ultra fixes the surface height at once.
        assertTrue(DFMT2Activity.sFixedSurfaceH > 0);
        assertTrue(g.printed().contains("nativeGfxChanged(4)"));
        assertEquals("Graphics: Ultra 4K", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void targetHidesTheBarUntilThePillOverridesIt() throws Exception {
        Game g = shown();
        g.act.quickBarTarget(9);
        g.idle();
        assertNull(g.find("Quests"));
        g.tap(PILL);
        assertNotNull(g.find("Quests"));
        // A new target hides the bar again, even after the pill had opened it.
        g.act.quickBarTarget(10);
        g.idle();
        assertNull(g.find("Quests"));
        assertNotNull(g.find(PILL));
    }

    @Test
    public void editedPillIsDraggedWithinTheLayoutAndItsPlaceStored() throws Exception {
        Game g = shown();
        g.act.quickBarEdit(true);
        g.idle();
        assertNull(g.find("Quests"));
        TextView pill = g.find("\u2725 Quick menu \u2013 drag");
        View layout = (View) pill.getParent();
        pill.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Moves far past the right and top edges, so the position must clamp.
        pill.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 5000, -50, 0));
        pill.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5000, -50, 0));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pill.getLayoutParams();
        int w = layout.getWidth();
        // The pill keeps its own width, or 120 dp if that is more, of room before the right edge.
        // For example, an 800 px layout at density 1 with a 100 px pill gives a margin of 680.
        int room = Math.max(pill.getWidth(),
                (int) (120 * g.act.getResources().getDisplayMetrics().density));
        assertEquals(w - room, lp.leftMargin);
        assertEquals(0, lp.topMargin);
        // The stored x is the pill's left edge as a fraction of the width, computed with its real
        // width rather than the room. In the same example that is 700/800 = 0.875.
        assertEquals((float) (w - pill.getWidth()) / w, prefs(g).getFloat("px", -1f), 1e-6f);
        assertEquals(0f, prefs(g).getFloat("py", -1f), 0f);
    }
}
