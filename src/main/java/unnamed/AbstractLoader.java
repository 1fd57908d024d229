/*
 * Base for loaders: subclasses implement loadWithPolicy, may override the empty onProgress hook,
 * and print as their class name.
 */
package unnamed;

import android.os.StrictMode;

import java.io.IOException;

public abstract class AbstractLoader {
    public abstract int loadWithPolicy(String urlSource, int total, StrictMode.ThreadPolicy threadPolicy) throws IOException;

    public void onProgress(int progress) throws IOException {
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
