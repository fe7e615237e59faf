package hu.velritor.mobile;

import android.system.Os;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric drops Os.setenv; this keeps what the app sets in the native side's environment. */
@Implements(Os.class)
public class EnvShadow {
    private static final Map<String, String> ENV = new HashMap<>();

    @Implementation
    protected static void setenv(String name, String value, boolean overwrite) {
        if (overwrite || !ENV.containsKey(name)) ENV.put(name, value);
    }

    @Implementation
    protected static String getenv(String name) {
        return ENV.get(name);
    }
}
