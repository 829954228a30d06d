/*
 * Profile entity that lazily parses its raw text into an enum-keyed MembersHash. On first access,
 * initMembers reads the sub-version and, for version 1, hands the parsed map to the fillMembers
 * hook. onTextChanged resets the hash so it is parsed again. serialize always rebuilds the text
 * from toMap and fillMap. clone goes through createLocalFormat, which copies the id and data into
 * a new entity of the same load part.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersHash;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.LoadPart;
import com.zenvitor.android.entities.EntityTypes.SkillFlags;

import java.util.HashMap;
import java.util.Map;

public class ProfileEntity extends TypedEntity implements INotifier {

    private final MembersHash members = new MembersHash(new MembersHash.IActionInit() {
        @Override
        public void init(Map<Enum, Object> members) {
            initMembers(members);
        }
    });

    @Override
    public Object clone() throws CloneNotSupportedException {
        return createLocalFormat();
    }

    protected ProfileEntity() {
        super(SkillFlags.READER.flag, -1);
    }

    public ProfileEntity(final TypedEntity entity) {
        super(entity);
    }

    @Override
    protected void initFields() {
        super.initFields();
    }

    protected Map<String, String> toMap(final int nestingLevel, final DetailLevel detailLevel) {
        Map<String, String> props = new HashMap<String, String>();
        fillMap(props, nestingLevel, detailLevel);
        return props;
    }

    protected void fillMap(final Map<String, String> props, final int nestingLevel, final DetailLevel detailLevel) {
    }

    @Override
    public String serialize(final DetailLevel detailLevel) {
        // Unlike ExtendableEntity, there is no check for unparsed members, so the output always
        // comes from toMap.
        return ParamCodec.defaultCodec.serializeEntries(getVersion(), toMap(1, detailLevel));
    }

    public void assign(final TypedEntity entity) {
        // Calling the DatedEntity overload reaches TypedEntity.copyFrom, which copies the
        // load-part type before the dated fields.
        copyFrom((DatedEntity) entity);
    }

    public ProfileEntity createLocalFormat() {
        // The copy is always a plain ProfileEntity, whatever subclass this is; only its type, id
        // and the data copied by assign carry over.
        ProfileEntity entity = create(this.getType());
        entity.setId(this.getId());
        entity.assign(this);
        return entity;
    }


    @SuppressWarnings("unchecked")
    protected <T> T getMember(final Class<T> clazz, final Enum key) {
        // clazz is not used for checking, so the cast is unchecked.
        return (T) members.get(key);
    }

    @Override
    protected void onTextChanged() {
        members.reset();
    }

    @Override
    public void onNotify(Object sender, INotifier.NotifierArgs args) {
    }

    private void initMembers(final Map<Enum, Object> values) {
        final int valuesVersion = ParamCodec.defaultCodec.parseSubVersion(getRawText());
        setSubVersion(valuesVersion);
        // newer parameter versions are left unparsed
        if (valuesVersion <= getVersion()) {
            switch (valuesVersion) {
                case 1:
                    fillMembers(ParamCodec.defaultCodec.parse(getRawText()), values);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // Runs whether or not any members were filled.
        onParametersParsed();
    }

    protected void fillMembers(final Map<String, String> props, final Map<Enum, Object> values) {

    }

    public static ProfileEntity create(final LoadPart loadPart) {
        ProfileEntity entity = initialize(new ProfileEntity());
        entity.setType(loadPart);
        return entity;
    }
}
