// Stand-in for the catvod utility library (not served by any registry): local file paths.
package com.github.catvod.utils;

import java.io.File;

public class Path {

    /**
     * Whether the local file exists; a file:// address counts as its path.
     */
    public static boolean exists(String path) {
        return path != null && new File(path.replace("file://", "")).exists();
    }
}
