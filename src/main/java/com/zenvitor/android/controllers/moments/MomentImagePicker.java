/*
 * Picks images for a moment and turns them into MomentImage entries. A launch method starts
 * ActivityImageManager from the fragment with request code 1001, and the host must forward the
 * result to handleImagesResult. That method reads a JSON path list, keeps only files that exist,
 * and processes them on ThreadPools.executor. Each file is decoded, bounded to the profile image
 * node's size, EXIF-rotated and saved as a JPEG in the profile's user media cache, with an
 * optional thumbnail. The result array keeps the input order and has nulls for failures, and it
 * reaches the result listener through onPostExecute.
 */
package com.zenvitor.android.controllers.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controller.Node;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.GalleryCopier;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.chat.api_client.TextCipher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MomentImagePicker extends ProfileHolder {

	/**
	 * The array is index-aligned with the files that were processed, so any element may be null.
	 */
	public interface OnImagesSelectedListener {
		public void onImagesSelected(MomentImage... media);
	}

	private final Context context;
	private final Fragment fragment;
	private OnImagesSelectedListener resultListener;

	/**
	 * Package-visible so ImageSourceMenuListener can set it to null when the menu is dismissed.
	 */
	BottomSheetMenuDialog menuDialog;

	// lets the menu listener start the image manager
	static void openImageManager(MomentImagePicker picker, Activity activity, int maxCount, int source) {
		picker.startImageManager(activity, maxCount, source);
	}

	public MomentImagePicker(Context context, ProfileContext profile, Fragment fragment) {
		super(profile);
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * Returns this for chaining; the field is read only at delivery time, so a listener set while
	 * processing runs still receives the result.
	 */
	public MomentImagePicker setResultListener(OnImagesSelectedListener listener) {
		resultListener = listener;
		return this;
	}

	/**
	 * Does nothing while the fragment is detached, because getActivity() is then null.
	 */
	public void launchPickerSource2(int maxCount) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			startImageManager(activity, maxCount, 2);
		}
	}

	public void launchPickerSource1(int maxCount) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			startImageManager(activity, maxCount, 1);
		}
	}

	/**
	 * The activity only serves as the Intent's context; the request is started from the fragment,
	 * so its onActivityResult receives code 1001 and must pass it to handleImagesResult.
	 */
	private void startImageManager(Activity activity, int maxCount, int source) {
		Intent intent = new Intent(activity, ActivityImageManager.class);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("source", source);
		intent.putExtra("generateNameType", 0);
		fragment.startActivityForResult(intent, 1001);
	}

	/**
	 * Results that are not OK, and request codes other than 1001, are ignored; any exception (for
	 * example null data or bad JSON) is logged and nothing is delivered.
	 */
	public void handleImagesResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
	        return;

	    switch (requestCode) {
	    // result of the image manager started in startImageManager
	    case 1001:
	        try {
	        	List<String> images = ShareRequest.fromJson(data.getStringExtra("Tag")).getImages();
	
	        	if (images.size() > 0) {
	        		List<File> files = new ArrayList<File>();
	        		for(String path : images) {
	        			File file = new File(path);
	        			// Paths whose file no longer exists are dropped, e.g. three paths with one
	        			// deleted give two files; if none remain, processing never starts and the
	        			// listener is not called.
	        			if (file.exists())
	        				files.add(file);
	        		}
	
	        		if (!files.isEmpty())
	        			processImages(files.toArray(new File[files.size()]));
	        	}
	        } catch (Exception e) {
	        	AppLogger.logUntaggedError(e);
	        }
	        break;
	    }
	}

	private void processImages(File ... files) {
		// Runs on the app's ThreadPools.executor instead of AsyncTask's default executor; decoding
		// happens in doInBackground and delivery in onPostExecute.
		AsyncTask<File, Integer, MomentImage[]> asyncTask =new AsyncTask<File, Integer, MomentImage[]>() {

			@Override
			protected MomentImage[] doInBackground(File... files) {
				return processFiles(files);
			}

			@Override
			protected void onPostExecute(MomentImage[] result) {
				deliverResult(result);
			}

			protected MomentImage[] processFiles(File ... files) {
				ImageProcessor processor = new ImageProcessor();
				MomentImage[] results = new MomentImage[files.length];
				// Read once per batch; this node supplies the maximum size, file suffix, JPEG
				// quality and thumbnail spec for every file.
				Node profileNode = ProgramHelper.getProgramController().getCurrentUser().getSettings().getImage();
				int i = 0;
				// The index i keeps results aligned with the input, e.g. files [a, missing, c]
				// give [image, null, image].
				for(File file : files) {
					if (file == null || !file.exists()) {
						results[i] = null;
					} else {
						try {
							results[i] = processor.createMediaItem(getProfile2(), file, profileNode, true);
						} catch (Exception e) {
							results[i] = null;
							AppLogger.logUntaggedError(e);
						}
					}
					++i;
				}
				return results;
			}

			// Called from onPostExecute, so the listener runs on the UI thread.
			protected void deliverResult(MomentImage[] result) {
				super.onPostExecute(result);
				if (resultListener != null)
					resultListener.onImagesSelected(result);
			}

		};

		asyncTask.executeOnExecutor(ThreadPools.executor, files);
	}

	private static class ImageProcessor {
		/**
		 * Returns null when the media cache directory can't be obtained or the file can't be
		 * decoded, and lets other exceptions propagate to processFiles, which stores null for that
		 * file.
		 */
		private MomentImage createMediaItem(ProfileContext profile, File image, Node profileNode, boolean addToGalary) {
			Bitmap source = null;
			try {
				Bitmap tempBitmap = null;
				MomentImage result = null;
				File outDir;
				try {
					outDir = profile.getMediaCache().getUserMedia();
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					return null;
				}

				// Both decode bounds use the node's larger side, e.g. a 1280x720 node requests
				// 1280x1280; the exact per-side limit is applied by the scale step below.
				int min = Math.max(profileNode.getWidth(), profileNode.getHeight());
				source = ImageHelper.decodeSampledFile(image.getAbsolutePath(), min, min);
				if (source == null)
					return null;

				// Scaling happens only when either side exceeds the node; the oversized bitmap is
				// recycled right away so that only one large bitmap is kept.
				if (source.getWidth() > profileNode.getWidth() || source.getHeight() > profileNode.getHeight()) {
					tempBitmap = ImageHelper.scaleToFit(source, profileNode.getWidth(), profileNode.getHeight());
					source.recycle();
					source = tempBitmap;
				}

				// Rotation runs after the size check, and the size recorded below is read from the
				// rotated bitmap.
				int rotate = ImageHelper.getExifRotation(image);
				if (rotate != 0)
					source = ImageHelper.rotateBitmap(source, rotate);

				// Base name is the text before the first dot, e.g. "a.b.jpg" gives "a", followed by a
				// random unique part so each picked file writes to its own output name.
				String retNme = image.getName().split("\\.")[0] + "_" + UUID.randomUUID().toString();
				// Output name is base + "_" + UUID + node suffix + ".jpg"; the thumbnail below
				// reuses retNme with its own suffix, which pairs the two files.
				File savedImage = new File(outDir, retNme + profileNode.getSuffix() + ".jpg");

				// The reference is replaced with the File that saveBitmap returns, and that file's
				// name is what gets digested below.
				savedImage = ImageHelper.saveBitmap(savedImage, source, profileNode.getQuality());

				Size size = new Size(source.getWidth(), source.getHeight());
				result = new MomentImage();
				// The url holds the TextCipher digest of the file name only, not the full path.
				result.setUrl(TextCipher.digest(savedImage.getName()));
				result.setSize(size.toString());

				Node node = profileNode.getFirstThumbnail();
				if (node != null) {
					// No thumbnail is made when the image is smaller than the thumbnail node in
					// both sides, or when that node has a zero side, e.g. 200x150 against 300x300;
					// then path stays unset. An 800x600 image against 300x300 gets a scaled
					// thumbnail.
					if ((size.getHeight() < node.getHeight() && size.getWidth() < node.getWidth()) || node.getHeight() == 0 || node.getWidth() == 0) {
						if (addToGalary)
							GalleryCopier.copyToGallery(savedImage);
					} else {
						tempBitmap = ImageHelper.scaleToFit(source, node.getWidth(), node.getHeight());
						File thSaved = new File(outDir, retNme + node.getSuffix() + ".jpg");
						ImageHelper.saveBitmap(thSaved, tempBitmap, node.getQuality());

						// path carries the digest of the thumbnail file name.
						result.setPath(TextCipher.digest(thSaved.getName()));

						tempBitmap.recycle();

						if (addToGalary)
							GalleryCopier.copyToGallery(savedImage);
					}
				}
				return result;
			} finally {
				if (source != null)
					source.recycle();
			}
		}
	}
}
