package util;

import java.io.File;

public final class FileUtils {
    /**
     * Joins a directory and a child path with one separator: ("/a", "/b") and ("/a", "b") both
     * give "/a/b".
     */
    public static String joinPath(String dir, String child) {
        return new File(dir, child).getPath();
    }
}
