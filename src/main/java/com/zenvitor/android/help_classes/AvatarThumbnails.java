/*
 * Makes an avatar thumbnail from an image file. The file is decoded as ARGB_8888, scaled by
 * ImageHelper.scaleToFit to fit 200 by 200 and written into the profile's avatar cache folder. It
 * returns the new file's absolute path, or an empty string when any step throws.
 */
package com.zenvitor.android.help_classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.File;
import java.io.FileInputStream;

public class AvatarThumbnails {
	public static String createAvatarThumbnail(File file, ProfileContext profile, boolean save) {
		return resizeAndSave(file, profile.getMediaCache().getAvatars(), "_avatar200", ".jpg", 200, 200, save);
	}

	private static String resizeAndSave(File origin, File cacheFolder, String postfix, String ext,
			int reqWidth, int reqHeight, boolean save) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

	    File thmbFile;
		try {
			FileInputStream fis = new FileInputStream(origin);
			Bitmap originBitmap;
			try {
				originBitmap = BitmapFactory.decodeStream(fis, null, options);
			} finally {
				fis.close();
			}
			Bitmap result = ImageHelper.scaleToFit(originBitmap, reqWidth, reqHeight);
			// Only the text before the first dot is kept: photo.v2.png becomes
			// photo_avatar200.jpg, and a name starting with a dot, such as .abc, gives
			// _avatar200.jpg.
			String[] origNames = origin.getName().split("\\.");
			String thmbFileName = origNames[0] + postfix + ext;
			thmbFile = new File(cacheFolder, thmbFileName);
			ImageHelper.saveBitmap(thmbFile, result, 70);
		} catch (Exception e) {
			// Decode, scale and write errors are logged at info level and reach the caller only as
			// the empty path.
			AppLogger.logInfo(e);
			return "";
		}
		return thmbFile.getAbsolutePath();
	}


}
