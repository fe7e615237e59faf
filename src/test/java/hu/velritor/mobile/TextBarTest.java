/*
 * Exercises the in-game text bar. textBarShow opens it for a field and revision, and typing is
 * reported through nativeTextBarText. OK, Next and typed line breaks become Enter or Tab key
 * presses, and each close reports nativeTextBarClosed. textBarSync replaces the text only for
 * newer revisions. In debuggable builds a broadcast can type code points into the bar.
 */
package hu.velritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.system.Os;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextBarTest {

    /**
     * Broadcast action the debug receiver listens for.
     */
    private static final String DEBUG = "hu.velritor.mobile.TEXTBAR_DEBUG";

    /** Shows a bar and returns its edit field, which stands after the label. */
    private static EditText show(Game g, int field, int rev, String text, int flags, int max,
                                 String prompt, String label) {
        // The second argument is 0 on every call through this helper; the close test passes other
        // values directly.
        g.act.textBarShow(field, 0, rev, text, flags, max, prompt);
        g.idle();
        return edit(g, label);
    }

    private static EditText edit(Game g, String label) {
        TextView shown = g.find(label);
        assertNotNull(label, shown);
        // The edit field is the label's next sibling.
        return (EditText) ((ViewGroup) shown.getParent()).getChildAt(1);
    }

    @Test
    public void editsGoOutAndOkSendsEnter() throws Exception {
        Game g = Game.start();
        EditText edit = show(g, 7, 3, "", 0, 16, "name", "Character name");
        // Without F_HASTAB there is no Next button.
        assertNull(g.find("Next"));
        edit.getText().append("Vel");
        g.tap("OK");
        String printed = g.printed();
        int text = printed.indexOf("nativeTextBarText(7, 1, 3, \"Vel\")");
        // The text goes out with its field and revision before Enter, key code 66, is pressed and
        // released. The 1 is one more than the show's second argument of 0.
        assertTrue(text >= 0 && text < printed.indexOf("onNativeKeyDown(66)\nonNativeKeyUp(66)"));

        show(g, 8, 0, "", GameTextBar.F_HASTAB, 0, null, "Text");
        g.tap("Next");
        // Next presses Tab, key code 61.
        assertTrue(g.printed().contains("onNativeKeyDown(61)\nonNativeKeyUp(61)"));
    }

    @Test
    public void closesReportAndOlderRequestsGetTheCloseAgain() throws Exception {
        Game g = Game.start();
        show(g, 5, 0, "", 0, 0, null, "Text");
        g.tap("\u2715");
        assertNull(g.find("Text"));
        // The last number tells how the bar closed: 2 for the ✕.
        assertTrue(g.printed().endsWith("nativeTextBarClosed(5, 1, 2)\n"));

        g.act.textBarShow(5, 0, 0, "", 0, 0, null);
        // Showing and then the keyboard call leave the bar closed and add two more reports
        // identical to the first.
        g.act.textBarKeyboard(5, 0);
        g.idle();
        assertNull(g.find("Text"));
        assertTrue(g.printed().endsWith("nativeTextBarClosed(5, 1, 2)\n"
                + "nativeTextBarClosed(5, 1, 2)\nnativeTextBarClosed(5, 1, 2)\n"));

        g.act.textBarShow(6, 1, 1, "", 0, 0, null);
        g.idle();
        edit(g, "Text").dispatchKeyEventPreIme(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A back press before the IME gives last number 1. The middle 2 is one more than the
        // show's second argument of 1.
        assertTrue(g.printed().endsWith("nativeTextBarClosed(6, 2, 1)\n"));
        g.act.textBarShow(6, 2, 2, "", 0, 0, null);
        g.idle();
        g.controller.pause();
        // Pausing the activity closes an open bar with last number 4.
        assertTrue(g.printed().endsWith("nativeTextBarClosed(6, 3, 4)\n"));
    }

    @Test
    public void hideClosesWithoutReport() throws Exception {
        Game g = Game.start();
        show(g, 4, 0, "", 0, 0, null, "Text");
        g.act.textBarHide(4);
        g.idle();
        assertNull(g.find("Text"));
        // textBarHide closes the bar with no report.
        assertFalse(g.printed().contains("nativeTextBarClosed"));
    }

    @Test
    public void keyboardHeightIsReportedScaledAndTheBarSitsAboveIt() throws Exception {
        // gfx=3 fixes the surface height, so the keyboard height must be scaled into surface
        // pixels.
        Game g = Game.start(GameSettings.FILE, "gfx=3\n");
        EditText edit = show(g, 2, 0, "", 0, 0, null, "Text");
        View root = g.act.getWindow().getDecorView();
        int total = root.getHeight();

        layoutWithKeyboard(root, 200);
        assertTrue(g.printed().endsWith("nativeSetKeyboardHeight("
                + 200 * DFMT2Activity.sFixedSurfaceH / total + ")\n"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                ((View) edit.getParent()).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The bar's parent sits 2 dp above the keyboard.
        assertEquals(200 + 2 * (int) g.act.getResources().getDisplayMetrics().density,
                lp.bottomMargin);

        layoutWithKeyboard(root, total / 6);
        // A keyboard of a sixth of the window counts as none and reports 0.
        assertTrue(g.printed().endsWith("nativeSetKeyboardHeight(0)\n"));
    }

    /** A layout pass whose visible frame (the display, under Robolectric) leaves the given height
     * at the bottom to the keyboard. */
    private static void layoutWithKeyboard(View root, int height) {
        // Under Robolectric the visible frame comes from the display, so shrinking the display
        // stands for the keyboard.
        shadowOf(root.getDisplay()).setHeight(root.getHeight() - height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void debugBroadcastTypesIntoTheBarOfADebuggableBuild() throws Exception {
        // Both are set before the start. The game then sets the flag to 1 and registers the debug
        // receiver.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |=
                ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.DUMP");
        Game g = Game.start();
        assertEquals("1", Os.getenv("DFMT2_ALLOW_DEVROOT"));
        EditText edit = show(g, 3, 0, "", 0, 2, null, "Text");

        // A code point beyond the BMP arrives as a surrogate pair, and the cap of 2 does not cut
        // what the broadcast types.
        g.act.sendBroadcast(new Intent(DEBUG).putExtra("cp", new int[] {0x48, 0x69, 0x1F600}));
        g.idle();
        assertTrue(g.printed().endsWith("nativeTextBarText(3, 1, 0, \"Hi\uD83D\uDE00\")\n"));
        // 0x110000 is one past the highest Unicode code point; this broadcast leaves the text as
        // it was.
        g.act.sendBroadcast(new Intent(DEBUG).putExtra("cp", new int[] {0x41, 0x110000}));
        g.idle();
        assertEquals("Hi\uD83D\uDE00", edit.getText().toString());
    }

    @Test
    public void releaseBuildRegistersNoDebugReceiver() throws Exception {
        Game.start();
        // Without the debuggable flag, nothing receives the debug action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DEBUG)).isEmpty());
    }

    @Test
    public void syncTakesOnlyNewerRevisions() throws Exception {
        Game g = Game.start();
        EditText edit = show(g, 1, 5, "", 0, 0, null, "Text");
        edit.getText().append("a");
        // The same revision as shown is not newer, so the typed a stays.
        g.act.textBarSync(1, 5, 0, "old");
        g.idle();
        assertEquals("a", edit.getText().toString());
        g.act.textBarSync(1, 6, 0, "new");
        g.idle();
        assertEquals("new", edit.getText().toString());
        // Synced text is not echoed back; the last report is still the typed a at revision 5.
        assertTrue(g.printed().endsWith("nativeTextBarText(1, 1, 5, \"a\")\n"));
    }

    @Test
    public void pastedLineBreakIsASpaceAndATypedOneIsEnter() throws Exception {
        Game g = Game.start();
        EditText edit = show(g, 1, 0, "", 0, 0, null, "Text");
        edit.getText().append("a\nb");
        // A line break inside inserted text becomes a space.
        assertEquals("a b", edit.getText().toString());
        edit.getText().append("\n");
        // A lone typed break is not inserted; it sends Enter after the text report.
        assertEquals("a b", edit.getText().toString());
        assertTrue(g.printed().endsWith("nativeTextBarText(1, 1, 0, \"a b\")\n"
                + "onNativeKeyDown(66)\nonNativeKeyUp(66)\n"));
    }

    @Test
    public void labelFollowsPromptAndFlagsInOrder() throws Exception {
        Game g = Game.start();
        // Label order: a prompt of id wins over F_SECRET, F_SECRET over a prompt of name, a prompt
        // of name over F_NUMBER, and F_NUMBER over F_LONG.
        show(g, 1, 0, "", GameTextBar.F_SECRET, 0, "id", "Account ID");
        show(g, 1, 0, "", GameTextBar.F_SECRET, 0, "name", "Password");
        show(g, 1, 0, "", GameTextBar.F_NUMBER, 0, "name", "Character name");
        show(g, 1, 0, "", GameTextBar.F_NUMBER | GameTextBar.F_LONG, 0, null, "Number");
        show(g, 1, 0, "", GameTextBar.F_LONG, 0, null, "Message");
    }

    @Test
    public void lengthCapNeverCutsTheGivenText() throws Exception {
        Game g = Game.start();
        // The given text is longer than the cap of 3 but is kept whole.
        EditText edit = show(g, 1, 0, "abcdef", 0, 3, null, "Text");
        assertEquals("abcdef", edit.getText().toString());
        // Typing past the cap is refused.
        edit.getText().append("g");
        assertEquals("abcdef", edit.getText().toString());
        // A sync may also go past the cap.
        g.act.textBarSync(1, 1, 0, "abcdefgh");
        g.idle();
        assertEquals("abcdefgh", edit.getText().toString());
    }
}
