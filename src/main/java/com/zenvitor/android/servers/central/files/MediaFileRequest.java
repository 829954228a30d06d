/*
 * Uploads local files for a profile as one multipart request. The type code picks which path list
 * of TransferFiles is sent (1 primary, 2 secondary, 3 tertiary names), and only files that exist
 * on disk are attached. loadWithProgress first gathers the upload URL, the auth and session tokens
 * and the profile id, and skips the request if any is empty. On a successful response without an
 * "err" key it marks the TransferFiles COMPLETE and returns it; every other outcome returns null.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.rest.request.MultipartFileRequest;
import com.zenvitor.android.rest.response.DataUrlResponse;
import com.zenvitor.android.servers.central.auth.AuthTokens;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaFileRequest {
	/**
	 * Selects the path list and is also sent to the server as the file type.
	 */
	private int type;
	private String folder;
	private TransferFiles fileData;
	
	MediaFileRequest(String aPath, AuthTokens auth, int aType, final String aFolder) {
		type = aType;
		fileData = new TransferFiles(aPath, auth, aType, aFolder);
		folder = aFolder;
	}
	
	public MediaFileRequest(TransferFiles toFile, int aType, final String aFolder) {
		fileData = toFile;
		type = aType;
		folder = aFolder;
	}
	
	protected int getType() {
		return type;
	}
	
	public String getPath() {
		return fileData != null ? fileData.getPrimaryName() : null;
	}
	
	/**
	 * Returns the upload URL from the profile's chat routes; loadWithProgress passes it to
	 * MultipartFileRequest as aUserId.
	 */
	protected String getUserId(ProfileContext profile) {
		return profile.getOption().getChatRoutes().getUploadUrl();
	}

	private TransferFiles getFileData(){
		return fileData;
	}
	
	protected DataUrlResponse sendRequest(ProfileContext aProfile, String aUserId, String aUserToken, String aAppToken, String profileId, int aAvatarType, IProgressListener progressListener) {
		List<File> lstFiles = new ArrayList<>();
		
		List<String> names = new ArrayList<>();
		// Any other type code leaves names empty, so no request is made and null is returned.
		switch (getType()) {
		case 1:
			names = getFileData().getPrimaryPaths();
			break;
		case 2:
			names = getFileData().getSecondaryPaths();
			break;
		case 3:
			names = getFileData().getTertiaryNames();
			break;
		}
		
		for (String sName : names) {
			File fileTransfer = new File(sName);
			// Missing files are dropped; if none remain, nothing is sent.
			if (fileTransfer.exists())
				lstFiles.add(fileTransfer);
		}
		
		if (lstFiles.size() > 0) {
			// aAvatarType goes out as the API type and getType() as the file type, alongside the
			// bundle id, tokens, endpoint id and profile id.
			MultipartFileRequest requestFile = new MultipartFileRequest(aProfile,
                    aUserId, lstFiles,folder, progressListener)
			.setBundleId(My.Application.getBundleId())
			.setAuthorization(aUserToken)
			.setSessionToken(aAppToken)
			.setEndpointId(aProfile.getDetails().getEndpointId())
			.setUserId(profileId)
			.setApiType(aAvatarType)
			.setFileType(getType());
			try {
				// An execution error is logged and ends in the same null return as having no
				// files.
				return (DataUrlResponse) requestFile.execute();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		
		return null;
	}
	
	public TransferFiles load(ProfileContext aProfile, int aAvatarType){
		// Same as loadWithProgress, with no progress listener.
		return loadWithProgress(null, aProfile,aAvatarType);
	}

	public TransferFiles loadWithProgress(IProgressListener progressListener, ProfileContext aProfile, int aAvatarType) {
		TransferFiles result = null;
		
		String sUserId = null,
		sUserToken = null,
		sAppToken = null,
		sProfileId = null;
		
		// If one getter throws, the values after it stay null and the empty check below rejects
		// the call.
		try {
			sUserId = getUserId(aProfile);
			sUserToken = aProfile.getLocation().getAuthState().getUrl();
			sAppToken = aProfile.getSessionManager().getToken();
			sProfileId = aProfile.getId();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		
		// Any empty credential returns null before anything is uploaded.
		if (StringHelper.isEmpty(sUserId) || StringHelper.isEmpty(sUserToken) || StringHelper.isEmpty(sProfileId) || StringHelper.isEmpty(sAppToken)) 
			return result;
		
		try {
			DataUrlResponse response = sendRequest(aProfile, sUserId, sUserToken, sAppToken, sProfileId, aAvatarType, progressListener);
			if (response != null) {
				List<FileList> errors = parseErrors(response);
				// Success needs both a successful status and the absence of an "err" key.
				if (response.isSuccessful() && errors == null) {
					TransferFiles file = getFileData();
					// The WAIT branch, which leaves result null, is taken only when the JSON's
					// string form is null.
					if (response.getJson().toString() != null) {
						file.setState(TransferFiles.TransferState.COMPLETE);
						result = file;
					} else {
						file.setState(TransferFiles.TransferState.WAIT);
					}
				} else {
					// Logs the first parsed error item, or a generic message for an unsuccessful
					// response without "err"; if the parsed list is empty, get(0) throws and the
					// outer catch logs that.
					AppLogger.logInfo(errors != null ? errors.get(0).toString() : "Something wrong. See in response core");
				}
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		
		return result; 
	}
	
	private List<FileList> parseErrors(DataUrlResponse aResponse) {
		JSONObject json = aResponse.getJson();
		// The whole response JSON is wrapped, so its "files" array becomes the error list.
		if (json.has("err")) {
			FileList fileList = new FileList(json);
			return fileList.getFiles();
		}
		return null;
	}
}
