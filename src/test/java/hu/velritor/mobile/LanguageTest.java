/*
 * Checks how the game picks its language. Tr.readLang takes a lang value from registry.txt, then
 * the device locale, then 0. A running game labels its settings panel, quick bar and text bar in
 * that language and picks up a rewritten file.
 */
package hu.velritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void gameRegistryLanguageLabelsEveryScreen() throws Exception {
        // Each registry line is tab-separated: path, value name, a third field, then the language
        // code. Here de must make every screen German.
        Game g = Game.start("registry.txt", "HKCU\\SOFTWARE\\ARIANEA\tlang\t1\tde\n");
        g.act.showSettings(0.6f);
        g.idle();
        g.tap("Fertig");
        g.act.quickBarVisible(true);
        g.act.textBarShow(1, 0, 0, "", GameTextBar.F_SECRET, 0, null);
        g.idle();
        assertNotNull(g.find("Gilde"));
        assertNotNull(g.find("Passwort"));

        Game.write("registry.txt", "HKCU\\SOFTWARE\\ARIANEA\tlang\t1\tit\n");
        // Rewriting the file is enough: within three seconds of looper time the quick bar shown
        // switches to Italian.
        shadowOf(g.act.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(g.find("Gilda"));
    }

    @Test
    public void readLangScansTheRegistryThenTheDeviceThenHungarian() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Locale device = Locale.getDefault();
        try {
            // No registry.txt exists yet, so the answer comes from Robolectric's default locale.
            assertEquals(2, Tr.readLang(app));
            Locale.setDefault(new Locale("fi"));
            assertEquals(0, Tr.readLang(app));
            // Only the last line counts. The others have too few fields, an unknown code, the
            // wrong name or the wrong path. The path match ignores case and the code is trimmed.
            Game.write("registry.txt", "x\\ARIANEA\tlang\tro\n"
                    + "x\\ARIANEA\tlang\t1\txx\n"
                    + "x\\ARIANEA\tname\t1\tro\n"
                    + "x\\OTHER\tlang\t1\tro\n"
                    + "x\\arianea\tlang\t1\t pl \n");
            assertEquals(4, Tr.readLang(app));
        } finally {
            Locale.setDefault(device);
        }
    }
}
