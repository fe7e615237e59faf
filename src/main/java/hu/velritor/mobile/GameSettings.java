/*
 * Shows an in-game settings overlay and stores HUD size, graphics scale, refresh mode and drag
 * mode in a small key=value text file. load builds a value-only instance. show loads two copies:
 * one that the row callbacks edit, and one that keeps the values from when the panel opened. It
 * then builds a scrollable panel of button rows. close saves the edited copy, removes the overlay
 * and reports to the Listener. The static helpers surfaceSize and applyRefreshRate turn stored
 * indices into a fixed surface size and a preferred display mode; opacity is never written to the
 * file and only passes through show and onSettingsDone.
 */
package hu.velritor.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * Játék közben megnyíló beállítás-panel: érintéssel kezelhető gombsorok — HUD-méret, grafika,
 * képfrissítés, húzás-mód, átlátszóság. A döntés a {@code Context.getFilesDir()} alatti
 * {@code dfmt2_settings.cfg} fájlba mentődik, induláskor ezt olvassuk vissza. Fájlformátum:
 * <pre>
 * version=1
 * ui=0          # HUD-méret indexe (UI_HEIGHT)
 * gfx=0         # grafika indexe (GFX_SCALE)
 * hz=0          # 0=automatikus, 1=60 Hz-hez legközelebbi, 2=legmagasabb
 * drag=0        # húzás-mód (0/1)
 * </pre>
 * A gombok nem kaphatnak fókuszt (setFocusable(false)), csak érintésre reagálnak.
 * Bezárás: "Kész" gomb, "Elrendezés" gomb vagy a panelen kívüli koppintás — mindegyik ment;
 * olvasási/írási hiba nem dob kivételt, csak Log.w-t ír.
 */
final class GameSettings {
    /**
     * close calls these only after the file is saved and the overlay removed, and calls
     * onGfxChanged before onSettingsDone.
     */
    interface Listener {
        /** A panel bezárult (mentve). Ha a grafika módja megváltozott, előtte egy
         * {@link #onGfxChanged} hívás történt.
         * {@code action} a bezárás módja ({@link #close}: 0 = Kész, 1 = elrendezésszerkesztő);
         * {@code opacity} az {@link #OPACITY} kiválasztott értéke; {@code drag} a húzás-mód. */
        void onSettingsDone(int action, float opacity, int drag);
        /** A grafika-beállítás a panel nyitása óta megváltozott. */
        void onGfxChanged(int gfxIdx);
    }

    /**
     * save first writes FILE + ".tmp" in the same directory and then renames it onto this name.
     */
    static final String FILE = "dfmt2_settings.cfg";
    private static final String TAG = "DFMT2";
    /**
     * Used for the title, the panel border, every button outline and the fill of selected buttons.
     */
    private static final int GREEN = Color.rgb(58, 209, 58);

    /** HUD-magasságok: 0=kicsi(600), 1=közepes(720), 2=nagy(864). */
    static final int[] UI_HEIGHT = {600, 720, 864};
    /** Grafikai skála: 0=natív, 1..2=leskálázás, 3..4=felskálázás (SSAA). */
    static final float[] GFX_SCALE = {1.0f, 0.75f, 0.55f, 1.3f, 2.0f};
    /** A GFX-gombok sorrendje a panelen (legalacsonyabbtól a legmagasabbig). A fájl az eredeti
     * indexet tárolja; gfxPos (index → pozíció) és gfxFromPos (pozíció → index) fordít. */
    static final int[] GFX_ORDER = {2, 0, 3, 4};
    /**
     * Linear search of GFX_ORDER; an index not listed there, such as 1 (0.75), falls back to
     * position 1, which is native, so a stored gfx=1 shows the native button selected and stays 1
     * unless another button is tapped.
     */
    static int gfxPos(int idx) { for (int i = 0; i < GFX_ORDER.length; i++) if (GFX_ORDER[i] == idx) return i; return 1; }
    /**
     * The clamp keeps any position inside the table, e.g. position 3 gives index 4 (scale 2.0) and
     * position 9 gives the same.
     */
    static int gfxFromPos(int pos) { return GFX_ORDER[clamp(pos, 0, GFX_ORDER.length - 1)]; }
    /** Átlátszósági szintek (0/1/2). */
    static final float[] OPACITY = {0.4f, 0.6f, 0.85f};

    /**
     * Receives the position of the tapped button within its row, not a value from the option text.
     */
    private interface Pick { void pick(int v); }

    /** Bezárás: Kész / kívüli koppintás. */
    static final int CLOSE_DONE = 0;
    /** Bezárás az elrendezésszerkesztőbe. */
    static final int CLOSE_ARRANGE = 1;

    private final Activity mAct;
    private final Listener mListener;
    /** Ebbe a tárolóba kerül a panel. */
    private final ViewGroup mLayout;

    /**
     * Non-null exactly while the overlay is attached; show, close and isOpen use it as the open
     * flag.
     */
    private FrameLayout mRoot;
    /** A panel alján megjelenő figyelmeztetés. */
    private TextView mNote;
    /**
     * Fresh copy loaded by each show; the row callbacks change it and close saves it, so show and
     * close work on its ui/gfx/hz/drag, not on this instance's fields.
     */
    private GameSettings mEdit;
    /**
     * Indices into the tables above; they stay 0 when the file or a key is missing.
     */
    int ui = 0, gfx = 0, hz = 0, drag = 0;
    /** Az OPACITY-ban kiválasztott index. */
    private int mOpacity;
    /** Nyitáskori GFX — a változást csak eltérés esetén jelezzük. */
    private int mStartGfx;

    /** Csak értékeket tároló példány (betöltéshez). */
    private GameSettings() {
        // With mAct null, show on such an instance returns at once.
        mAct = null; mLayout = null; mListener = null;
    }

    GameSettings(Activity act, ViewGroup layout, Listener listener) {
        mAct = act; mLayout = layout; mListener = listener;
    }

    /** Beolvassa a beállításfájlt; hiányzó vagy hibás érték esetén az alapérték marad. */
    static GameSettings load(Context ctx) {
        // A missing file or a directory of that name yields all-default values.
        GameSettings s = new GameSettings();
        File f = new File(ctx.getFilesDir(), FILE);
        if (!f.isFile()) return s;
        try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
            // Only one read of at most 4096 bytes is done; anything past that, or past a short
            // read, is ignored.
            byte[] buf = new byte[(int) Math.min(f.length(), 4096)];
            int n = in.read(buf);
            in.close();
            // read returns -1 on an empty file, so Math.max turns that into an empty string and
            // the loop finds no keys.
            for (String line : new String(buf, 0, Math.max(0, n),
                    java.nio.charset.Charset.forName("US-ASCII")).split("\n")) {
                // eq <= 0 skips lines without '=' or with an empty key; "version" parses but
                // matches no key, so it is ignored.
                int eq = line.indexOf('=');
                if (eq <= 0) continue;
                String k = line.substring(0, eq).trim();
                int v;
                // The value must be a bare integer after trim (a trailing '\r' is trimmed away);
                // anything else skips the line.
                try { v = Integer.parseInt(line.substring(eq + 1).trim()); }
                catch (NumberFormatException e) { continue; }
                // Out-of-range values are clamped rather than rejected: ui=7 becomes 2, gfx=-3
                // becomes 0; a repeated key keeps its last value.
                if (k.equals("ui")) s.ui = clamp(v, 0, UI_HEIGHT.length - 1);
                if (k.equals("gfx")) s.gfx = clamp(v, 0, GFX_SCALE.length - 1);
                if (k.equals("hz")) s.hz = clamp(v, 0, 2);
                if (k.equals("drag")) s.drag = clamp(v, 0, 1);
            }
        } catch (Exception ex) {
            Log.w(TAG, "[beall] olvasasi hiba: " + ex);
        }
        return s;
    }

    /** Ideiglenes fájlba ír, majd átnevezi. */
    void save(Context ctx) {
        File f = new File(ctx.getFilesDir(), FILE);
        File tmp = new File(ctx.getFilesDir(), FILE + ".tmp");
        // The old file stays in place until the new content is fully written and synced.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(tmp)) {
            String s = "version=1\nui=" + ui + "\ngfx=" + gfx + "\nhz=" + hz + "\ndrag=" + drag + "\n";
            out.write(s.getBytes(java.nio.charset.Charset.forName("US-ASCII")));
            // Forces the bytes to storage before the rename makes them the real file.
            out.getFD().sync();
            out.close();
            // On rename failure the old file is left unchanged and the .tmp file remains; only a
            // warning is logged.
            if (tmp.renameTo(f))
                Log.i(TAG, "[beall] mentve: ui=" + ui + " gfx=" + gfx + " hz=" + hz + " drag=" + drag);
            else Log.w(TAG, "[beall] atnevezes sikertelen");
        } catch (Exception ex) {
            Log.w(TAG, "[beall] irasi hiba: " + ex);
        }
    }

    /**
     * Upper bound in pixels for the short side when supersampling.
     */
    private static final int SUPER_MAX_HEIGHT = 2160;

    /** A GFX-skálából számolt rögzített surface-méret ({szélesség, magasság}, párosra kerekítve);
     * {0, 0} = natív méret.
     * - scale > 1.001 → felskálázás, legfeljebb {@link #SUPER_MAX_HEIGHT} magasságig.
     * - scale ~1 → natív.
     * - scale < 1 → leskálázás, de legalább a HUD-magasságig. */
    static int[] surfaceSize(Activity act, GameSettings s) {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics cover the full display, including system bar areas, in the current
        // orientation.
        act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Sides are taken orientation-free; the result is always {long side, short side}.
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        float sc = GFX_SCALE[s.gfx];
        // Guards the later divisions by shortSide.
        if (shortSide <= 0) return new int[]{0, 0};
        if (sc > 1.001f) {
            // Example: short 1080, long 2400, gfx 3 (1.3) gives ch = 1404 and width 2400*1404/1080
            // = 3120, so {3120, 1404}; gfx 4 on a 1440 short side gives 2880, capped to 2160.
            int ch = Math.round(shortSide * sc) & ~1;
            if (ch > SUPER_MAX_HEIGHT) ch = SUPER_MAX_HEIGHT;
            // If the cap brings the height to native or below, native is used instead of a smaller
            // "upscale".
            if (ch <= shortSide) return new int[]{0, 0};
            // The product is taken in long before dividing, so a large side times ch cannot
            // overflow int.
            return new int[]{(int) ((long) longSide * ch / shortSide) & ~1, ch};
        }
        if (sc >= 0.999f) return new int[]{0, 0};
        // Leskálázásnál a magasság nem mehet a HUD-magasság (vagy a kijelző) alá.
        int ch = Math.min(UI_HEIGHT[s.ui], shortSide), step = Math.round(shortSide * sc);
        if (step >= ch) ch = step;
        // When the HUD height is not below the display, e.g. ui 2 (864) on a 720 short side, there
        // is nothing to downscale, so native is returned.
        if (ch >= shortSide) return new int[]{0, 0};
        // The height is rounded to even first, and the width is derived from that even height.
        return new int[]{(int) ((long) longSide * (ch & ~1) / shortSide) & ~1, ch & ~1};
    }

    boolean isOpen() { return mRoot != null; }

    /**
     * opacity is the host's current HUD opacity; it is snapped to the nearest OPACITY level for
     * the row selection.
     */
    void show(float opacity) {
        // No-op if already open or on a value-only instance.
        if (mRoot != null || mAct == null) return;
        // Two separate loads, so edits to mEdit never change start, which updateNote and mStartGfx
        // compare against.
        mEdit = GameSettings.load(mAct);
        final GameSettings start = GameSettings.load(mAct);
        mStartGfx = start.gfx;
        // Example: opacity 0.7 is 0.1 from 0.6 and 0.15 from 0.85, so index 1 is chosen.
        mOpacity = 0;
        // The closest opacity index is chosen. On a tie the lower index is kept.
        for (int i = 1; i < OPACITY.length; i++)
            if (Math.abs(OPACITY[i] - opacity) < Math.abs(OPACITY[mOpacity] - opacity)) mOpacity = i;

        mRoot = new FrameLayout(mAct);
        mRoot.setBackgroundColor(0x99000000);
        // The clickable dim backdrop keeps taps from reaching the game; a tap on it closes and
        // saves like Done.
        mRoot.setClickable(true);
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { close(CLOSE_DONE); } });

        ScrollView sv = new ScrollView(mAct);
        LinearLayout col = new LinearLayout(mAct);
        col.setOrientation(LinearLayout.VERTICAL);
        // Clickable so taps inside the panel are consumed here and do not trigger the backdrop's
        // close listener.
        col.setClickable(true);
        GradientDrawable cbg = new GradientDrawable();
        cbg.setCornerRadius(dp(10));
        cbg.setColor(0xF0101410);
        cbg.setStroke(dp(1), GREEN);
        col.setBackground(cbg);
        col.setPadding(dp(18), dp(12), dp(18), dp(12));
        sv.addView(col);

        TextView title = new TextView(mAct);
        title.setText(Tr.s(mAct, Tr.SETTINGS));
        title.setTextColor(GREEN);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        col.addView(title);

        addChoice(col, Tr.s(mAct, Tr.HUD_SIZE), Tr.HUD_OPTS[Tr.lang(mAct)],
                mEdit.ui, new Pick() {
                    @Override public void pick(int v) { mEdit.ui = v; updateNote(start); } });
        // The row lists GFX_ORDER positions, so the stored index is turned into a position for the
        // selection and back into an index on pick.
        addChoice(col, Tr.s(mAct, Tr.GRAPHICS), Tr.gfxNames(mAct),
                gfxPos(mEdit.gfx), new Pick() {
                    @Override public void pick(int v) { mEdit.gfx = gfxFromPos(v); updateNote(start); } });
        addChoice(col, Tr.s(mAct, Tr.REFRESH), Tr.REFRESH_OPTS[Tr.lang(mAct)],
                mEdit.hz, new Pick() {
                    // Unlike the other rows, the refresh choice is applied to the window at once;
                    // it is saved only on close.
                    @Override public void pick(int v) { mEdit.hz = v; applyRefreshRate(mAct, v); } });
        addChoice(col, Tr.s(mAct, Tr.DRAG), Tr.DRAG_OPTS[Tr.lang(mAct)],
                mEdit.drag, new Pick() {
                    @Override public void pick(int v) { mEdit.drag = v; } });
        addChoice(col, Tr.s(mAct, Tr.OPACITY), Tr.OPACITY_OPTS[Tr.lang(mAct)],
                mOpacity, new Pick() {
                    // Kept only in mOpacity; it leaves through onSettingsDone and is not written
                    // to the file.
                    @Override public void pick(int v) { mOpacity = v; } });

        mNote = new TextView(mAct);
        mNote.setTextColor(0xFFE0C070);
        mNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mNote.setPadding(0, dp(8), 0, 0);
        col.addView(mNote);
        // Sets the initial text before any pick.
        updateNote(start);

        LinearLayout bottom = new LinearLayout(mAct);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.END);
        bottom.setPadding(0, dp(10), 0, 0);
        // Arrange is drawn unfilled and Done filled.
        Button arr = makeButton(Tr.s(mAct, Tr.ARRANGE), false);
        arr.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { close(CLOSE_ARRANGE); } });
        Button done = makeButton(Tr.s(mAct, Tr.DONE), true);
        done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { close(CLOSE_DONE); } });
        LinearLayout.LayoutParams bp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.leftMargin = dp(10);
        bottom.addView(arr, bp);
        // Each button gets its own copy of bp, so both get the 10dp left margin.
        bottom.addView(done,
                new LinearLayout.LayoutParams(bp));
        col.addView(bottom);

        // Szélesség: legfeljebb 760dp, de a képernyő 92%-ánál nem több.
        DisplayMetrics dm = mAct.getResources().getDisplayMetrics();
        // Example: at density 2.75 on a 2400px-wide screen, 760dp is 2090px and 92% is 2208px, so
        // the panel is 2090px wide.
        int pw = Math.min(dp(760), (int) (dm.widthPixels * 0.92f));
        FrameLayout.LayoutParams cp =
                new FrameLayout.LayoutParams(pw, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cp.topMargin = dp(8);
        cp.bottomMargin = dp(8);
        // The ScrollView scrolls the column when it is taller than the space left by these
        // margins.
        mRoot.addView(sv, cp);

        RelativeLayout.LayoutParams rp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // The overlay fills the host container.
        mLayout.addView(mRoot, rp);
        Log.i(TAG, "[beall] panel nyitva");
    }

    /**
     * act is passed unchanged to onSettingsDone.
     */
    void close(int act) {
        if (mRoot == null) return;
        // Saving comes first, so the listener calls see the new file.
        mEdit.save(mAct);
        mLayout.removeView(mRoot);
        // Clearing mRoot makes a second close, e.g. from a double tap, a no-op.
        mRoot = null;
        // Compared with the value at open, so picking another graphics option and then the
        // original one reports no change.
        if (mListener != null && mEdit.gfx != mStartGfx) mListener.onGfxChanged(mEdit.gfx);
        if (mListener != null) mListener.onSettingsDone(act, OPACITY[mOpacity], mEdit.drag);
    }

    /** HUD-méret változásakor újraindítást, egyébként grafikai megjegyzést mutat. */
    private void updateNote(GameSettings start) {
        // No-op until show has created the note view.
        if (mNote == null) return;
        // Only a HUD size change selects the restart note; picking the original size again brings
        // the graphics note back.
        boolean restart = mEdit.ui != start.ui;
        mNote.setText(Tr.s(mAct, restart ? Tr.NOTE_RESTART : Tr.NOTE_GFX));
    }

    /** Egy címkézett gombsor; a kiválasztott gomb kitöltve jelenik meg. */
    private void addChoice(LinearLayout col, String title, String opts[],
                                  int sel, final Pick pick) {
        LinearLayout line = new LinearLayout(mAct);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(0, dp(8), 0, 0);
        TextView lab = new TextView(mAct);
        lab.setText(title);
        lab.setTextColor(0xFFFFFFFF);
        lab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.25f);
        lp.rightMargin = dp(8);
        line.addView(lab, lp);
        // Shared by every listener in the row so a tap can restyle all siblings.
        final Button[] bs = new Button[opts.length];
        for (int i = 0; i < opts.length; i++) {
            bs[i] = makeButton(opts[i], i == sel);
            bs[i].setPadding(dp(4), dp(4), dp(4), dp(4));
            final int idx = i;
            bs[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The row restyles itself before the callback, so the highlight does not
                    // depend on what pick does.
                    for (int j = 0; j < bs.length; j++)
                        style(bs[j], j == idx);
                    pick.pick(idx);
                } });
            LinearLayout.LayoutParams bp =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // Margins only go between buttons, not before the first one.
            if (i > 0) bp.leftMargin = dp(8);
            line.addView(bs[i], bp);
        }
        col.addView(line);
    }

    private Button makeButton(String text, boolean on) {
        Button b = new Button(mAct);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setPadding(dp(10), dp(6), dp(10), dp(6));
        // Both the text view minimum and the view minimum are set, so neither one lowers the 40dp
        // height.
        b.setMinHeight(dp(40));
        b.setMinimumHeight(dp(40));
        // Csak érintésre reagál, fókuszt nem kap.
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        style(b, on);
        return b;
    }

    private void style(Button b, boolean on) {
        b.setTextColor(on ? 0xFF000000 : GREEN);
        // A new drawable on each call, so buttons never share one mutable background.
        GradientDrawable g = new GradientDrawable();
        g.setCornerRadius(dp(6));
        g.setColor(on ? GREEN : 0x00000000);
        g.setStroke(dp(2), GREEN);
        b.setBackground(g);
    }

    private int dp(float v) {
        // Truncates toward zero, e.g. dp(10) at density 2.75 is 27px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mAct.getResources().getDisplayMetrics());
    }

    /**
     * Example: clamp(5, 0, 2) is 2, and clamp(-1, 0, 2) is 0.
     */
    static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

    /** Kijelzőmód választása azonos felbontás mellett: 0 = alapértelmezett,
     * 1 = a 60 Hz-hez legközelebbi, 2 = a legmagasabb frissítés. */
    static void applyRefreshRate(Activity act, int mode) {
        // Display modes and preferredDisplayModeId need API 23; on older systems nothing happens.
        if (Build.VERSION.SDK_INT < 23) return;
        try {
        Display d = act.getWindowManager().getDefaultDisplay();
        Display.Mode cur = d.getMode();
        // Mode id 0 means no preference, so mode 0 lets the system choose.
        int want = 0;
        if (mode != 0) {
            Display.Mode best = null;
            for (Display.Mode m : d.getSupportedModes()) {
                // Only modes with the current physical resolution are considered, so only the rate
                // changes.
                if (m.getPhysicalWidth() != cur.getPhysicalWidth()
                        || m.getPhysicalHeight() != cur.getPhysicalHeight()) continue;
                // Mode 2 keeps a strictly higher rate, mode 1 a rate strictly closer to 60, and
                // ties keep the first one listed; with 60, 90 and 120 Hz, mode 1 picks 60 and mode
                // 2 picks 120.
                if (best == null
                        || (mode == 2 ? m.getRefreshRate() > best.getRefreshRate()
                            : Math.abs(m.getRefreshRate() - 60f) < Math.abs(best.getRefreshRate() - 60f)))
                    best = m;
            }
            // If no mode matched, want stays 0.
            if (best != null) want = best.getModeId();
            Log.i(TAG, "[beall] kepfrissites: "
                    + (best != null ? best.getRefreshRate() : 0f) + " Hz");
        }
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // Window attributes are only reset when the preferred mode actually changes.
        if (lp.preferredDisplayModeId != want) {
            lp.preferredDisplayModeId = want;
            act.getWindow().setAttributes(lp);
        }
        } catch (Exception ex) { Log.w(TAG, "[beall] kepfrissites nem allithato: " + ex); }
    }
}
