package com.zenvitor.android.common.servers.central.remote_files;

/**
 * A remote image. A preview is always loaded anew rather than taken from its local file.
 */
public class RemoteImageArgs extends RemoteFileArgs {
    private boolean preview;

    public RemoteImageArgs(IRemoteFileGetter fileGetter) {
        super(fileGetter);
    }

    public String getImageUrl() {
        return getUrl();
    }

    public boolean isPreview() {
        return preview;
    }

    public RemoteImageArgs setPreview(boolean preview) {
        this.preview = preview;
        return this;
    }
}
