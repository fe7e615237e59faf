/*
 * Shows a one-line text entry bar over the SDL surface for a field that the native side opens with
 * show, and keeps it in step with that side. The native side drives the bar through show, sync,
 * hide and requestKeyboard, which carry a field id plus sequence or revision numbers. Each user
 * edit goes out through sendText with a growing serial, and Enter or Tab are injected as SDL key
 * presses. User closes (Back, X, keyboard hidden, focus lost) report through nativeTextBarClosed
 * with the static close counter. The bar's position follows the keyboard height. The methods touch
 * views, so they must run on the UI thread, and mHandler callbacks are posted to the main looper.
 */
package hu.velritor.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.libsdl.app.SDLActivity;

final class GameTextBar {

    private static final String TAG = "DFMT2";

    /**
     * Bit flags combined in show's flags argument; they pick the input type, IME action, label and
     * whether Next is shown.
     */
    static final int F_SECRET = 1;
    static final int F_NUMBER = 2;
    static final int F_HASTAB = 4;
    static final int F_LONG   = 8;

    /**
     * Reason codes passed to nativeTextBarClosed and remembered in mLastCloseReason for resends.
     */
    static final int REASON_BACK    = 1;
    static final int REASON_BUTTON  = 2;
    static final int REASON_IME_HIDDEN = 3;
    static final int REASON_PAUSE      = 4;
    static final int REASON_FOCUS      = 5;

    private final Context mCtx;
    private final Handler mUi = new Handler(Looper.getMainLooper());
    private final InputMethodManager mImm;
    private final ViewGroup mLayout;
    private final View mSurface;
    private final LinearLayout mRoot;
    private final TextView mLabel;
    private final BarEdit mEdit;
    private final Button mNext;

    /**
     * Starts as REASON_BUTTON, so a resend before any user close still carries a defined reason.
     */
    private int mLastCloseReason = REASON_BUTTON;

    private int mFieldId;
    /**
     * mSerial numbers outgoing text messages and is reset to 0 on every show; mRev is the newest
     * revision accepted from show or sync.
     */
    private int mSerial;
    private int mRev;
    private int mFlags;
    /**
     * Nesting depth of programmatic edits; while above zero, onUserEdit ignores changes so text
     * set by code is not echoed back.
     */
    private int mSuppress;
    private boolean mVisible;
    /**
     * Uptime of the last show or requestKeyboard; the keyboard-hidden grace window is measured
     * from here.
     */
    private long mShowTime;

    /**
     * mCurKb is the reported keyboard height in pixels, 0 when hidden; mLastKb keeps the last
     * nonzero height so place can still anchor above the keyboard.
     */
    private int mCurKb;
    private int mLastKb;

    /**
     * Only after a nonzero height has been seen does a zero height count as the keyboard being
     * hidden and arm mImeHiddenCheck.
     */
    private boolean mKbSeen;

    /**
     * Milliseconds left in the grace window, negative once it has passed; for example, shown at
     * 10000 and now 10250 gives 350.
     */
    private long graceLeft() {
        return mShowTime + IME_HIDE_GRACE_MS - SystemClock.uptimeMillis();
    }

    private static final long IME_HIDE_WAIT_MS = 250;
    private static final long IME_HIDE_GRACE_MS = 600;

    // Counts user-initiated closes; show/requestKeyboard calls older than this are answered with a resend.
    private static int sCloseGen;

    /**
     * Scratch buffers reused by updatePadding so layout passes do not allocate.
     */
    private final Rect mTmpRect = new Rect();
    private final int[] mTmpLoc = new int[2];

    /**
     * EditText that feeds its edits, editor actions, focus loss and Back, Escape and Tab keys into
     * the bar's logic.
     */
    final class BarEdit extends EditText {
        BarEdit(Context ctx) {
            super(ctx);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            setTextColor(Color.WHITE);
            setSingleLine(true);
            setHorizontallyScrolling(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(6));
            bg.setColor(Color.rgb(20, 30, 20));
            bg.setStroke(dp(1), GREEN);
            setBackground(bg);
            setPadding(dp(10), dp(6), dp(10), dp(6));

            if (Build.VERSION.SDK_INT >= 26) {
                ApiModelHelper.setAutofillImportance(this, View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            setImeOptions(imeOptionsFor(0));
            // The watcher records where the last change started and how many characters it
            // inserted, so onUserEdit can tell a single typed newline from pasted text.
            addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int i, int c, int a) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mChangeStart = start;
                    mChangeCount = count;
                }
                public void afterTextChanged(Editable s) { onUserEdit(s); }
            });
            setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                    // A hardware Enter acts only on its first down event; key up and repeats are
                    // consumed with no effect. An IME action button gives a null event and acts at
                    // once.
                    if (event != null && (event.getAction() != KeyEvent.ACTION_DOWN
                            || event.getRepeatCount() > 0)) return true;
                    // Text goes out before Enter so the native side has the final text when it
                    // handles the key.
                    if (mVisible) { sendText(); sendKey(KeyEvent.KEYCODE_ENTER); }
                    return true;
                }
            });
            setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    mUi.removeCallbacks(mFocusCheck);
                    // Focus loss is checked 150 ms later instead of at once, and any focus change
                    // cancels the pending check. A focus that quickly comes back therefore does
                    // not close the bar.
                    if (!hasFocus && mVisible) mUi.postDelayed(mFocusCheck, 150);
                }
            });
        }

        @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Back is caught before the IME handles it. Both down and up are consumed, and the bar
            // closes only on an uncanceled key up.
            if (keyCode == KeyEvent.KEYCODE_BACK && mVisible) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
                    closeByUser(REASON_BACK);
                return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Escape closes on key down; closeByUser itself returns early when the bar is already
            // hidden.
            if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                closeByUser(REASON_BACK);
                return true;
            }
            // Tab sends the current text, then injects one Tab per press; auto-repeats are
            // swallowed.
            if (keyCode == KeyEvent.KEYCODE_TAB) {
                if (event.getRepeatCount() == 0 && mVisible) {
                    sendText();
                    sendKey(KeyEvent.KEYCODE_TAB);
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // The matching key ups are consumed so they reach no default handling.
            if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_TAB)
                return true;
            return super.onKeyUp(keyCode, event);
        }
    }

    private static final int GREEN = Color.rgb(58, 209, 58);

    /**
     * The bar is built as label, edit field taking the remaining width, then Next, OK and X
     * buttons, and is added hidden. kbHeight, clamped to at least 0, seeds both stored heights.
     * The rules use RelativeLayout params, so layout is expected to be a RelativeLayout.
     */
    GameTextBar(Context ctx, ViewGroup layout, View surface, int kbHeight) {
        mCtx = ctx;
        mLayout = layout;
        mSurface = surface;
        mImm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        mLastKb = mCurKb = Math.max(0, kbHeight);
        mRoot = new LinearLayout(ctx);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        mRoot.setBackgroundColor(0xE6101410);
        // A clickable root consumes touches on the bar's background, so they do not fall through
        // to the surface behind it.
        mRoot.setClickable(true);
        mRoot.setPadding(dp(16), dp(6), dp(16), dp(6));

        mLabel = new TextView(ctx);
        mLabel.setTextColor(GREEN);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLabel.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(10);
        mRoot.addView(mLabel, lp);

        mEdit = new BarEdit(ctx);
        mRoot.addView(mEdit, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mNext = makeButton(Tr.s(ctx, Tr.NEXT), false);
        mNext.setOnClickListener(new View.OnClickListener() {
            // Next injects only Tab; the text has already gone out from onUserEdit on each change.
            public void onClick(View v) { if (mVisible) sendKey(KeyEvent.KEYCODE_TAB); }
        });
        addButton(mNext);
        final Button ok = makeButton("OK", true);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mVisible) {
                    sendText();
                    sendKey(KeyEvent.KEYCODE_ENTER);
                }
            }
        });
        addButton(ok);
        // Symbol glyph on API 24 and later, the plain letter before that.
        Button x = makeButton(Build.VERSION.SDK_INT >= 24 ? "\u2715" : "X", false);
        x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { closeByUser(REASON_BUTTON); }
        });
        addButton(x);

        mRoot.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(mRoot, rlp);
    }

    void show(int fieldId, int closeGen, int rev, String text, int flags, int max, String prompt) {
        // A show older than the last user close is stale. For example, after a close sets
        // sCloseGen to 3, a show with closeGen 2 is answered by resending that close instead of
        // reopening.
        if (closeGen < sCloseGen) {
            resendClose();
            return;
        }
        if (text == null) text = "";
        // True when switching fields on a bar that is already open.
        boolean switching = mVisible;
        mSuppress++;
        try {
            mFieldId = fieldId;
            mSerial = 0;
            mRev = rev;
            mFlags = flags;
            mLabel.setText(labelFor(flags, prompt));
            mNext.setVisibility((flags & F_HASTAB) != 0 ? View.VISIBLE : View.GONE);
            // The length cap is never below the initial text, so a longer text is not cut: max 8
            // with 12 characters gives a cap of 12. A max of 0 or less removes the cap.
            setFilterMax(max > 0 ? Math.max(max, text.length()) : -1);

            int inputType = inputTypeFor(flags);
            int imeOptions = imeOptionsFor(flags);
            boolean typeChanged = mEdit.getInputType() != inputType;
            boolean imeChanged = mEdit.getImeOptions() != imeOptions;
            if (imeChanged) mEdit.setImeOptions(imeOptions);
            if (typeChanged) {
                mEdit.setInputType(inputType);
            } else if (imeChanged && switching) {
                mImm.restartInput(mEdit);
            }
            replaceText(text);
            mEdit.setSelection(mEdit.length());
        } finally {
            mSuppress--;
        }
        // Baseline for sendText, so the initial text is not sent back.
        mLastText = mEdit.getText().toString();

        mShowTime = SystemClock.uptimeMillis();
        // If the keyboard is not up yet, its zero height right after show must not close the bar.
        mKbSeen = mCurKb > 0;
        updatePadding(null);
        place();
        if (!mVisible) {
            mRoot.setVisibility(View.VISIBLE);
            mVisible = true;
        }
        mEdit.requestFocus();
        showKeyboard();
        // The logged length is -1 for secret fields.
        Log.i(TAG, "[textbar] show mezo=" + mFieldId + " jelzo=" + flags + " max=" + max +
                " hossz=" + ((flags & F_SECRET) != 0 ? -1 : text.length()) +
                (switching ? " (atallas)" : ""));
    }

    private int mChangeStart;
    private int mChangeCount;
    private String mLastText = "";
    private int mFilterMax = -1;

    void sync(int fieldId, int rev, int serial, String text) {
        if (!mVisible || fieldId != mFieldId) return;
        // Updates older than the newest state are dropped. With mRev 5 and mSerial 3, rev 5 serial
        // 2 is ignored and rev 6 serial 0 is applied.
        if (rev < mRev || (rev == mRev && serial < mSerial)) return;
        mRev = rev;
        if (text == null) text = "";
        if (!text.equals(mEdit.getText().toString())) {
            mSuppress++;
            try {
                // Raises an existing cap so synced text longer than it is not cut.
                if (mFilterMax >= 0 && text.length() > mFilterMax) setFilterMax(text.length());
                replaceText(text);
                mEdit.setSelection(mEdit.length());
            } finally {
                mSuppress--;
            }
        }
        // Keeps sendText from echoing synced text back.
        mLastText = mEdit.getText().toString();
    }

    void hide(int fieldId) {
        // Unlike closeByUser, this reports nothing back to the native side.
        if (fieldId != mFieldId) return;
        hideLocal();
    }

    void requestKeyboard(int fieldId, int closeGen) {
        // While the bar is closed, a request older than the last user close gets the close resent.
        if (!mVisible) {
            if (closeGen < sCloseGen) resendClose();
            return;
        }
        if (fieldId != mFieldId) return;
        mShowTime = SystemClock.uptimeMillis();
        mUi.removeCallbacks(mImeHiddenCheck);
        if (!mEdit.hasFocus()) mEdit.requestFocus();
        showKeyboard();
        // If the keyboard had been up and is now gone, the hidden check runs after a full grace
        // period. If the keyboard does not return by then, the bar closes.
        if (mCurKb == 0 && mKbSeen) mUi.postDelayed(mImeHiddenCheck, IME_HIDE_GRACE_MS);
    }

    boolean isOpen() { return mVisible; }

    void closeByUser(int reason) {
        if (!mVisible) return;
        hideLocal();
        // sCloseGen is raised before reporting, so every show or request carrying an older closeGen
        // is treated as stale.
        mLastCloseReason = reason;
        Log.i(TAG, "[textbar] a jatekos zarta: mezo=" + mFieldId + " ok=" + reason);
        DFMT2Activity.nativeTextBarClosed(mFieldId, ++sCloseGen, reason);
    }

    private void resendClose() {
        Log.i(TAG, "[textbar] zaras ujrakuldve: mezo=" + mFieldId + " szamlalo=" + sCloseGen);
        // Repeats the last close with the current counter and reason, without raising the counter.
        DFMT2Activity.nativeTextBarClosed(mFieldId, sCloseGen, mLastCloseReason);
    }

    void onLayoutChanged(Rect visibleFrame) {
        if (mVisible) updatePadding(visibleFrame);
    }

    void onKeyboardHeight(int heightPx) {
        // Heights are recorded even while the bar is hidden, so the next show places the bar
        // correctly.
        mCurKb = Math.max(0, heightPx);
        if (mCurKb > 0) {
            mLastKb = mCurKb;
            mKbSeen = true;
            mUi.removeCallbacks(mImeHiddenCheck);
        }
        if (!mVisible) return;
        updatePadding(null);
        place();
        // A zero height after the keyboard was seen arms the close check. It waits at least 250
        // ms, or until the grace window ends if that is later: 100 ms after show it waits 500, 2 s
        // after show it waits 250.
        if (mCurKb == 0 && mKbSeen) {
            mUi.removeCallbacks(mImeHiddenCheck);
            mUi.postDelayed(mImeHiddenCheck, Math.max(IME_HIDE_WAIT_MS, graceLeft()));
        }
    }

    void debugSetText(String text) {
        if (!mVisible) {
            Log.i(TAG, "[textbar] debug: a sav zarva");
            return;
        }
        // Filters are lifted so the length cap is bypassed, then restored. The change is not
        // suppressed, so it passes through onUserEdit and is sent.
        InputFilter[] old = mEdit.getFilters();
        mEdit.setFilters(new InputFilter[0]);
        try {
            Editable txt = mEdit.getText();
            txt.replace(0, txt.length(), text);
        } finally {
            mEdit.setFilters(old);
        }
    }

    // A single newline just typed acts as Enter; any other line break becomes a space.
    private void onUserEdit(Editable s) {
        // The scan runs backwards so deleting a character does not shift indices still to be
        // visited. Only the newline at the change start of a one-character insert is removed;
        // others become spaces, so pasting "a\nb" yields "a b". Edits run under mSuppress, so the
        // nested afterTextChanged returns early. Enter is sent after the text.
        if (mSuppress > 0 || !mVisible) return;
        int start = mChangeStart;
        boolean typedEnter = mChangeCount == 1 && start >= 0 && start < s.length()
                && s.charAt(start) == '\n';
        for (int i = s.length() - 1; i >= 0; i--) {
            char ch = s.charAt(i);
            if (ch == '\n' || ch == '\r') {
                mSuppress++;
                try {
                    if (typedEnter && i == start) s.delete(i, i + 1);
                    else s.replace(i, i + 1, " ");
                } finally {
                    mSuppress--;
                }
            }
        }
        sendText();
        if (typedEnter) sendKey(KeyEvent.KEYCODE_ENTER);
    }

    private void sendText() {
        String t = mEdit.getText().toString();
        // Unchanged text is not resent, and the serial only grows when a message actually goes
        // out. It carries the revision from the last show or sync.
        if (t.equals(mLastText)) return;
        mLastText = t;
        DFMT2Activity.nativeTextBarText(mFieldId, ++mSerial, mRev, t);
    }

    private static void sendKey(int keyCode) {
        // Sends a full press as a down event followed by an up event.
        SDLActivity.onNativeKeyDown(keyCode);
        SDLActivity.onNativeKeyUp(keyCode);
    }

    private void hideLocal() {
        if (!mVisible) return;
        mVisible = false;
        // Pending retries and checks are cancelled first so none fires against a hidden bar. The
        // text is cleared under mSuppress so the clear is not sent, and focus goes back to the
        // surface.
        mUi.removeCallbacks(mRetryShow);
        mUi.removeCallbacks(mImeHiddenCheck);
        mUi.removeCallbacks(mFocusCheck);
        mImm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        mSuppress++;
        try {
            mEdit.getText().clear();
        } finally {
            mSuppress--;
        }
        mLastText = "";
        mRoot.setVisibility(View.GONE);
        mEdit.clearFocus();
        mSurface.requestFocus();
    }

    private void replaceText(String s) {
        Editable e = mEdit.getText();
        // Equal text is skipped, so no input restart happens. If the IME has a composing region,
        // its spans are removed before the replace and input is restarted afterwards so the IME
        // drops its stale composition.
        if (e.toString().equals(s)) return;
        boolean composing = BaseInputConnection.getComposingSpanStart(e) != -1;
        if (composing) BaseInputConnection.removeComposingSpans(e);
        e.replace(0, e.length(), s);
        if (composing) mImm.restartInput(mEdit);
    }

    private void setFilterMax(int max) {
        // -1 means no cap; the whole filter array is replaced only when the value changes.
        if (max == mFilterMax) return;
        mFilterMax = max;
        mEdit.setFilters(max >= 0 ? new InputFilter[]{new InputFilter.LengthFilter(max)}
                : new InputFilter[0]);
    }

    private void showKeyboard() {
        mUi.removeCallbacks(mRetryShow);
        // The show request is posted to the edit's queue so it runs after pending focus work, and
        // a retry follows after 150 ms.
        mEdit.post(new Runnable() { public void run() {
            if (mVisible) mImm.showSoftInput(mEdit, 0);
        }});
        mUi.postDelayed(mRetryShow, 150);
    }
    private final Runnable mRetryShow = new Runnable() { public void run() {
        if (!mVisible) return;
        if (!mEdit.hasFocus()) mEdit.requestFocus();
        // The retry acts only if the IME is not serving the edit or no keyboard height has
        // arrived. On API 30 and later it also asks the insets controller.
        if (!mImm.isActive(mEdit) || mCurKb <= 0) {
            mImm.showSoftInput(mEdit, 0);
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController ic = ApiModelHelper.getInsetsController(mEdit);
                if (ic != null) ic.show(WindowInsets.Type.ime());
            }
        }
    }};

    // Closes the bar once the soft keyboard stays hidden past the grace period, unless a hardware keyboard is present.
    private final Runnable mImeHiddenCheck = new Runnable() { public void run() {
        if (!mVisible || mCurKb > 0) return;
        long left = graceLeft();
        // Inside the grace window it reposts itself for the remaining time instead of closing. A
        // connected hardware keyboard keeps the bar open.
        if (left > 0) { mUi.postDelayed(this, left); return; }
        if (mCtx.getResources().getConfiguration().hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_NO) return;
        closeByUser(REASON_IME_HIDDEN);
    }};

    private final Runnable mFocusCheck = new Runnable() { public void run() {
        if (mVisible && !mEdit.hasFocus()) closeByUser(REASON_FOCUS);
    }};

    private void updatePadding(Rect visibleFrame) {
        // Side padding is at least 16 dp and widens to the display cutout's safe insets on API 28
        // and later.
        int padL = dp(16), padR = dp(16);
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout dc = null;
            WindowInsets wi = mLayout.getRootWindowInsets();
            if (wi != null) dc = wi.getDisplayCutout();
            if (dc != null) {
                padL = Math.max(padL, dc.getSafeInsetLeft());
                padR = Math.max(padR, dc.getSafeInsetRight());
            }
        }
        Rect vis = visibleFrame;
        try {
            if (vis == null) {
                mLayout.getWindowVisibleDisplayFrame(mTmpRect);
                vis = mTmpRect;
            }
            mLayout.getLocationOnScreen(mTmpLoc);
            int lw = mLayout.getWidth();
            // The padding also widens by the visible frame's inset on each side plus 8 dp, but
            // only if that inset is positive and at most a quarter of the layout width. For lw
            // 1000 at x 0 with vis.left 80, 80 is within 250, so padL becomes max(16 dp, 80 + 8
            // dp).
            if (lw > 0 && vis.width() > 0) {
                int insL = vis.left - mTmpLoc[0];
                int insR = (mTmpLoc[0] + lw) - vis.right;
                int maxInset = lw / 4;
                if (insL > 0 && insL <= maxInset) padL = Math.max(padL, insL + dp(8));
                if (insR > 0 && insR <= maxInset) padR = Math.max(padR, insR + dp(8));
            }
        } catch (RuntimeException ignored) {}
        // Padding is set only when it changes, avoiding extra layout passes.
        if (mRoot.getPaddingLeft() != padL || mRoot.getPaddingRight() != padR)
            mRoot.setPadding(padL, dp(6), padR, dp(6));
    }

    private void place() {
        // With a known height, the bar sits at the bottom with a margin of that height plus 2 dp,
        // for example 700 px plus 2 dp. With no height known yet, it sits at the top.
        int kb = mCurKb > 0 ? mCurKb : mLastKb;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (kb > 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = kb + dp(2);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        mRoot.setLayoutParams(lp);
    }

    private static String labelFor(int flags, String prompt) {
        // Checks are ordered: prompt "id" wins over the secret flag, and the secret flag wins over
        // prompt "name".
        if ("id".equals(prompt)) return Tr.s(null, Tr.F_ID);
        if ((flags & F_SECRET) != 0) return Tr.s(null, Tr.F_PASSWORD);
        if ("name".equals(prompt)) return Tr.s(null, Tr.F_CHARNAME);
        if ((flags & F_NUMBER) != 0) return Tr.s(null, Tr.F_NUMBER);
        if ((flags & F_LONG) != 0) return Tr.s(null, Tr.F_MESSAGE);
        return Tr.s(null, Tr.F_TEXT);
    }

    private Button makeButton(String text, boolean filled) {
        Button b = new Button(mCtx);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setTextColor(filled ? Color.BLACK : GREEN);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(6));
        bg.setColor(filled ? GREEN : Color.TRANSPARENT);
        bg.setStroke(dp(2), GREEN);
        b.setBackground(bg);
        b.setPadding(dp(14), dp(8), dp(14), dp(8));
        b.setMinWidth(dp(56));
        b.setMinimumWidth(dp(56));
        b.setMinHeight(dp(48));
        b.setMinimumHeight(dp(48));
        // Buttons never take focus, so tapping one does not pull focus from the edit and trigger
        // mFocusCheck.
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        return b;
    }

    private void addButton(Button b) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        mRoot.addView(b, lp);
    }

    private int dp(float v) {
        // Converts using display density; the fraction is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mCtx.getResources().getDisplayMetrics());
    }

    private static int imeOptionsFor(int flags) {
        // Long fields get a Send action and others Done. The flags keep the IME out of fullscreen
        // and extract mode and ask it not to learn from the input.
        return ((flags & F_LONG) != 0 ? EditorInfo.IME_ACTION_SEND : EditorInfo.IME_ACTION_DONE)
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN |
                        EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
    }

    private static int inputTypeFor(int flags) {
        boolean secret = (flags & F_SECRET) != 0;
        boolean number = (flags & F_NUMBER) != 0;
        // Secret and number together give a numeric password; suggestions stay off for every text
        // variant.
        if (secret && number) return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        if (secret) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        if (number) return InputType.TYPE_CLASS_NUMBER;
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    }
}
