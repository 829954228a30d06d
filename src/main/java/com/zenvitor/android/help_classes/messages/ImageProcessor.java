/*
 * Turns an image file into an ImageMessage backed by a downscaled, rotation-corrected JPEG in the
 * chat media cache plus a cropped thumbnail, and builds small local thumbnails for existing files.
 * createMessageImage decodes and normalises the bitmap, saves it, then runs ThumbnailSpec through
 * computeCropSize twice. The first run, with a fixed 150 by 150 box and a 450 tall large box,
 * records the thumbnail size on the message; the second, with a scaled box, produces the thumbnail
 * files. Bitmaps are recycled as soon as they are replaced, and a finally block recycles the
 * current one.
 */
package com.zenvitor.android.help_classes.messages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.GalleryCopier;
import com.zenvitor.android.help_classes.IdGenerator;
import com.zenvitor.android.help_classes.Size;

import java.io.File;

public class ImageProcessor {

    /**
     * Picks the scaled thumbnail size and, when the scaled image overshoots the box along its long
     * side, writes a centred crop offset into spec, so a caller that needs the crop must keep the
     * spec. With box 150x150 and large box 450: 1280x720 has factor 1, below mode 3, giving
     * 150x84; 1280x400 has factor 3, giving height 150, width 480 and offsetX 165; 400x1280 gives
     * 150x480 and offsetY 15, leaving 450.
     */
    private static Size computeCropSize(ThumbnailSpec spec) {
        int thumbnailWidth;
        int thumbnailHeight;
        // Integer ratio of the long side to the short side, so 1280x720 gives 1 and 1280x400 gives
        // 3.
        int scaleFactor = spec.getScaleFactor();

        // Square images take the landscape branch.
        if (spec.getWidth() >= spec.getHeight()) {
            // Landscape mode
            if (scaleFactor >= spec.getScaleMode()) {
                thumbnailHeight = spec.getFittedBoxHeight();
                thumbnailWidth = (int) (spec.getWidth() * spec.getHeightRatio());
                if (thumbnailWidth > spec.getFitWidth())
                    spec.setOffsetX((thumbnailWidth - spec.getFitWidth()) / 2);
            } else {
                thumbnailWidth = spec.getFitWidth();
                thumbnailHeight = (int) (spec.getHeight() * spec.getWidthRatio());
            }
        }else {
            // Portrait mode
            if (scaleFactor >= spec.getScaleMode()) {
                thumbnailWidth = spec.getFitWidth();
                thumbnailHeight = (int) (spec.getHeight() * spec.getWidthRatio());
                if (thumbnailHeight > spec.getFittedLargeBoxHeight())
                    spec.setOffsetY((thumbnailHeight - spec.getFittedLargeBoxHeight()) / 2);
            } else {
                // Scales the width by the large-box height ratio; if that is no wider than the
                // fitted width, it becomes the width and the height becomes the fitted large box
                // height. Example: 140x200 keeps ratio 1.0, giving 140 <= 140, so the result is
                // 140x200.
                thumbnailHeight = (int) (spec.getWidth() * spec.getLargeBoxHeightRatio());
                if (thumbnailHeight <= spec.getFitWidth()) {
                    thumbnailWidth = thumbnailHeight;
                    thumbnailHeight = spec.getFittedLargeBoxHeight();
                } else{
                    // Otherwise both sides scale by the width ratio: 720x1280 gives ratio 150/720,
                    // so the result is 150x266.
                    float ratio = spec.getWidthRatio();
                    thumbnailWidth = (int) (spec.getWidth() * ratio);
                    thumbnailHeight = (int) (spec.getHeight() * ratio);
                }
            }
        }
        return new Size(thumbnailWidth, thumbnailHeight);
    }

    public static ImageMessage createMessageImage(final ProfileContext profileContext, final String key, File imageFile, boolean saveToGallery) {
        ImageMessage message = null;
        Bitmap bitmap = null;
        try {
            File cacheDir;
            try {
                // A failure to get the cache directory is logged and yields null; later exceptions
                // are not caught here and reach the caller after the finally block runs.
                cacheDir = profileContext.getMediaCache().getChatMedia();
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
                return null;
            }
            Size originalSize;
            // Decoding is sampled towards 1280x1280; a null bitmap means the file could not be
            // decoded, and the method returns null.
            bitmap = ImageHelper.decodeSampledFile(imageFile.getAbsolutePath(), 1280, 1280);
            if (bitmap == null)
                return null;
            // Sampling can leave a side above 1280, so the bitmap is scaled to fit and the old one
            // recycled.
            if (bitmap.getWidth() > 1280 || bitmap.getHeight() > 1280) {
                Bitmap dst = ImageHelper.scaleToFit(bitmap, 1280, 1280);
                bitmap.recycle();
                bitmap = dst;
            }
            int exifRotation = ImageHelper.getExifRotation(imageFile);
            if (exifRotation != 0) {
                Bitmap dst = ImageHelper.rotateBitmap(bitmap, exifRotation);
                // rotateBitmap may hand back the same bitmap, so the old one is recycled only when
                // a new one was made.
                if (dst != bitmap)
                    bitmap.recycle();
                bitmap = dst;
            }

            // mense is the shared base name for the full image file and both thumbnail files.
            final String mense = IdGenerator.instance.makeChatKey(key, profileContext.getId(), 1);
            // Save File
            File saveFile = ImageHelper.saveBitmap(new File(cacheDir, mense + ".jpg"), bitmap);
            // The message points at the file returned by saveBitmap, and its original size is the
            // size after scaling and rotation, not the size of the source file.
            message = new ImageMessage(key, saveFile);
            originalSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            message.setOriginalSize(originalSize);

            // Small images get no thumbnail
            if (originalSize.getHeight() < 150 && originalSize.getWidth() < 150) {
                if (saveToGallery)
                    GalleryCopier.copyToGallery(message.getCacheFile());
                return message;
            }

            // Compute crop size
            message.setThumbnailSize(computeCropSize(new ThumbnailSpec()
                    .setWidth(originalSize.getWidth())
                    .setHeight(originalSize.getHeight())
                    .setScaleMode(3)
                    .setBoxWidth(150)
                    .setBoxHeight(150)
                    .setLargeBoxHeight(450)));

            // Create large thumb file
            int largeThumbSize = (int) (150 * My.Device.getDensity());
            // The size stored on the message comes from the fixed 150 box, and that spec's offset
            // is discarded. This second spec uses a box of largeThumbSize and is kept so getOffset
            // can be read after computeCropSize. Both sizes are scaled sizes taken before any
            // crop.
            ThumbnailSpec spec = new ThumbnailSpec()
                    .setWidth(originalSize.getWidth())
                    .setHeight(originalSize.getHeight())
                    .setScaleMode(3)
                    .setBoxWidth(largeThumbSize)
                    .setBoxHeight(largeThumbSize)
                    .setLargeBoxHeight(largeThumbSize * 3);
            Size thumbSize = computeCropSize(spec);
            // The bitmap is scaled to the uncropped size and then cut down below.
            Bitmap thumbBmp = ImageHelper.scaleToFit(bitmap, thumbSize.getWidth(), thumbSize.getHeight());

            Point offset = spec.getOffset();
            if (offset.x > 0 || offset.y > 0) {
                // Cuts the same margin from both ends, so a 480-wide scaled bitmap with offsetX
                // 165 keeps the middle 150 pixels.
                Bitmap dst = Bitmap.createBitmap(thumbBmp, offset.x, offset.y, thumbBmp.getWidth() - 2 * offset.x, thumbBmp.getHeight() - 2 * offset.y);
                thumbBmp.recycle();
                thumbBmp = dst;
            }
            File localFile = new File(cacheDir, mense + "_small_local.jpg");
            // The same thumbnail bitmap is written at JPEG quality 50 under two names,
            // _small_local.jpg and _small.jpg; only the _small.jpg path is set on the message.
            ImageHelper.saveBitmap(localFile, thumbBmp, Bitmap.CompressFormat.JPEG, 50);

            File smallFile = new File(cacheDir, mense + "_small.jpg");
            ImageHelper.saveBitmap(smallFile, thumbBmp, Bitmap.CompressFormat.JPEG, 50);
            message.setSmallFile(new File(cacheDir, mense + "_small.jpg"));
            thumbBmp.recycle();

            // The gallery copy runs only after all files are written, and it copies the full-size
            // cached file.
            if (saveToGallery)
                GalleryCopier.copyToGallery(message.getCacheFile());

        } finally {
            // Recycles whichever bitmap is current after scaling and rotation; earlier ones were
            // recycled when they were replaced.
            if (bitmap != null)
                bitmap.recycle();
        }
        return message;
    }

    /**
     * Builds a thumbnail of newSize in the user media cache, named after the lower-cased original
     * file name, or returns the existing file of that name without decoding. Any exception is
     * logged and the method returns null.
     */
    public static File createSmallLocalThumbnail(ProfileContext profileContext, File fileOrignal, Size newSize) {
        File fileResult = null;
        Bitmap bitmap = null;
        try {
            // Example: Photo.PNG gives photo, so the result file is photo_small_local.jpg.
            String mense = org.apache.commons.io.FilenameUtils.removeExtension(fileOrignal.getName().toLowerCase());
            File localFile = new File(profileContext.getMediaCache().getUserMedia(), mense + "_small_local.jpg");
            if (localFile.exists())
                return localFile;

            // Full decode without sampling; rotation runs before scaling, so newSize applies to
            // the upright image.
            bitmap = BitmapFactory.decodeFile(fileOrignal.getAbsolutePath());
            int exifRotation = ImageHelper.getExifRotation(fileOrignal);
            if (exifRotation != 0) {
                Bitmap dst = ImageHelper.rotateBitmap(bitmap, exifRotation);
                if (dst != bitmap)
                    bitmap.recycle();
                bitmap = dst;
            }
            Bitmap thumbBmp = ImageHelper.scaleToFit(bitmap, newSize.getWidth(), newSize.getHeight());
            fileResult = ImageHelper.saveBitmap(localFile, thumbBmp, Bitmap.CompressFormat.JPEG, 50);
        }catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        } finally {
            if (bitmap != null)
                bitmap.recycle();
        }
        return fileResult;
    }
}
