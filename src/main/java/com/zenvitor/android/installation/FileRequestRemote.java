/*
 * Downloads a file over HTTP for an IFileRequestArgs. The URL comes from the profile's options and
 * the args folder, and the response body is streamed into the given reader.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.common.installation.IFileRequest;
import com.zenvitor.android.common.installation.IFileRequestArgs;
import com.zenvitor.android.common.rest.request.RequestDownloadFile;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.IOException;
import java.net.UnknownHostException;

public class FileRequestRemote extends ProfileHolder implements IFileRequest {

	public FileRequestRemote(IFileRequestArgs args, ProfileContext environment) {
		super(environment);
		m_args = args;
	}
	
	private final IFileRequestArgs m_args;
	
	@Override
	public void read(IStreamReader streamReader) throws Exception {
		RequestDownloadFile request = new RequestDownloadFile(getProfile2().getOption().getFileUrl(m_args.getFolder()), streamReader, 0) {
			// After the base error handling, an unknown host is rethrown as
			// FileRequestRemoteException so callers can tell it apart; other errors get only the
			// base handling.
			@Override
			protected void onError(Exception e) throws IOException {
				super.onError(e);
				if (e instanceof  UnknownHostException){
					throw new FileRequestRemoteException(e);
				}
			}
		};
		// A positive value resumes the download. For 4096 the Range header becomes bytes=4096-, an
		// open range from that offset, and it is sent with the file token and a version header.
		int start = m_args.getRequestType();
		if (start > 0){
			request.addHeader("FileToken", m_args.getFileName());
			String strRange = "bytes=" + String.valueOf(start) + "-";
			request.addHeader("Range", strRange);
			request.addHeader("x-ms-version", "2011-08-18");
		}
		request.execute();
	}
	
	public static class FileRequestRemoteException extends IOException{
		private final Exception cause;

		public FileRequestRemoteException(Exception e){
			this.cause = e;
		}
	}
}
