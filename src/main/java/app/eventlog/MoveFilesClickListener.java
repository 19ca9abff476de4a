/*
 * On confirmation, moves every file in the img folder under the inventory directory up into the
 * inventory directory itself. It then asks the activity to start the upload, passing whether any
 * rename succeeded and how many entries were found. A toast announces the move first.
 */
package app.eventlog;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

import java.io.File;

import util.FileUtils;

public class MoveFilesClickListener implements DialogInterface.OnClickListener
{
    public final RoInMainSwipeTitleActivity activity;

    public MoveFilesClickListener(final RoInMainSwipeTitleActivity mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(
                R.string.dialog_toast_move), Toast.LENGTH_SHORT).show();

        boolean moved = false;
        File destFile;
        File srcFile;

        File destDir = new File(StoragePaths.inventoryDir);
        File srcDir = new File(FileUtils.joinPath(StoragePaths.inventoryDir, "/img"));
        long moveFileSize = 0;
        String[] children = srcDir.list();
        // A missing or unreadable image folder lists null: there is nothing to move then.
        if (children == null)
        {
            children = new String[0];
        }
        for (int i = 0; i < children.length; i++)
        {
            srcFile = new File(srcDir, children[i]);

            moveFileSize = srcFile.length();
            Log.d("RoInMainSwipeTitleActivity", "moveFile: " + srcFile.toString());
            Log.d("RoInMainSwipeTitleActivity", "with fileSize: " + (moveFileSize / 1024) + " kB");

            destFile = new File(destDir, children[i]);
            // OR-ing keeps moved true once any single rename succeeds; renameTo reports failure
            // only through its return value, and the file then stays in img.
            moved |= srcFile.renameTo(destFile);

        }

        // children.length counts every listed entry, including ones whose rename failed.
        activity.startUpload( FileUploader.UPLOAD_ARQ, moved, children.length);
    }
}
