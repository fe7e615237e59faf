/*
 * Builds and drives an overlay made of a horizontally scrolling bar of action buttons and a small
 * "pill" tab. Both are added to the given layout with RelativeLayout params, so that layout must
 * be a RelativeLayout. Callers set the inputs through setVisible, setTarget and setEdit, and
 * apply() works out from the flags mShown, mOpen, mEdit, mTargetVid and mOverride which of the two
 * views is shown. The views are built lazily the first time the overlay is shown or edited. Button
 * taps, graphics choices and control-scale changes go out through Listener. While visible, a
 * one-second main-thread tick refreshes the fps readout and polls the language; open state,
 * position, perf toggle and scale are kept in SharedPreferences.
 */
package hu.velritor.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

final class QuickBar {

    /**
     * Callbacks to the host. onControlsScale is called with save=false for live previews while the
     * slider is dragged, and with save=true once the value has been stored in the prefs.
     */
    interface Listener {
        void onQuickAction(int id);
        void onGfxChanged(int gfx);
        void onControlsScale(float scale, boolean save);
    }

    private static final String PREFS = "dfmt2_quickbar";
    private static final String TAG = "DFMT2";
    /**
     * Matched by index with ICONS and with each row of LABELS_L; all three hold 29 entries and
     * must stay the same length. Every id is positive, so makeItem attaches a click handler that
     * passes it to onQuickAction; id 0 means no such handler.
     */
    private static final int[] IDS = {
        25, 26, 27,
        28, 29,
        4, 20, 1,
        2, 7, 5,
        10, 11, 24,
        14, 12, 9,
        8, 6, 13,
        15, 16,
        3, 17, 21,
        22, 23, 18,
        19,
    };
    private static final String[] ICONS = {
        "\uD83C\uDFAF", "\uD83C\uDFC6", "\uD83C\uDFF9",
        "\uD83C\uDFDB\uFE0F", "\uD83D\uDCCA", "\uD83C\uDF92",
        "\uD83E\uDDF0", "\uD83D\uDC64", "\u2728",
        "\uD83C\uDF00", "\uD83D\uDC0E", "\uD83D\uDEE1\uFE0F",
        "\uD83D\uDC65", "\u2709\uFE0F", "\uD83D\uDDD3\uFE0F",
        "\uD83C\uDFF0", "\uD83D\uDDFA\uFE0F", "\uD83D\uDCE6",
        "\uD83D\uDC8E", "\uD83D\uDD04", "\uD83E\uDDEA",
        "\uD83D\uDC3E", "\uD83D\uDCDC", "\uD83D\uDCAC",
        "\uD83D\uDDE8\uFE0F", "\uD83C\uDF81", "\uD83D\uDC41",
        "\u2699\uFE0F", "\uD83D\uDD13",
    };
    /**
     * Same order as the rows of LABELS_L and the entries of the other *_L arrays. All of them are
     * indexed by lang(), so that index must lie in 0..7; this array is used only for the log line.
     */
    private static final String[] LANGS = {"hu", "ro", "en", "de", "pl", "tr", "es", "it"};
    private static final String[][] LABELS_L = {
        {"K\u00fcldet\u00e9sek", "Toplista", "Auto vad\u00e1szat", "H\u00e9rosz",
         "Farm-napl\u00f3", "Lelt\u00e1r", "Spec. lelt\u00e1r", "Karakter", "K\u00e9pess\u00e9g",
         "Teleport", "H\u00e1tas", "C\u00e9h", "Bar\u00e1tok", "\u00dczenet", "Napt\u00e1r",
         "Dungeon", "T\u00e9rk\u00e9p", "Rakt\u00e1r", "S\u00e1rk\u00e1nyk\u0151", "Optforgat\u00f3", "Biol\u00f3gus",
         "Pet", "Quest-napl\u00f3", "Chat-napl\u00f3", "Chat-be\u00e1ll\u00edt\u00e1s", "Prom\u00f3 k\u00f3d", "Kamera", "Men\u00fc", "UI mozgat"},
        {"Misiuni", "Clasament", "Vanatoare auto", "Erou", "Jurnal farm", "Inventar",
         "Inv. special", "Caracter", "Abilit\u0103\u021bi", "Teleport", "Mount",
         "Breasl\u0103", "Prieteni", "Mesaj", "Calendar", "Dungeon", "Hart\u0103",
         "Depozit", "Piatra dragon", "Switchbot", "Biolog", "Pet", "Jurnal misiuni", "Jurnal chat", "Set\u0103ri chat", "Cod promo", "Camer\u0103", "Meniu", "Mut\u0103 UI"},
        {"Quests", "Ranking", "Auto hunt", "Hero",
         "Farm log", "Inventory", "Special inv.", "Character",
         "Skills", "Teleport", "Mount", "Guild", "Friends", "Message", "Calendar",
         "Dungeon", "Map", "Storage", "Dragon stone", "Switchbot", "Biologist", "Pet",
         "Quest log", "Chat log", "Chat settings", "Promo code", "Camera", "Menu", "Move UI"},
        {"Quests", "Rangliste", "Auto-Jagd", "Held",
         "Farm-Log", "Inventar", "Spez. Inventar", "Charakter",
         "Fertigkeiten", "Teleport", "Reittier", "Gilde", "Freunde", "Nachricht",
         "Kalender", "Dungeon", "Karte", "Lager", "Drachenstein", "Switchbot", "Biologe",
         "Haustier", "Quest-Log", "Chat-Log", "Chat-Einst.", "Promo-Code", "Kamera", "Men\u00fc", "UI bewegen"},
        {"Zadania", "Ranking", "Auto polowanie", "Heros",
         "Dziennik farmy", "Ekwipunek", "Ekw. specjalny", "Posta\u0107",
         "Umiej\u0119tno\u015bci", "Teleport", "Wierzchowiec", "Gildia", "Przyjaciele", "Wiadomo\u015b\u0107",
         "Kalendarz", "Loch", "Mapa", "Magazyn", "Smoczy kamie\u0144", "Switchbot", "Biolog",
         "Zwierzak", "Dziennik misji", "Dziennik czatu", "Ust. czatu", "Kod promo", "Kamera", "Menu", "Przesu\u0144 UI"},
        {"G\u00f6revler", "S\u0131ralama", "Otomatik av", "Kahraman",
         "Farm g\u00fcnl\u00fc\u011f\u00fc", "Envanter", "\u00d6zel envanter", "Karakter",
         "Beceriler", "I\u015f\u0131nlan", "Binek", "Lonca", "Arkada\u015flar", "Mesaj", "Takvim",
         "Zindan", "Harita", "Depo", "Ejderha ta\u015f\u0131", "Efsun botu", "Biyolog", "Pet",
         "G\u00f6rev g\u00fcnl\u00fc\u011f\u00fc", "Sohbet kayd\u0131", "Sohbet ayar\u0131", "Promo kodu", "Kamera", "Men\u00fc", "Aray\u00fcz\u00fc ta\u015f\u0131"},
        {"Misiones", "Clasificaci\u00f3n", "Caza auto", "H\u00e9roe",
         "Registro farm", "Inventario", "Inv. especial", "Personaje",
         "Habilidades", "Teletransporte", "Montura", "Gremio", "Amigos", "Mensaje",
         "Calendario", "Mazmorra", "Mapa", "Almac\u00e9n", "Piedra drag\u00f3n", "Switchbot", "Bi\u00f3logo",
         "Mascota", "Diario misiones", "Registro chat", "Ajustes chat", "C\u00f3digo promo", "C\u00e1mara", "Men\u00fa", "Mover UI"},
        {"Missioni", "Classifica", "Caccia auto", "Eroe",
         "Registro farm", "Inventario", "Inv. speciale", "Personaggio",
         "Abilit\u00e0", "Teletrasporto", "Cavalcatura", "Gilda", "Amici", "Messaggio",
         "Calendario", "Dungeon", "Mappa", "Magazzino", "Pietra drago", "Switchbot", "Biologo",
         "Animale", "Diario missioni", "Registro chat", "Impost. chat", "Codice promo", "Telecamera",
         "Menu", "Sposta UI"},
    };
    /**
     * Pill caption per language index; the pill prefixes it with an arrow, or with a drag marker
     * in edit mode.
     */
    private static final String[] PILL_L = {
        "Gyorsmen\u00fc", "Meniu rapid", "Quick menu", "Schnellmen\u00fc",
        "Szybkie menu", "H\u0131zl\u0131 men\u00fc", "Men\u00fa r\u00e1pido", "Menu rapido"};
    private static final String[] DRAG_L = {
        "h\u00fazd", "trage", "drag", "ziehen", "przeci\u0105gnij", "s\u00fcr\u00fckle", "arrastra", "trascina"};
    private static final String[] GFX_L = {
        "Grafika", "Grafic\u0103", "Graphics", "Grafik", "Grafika", "Grafik", "Gr\u00e1ficos", "Grafica"};
    private static final String[] SIZE_L = {
        "M\u00e9ret", "M\u0103rime", "Size", "Gr\u00f6\u00dfe", "Rozmiar", "Boyut", "Tama\u00f1o", "Dimensione"};

    /**
     * The slider works in steps: (140-60)/5 = 16 positions, where progress p means 60 + 5p
     * percent, so p=8 is 100%.
     */
    private static final int SCALE_MIN = 60;
    private static final int SCALE_MAX = 140;
    private static final int SCALE_STEP = 5;

    private static final int GREEN = 0xFF3AD13A;

    private final Activity mAct;
    private final ViewGroup mLayout;
    private final Listener mListener;

    /**
     * -1 means the language has not been read yet; lang() fills it on first use and checkLang()
     * refreshes it.
     */
    private int mLang = -1;
    private LinearLayout mBar;
    private LinearLayout mRow;
    private HorizontalScrollView mScroll;
    private TextView mMore;
    private LinearLayout mScaleRow;
    /**
     * Set after the one-time scroll hint has run, so the hint plays once per instance.
     */
    private boolean mPeeked;
    private TextView mPill;

    /**
     * Position of the pill as a fraction of the layout's width and height, so it survives size
     * changes; -1 means use the default position.
     */
    private float mPosX = -1f, mPosY = -1f;

    /**
     * Persisted user choice. The bar collapses to the pill when this is false.
     */
    private boolean mOpen;
    private boolean mShown;
    /**
     * Set by tapping the pill so the bar shows even while mTargetVid is non-zero; setTarget clears
     * it whenever the target changes.
     */
    private boolean mOverride;
    private boolean mEdit;
    /**
     * A non-zero value hides the bar unless mOverride is set.
     */
    private int mTargetVid;

    private TextView mGfxItem;
    private LinearLayout mGfxRow;
    private TextView mSizeItem;
    private TextView mHideItem;

    private TextView mFpsItem;
    private TextView mPerfLabel;
    private boolean mTicking;
    /**
     * Filled by nativePerf. Index 0 is the fps; indices 1..7 feed the perf format string.
     */
    private final float[] mPerf = new float[8];
    private final Handler mUi = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every 1000 ms while mTicking is true. Once mTicking turns false, the next
     * run returns without re-posting, which ends the chain.
     */
    private final Runnable mTick = new Runnable() {
        @Override public void run() {
            if (!mTicking) return;
            checkLang();
            refreshPerf();
            mUi.postDelayed(this, 1000);
        }
    };

    /**
     * Reads only the persisted state; no views exist until build() runs.
     */
    QuickBar(Activity act, ViewGroup layout, Listener listener) {
        mAct = act;
        mLayout = layout;
        mListener = listener;
        SharedPreferences sp = prefs();
        mOpen = sp.getBoolean("open", true);
        mPosX = sp.getFloat("px", -1f);
        mPosY = sp.getFloat("py", -1f);
    }

    private int readLang() { return Tr.readLang(mAct); }

    private int lang() {
        if (mLang < 0) mLang = readLang();
        return mLang;
    }

    private String pill() { return PILL_L[lang()]; }

    /**
     * Runs on every call from the tick but acts only every third one, so the language is re-read
     * about every 3 s. On a change it rewrites every item label, which relies on mItems being in
     * IDS order.
     */
    private void checkLang() {
        if (++mLangTick < 3) return;
        mLangTick = 0;
        int now = readLang();
        if (now == mLang) return;
        mLang = now;
        // Bounded by both sizes so a shorter mItems (before build) cannot overrun.
        for (int i = 0; i < mItems.size() && i < IDS.length; i++) {
            setItemText(mItems.get(i), ICONS[i], LABELS_L[now][i], 0);
        }
        if (mGfxItem != null) setItemText(mGfxItem, "\uD83C\uDF9A", GFX_L[now], 0);
        if (mSizeItem != null) setItemText(mSizeItem, "\uD83D\uDCCF", SIZE_L[now], 0);
        if (mHideItem != null) setItemText(mHideItem, "\u25B2", Tr.HIDE[now], 0);
        if (mPill != null) {
            // Same pill text as setEdit produces. When not editing, the refreshPerf() that follows
            // may replace it with the fps variant.
            mPill.setText(mEdit ? "\u2725 " + pill() + " \u2013 " + DRAG_L[now] : "\u25BC " + pill());
        }
        Log.i(TAG, "[gyorssor] nyelv: " + LANGS[now]);
    }

    private SharedPreferences prefs() {
        return mAct.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    /**
     * Repeated calls with the same value do nothing. Views are built on the first show, and the
     * tick runs while shown or editing.
     */
    void setVisible(boolean show) {
        if (show == mShown) return;
        mShown = show;
        if (show && mBar == null) build();
        apply();
        setTicking(show || mEdit);
    }

    /**
     * Changing the target clears mOverride, so a new non-zero target hides the bar again even if
     * the user had opened it through the pill.
     */
    void setTarget(int vid) {
        if (vid == mTargetVid) return;
        mTargetVid = vid;
        mOverride = false;
        apply();
    }

    /**
     * Edit mode hides the bar, keeps the pill visible and makes it draggable; leaving edit mode
     * stores the final position. If the views were never built and edit is turned off, mPill is
     * null and only the flags change.
     */
    void setEdit(boolean on) {
        if (on == mEdit) return;
        mEdit = on;
        if (on && mBar == null) build();
        if (mPill != null) {
            mPill.setText(on ? "\u2725 " + pill() + " \u2013 " + DRAG_L[lang()]
                             : "\u25BC " + pill());
            // mDrag returns true for every event, so while it is attached the pill's click
            // listener does not fire, and a drag never opens the bar.
            mPill.setOnTouchListener(on ? mDrag : null);
        }
        if (!on) savePos();
        apply();
        setTicking(mShown || on);
        Log.i(TAG, "[gyorssor] szerkeszto mod " + (on ? "BE" : "KI"));
    }

    private void savePos() {
        prefs().edit().putFloat("px", mPosX).putFloat("py", mPosY).apply();
    }

    /**
     * Touch point and margins captured at ACTION_DOWN; moves are measured from them.
     */
    private float mDownX, mDownY;
    private int mDownL, mDownT;

    /**
     * Moves the pill by the raw finger delta since the down event, clamped inside the layout, and
     * stores the result as fractions. Example: layout 2000 px wide, pill 240 px, down at margin
     * 300, finger moved +100 gives l=400 and mPosX=0.2. Lifting or cancelling saves to prefs.
     */
    private final View.OnTouchListener mDrag = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent e) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPill.getLayoutParams();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getRawX(); mDownY = e.getRawY();
                    mDownL = lp.leftMargin; mDownT = lp.topMargin;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // At least 1 so the fraction division never divides by zero before layout.
                    int w = Math.max(1, mLayout.getWidth());
                    int h = Math.max(1, mLayout.getHeight());
                    int l = clamp(mDownL + (int) (e.getRawX() - mDownX), 0, w - mPill.getWidth());
                    int t = clamp(mDownT + (int) (e.getRawY() - mDownY), 0, h - mPill.getHeight());
                    mPosX = (float) l / w; mPosY = (float) t / h;
                    place();
                    return true;
                }
                case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                    savePos();
                    return true;
            }
            return true;
        }
    };


    /**
     * Turns the stored fractions into margins. Before the layout has been measured it uses the
     * display size, and unset fractions default to x = 15.5% of width and y = 0 (e.g. w=1000 gives
     * x=155). The pill is clamped so at least max(its width, 120dp) fits; the bar follows the
     * pill's margins.
     */
    private void place() {
        if (mBar == null) return;
        DisplayMetrics dm = mAct.getResources().getDisplayMetrics();
        int w = mLayout.getWidth() > 0 ? mLayout.getWidth() : dm.widthPixels;
        int h = mLayout.getHeight() > 0 ? mLayout.getHeight() : dm.heightPixels;
        float x = (mPosX >= 0f) ? mPosX * w : w * 0.155f;
        float y = (mPosY >= 0f) ? mPosY * h : 0;
        RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) mPill.getLayoutParams();
        pl.leftMargin = clamp((int) x, 0, w - Math.max(mPill.getWidth(), dp(120)));
        pl.topMargin = clamp((int) y, 0, h - Math.max(mPill.getHeight(), dp(40)));
        mPill.setLayoutParams(pl);
        RelativeLayout.LayoutParams bl = (RelativeLayout.LayoutParams) mBar.getLayoutParams();
        // bl.width is the fixed barW set in build(), so near the right edge the bar is pushed left
        // of the pill to stay on screen.
        bl.leftMargin = clamp(pl.leftMargin, 0, w - bl.width);
        bl.topMargin = clamp(pl.topMargin, 0, h - Math.max(mBar.getHeight(), dp(70)));
        mBar.setLayoutParams(bl);
    }

    /**
     * Central visibility rule. The bar shows only when not editing, shown, open, and either there
     * is no target or the user overrode it. The pill shows in edit mode or whenever the bar is
     * hidden while shown, so it acts as the way back. Example: shown, open, target 5, no override
     * gives bar gone, pill visible.
     */
    private void apply() {
        if (mBar == null) return;
        boolean visible = !mEdit && mShown && mOpen && (mTargetVid == 0 || mOverride);
        mBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        boolean showPill = mEdit || (mShown && !visible);
        mPill.setVisibility(showPill ? View.VISIBLE : View.GONE);
        place();
        // The graphics and size panels are anchored under the bar, so they are removed as soon as
        // the bar goes away.
        if (!visible && mGfxRow != null) { mLayout.removeView(mGfxRow); mGfxRow = null; }
        if (!visible && mScaleRow != null) { mLayout.removeView(mScaleRow); mScaleRow = null; }
        // The perf line follows its stored toggle but only while shown and not editing.
        setPerfLabel(mShown && !mEdit && prefs().getBoolean("perf", false));
        // The first time the bar appears, it scrolls 64dp right after 600 ms and back at 1500 ms
        // to hint that the row scrolls.
        if (visible && !mPeeked && mScroll != null) {
            mPeeked = true;
            mScroll.postDelayed(new Runnable() {
                @Override public void run() {
                    if (mScroll != null) mScroll.smoothScrollTo(dp(64), 0);
                }
            }, 600);
            mScroll.postDelayed(new Runnable() {
                @Override public void run() {
                    if (mScroll != null) mScroll.smoothScrollTo(0, 0);
                }
            }, 1500);
        }
    }

    /**
     * Persists the choice so the next session starts collapsed or open accordingly.
     */
    private void setOpen(boolean open) {
        mOpen = open;
        prefs().edit().putBoolean("open", open).apply();
        apply();
        Log.i(TAG, "[gyorssor] " + (open ? "kinyitva" : "osszecsukva"));
    }

    /**
     * Creates the bar: a scroll row holding fps, graphics and size items followed by the IDS
     * items, an overlaid "more" arrow at its right end, and a hide item outside the scroll. It
     * also creates the pill. Width is 66.5% and left offset 15.5% of the screen; e.g. 2400 px
     * gives left 372, width 1596.
     */
    private void build() {
        DisplayMetrics dm = mAct.getResources().getDisplayMetrics();
        int leftX = (int) (dm.widthPixels * 0.155f);
        int barW = (int) (dm.widthPixels * 0.665f);

        mBar = new LinearLayout(mAct);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable barBg = new GradientDrawable();
        // GradientDrawable radii go in pairs from top-left clockwise, so the top corners stay
        // square and the bottom ones are rounded 10dp.
        barBg.setCornerRadii(new float[] {0, 0, 0, 0, dp(10), dp(10), dp(10), dp(10)});
        barBg.setColor(0xB0101410);
        barBg.setStroke(dp(1), 0x9900A000);
        mBar.setBackground(barBg);
        mBar.setPadding(dp(6), 0, dp(4), dp(4));

        HorizontalScrollView scroll = new HorizontalScrollView(mAct);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setHorizontalFadingEdgeEnabled(true);
        scroll.setFadingEdgeLength(dp(44));
        mScroll = scroll;
        LinearLayout row = new LinearLayout(mAct);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mRow = row;

        // Created with id 0, so it gets no quick-action handler; its own click toggles the perf
        // line.
        mFpsItem = makeItem("--", "fps", 0);
        mFpsItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { togglePerf(); }
        });
        row.addView(mFpsItem);
        mGfxItem = makeItem("\uD83C\uDF9A", GFX_L[lang()], 0);
        mGfxItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showGfxChooser(); }
        });
        row.addView(mGfxItem);
        mSizeItem = makeItem("\uD83D\uDCCF", SIZE_L[lang()], 0);
        mSizeItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showScaleChooser(); }
        });
        row.addView(mSizeItem);
        // Cleared so a rebuild keeps mItems aligned index-for-index with IDS.
        mItems.clear();
        for (int i = 0; i < IDS.length; i++) {
            TextView item = makeItem(ICONS[i], LABELS_L[lang()][i], IDS[i]);
            mItems.add(item);
            row.addView(item);
        }
        scroll.addView(row);

        FrameLayout wrap = new FrameLayout(mAct);
        wrap.addView(scroll, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMore = new TextView(mAct);
        mMore.setText("\u203A");
        mMore.setTextColor(GREEN);
        mMore.setTypeface(Typeface.DEFAULT_BOLD);
        mMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        mMore.setIncludeFontPadding(false);
        mMore.setGravity(Gravity.CENTER);
        mMore.setPadding(dp(6), 0, dp(2), dp(6));
        mMore.setClickable(true);
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mScroll != null) {
                    // Scrolls by two thirds of the visible width, but at least 140dp.
                    mScroll.smoothScrollBy(Math.max(dp(140), mScroll.getWidth() * 2 / 3), 0);
                }
            }
        });
        wrap.addView(mMore, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER_VERTICAL | Gravity.END));
        mBar.addView(wrap, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The arrow is re-evaluated on every scroll and layout pass, so it hides once the row's
        // end is reached.
        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() { updateMore(); }
        });
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() { updateMore(); }
        });

        // Collapses the bar to the pill by setting mOpen to false and persisting it.
        mHideItem = makeItem("\u25B2", Tr.HIDE[lang()], 0);
        mHideItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { setOpen(false); }
        });
        mBar.addView(mHideItem);

        // Fixed pixel width; place() reads it back from bl.width when clamping.
        RelativeLayout.LayoutParams bl = new RelativeLayout.LayoutParams(barW,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        bl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bl.leftMargin = leftX;
        mLayout.addView(mBar, bl);

        mPill = new TextView(mAct);
        mPill.setText("\u25BC " + pill());
        mPill.setTextColor(GREEN);
        mPill.setTypeface(Typeface.DEFAULT_BOLD);
        mPill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mPill.setPadding(dp(18), dp(7), dp(18), dp(10));
        GradientDrawable pillBg = new GradientDrawable();
        pillBg.setCornerRadii(new float[] {0, 0, 0, 0, dp(10), dp(10), dp(10), dp(10)});
        pillBg.setColor(0xB0101410);
        pillBg.setStroke(dp(1), 0x9900A000);
        mPill.setBackground(pillBg);
        mPill.setClickable(true);
        // Forces the bar open even while a target is set, then setOpen runs apply().
        mPill.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mOverride = true;
                setOpen(true);
            }
        });
        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pl.leftMargin = leftX;
        mLayout.addView(mPill, pl);
        place();
        Log.i(TAG, "[gyorssor] felepitve (" + IDS.length + " gomb, " + (mOpen ? "nyitva" : "csukva") + ")");
    }

    /**
     * Holds only the IDS items, not the fps, graphics or size items, so index i matches IDS, ICONS
     * and LABELS_L.
     */
    private final ArrayList<TextView> mItems = new ArrayList<>();

    /**
     * Two-line button: icon above a smaller label. It has a pressed-state highlight, and gets a
     * click handler only when id > 0.
     */
    private TextView makeItem(String icon, String label, final int id) {
        TextView item = new TextView(mAct);
        setItemText(item, icon, label, 0);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(0xFFFFFFFF);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        item.setIncludeFontPadding(false);
        item.setLineSpacing(0, 0.92f);
        item.setMinWidth(dp(70));
        item.setMinHeight(dp(56));
        item.setPadding(dp(9), dp(7), dp(9), dp(6));
        item.setClickable(true);
        item.setFocusable(false);
        StateListDrawable sel = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(dp(6));
        pressed.setColor(0x6600C000);
        sel.addState(new int[] {android.R.attr.state_pressed}, pressed);
        sel.addState(new int[] {}, new GradientDrawable());
        item.setBackground(sel);
        if (id > 0) item.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(TAG, "[gyorssor] gomb " + id);
                if (mListener != null) mListener.onQuickAction(id);
            }
        });
        return item;
    }

    /**
     * Toggles the graphics panel: a second call closes it. It closes the scale panel first so only
     * one panel is open. The current setting is highlighted by matching its position against the
     * index in Tr.gfxNames.
     */
    private void showGfxChooser() {
        if (mGfxRow != null) {
            mLayout.removeView(mGfxRow);
            mGfxRow = null;
            return;
        }
        if (mScaleRow != null) { mLayout.removeView(mScaleRow); mScaleRow = null; }
        int cur = GameSettings.gfxPos(GameSettings.load(mAct).gfx);
        mGfxRow = new LinearLayout(mAct);
        mGfxRow.setOrientation(LinearLayout.HORIZONTAL);
        mGfxRow.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(10));
        bg.setColor(0xD0101410);
        bg.setStroke(dp(1), 0x9900A000);
        mGfxRow.setBackground(bg);
        mGfxRow.setPadding(dp(8), dp(6), dp(8), dp(8));
        TextView lab = new TextView(mAct);
        lab.setText(GFX_L[lang()] + ":");
        lab.setTextColor(GREEN);
        lab.setTypeface(Typeface.DEFAULT_BOLD);
        lab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        lab.setPadding(dp(4), 0, dp(10), 0);
        mGfxRow.addView(lab);
        final String[] names = Tr.gfxNames(mAct);
        for (int i = 0; i < names.length; i++) {
            final int pos = i;
            TextView opt = new TextView(mAct);
            opt.setText(names[i]);
            opt.setTextColor(i == cur ? 0xFF101410 : 0xFFFFFFFF);
            opt.setTypeface(Typeface.DEFAULT_BOLD);
            opt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            opt.setGravity(Gravity.CENTER);
            opt.setMinWidth(dp(96));
            opt.setMinHeight(dp(46));
            opt.setPadding(dp(12), dp(10), dp(12), dp(10));
            GradientDrawable ob = new GradientDrawable();
            ob.setCornerRadius(dp(8));
            ob.setColor(i == cur ? GREEN : 0x33FFFFFF);
            ob.setStroke(dp(1), 0x9900A000);
            opt.setBackground(ob);
            opt.setClickable(true);
            opt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Reloads settings fresh before changing gfx, so other saved fields are
                    // written back as loaded; the listener and toast follow, then the panel
                    // closes.
                    GameSettings s = GameSettings.load(mAct);
                    s.gfx = GameSettings.gfxFromPos(pos);
                    s.save(mAct);
                    if (mListener != null) mListener.onGfxChanged(s.gfx);
                    Toast.makeText(mAct, GFX_L[lang()] + ": " + names[pos], Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "[gyorssor] grafika -> " + s.gfx);
                    mLayout.removeView(mGfxRow);
                    mGfxRow = null;
                }
            });
            LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            olp.rightMargin = dp(8);
            mGfxRow.addView(opt, olp);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = ((RelativeLayout.LayoutParams) mBar.getLayoutParams()).leftMargin;
        // Panels sit 72dp below the bar's top and share its left margin.
        lp.topMargin = ((RelativeLayout.LayoutParams) mBar.getLayoutParams()).topMargin + dp(72);
        mLayout.addView(mGfxRow, lp);
    }

    /**
     * Toggles the scale panel, closing the graphics panel first. Opening shows the stored
     * percentage and the nearest lower slider step: a stored 1.23 shows 123% with progress 12
     * (120%); a stored 0.5 gives (50-60)/5 = -2, which is clamped to 0.
     */
    private void showScaleChooser() {
        if (mScaleRow != null) { mLayout.removeView(mScaleRow); mScaleRow = null; return; }
        if (mGfxRow != null) { mLayout.removeView(mGfxRow); mGfxRow = null; }
        int pct = Math.round(prefs().getFloat("ctlScale", 1.0f) * 100f);
        mScaleRow = new LinearLayout(mAct);
        mScaleRow.setOrientation(LinearLayout.HORIZONTAL);
        mScaleRow.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(10));
        bg.setColor(0xD0101410);
        bg.setStroke(dp(1), 0x9900A000);
        mScaleRow.setBackground(bg);
        mScaleRow.setPadding(dp(10), dp(6), dp(8), dp(8));
        mScaleRow.setClickable(true);
        final TextView label = new TextView(mAct);
        label.setTextColor(GREEN);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setMinWidth(dp(190));
        label.setText(Tr.s(mAct, Tr.CTL_SIZE) + ": " + pct + "%");
        mScaleRow.addView(label);
        final SeekBar bar = new SeekBar(mAct);
        bar.setMax((SCALE_MAX - SCALE_MIN) / SCALE_STEP);
        bar.setProgress(Math.max(0, Math.min(bar.getMax(), (pct - SCALE_MIN) / SCALE_STEP)));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Every progress change updates the label. Only user drags send a live, unsaved
            // preview; programmatic setProgress calls, as from the default button, report
            // user=false.
            @Override public void onProgressChanged(SeekBar sb, int p, boolean user) {
                int v = SCALE_MIN + p * SCALE_STEP;
                label.setText(Tr.s(mAct, Tr.CTL_SIZE) + ": " + v + "%");
                if (user && mListener != null) mListener.onControlsScale(v / 100f, false);
            }
            @Override public void onStartTrackingTouch(SeekBar sb) { }
            // Releasing the slider is the only drag step that stores the value.
            @Override public void onStopTrackingTouch(SeekBar sb) {
                commitScale(SCALE_MIN + sb.getProgress() * SCALE_STEP);
            }
        });
        mScaleRow.addView(bar, new LinearLayout.LayoutParams(dp(300), dp(46)));
        TextView def = makeSmallButton(Tr.s(mAct, Tr.DEFAULT));
        def.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Progress 8 is 100%. commitScale then stores it and notifies the host with
                // save=true.
                bar.setProgress((100 - SCALE_MIN) / SCALE_STEP);
                label.setText(Tr.s(mAct, Tr.CTL_SIZE) + ": 100%");
                commitScale(100);
            }
        });
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlp.leftMargin = dp(8);
        mScaleRow.addView(def, dlp);
        TextView ok = makeSmallButton("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            // Only closes the panel; the value was already committed on release or by the default
            // button.
            @Override public void onClick(View v) { mLayout.removeView(mScaleRow); mScaleRow = null; }
        });
        mScaleRow.addView(ok, new LinearLayout.LayoutParams(dlp));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = ((RelativeLayout.LayoutParams) mBar.getLayoutParams()).leftMargin;
        lp.topMargin = ((RelativeLayout.LayoutParams) mBar.getLayoutParams()).topMargin + dp(72);
        mLayout.addView(mScaleRow, lp);
    }

    /**
     * Stores the scale as a fraction, e.g. 85 becomes 0.85, and tells the host to keep it.
     */
    private void commitScale(int pct) {
        prefs().edit().putFloat("ctlScale", pct / 100f).apply();
        if (mListener != null) mListener.onControlsScale(pct / 100f, true);
        Log.i(TAG, "[gyorssor] iranyitas merete -> " + pct + "%");
    }

    /**
     * Builds icon, newline, label, with the label at 46% size. An iconColor of 0 leaves the icon
     * in the view's default color; otherwise the icon alone is tinted.
     */
    private static void setItemText(TextView item, String icon, String label, int iconColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(icon);
        int iconEnd = sb.length();
        if (iconColor != 0)
            sb.setSpan(new ForegroundColorSpan(iconColor), 0, iconEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append('\n').append(label);
        sb.setSpan(new RelativeSizeSpan(0.46f), iconEnd, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setText(sb);
    }


    private int mLangTick;

    /**
     * Removing pending callbacks before posting keeps a single tick chain even if the state flips
     * quickly.
     */
    private void setTicking(boolean on) {
        if (on == mTicking) return;
        mTicking = on;
        mUi.removeCallbacks(mTick);
        if (on) mUi.post(mTick);
    }

    /**
     * nativePerf returns how many values it filled. If the native method is not linked, n stays 0
     * and the readout shows "--". The fps color is green from 50, amber from 30 and red below;
     * e.g. 42 is amber.
     */
    private void refreshPerf() {
        if (mBar == null) return;
        int n = 0;
        try { n = DFMT2Activity.nativePerf(mPerf); } catch (UnsatisfiedLinkError e) { }
        int fps = (n >= 1) ? Math.round(mPerf[0]) : 0;
        int tint = fps >= 50 ? GREEN : (fps >= 30 ? 0xFFF0C040 : 0xFFF05050);
        if (mFpsItem != null) setItemText(mFpsItem, fps > 0 ? String.valueOf(fps) : "--", "fps",
            fps > 0 ? tint : 0);
        if (mPill != null && !mEdit) {
            // Outside edit mode the pill also shows the fps, e.g. "▼ Quick menu · 58 fps".
            mPill.setText(fps > 0 ? "\u25BC " + pill() + " \u00B7 " + fps + " fps" : "\u25BC " + pill());
        }
        // The detailed line needs all eight values. Locale.ROOT keeps decimal points independent
        // of the device locale.
        if (mPerfLabel != null && n >= 8) {
            mPerfLabel.setText(String.format(Locale.ROOT, Tr.s(mAct, Tr.PERF), fps, mPerf[1],
                mPerf[2], mPerf[3], mPerf[4], Math.round(mPerf[5]), Math.round(mPerf[6]),
                Math.round(mPerf[7])));
        }
    }

    /**
     * The new state comes from whether the label exists, not from the stored flag, and the flag is
     * then rewritten to match.
     */
    private void togglePerf() {
        boolean on = mPerfLabel == null;
        prefs().edit().putBoolean("perf", on).apply();
        setPerfLabel(on);
        Log.i(TAG, "[gyorssor] teljesitmeny-sor " + (on ? "BE" : "KI"));
    }

    /**
     * Turning it on is a no-op when the label already exists or the bar is not built, since its
     * top margin comes from the bar. It sits 68dp below the bar's top, centered, and is filled at
     * once instead of waiting for the next tick.
     */
    private void setPerfLabel(boolean on) {
        if (!on) {
            if (mPerfLabel != null) { mLayout.removeView(mPerfLabel); mPerfLabel = null; }
            return;
        }
        if (mPerfLabel != null || mBar == null) return;
        mPerfLabel = new TextView(mAct);
        mPerfLabel.setTextColor(GREEN);
        mPerfLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        mPerfLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mPerfLabel.setPadding(dp(8), dp(3), dp(8), dp(3));
        mPerfLabel.setSingleLine(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(5));
        bg.setColor(0x99000000);
        mPerfLabel.setBackground(bg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = ((RelativeLayout.LayoutParams) mBar.getLayoutParams()).topMargin + dp(68);
        mLayout.addView(mPerfLabel, lp);
        refreshPerf();
    }

    private void updateMore() {
        if (mMore == null || mScroll == null || mRow == null) return;
        // The arrow stays until the scroll's right edge is within 6dp of the row's end. INVISIBLE
        // keeps its space, so the layout does not shift.
        boolean more = mScroll.getScrollX() + mScroll.getWidth() < mRow.getWidth() - dp(6);
        mMore.setVisibility(more ? View.VISIBLE : View.INVISIBLE);
    }

    private TextView makeSmallButton(String text) {
        TextView b = new TextView(mAct);
        b.setText(text);
        b.setTextColor(0xFFFFFFFF);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        b.setGravity(Gravity.CENTER);
        b.setMinWidth(dp(72));
        b.setMinHeight(dp(46));
        b.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(8));
        bg.setColor(0x33FFFFFF);
        bg.setStroke(dp(1), 0x9900A000);
        b.setBackground(bg);
        b.setClickable(true);
        return b;
    }

    /**
     * Converts dp to pixels with the current density, truncating the fraction.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
            mAct.getResources().getDisplayMetrics());
    }

    /**
     * When hi < lo, e.g. a view wider than the layout, it returns lo, so margins become 0 instead
     * of negative.
     */
    private static int clamp(int v, int lo, int hi) { return hi < lo ? lo : (v < lo ? lo : (v > hi ? hi : v)); }
}
