/*
 * Filename filter that accepts upload candidates by extension for the uploader's current file
 * type, and as a side effect sets the static FileUploader.userName for each accepted name.
 */
package app.eventlog;

import java.io.File;
import java.io.FilenameFilter;

public class MediaFileFilter implements FilenameFilter {

	public final FileUploader myUploader;
    
	public MediaFileFilter( FileUploader uploader ) {

		myUploader = uploader;
	}
	
	@Override
	public boolean accept(File dir, String name) {

		// Needs a dot after the first character, so ".zip" alone or a name without a dot is
		// rejected; matching is case-sensitive, so "a.ZIP" fails.
		if(name.lastIndexOf('.') > 0) {
			String extension = name.substring(name.lastIndexOf('.'));
			if ( myUploader.fileType == FileUploader.UPLOAD_BIN ) {	// serveri
				if ( extension.equals(".zip") ) {
					FileUploader.userName = "upload_account_a";
				} else {
					return false;
				}
			} else if ( myUploader.fileType == FileUploader.UPLOAD_ARQ ) {	// ARQ
				if ( extension.equals(".txt") || extension.equals(".jpg") || extension.equals(".mp4")){
					FileUploader.userName = "upload_account_b";
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		} else
			return false;
	}
}
