/*
 * Stand-in for SDL2's Java glue (org.libsdl.app.SDLActivity), which no package registry serves.
 * It holds only what this project calls: onCreate loads the libraries that getLibraries() names,
 * then makes a RelativeLayout holding the SurfaceView the content view; key presses go to the
 * native side (libSDL2, a stand-in in stubs/jni).
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SDLActivity extends Activity {

    protected static ViewGroup mLayout;
    protected static SurfaceView mSurface;

    protected String[] getLibraries() {
        return new String[] { "SDL2" };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String lib : getLibraries()) System.loadLibrary(lib);
        mSurface = new SurfaceView(this);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mSurface);
        setContentView(mLayout);
    }

    public static native void onNativeKeyDown(int keycode);

    public static native void onNativeKeyUp(int keycode);
}
