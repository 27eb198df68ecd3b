/*
 * Accepts file names that start with "pic" and end with "jpg", case-sensitively and regardless of
 * directory; "pic_1.jpg" passes, "pic.JPG" does not.
 */
package com.midario.framework.async;

import com.midario.framework.HpLogger;

import java.io.File;
import java.io.FilenameFilter;

final class PicFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		HpLogger.logInfo("removePics", "accept filename:" + filename);
		return filename.startsWith("pic") && filename.endsWith("jpg");
	}
}
