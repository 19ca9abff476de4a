/*
 * Builds the app's storage directory paths once, at class load: a root folder on external storage
 * and an inventory folder under it.
 */
package app.eventlog;

import android.os.Environment;

import util.FileUtils;

/**
 * Filesystem locations under external storage.
 */
public final class StoragePaths {
    public static final String ROAD_ROOT_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/obtabex";

    public static final String inventoryDir =
            FileUtils.joinPath(ROAD_ROOT_DIR, "/inventory");
}
