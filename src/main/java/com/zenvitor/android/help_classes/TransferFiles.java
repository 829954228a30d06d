/*
 * Holds up to three AuthTokens slots numbered 1 to 3, plus a base directory and a name, and turns
 * the filled slots into file paths or names under that directory. A new instance starts in the
 * WAIT state; setState can move it to COMPLETE, which isComplete reports.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.central.auth.AuthTokens;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferFiles {
    public static enum TransferState {
        COMPLETE,
        WAIT
    }
    private AuthTokens primaryFile;
    private AuthTokens secondaryFile;
    private AuthTokens tertiaryFile;
    private String basePath;
    private String name;
    private TransferState state;

    public TransferFiles(ProfileContext profileContext){
        state = TransferState.WAIT;
        basePath = "";
        // The base path ends with the separator so the getters can append a file name directly;
        // for example, a root of "/a/b" becomes "/a/b/".
        basePath = profileContext.getMediaCache().getRoot().getAbsolutePath() + File.separator;
    }

    public TransferFiles(String basePath, AuthTokens authToken, int defaultFileId, String name) {
        state = TransferState.WAIT;
        this.basePath = "";
        // An empty basePath leaves the prefix empty, so the paths become bare file names.
        if (!StringHelper.isEmpty(basePath))
            this.basePath = basePath + File.separator;

        this.name = name;
        // defaultFileId chooses the slot for authToken. Any value other than 1, 2 or 3 leaves
        // every slot null, and getFirstSlot then returns 0.
        switch (defaultFileId){
            case 1:
                primaryFile = authToken;
                break;
            case 2:
                secondaryFile = authToken;
                break;
            case 3:
                tertiaryFile = authToken;
                break;
        }
    }

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }

    public void setPrimaryFile(AuthTokens primaryFile) {
        if(primaryFile != null)
            this.primaryFile = primaryFile;
    }

    // Only the secondary (2) and tertiary (3) slots can be set here
    public void setFileForSlot(AuthTokens source, int slotId){
        // A null source is ignored and the slot keeps its value, as in setPrimaryFile.
        if(source == null)
            return;
        if (slotId == 2)
            secondaryFile = source;
        if (slotId == 3)
            tertiaryFile = source;
    }

    /**
     * Returns the lowest-numbered filled slot, or 0 when all three are null.
     */
    public int getFirstSlot(){
        if (primaryFile != null)
            return 1;
        else if(secondaryFile != null)
            return 2;
        else if(tertiaryFile != null)
            return 3;
        return 0;
    }

    public List<String> getTertiaryNames(){
        List<String> names = new ArrayList<>();
        // The tertiary slot must be set before this call; a null slot throws NullPointerException
        // here. The same holds for the secondary and primary getters below.
        names.add(tertiaryFile.getLabel());
        return names;
    }

    public List<String> getSecondaryPaths(){
        List<String> paths = new ArrayList<>();
        paths.add(basePath + secondaryFile.getLabel());
        return paths;
    }

    public List<String> getPrimaryPaths(){
        List<String> paths = new ArrayList<>();
        // The token becomes the first file name. A non-empty secret adds a second path under the
        // same base.
        paths.add(basePath + primaryFile.getToken());
        if (!TextUtils.isEmpty(primaryFile.getSecret())){
            paths.add(basePath + primaryFile.getSecret());
        }
        return paths;
    }

    public String getPrimaryName(){
        // Falls back to the secondary label when the primary slot is empty. The tertiary slot is
        // not consulted, so null is returned if only that slot is filled.
        String name = null;
        if (primaryFile != null){
            name = primaryFile.getToken();
        }else if(secondaryFile != null){
            name = secondaryFile.getLabel();
        }
        return name;
    }

    public void setState(TransferState state){
        this.state = state;
    }

    public boolean isComplete(){
        return state == TransferState.COMPLETE;
    }
}
