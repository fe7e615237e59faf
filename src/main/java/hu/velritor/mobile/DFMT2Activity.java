/*
 * Hosts the native game on SDL's surface and bridges it to three lazily built Java overlays:
 * settings popup, text bar and quick bar. The public textBar*, showSettings and quickBar* entry
 * points check isFinishing, then post their work to the main looper, where overlays are created on
 * mLayout and mSurface once SDL has made them. User results flow back through the static native
 * methods, called from the overlay listeners. sFixedSurfaceH is written by applySurfaceSize and
 * read by the keyboard listener, so keyboard height can be converted into surface pixels.
 */
package hu.velritor.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.io.File;

import org.libsdl.app.SDLActivity;

/**
 * A játék Activity-je: az SDL2 rajzfelület mellett a Java oldali beállítás-popupot (GameSettings),
 * a szövegmezőt (GameTextBar) és a gyorssort (QuickBar) kezeli.
 */
public class DFMT2Activity extends SDLActivity {

    private static final String TAG = "DFMT2";

    /** A rögzített rajzfelület magassága (0: a teljes nézet mérete). */
    static int sFixedSurfaceH = 0;

    /** Fut-e a játék Activity-je. */
    static volatile boolean sRunning = false;

    /**
     * Each overlay stays null until first needed, and is only ever touched on the UI thread.
     */
    private GameTextBar mTextBar;
    private GameSettings mSettings;
    private QuickBar mQuickBar;
    /**
     * Non-null only in debuggable builds, and only if registration succeeded.
     */
    private BroadcastReceiver mTextBarDebug;

    /** A billentyűzet magasságát figyelő layout-figyelő (ld. watchKeyboard). */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardWatcher = null;
    /** Az utoljára mért billentyűzetmagasság (-1: még nincs mérés). */
    private int mKeyboardHeight = -1;

    /**
     * Every overlay action is posted through this handler, so views are only changed on the main
     * thread whichever thread called the public method.
     */
    private final Handler mUi = new Handler(Looper.getMainLooper());

    @Override
    protected String[] getLibraries() {
        return new String[] { "SDL2", "dfmt2" };
    }

    @Override
    protected void onCreate(Bundle b) {
        File ext = getExternalFilesDir(null);
        Log.i(TAG, "adatkonyvtar: " + (ext != null ? ext.getAbsolutePath() : "(nincs)"));

        // csak debuggolható buildben engedjük a natív kódnak a fejlesztői gyökérkönyvtárat
        try {
            // Set before super.onCreate, so the variable is already in the process environment
            // before the base class begins its setup.
            boolean dbg = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            Os.setenv("DFMT2_ALLOW_DEVROOT", dbg ? "1" : "0", true);
        } catch (Exception e) {
            // On failure the variable is simply left unset; startup continues.
            Log.w(TAG, "setenv: " + e);
        }
        super.onCreate(b);

        sRunning = true;
        GameSettings s = GameSettings.load(this);
        // With atStart true and a full-size setting, the surface keeps the size SDL gave it.
        applySurfaceSize(s, true, "indulas");
        GameSettings.applyRefreshRate(this, s.hz);
        hideSystemBars();
        registerTextBarDebug();
    }

    @Override
    protected void onPause() {
        // An open text bar is closed with REASON_PAUSE, so the field's closing is reported before
        // the activity pauses.
        if (mTextBar != null && mTextBar.isOpen()) mTextBar.closeByUser(GameTextBar.REASON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "a jatek Activity-je megszunik - a folyamat leall");
        // Cleared first so readers of sRunning see the activity as gone before the process is
        // killed.
        sRunning = false;
        // a natív állapot nem indítható újra, ezért az egész folyamatot leállítjuk
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied on every focus gain, while watchKeyboard installs its
        // listener only once.
        if (hasFocus) hideSystemBars();
        if (hasFocus) watchKeyboard();
    }

    /**
     * A képernyő-billentyűzet magasságát figyeli, és továbbadja a natív kódnak és a szövegmezőnek.
     */
    private void watchKeyboard() {
        // Guards against registering a second listener on later focus gains.
        if (mKeyboardWatcher != null) return;
        final View root = getWindow().getDecorView();
        mKeyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                android.graphics.Rect r = new android.graphics.Rect();
                root.getWindowVisibleDisplayFrame(r);
                int total = root.getHeight();
                // kbd is the part of the root view's height not covered by the visible display
                // frame.
                int kbd = total - r.height();
                // a kis eltérés (pl. rendszersávok) nem billentyűzet
                if (kbd <= total / 6) kbd = 0;
                // Only changes are forwarded; for example total 2400 and visible 1500 gives 900,
                // which is above 400 (2400/6), so it is reported, and with sFixedSurfaceH 1080
                // native code receives 900*1080/2400 = 405; a visible height of 2300 gives 100 and
                // is treated as 0.
                if (kbd != mKeyboardHeight) {
                    mKeyboardHeight = kbd;
                    Log.i(TAG, "billentyuzet magassaga: " + kbd + " / " + total);
                    // rögzített rajzfelületnél annak képpontjaiba számoljuk át
                    nativeSetKeyboardHeight(sFixedSurfaceH > 0 && total > 0
                            ? (int) ((long) kbd * sFixedSurfaceH / total) : kbd);
                    if (mTextBar != null) mTextBar.onKeyboardHeight(kbd);
                }
                // The visible frame is passed on every layout pass, even when the keyboard height
                // is unchanged.
                if (mTextBar != null) mTextBar.onLayoutChanged(r);
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardWatcher);
    }

    /** Létrehozza a szövegmezőt, ha még nincs és már van hova tenni. */
    private GameTextBar ensureBar() {
        // Returns null until SDL has created both the layout and the surface; the starting height
        // -1 is clamped to 0.
        if (mTextBar == null && mLayout != null && mSurface != null)
            mTextBar = new GameTextBar(this, mLayout, mSurface, Math.max(0, mKeyboardHeight));
        return mTextBar;
    }

    public void textBarShow(final int fieldId, final int closeGen, final int rev,
                            final String text, final int flags, final int maxChars, final String name) {
        // Checked once before posting and again inside the runnable, because the activity may
        // start finishing in between.
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            if (isFinishing()) return;
            GameTextBar b = ensureBar();
            if (b != null) b.show(fieldId, closeGen, rev, text, flags, maxChars, name);
        }});
    }

    public void textBarSync(final int fieldId, final int rev, final int ackSerial, final String text) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            // Only show creates the bar; sync, hide and keyboard requests are dropped while it
            // does not exist.
            if (!isFinishing() && mTextBar != null) mTextBar.sync(fieldId, rev, ackSerial, text);
        }});
    }

    public void textBarHide(final int fieldId) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            if (!isFinishing() && mTextBar != null) mTextBar.hide(fieldId);
        }});
    }

    /**
     * Beállítja a rajzfelület méretét a grafikai beállítás szerint. Induláskor (atStart = true)
     * teljes méretnél nem nyúl a felülethez.
     */
    void applySurfaceSize(GameSettings s, boolean atStart, String reason) {
        if (mSurface == null) return;
        // A missing native method is only logged, so the surface size is still applied.
        try { nativeGfxChanged(s.gfx); }
        catch (UnsatisfiedLinkError e) { Log.w(TAG, "nativeGfxChanged: " + e); }
        int[] wh = GameSettings.surfaceSize(this, s);
        // wh[1] <= 0 means full size.
        if (atStart && wh[1] <= 0) return;

        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // Restores MATCH_PARENT so the view fills the screen; a fixed buffer size is then scaled
        // to that view.
        if (lp != null && (lp.width != ViewGroup.LayoutParams.MATCH_PARENT || lp.height != ViewGroup.LayoutParams.MATCH_PARENT)) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurface.setLayoutParams(lp);
        }

        if (wh[1] > 0)  {
            mSurface.getHolder().setFixedSize(wh[0], wh[1]);
        } else {
            mSurface.getHolder().setSizeFromLayout();
        }
        // Kept at 0 for full size, so the keyboard listener passes raw pixels through unchanged.
        sFixedSurfaceH = (wh[1] > 0) ? wh[1] : 0;
        Log.i(TAG, "[beall] rajzfelulet " + (wh[1]>0 ? (wh[0]+"x"+wh[1]) : "teljes")
                + " (grafika " + s.gfx + ", " + reason + ")");
    }

    public void showSettings(final float opacity) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            if (isFinishing() || mLayout == null) return;
            // While the text bar is open the request is dropped, not queued.
            if (mTextBar != null && mTextBar.isOpen()) return;
            if (mSettings == null)
                mSettings = new GameSettings(DFMT2Activity.this, mLayout, new GameSettings.Listener() {
                    @Override public void onSettingsDone(int action, float opacity, int drag) {
                        nativeSettingsResult(action, opacity, drag);
                    }
                    @Override public void onGfxChanged(int gfx) {
                        // Settings are reloaded from storage, so the saved gfx value decides the
                        // new size.
                        applySurfaceSize(GameSettings.load(DFMT2Activity.this), false, "beallitasok");
                    }
                });
            mSettings.show(opacity);
        }});
    }

    public void quickBarVisible(final boolean on) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            if (isFinishing() || mLayout == null) return;
            if (mQuickBar == null) {
                // A hide request before the bar exists does nothing; the bar is only created when
                // turning on.
                if (!on) return;
                mQuickBar = new QuickBar(DFMT2Activity.this, mLayout, mQuickBarListener);
            }
            mQuickBar.setVisible(on);
        }});
    }

    public void quickBarEdit(final boolean on) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            if (isFinishing() || mLayout == null) return;
            if (mQuickBar == null) {
                if (!on) return;
                mQuickBar = new QuickBar(DFMT2Activity.this, mLayout, mQuickBarListener);
            }
            mQuickBar.setEdit(on);
        }});
    }

    public void quickBarTarget(final int vid) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            // Ignored while no quick bar exists.
            if (!isFinishing() && mQuickBar != null) mQuickBar.setTarget(vid);
        }});
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // nyitott beállításoknál a Vissza gomb csak a popupot zárja be
        if (mSettings != null && mSettings.isOpen() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) mSettings.close(GameSettings.CLOSE_DONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void textBarKeyboard(final int fieldId, final int closeGen) {
        if (isFinishing()) return;
        mUi.post(new Runnable() { @Override public void run() {
            if (!isFinishing() && mTextBar != null) mTextBar.requestKeyboard(fieldId, closeGen);
        }});
    }

    /** Debuggolható buildben szöveget lehet broadcasttal (kódpontokként) a szövegmezőbe írni. */
    private void registerTextBarDebug() {
        // The receiver exists only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) return;
        mTextBarDebug = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Text arrives as an int array of Unicode code points under the extra "cp".
                int[] cp = intent.getIntArrayExtra("cp");
                if (cp == null || mTextBar == null) return;
                String s;
                try {
                    // An invalid code point throws IllegalArgumentException, and the broadcast is
                    // then ignored.
                    s = new String(cp, 0, cp.length);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "[textbar] debug: hibas kodpont");
                    return;
                }
                mTextBar.debugSetText(s);
            }
        };
        IntentFilter filter = new IntentFilter("hu.velritor.mobile.TEXTBAR_DEBUG");
        try {
            // The overload taking an export flag exists from API 33; both branches require senders
            // to hold DUMP.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(mTextBarDebug, filter, "android.permission.DUMP", null,
                        Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mTextBarDebug, filter, "android.permission.DUMP", null);
            }
        } catch (RuntimeException e) {
            // Registration failure only disables the debug path; mTextBarDebug is reset to null.
            Log.w(TAG, "[textbar] debug-fogado nem regisztralhato: " + e);
            mTextBarDebug = null;
        }
    }

    private void hideSystemBars() {
        // Also keeps the screen on while the game window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Quick-bar graphics changes resize the surface the same way as the settings popup, differing
     * only in the logged reason.
     */
    private final QuickBar.Listener mQuickBarListener = new QuickBar.Listener() {
        @Override public void onQuickAction(int kind) { nativeQuickAction(kind); }
        @Override public void onControlsScale(float scale, boolean save) {
            // The save flag is passed to native code as 1 or 0.
            nativeControlsScale(scale, save ? 1 : 0);
        }
        @Override public void onGfxChanged(int gfx) {
            applySurfaceSize(GameSettings.load(DFMT2Activity.this), false, "gyorssor");
        }
    };

    public static native void nativeSettingsResult(int action, float opacity,
                                                   int drag);

    public static native void nativeTextBarClosed(int fieldId, int closeGen, int reason);

    public static native void nativeTextBarText(int fieldId, int serial, int rev, String text);

    public static native void nativeQuickAction(int kind);

    public static native void nativeControlsScale(float scale, int save);

    public static native int nativePerf(float[] out);

    public static native void nativeTouchCancel(int pid);

    public static native void nativeSetKeyboardHeight(int px);

    public static native void nativeGfxChanged(int gfx);
}
