// Small working replacement for the Paper storage library, which no registry here serves.
package io.paperdb;

import android.content.Context;

import java.io.File;

/** Storage kept under the app's files folder, so it lasts across activities and starts. */
public class Paper {

    private static File folder;

    public static void init(Context context) {
        folder = new File(context.getFilesDir(), "io.paperdb");
    }

    /**
     * Without init, real Paper throws; this stub doesn't.
     */
    public static Book book() {
        return new Book(folder);
    }
}
