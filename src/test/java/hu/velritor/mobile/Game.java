package hu.velritor.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as its launcher does (the manifest's MAIN/LAUNCHER intent, then window focus)
 * and reads what reached the native stand-ins, which print through System.out.
 */
final class Game {
    /** Everything printed in this JVM since the first game started. */
    static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { PRINTED.write(b); console.write(b); }
            @Override public void write(byte[] b, int off, int len) {
                PRINTED.write(b, off, len);
                console.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
    }

    final ActivityController<DFMT2Activity> controller;
    final DFMT2Activity act;
    private final int mark;

    private Game() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mark = PRINTED.size();
        controller = Robolectric.buildActivity(DFMT2Activity.class, launch).setup();
        controller.windowFocusChanged(true);
        act = controller.get();
        idle();
    }

    /** Writes the given files (name, text, name, text...) into the app's files, then starts. */
    static Game start(String... files) throws Exception {
        // The app's statics live as long as its process; here each test is a new start.
        setStatic(Tr.class, "sLang", -1);
        setStatic(Tr.class, "sApp", null);
        setStatic(Tr.class, "sReadAt", 0L);
        setStatic(GameTextBar.class, "sCloseGen", 0);
        DFMT2Activity.sFixedSurfaceH = 0;
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        return new Game();
    }

    static void write(String name, String text) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** What the native side received since this game started. */
    String printed() {
        byte[] all = PRINTED.toByteArray();
        return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view whose text, or last line, is the given text; null if none. */
    <T extends View> T find(String text) {
        return find(act.getWindow().getDecorView(), text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (t.equals(text) || t.endsWith("\n" + text)) return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void tap(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("not shown: " + text);
        v.performClick();
        idle();
    }
}
