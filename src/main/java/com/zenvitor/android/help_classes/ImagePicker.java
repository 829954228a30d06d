/*
 * Drives image acquisition for a host Activity or Fragment. Each public entry point asks for a
 * runtime permission through the program controller, prepares a target file from StorageConfig,
 * and launches a gallery, the system picker or the camera under its own request code. The host
 * must forward onActivityResult here, where the code picks the flow: the chosen image is copied or
 * re-encoded into the prepared target, optionally sent on to the crop screen (PatchStep) and then
 * an external editor, and finally reported through ImagePickerListener. imageUri, currentFile and
 * fromCamera carry state from launch to result, so each result is read against the most recent
 * launch.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.help_classes.crop.PatchStep;
import com.zenvitor.travel.android.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImagePicker {
	
	/**
	 * Single-image flows end in onFileResult and the multi-select flow in onFilesResult; each
	 * result is preceded by onLoading(false), and bIsOk is true only for an existing file or a
	 * non-empty list.
	 */
	public static interface  ImagePickerListener {
		void onLoading(boolean bStart);
		void onFileResult(boolean bIsOk, File file, boolean fromCamera);
		void onFilesResult(boolean bIsOk, List<File> files, boolean fromCamera);
	}

	/**
	 * Temp files are named prefix + suffix inside getTempDir(). For example, prefix "shot" gives
	 * "shot.jpg" for single picks and "shot_0.jpg", "shot_1.jpg" for a multi-select.
	 */
	public static class StorageConfig{
        public File getTempDir(){
            return new File(System.getProperty("java.io.tmpdir"));
        }

        public String getPrefix(){
            return "";
        }
    }

	/**
	 * copyImage treats these two extensions as the same format, so a jpg/jpeg pair is byte-copied
	 * rather than re-encoded.
	 */
	private static final Set<String> SUPPORTED_EXTENSIONS = new HashSet<String>();
	static {
	    SUPPORTED_EXTENSIONS.add("jpg");
	    SUPPORTED_EXTENSIONS.add("jpeg");
	}
	
	/**
	 * The activity is taken from the fragment first; setting fragment afterwards makes
	 * startActivity, Matisse and PatchStep deliver their results to the fragment instead of the
	 * activity.
	 */
	public ImagePicker(Fragment fragment, StorageConfig storageConfig, ImagePickerListener listener) {
		this(fragment.getActivity(), storageConfig, listener);
		this.fragment = fragment;
	}
	
	public ImagePicker(Activity activity, StorageConfig storageConfig, ImagePickerListener listener){
		this.activity = activity;
		this.listener = listener;
        this.storageConfig = storageConfig;
		// Only the listener is checked; storageConfig is dereferenced later when temp files are
		// built.
		if (this.listener == null)
			throw new IllegalArgumentException();
	}
	
	private Activity activity;
	private Fragment fragment;
	private Uri imageUri;
	private File currentFile;
	private ImagePickerListener listener;
    private final StorageConfig storageConfig;
	
	private boolean cropEnabled;
	/**
	 * Passed to PatchStep on every crop; true unless a caller turns it off.
	 */
	private boolean aspectLock = true;
	private int cropWidth; 
	private int cropHeight;
	private boolean fromCamera;
	private String fileName;
	private boolean cropAfterCapture;
	private boolean editAfterCapture;
	private CompressFormat compressFormat = CompressFormat.JPEG;
	
	/**
	 * Only ever written as false, inside notifyResult and notifyResults, and that value is what
	 * onLoading receives.
	 */
	private boolean callbackPending = false;
	
	public ImagePicker setCropAfterCapture(boolean cropAfterCapture) {
		this.cropAfterCapture = cropAfterCapture;
		return this;
	}
	
	public ImagePicker setEditAfterCapture(boolean editAfterCapture) {
		this.editAfterCapture = editAfterCapture;
		return this;
	}
	
	public boolean isAspectLock() {
		return aspectLock;
	}
	
	public ImagePicker setAspectLock(boolean aspectLock) {
		this.aspectLock = aspectLock;
		return this;
	}
	
	/**
	 * Turns on downscaling in compressImage to a size×size box and sets the format used for the
	 * saved copy. The crop screen itself is governed separately, by cropAfterCapture.
	 */
	public ImagePicker setCropSize(int size, CompressFormat compressFormat) {
		this.cropEnabled = true;
		this.compressFormat = compressFormat;
		this.cropWidth = this.cropHeight = size;
		return this;
	}
	
	public ImagePicker setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	
	private String getFileName() {
		return this.fileName;
	}
	
	/**
	 * With a fragment present the result arrives in the fragment's onActivityResult, which must
	 * forward it to this object.
	 */
	private void startActivity(Intent intent, int nRequestCode) {
		if (null == fragment) {
			activity.startActivityForResult(intent, nRequestCode);
		} else {
			fragment.startActivityForResult(intent, nRequestCode);
		}
	}

	/**
	 * Does nothing, and gives no callback, when there is no foreground activity or storage
	 * permission is refused. If permission is granted, opens Matisse in multi-select mode for
	 * JPEG, PNG and GIF with up to maxSelectable items, under request code 6.
	 */
	public void pickImages(final int maxSelectable) {
        Activity activityCurrent = ProgramHelper.getProgramController().getCurrentActivity();
        if (activityCurrent != null){
            ProgramHelper.getProgramController().getPermissionExecutor().requestPermission(activityCurrent, EPermission.STORAGE, new IPermissionListener() {
                @Override
                public void onPermissionResult(EPermission permission, boolean allowed, boolean rationale) {
                    if (permission == EPermission.STORAGE && allowed) {
                        fromCamera = false;
                        currentFile = null;

                        Matisse matisse = (fragment == null) ? Matisse.from(activity) : Matisse.from(fragment);

                        matisse
                                .choose(MimeType.of(
                                        MimeType.JPEG,
                                        MimeType.PNG,
                                        MimeType.GIF
                                ))
                                .countable(true)
                                .maxSelectable(maxSelectable)
                                .gridExpectedSize(ProgramHelper.getContextResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.matisse_grid_item_size))
                                .restrictOrientation(-1)// -1 leaves the orientation unrestricted
                                .thumbnailScale(0.85f)
                                .theme(R.style.Matisse_Zhihu)
                                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                .forResult(6);
                    }
                }
            });
        }
	}

    /**
     * Same permission gate as pickImages, but single-select under request code 5, and for JPEG and
     * PNG only.
     */
    public void pickSingleImage(){
        Activity activityCurrent = ProgramHelper.getProgramController().getCurrentActivity();
        if (activityCurrent != null){
            ProgramHelper.getProgramController().getPermissionExecutor().requestPermission(activityCurrent, EPermission.STORAGE, new IPermissionListener() {
                @Override
                public void onPermissionResult(EPermission permission, boolean allowed, boolean rationale) {
                    if (permission == EPermission.STORAGE && allowed) {
                        fromCamera = false;
                        currentFile = null;

                        File tempFile;
                        try {
                            tempFile = createTempFile(".jpg");
                        } catch (Exception ex) {
                            Toast.makeText(activity, ProgramHelper.getString(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
                            AppLogger.logUntaggedError(ex);
                            return;
                        }

                        // Case 5 copies the selection into this target, so it must be set before
                        // Matisse opens.
                        imageUri = Uri.fromFile(tempFile);

                        (fragment == null ? Matisse.from(activity) : Matisse.from(fragment))
                                .choose(MimeType.of(
                                        MimeType.JPEG,
                                        MimeType.PNG
                                ))
                                .gridExpectedSize(ProgramHelper.getContextResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.matisse_grid_item_size))
                                .restrictOrientation(-1)// -1 leaves the orientation unrestricted
                                .thumbnailScale(0.85f)
                                .theme(R.style.Matisse_Zhihu)
                                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                .forResult(5);

                    }
                }
            });
        }
    }

	public void pickFromSystem()
	{
        Activity activityCurrent = ProgramHelper.getProgramController().getCurrentActivity();
        if (activityCurrent != null) {
            ProgramHelper.getProgramController().getPermissionExecutor().requestPermission(activityCurrent, EPermission.STORAGE, new IPermissionListener() {
                @Override
                public void onPermissionResult(EPermission permission, boolean allowed, boolean rationale) {
                    if (permission == EPermission.STORAGE && allowed) {
                        fromCamera = false;
                        currentFile = null;

                        File tempFile;
                        try {
                            tempFile = createTempFile(".jpg");
                        } catch (Exception ex) {
                            Toast.makeText(activity, ProgramHelper.getString(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
                            AppLogger.logUntaggedError(ex);
                            return;
                        }

                        imageUri = Uri.fromFile(tempFile);

                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        if (IntentHelper.isIntentAvailable(activity, intent))
                            startActivity(intent, 2);
                    }
                }
            });
        }
	}
	
	/**
	 * Gated on CAMERA permission; fromCamera stays true until another flow resets it, and it is
	 * reported with every later result.
	 */
	public void  takePhoto() {
        Activity activityCurrent = ProgramHelper.getProgramController().getCurrentActivity();
        if (activityCurrent != null) {
            ProgramHelper.getProgramController().getPermissionExecutor().requestPermission(activityCurrent, EPermission.CAMERA, new IPermissionListener() {
                @Override
                public void onPermissionResult(EPermission permission, boolean allowed, boolean rationale) {
                    if (permission == EPermission.CAMERA && allowed) {
                        fromCamera = true;
                        currentFile = null;

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File tempFile;
                        try {
                            tempFile = createTempFile(".jpg");
                            // The temp path is only a name, and is removed before the camera
                            // writes to it. currentFile keeps it because extractFile returns
                            // currentFile when imageUri is a content URI.
                            tempFile.delete();
                            currentFile = tempFile;
                        } catch (Exception ex) {
                            Toast.makeText(activity, ProgramHelper.getString(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
                            AppLogger.logUntaggedError(ex);
                            return;
                        }

                        // From Lollipop on, the camera gets a FileProvider content URI, whose
                        // authority has to match a provider declared for the app; older versions
                        // get a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imageUri = FileProvider.getUriForFile(ProgramHelper.getContext(), "com.zenvitor.travel.android.fileprovider", tempFile);
                        } else {
                            imageUri = Uri.fromFile(tempFile);
                        }

                        // EXTRA_OUTPUT makes the camera write the full image to imageUri, so the
                        // result intent may carry no data; extractFile accepts a null intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        if (IntentHelper.isIntentAvailable(activity, intent)) {
                            startActivity(intent, 1);
                        }
                    }
                }
            });
        }
	}

    /**
     * Builds a path only and creates nothing on disk. The same extension always yields the same
     * name, so each new single pick reuses and overwrites the previous temp file.
     */
    private File createTempFile(String extension) throws Exception {
        return new File(storageConfig.getTempDir(), storageConfig.getPrefix() + extension);
    }
	
	/**
	 * Prefixes the URI path with the files directory when it is missing, then runs compressImage
	 * with the configured fileName as the destination folder.
	 */
	private File resolveImageFile(Uri uri) {
		return compressImage(resolvePath(uri.getPath()), getFileName());
	}
	
	private static File toFile(Uri uri) {
		return new File(uri.getPath());
	}
	
	/**
	 * A source already inside toFolder is returned unchanged, unless crop sizing is on and the
	 * image exceeds the box. Anything else is decoded (sampled when crop sizing is on), scaled
	 * down to fit, rotated upright from EXIF, and saved at quality 90 as toFolder/prefix +
	 * extension. With size 800, a 1200×900 image is scaled, while 600×400 is returned as is.
	 */
	private File compressImage(String fileName, String toFolder) {
		if (TextUtils.isEmpty(toFolder))
			toFolder = StoragePaths.getTempPath();
		
		Bitmap loadedBmp = null;
		File loadedFile = new File(fileName);
		// A substring match on the path string, not a real parent-folder check.
		if (fileName.contains(toFolder)) {
			if (!cropEnabled)
				return loadedFile;
			
			loadedBmp = ImageHelper.decodeSampledFile(loadedFile.getAbsolutePath(), cropWidth, cropHeight);
			// Returns the source if the decode failed or the bitmap already fits; otherwise
			// loadedBmp is kept so the decode is not repeated below.
			if (null == loadedBmp || (loadedBmp.getWidth() > cropWidth || loadedBmp.getHeight() > cropHeight) == false)
				return loadedFile;
		}
			
		File destFile = loadedFile;
		try {
			Bitmap bmp = null;
			if (cropEnabled) {
				bmp = null != loadedBmp ? loadedBmp : ImageHelper.decodeSampledFile(loadedFile.getAbsolutePath(), cropWidth, cropHeight); 
				if (null == bmp)
					return loadedFile;
				
				if (bmp.getWidth() > cropWidth || bmp.getHeight() > cropHeight) {
					Bitmap scaledBmp = ImageHelper.scaleToFit(bmp, cropWidth, cropHeight);
					bmp.recycle();
					bmp = scaledBmp;
				}
			} else {
				// Without crop sizing the image is decoded at full resolution.
				bmp = BitmapFactory.decodeFile(fileName);
			}
			
			// The rotation is read from the source file and applied to the pixels, so the saved
			// copy displays upright without relying on an orientation tag.
			int aRotateDegrees = ImageHelper.getExifRotation(loadedFile);
			if (aRotateDegrees != 0)
				bmp = ImageHelper.rotateBitmap(bmp, aRotateDegrees);
			
			String prefix = storageConfig.getPrefix();
			File fileCompressed = new File(toFolder, prefix + ImageHelper.getFileExtension(compressFormat));
			
			destFile = ImageHelper.saveBitmap(fileCompressed, bmp, compressFormat, 90);
			bmp.recycle();
			
			// A failed save, or an exception thrown before destFile is assigned, leaves the source
			// file as the result.
			if (null == destFile)
				destFile = loadedFile;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		
		return destFile;
	}
	
	/**
	 * Only RESULT_OK reaches the per-flow handling. A cancel clears currentFile and reports
	 * failure. Any other result code reports whatever currentFile holds, so for the camera the
	 * pending temp file counts as ok if it exists.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			List<File> listFiles = null;
			List<Uri> listUri = null;
			switch (requestCode) {
			// After capture, crop takes precedence over edit; edit can still follow once the crop
			// result comes back.
			case 1: // take picture from camera
				try {
					currentFile = extractFile(data);
					if (cropAfterCapture) {
						cropImage(currentFile.getAbsolutePath());
					} else if (editAfterCapture) {
						editImage(currentFile.getAbsolutePath());
					} else {
						notifyResult(currentFile, fromCamera);
					}
				} catch (Exception ex) {
					Toast.makeText(activity, ProgramHelper.getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
					AppLogger.logUntaggedError(ex);
				}
				break;
			// Same chain as the camera case, but a failure here is shown without being logged.
			case 2: // Pick from device storage
				try {
					currentFile = extractFile(data);
					if (cropAfterCapture)
						cropImage(currentFile.getAbsolutePath());
					else if (editAfterCapture) {
						editImage(currentFile.getAbsolutePath());
					} else
						notifyResult(currentFile, fromCamera);
				} catch (Exception ex) {
					Toast.makeText(activity, ProgramHelper.getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
				}
				break;
			// Only shows the returned URI as a toast; it produces no file and no listener
			// callback.
			case 3:
				Uri uri3 = data.getData();
				if (null != uri3)
					Toast.makeText(ProgramHelper.getContext(), uri3.toString(), Toast.LENGTH_SHORT).show();
				break;
			// The editor returns a media content URI. queryFilePath turns it into a file URI,
			// which is then run through resolveImageFile before being reported.
			case 4: //return from image editor
				try {
					imageUri = queryFilePath(data.getData());
					currentFile = resolveImageFile(imageUri);
					notifyResult(currentFile, fromCamera);
				} catch (Exception ex) {
					Toast.makeText(activity, ProgramHelper.getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
				}
				break;
			// Only the first selected URI is used. It is copied into the temp target prepared by
			// pickSingleImage, unless it is that same URI.
			case 5:
				try {
					listUri = Matisse.obtainResult(data);
					if (null != listUri && listUri.size() > 0) {
						Uri uri1 = listUri.get(0);
						if (!imageUri.equals(uri1) && uri1 != null) 
							copyImage(imageUri, uri1);
						
						currentFile = toFile(imageUri);
						if (cropAfterCapture)
							cropImage(currentFile.getAbsolutePath());
						else if (editAfterCapture) {
							editImage(currentFile.getAbsolutePath());
						} else
							notifyResult(currentFile, fromCamera);
					}
				} catch (Exception ex) {
					Toast.makeText(activity, ProgramHelper.getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();	
					AppLogger.logUntaggedError(ex);
				}
				break;
			case 6:
				try {
					listUri = Matisse.obtainResult(data);
					// An empty selection produces no callback at all.
					if (null != listUri && listUri.size() > 0) {
						listFiles = new ArrayList<File>();
						for (Uri uri : listUri)
						{
							File file1;
							try {
								// N in _N.jpg is the count of successful copies so far. If three
								// images are chosen and the second copy fails, they go to _0, _1
								// (dropped) and then _1 again, overwriting it.
								file1 = createTempFile("_" + listFiles.size() + ".jpg");
							} catch (Exception ex) {
								Toast.makeText(activity, ProgramHelper.getString(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
								AppLogger.logUntaggedError(ex);
								// Stops the loop; the files already collected are still reported
								// below.
								break;
							}
							try {
								imageUri = Uri.fromFile(file1);
								copyImage(imageUri, uri);
								if (file1.exists() && file1.length() > 0)
									listFiles.add(file1);
							} catch (Exception ex) {
								AppLogger.logUntaggedError(ex);
							}
						}
						notifyResults(listFiles, fromCamera);
					}
				} catch (Exception ex) {
					Toast.makeText(activity, ProgramHelper.getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();	
					AppLogger.logUntaggedError(ex);
				}
				break;
			// The crop output is resized or re-encoded by resolveImageFile, then passed to the
			// editor if editing is enabled. On failure, PatchStep's error message is shown.
			case PatchStep.REQUEST_CROP:
				try {
					imageUri = com.zenvitor.android.help_classes.crop.PatchStep.getOutput(data);
					currentFile = resolveImageFile(imageUri);
					if (editAfterCapture) {
						editImage(currentFile.getAbsolutePath());
					} else {
						notifyResult(currentFile, fromCamera);
					}
				} catch (Exception ex) {
					Throwable error = com.zenvitor.android.help_classes.crop.PatchStep.getError(data);
					Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// The reported result is a failure, because notifyResult treats a null file as not ok.
			currentFile = null;
			notifyResult(currentFile, fromCamera);
		} else
			notifyResult(currentFile, fromCamera);
	}

	/**
	 * Sends onLoading(false) before the result; ok means the file is non-null and exists on disk.
	 */
	private void notifyResult(File file, boolean fromCamera) {
		if (listener != null) {
			listener.onLoading(callbackPending = false);
			listener.onFileResult(file != null && file.exists(), file, fromCamera);
		}
	}
	
	/**
	 * A null or empty list is reported as not ok.
	 */
	private void notifyResults(List<File> listFiles, boolean fromCamera) {
		if (listener != null) {
			listener.onLoading(callbackPending = false);
			listener.onFilesResult(listFiles != null && !listFiles.isEmpty(), listFiles, fromCamera);
		}
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row. A null cursor or a missing column throws,
	 * and case 4 catches that.
	 */
	private static Uri queryFilePath(Uri uri) throws Exception {		
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = ProgramHelper.getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			String path = cursor.getString(columnIndex);
			return Uri.fromFile(new File(path));
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Falls back to the URI's own path when the query returns no cursor or anything throws.
	 */
	public static File getFileFromUri(Uri uri) {
		try {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			String photo_path = "";
			Cursor cursor = ProgramHelper.getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
			if (null != cursor) {
				try {
					cursor.moveToFirst();
					photo_path = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
				} finally {
					cursor.close();
				}
				return new File(photo_path);
			} else {
				return new File(uri.getPath());
			}
		} catch(Exception ex) {
			AppLogger.logUntaggedError(ex);
			return new File(uri.getPath());
		}
	}

	/**
	 * Returns false when the resolved file does not exist. The crop output goes back into the same
	 * file, since imageUri is set to the source, and the result arrives under
	 * PatchStep.REQUEST_CROP.
	 */
	private boolean cropImage(String imagePath) {
		try {
			File _imageFile = null;

			String absolutePath = resolvePath(imagePath);
			if (absolutePath == null || absolutePath.isEmpty())
				return false;

			_imageFile = new File(absolutePath);
			if (!_imageFile.exists())
				return false;

			imageUri = Uri.fromFile(_imageFile);

			if (null != fragment) {
				new PatchStep(Uri.fromFile(_imageFile)).output(imageUri).asSquare().withAspectLock(aspectLock).start(fragment);
			} else {
				new PatchStep(Uri.fromFile(_imageFile)).output(imageUri).asSquare().withAspectLock(aspectLock).start(activity);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * The files directory is prepended as plain text whenever it appears nowhere in the path. With
	 * files path "/f", "/x/a.jpg" becomes "/f/x/a.jpg".
	 */
	private String resolvePath(String imagePath)
	{
		String absolutePath = imagePath;
		String filesPath = StoragePaths.getFilesPath();
		if (!absolutePath.contains(filesPath))
			absolutePath = filesPath + absolutePath;
		return absolutePath;
	}
	
	/**
	 * Opens a chooser for ACTION_EDIT with a read grant, under request code 4. If no editor is
	 * available, currentFile is reported at once so the flow still ends with a callback.
	 */
	private boolean editImage(String imagePath) {
		if (imagePath == null || imagePath.isEmpty())
			return false;
		
        File _imageFile = new File(imagePath);

        if (!_imageFile.exists()) {
        	return false;
        }

        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        editIntent.setDataAndType(imageUri = Uri.fromFile(_imageFile), "image/*");
        editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        boolean bSuccess = false;
        if (IntentHelper.isIntentAvailable(activity, editIntent))
        {
        	startActivity(Intent.createChooser(editIntent, null), 4);
        	bSuccess = true;
        }
        else 
        {
        	notifyResult(currentFile, fromCamera);
        	bSuccess = false;
        }
        return bSuccess;
    }
	
	public String getImagePath() {
		if (imageUri != null)
			return imageUri.getPath();
		return null;
	}
	
	/**
	 * Replaces the target that extractFile and case 5 copy into, so it affects the next result
	 * handled.
	 */
	public void setImagePath(String path) {
		imageUri = Uri.fromFile(new File(path));
	}
	
	/**
	 * Requires imageUri to be set by the flow that launched the request. Data that names a
	 * different URI is copied into imageUri. The returned file is the path of imageUri, or, for the
	 * camera's content URI, the temp file that URI names (kept as currentFile).
	 */
	private File extractFile(Intent dataIntent) throws Exception {
		Uri uri1 = null;
        if (dataIntent != null)
        	uri1 = dataIntent.getData();
        	        	
        // Copying happens only when the intent names a URI other than the prepared target.
        if (!imageUri.equals(uri1) && uri1 != null) 
        	copyImage(imageUri, uri1);
        return "content".equals(imageUri.getScheme()) ? currentFile : toFile(imageUri);
	}
	
	/**
	 * The bytes are copied when the destination extension is unknown, the two extensions match,
	 * both are jpg/jpeg, or the source extension is empty. Otherwise the image is re-encoded as
	 * JPEG for a jpg/jpeg destination, or as PNG for png; any other destination gets nothing
	 * written. The first test compares case-sensitively, while the later ones lowercase the
	 * destination.
	 */
	private void copyImage(Uri destUri, Uri srcUri) throws Exception {
		String ext1 = getExtension(destUri);
		String ext2 = getExtension(srcUri);
		
		if ((ext1 == null || ext1 != null && ext1.equals(ext2) || (SUPPORTED_EXTENSIONS.contains(ext1) && SUPPORTED_EXTENSIONS.contains(ext2))) || TextUtils.isEmpty(ext2))
			copyStream(destUri, srcUri);
		else if (SUPPORTED_EXTENSIONS.contains(ext1.toLowerCase()))
			convertImage(CompressFormat.JPEG, destUri, srcUri);
		else if ("png".equals(ext1.toLowerCase()))
			convertImage(CompressFormat.PNG, destUri, srcUri);
	}
	
	/**
	 * For content URIs the extension comes from the resolver's MIME type, and for other URIs from
	 * the path. Either way it can be null.
	 */
	private static String getExtension(Uri uri) {
		String extension;

		if (uri.getScheme().equals("content"))
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					ProgramHelper.getProgramController().getContentResolver().getType(uri));
		else
			extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(
					new File(uri.getPath())).toString());
		return extension;
	}
	
	/**
	 * Decodes the source and writes it to destUri's file path at quality 90.
	 */
	private void convertImage(CompressFormat compressFormat, Uri destUri, Uri srcUri) {
		Bitmap bmp = ImageLoaderHelper.loadBitmapFromUri(srcUri);

		File destFile = new File(destUri.getPath());
		ImageHelper.saveBitmap(destFile, bmp, compressFormat, 90);
		bmp.recycle();
	}
	
	/**
	 * Both ends are opened as file descriptors through the content resolver, so file and content
	 * URIs work on either side. The destination is opened in "w" mode and filled through a 1 KiB
	 * buffer.
	 */
	private void copyStream(Uri destUri, Uri srcUri) throws Exception {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor input = null;
        ParcelFileDescriptor output = null;
        try {
            input = activity.getContentResolver().openFileDescriptor(srcUri, "r");
            output = activity.getContentResolver().openFileDescriptor(destUri, "w");
            inputStream = new FileInputStream(input.getFileDescriptor());
            outputStream = new FileOutputStream(output.getFileDescriptor());

            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            input.close();
            output.close();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
}
