/*
 * Holds a game mode, a boolean flag and two integer type codes, stored as a ParamCodec string
 * using ':' and '|'. The second constructor turns each TeachingMethod into its int value. DEFAULT
 * is built with that constructor directly rather than through create. serialize writes each field
 * against DEFAULT, parse falls back to DEFAULT for missing keys, and setDefaults copies DEFAULT in
 * without notifying.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.ModeSettings;

import java.util.HashMap;
import java.util.Map;

public class GameSettings extends ParametersBase implements ModeSettings {

    private final static ParamCodec codec = new ParamCodec(":", "|");

    public final static GameSettings DEFAULT = new GameSettings(EntityTypes.GameMode.NONE, true,
            EntityTypes.TeachingMethod.NONE, EntityTypes.TeachingMethod.NONE);

    private EntityTypes.GameMode pageType;
    private boolean dpGame;
    private int iType;
    private int igType;

    public GameSettings() {
    }

    /**
     * Only the value ints of the two TeachingMethod arguments are kept, so getId and getIgType
     * return ints, not enum constants.
     */
    public GameSettings(EntityTypes.GameMode pageType, boolean dpGame, EntityTypes.TeachingMethod iType, EntityTypes.TeachingMethod igType) {
        this.pageType = pageType;
        this.dpGame = dpGame;
        this.iType = iType.value;
        this.igType = igType.value;
    }

    public static GameSettings create(INotifier notifier, String str) {
        return GameSettings.createForKey(new GameSettings(), notifier, str);
    }

    public static GameSettings create(INotifier notifier) {
        return create(notifier, "");
    }

    /**
     * Returns iType, the code written under the IType key.
     */
    @Override
    public int getId() {
        return iType;
    }

    public int getIgType() {
        return igType;
    }

    public boolean isDpGame() {
        return dpGame;
    }

    @Override
    public EntityTypes.GameMode getMode() {
        return pageType;
    }

    /**
     * Changes the mode without calling notifyChanged.
     */
    public void setMode(EntityTypes.GameMode gameMode) {
        this.pageType = gameMode;
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return codec;
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        HashMap<String, String> params = new HashMap<String, String>();
        writeHeader(params, version, level);
        writeValueIfChanged(params, "IGType", igType, DEFAULT.getIgType());
        writeValueIfChanged(params, "IType", iType, DEFAULT.getId());
        writeValueIfChanged(params, "PType", pageType, DEFAULT.getMode());
        writeValueIfChanged(params, "DPGame", dpGame, DEFAULT.isDpGame());
        return ParamCodec.serializeDefault(getFormatVersion(), params, version);
    }

    @Override
    protected void parse(String str) {
        Map<String, String> params;
        int version = getTable().parseSubVersion(str);
        setVersion(version);

        // For a newer format only the version is recorded, and the fields stay untouched.
        if (getFormatVersion() < version)
            return;

        params = getTable().parse(str);
        switch (version)
        {
            case 1:
            {
                // The keys come from a map, so reading them in a different order from serialize
                // has no effect.
                pageType = readValue(params, "PType", DEFAULT.getMode(), EntityTypes.GameMode.class);
                dpGame = readValue(params, "DPGame", DEFAULT.isDpGame(), Boolean.class);
                iType = readValue(params, "IType", DEFAULT.getId(), Integer.class);
                igType = readValue(params, "IGType", DEFAULT.getIgType(), Integer.class);
            }
            break;
        }
    }

    @Override
    protected void setDefaults() {
        copyFrom(DEFAULT, false);
    }

    /**
     * A null source is ignored. When bNotify is false, as in setDefaults, listeners are not told.
     */
    void copyFrom(GameSettings source, boolean bNotify) {
        if(source != null)
        {
            pageType = source.getMode();
            dpGame = source.isDpGame();
            iType = source.getId();
            igType = source.getIgType();
            if(bNotify)
                notifyChanged();
        }
    }
}
