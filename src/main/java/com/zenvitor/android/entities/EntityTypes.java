/*
 * Groups the app's enumerations as nested types, plus one static helper, scaleToLevel. Many enums
 * carry an int: bit-flag enums give each member a power of two, sometimes with a combined member,
 * and convert between an EnumSet and an int mask with toFlags and fromFlags or toSet. Value enums
 * take their int either from an explicit argument or from the ordinal. The fromInt and fromOrdinal
 * lookups scan values() linearly and throw IllegalArgumentException when nothing matches, except
 * Gender.fromInt, which logs and falls back to NONE.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.help_classes.EnumInfo;
import com.zenvitor.android.common.rest.IRequestParameter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

import java.util.EnumSet;

public class EntityTypes {
	public static class Constants {
		/**
		 * Public, static and not final, so the value is shared and can be reassigned; it starts at
		 * -100.
		 */
		public static int maxValue = -100;
	}
	
	public enum HomeSection {
		Recommended,
		FindPal,
		Discover,
		FindPalGame,
		Favorites;
	}
	
	/**
	 * Each member but NONE owns one bit, so any set of skills maps to a mask from 0 to 7.
	 */
	@EnumInfo(isDefault = false, isVisible = true)
	public enum SkillFlags {
		NONE(0),
		READER(1),
		MATH(2),
		MUSICIAN(4);

		public final int flag;
		private SkillFlags(int flag) {
			this.flag = flag;
		}

		/**
		 * NONE's flag 0 never passes the bit test, so it is put in up front and is always in the
		 * result; e.g. 5 gives {NONE, READER, MUSICIAN}, and bits above 4 are ignored.
		 */
		public static EnumSet<SkillFlags> fromFlags(int flags) {
			EnumSet<SkillFlags> setFlags = EnumSet.of(SkillFlags.NONE);
			for(SkillFlags flag : SkillFlags.values()) {
				if ((flag.flag & flags) > 0) 
					setFlags.add(flag);
			}
			return setFlags;
		}
				
		/**
		 * ORs the flags of the set's members; NONE adds 0, so the set from fromFlags(5) gives 5
		 * again, and an empty set gives 0.
		 */
		public static int toFlags(EnumSet<SkillFlags> flags) {
			int result = 0;
			for(SkillFlags flag : flags) {
				result = result | flag.flag;
			}
			return result;
		}
	}
	
	/**
	 * Each member takes its value from the CategoryFlags member of the same name, so value is a
	 * bit and not the ordinal: AUDIO_SPLIT has ordinal 2 but value 16.
	 */
	public enum ContentCategory {
		NONE(CategoryFlags.NONE),
		AUDIO_NORMAL(CategoryFlags.AUDIO_NORMAL),
		AUDIO_SPLIT(CategoryFlags.AUDIO_SPLIT),
		VIDEO(CategoryFlags.VIDEO),
		PICTURE(CategoryFlags.PICTURE),
		PICTURE_AUDIO(CategoryFlags.PICTURE_AUDIO);

		public final int value;
		private ContentCategory(int value) {
			this.value = value;
		}
		
		/**
		 * Chains to the int constructor, so each value equals the matching CategoryFlags flag.
		 */
		private ContentCategory(CategoryFlags flag) {
			this(flag.flag);
		}
	}
	
	@EnumInfo(isDefault = false, isVisible = true)
	public enum CategoryFlags {
		NONE(0),
		AUDIO_NORMAL(1),
		VIDEO(2),
		PICTURE(4),
		PICTURE_AUDIO(8),
		AUDIO_SPLIT(16),
		/**
		 * Union of the single bits, 1|2|4|8|16 = 31; earlier constants are already built when this
		 * one is created, so their flags can be read here.
		 */
		ALL_CATEGORIES(AUDIO_NORMAL.flag | VIDEO.flag | PICTURE.flag | PICTURE_AUDIO.flag  | AUDIO_SPLIT.flag );

		public final int flag;
		private CategoryFlags(int flag) {
			this.flag = flag;
		}
		
		/**
		 * Same OR fold as the other toFlags methods; e.g. {VIDEO, AUDIO_SPLIT} gives 2|16 = 18.
		 */
		public static int toFlags(EnumSet<CategoryFlags> flags) {
			int result = 0;
			for(CategoryFlags flag : flags) {
				result = result | flag.flag;
			}
			return result;
		}
	}
	
	public enum ContentSource {
		NONE,
		COURSE,
		PLAYLIST,
		CATEGORY,
		OVERRIDE,
		GAME,
		SMART_COURSE,
		SMART_COURSE_GAME,
		SMART_COURSE_MIRROR,
	}
	
	public enum GameMode {
		NONE,
		GAME1,
		MIRROR
	}
	
	@EnumInfo(isDefault = false, isVisible = true)
	public enum VoiceSplitMode {
		NORMAL(0),
		SPLIT(1);

		public final int flag;
		private VoiceSplitMode(int flag) {
			this.flag = flag;
		}

		/**
		 * NORMAL is always in the result because its flag 0 never matches; 1 gives {NORMAL, SPLIT}
		 * and 0 gives {NORMAL}.
		 */
		public static EnumSet<VoiceSplitMode> toSet(int value) {
			EnumSet<VoiceSplitMode> result = EnumSet.of(NORMAL);
			for(VoiceSplitMode mode : VoiceSplitMode.values()) {
				if ((mode.flag & value) > 0) {
					result.add(mode);
				}
			}
			return result;
		}

		/**
		 * NORMAL contributes 0, so {NORMAL, SPLIT} gives 1 and {NORMAL} gives 0, matching what
		 * toSet reads.
		 */
		public static int toFlags(EnumSet<VoiceSplitMode> flags) {
			int result = 0; 
			for(VoiceSplitMode flag : flags) {
				result = result | flag.flag;
			}
			return result;
		}		
	}

    public enum PlayType {
        NORMAL(0), GAME(1);
        public final int value;
        private PlayType(int val) {
            this.value = val;
        }
    }

	public enum Priority {
		LOW,  
		NORMAL,
		HIGH		
	}
	
	public enum PresetSource {
		NONE,
		PRESET,
		PRESET_PROFILE
	}
	
	public enum PictureMode {
		NONE,
		BY_AUDIO,
		BY_PIC_AUDIO,	
	}
	
	public enum ItemKind {
		NONE,
		PRESET,
		FOLDER,
		SET,
		ELEMENT,
		GROUP,
		GROUP_ITEM,
		OVERRIDE,
		SYSTEM_ITEM,
		LINK,
		TAG;
	}
	
	public enum LoadPart {
		NONE,
		VERSION,
		LICENSE,
		CONTENT_VERSION,
		CHILD_PROFILE,
		SETTINGS,
		PAIRS,
		Build
	}

	public enum DetailLevel {
		NONE,
		FULL
	}

	public enum CompletionState {
		NEVER,
		PARTIALLY,
		COMPLETE
	}
	
	@EnumInfo(isDefault = false, isVisible = true)
	public enum MediaType {
		NONE(0),
		PICTURES(1),
		VIDEO(2),
		/**
		 * MIXED is 1|2 = 3, the same mask toFlags returns for {PICTURES, VIDEO}.
		 */
		MIXED(PICTURES.flag | VIDEO.flag);

		public final int flag;
		
		private MediaType(int flag) {
			this.flag = flag;
		}
		
		public static int toFlags(EnumSet<MediaType> flags) {
			int result = 0;
			for (MediaType flag : flags)
				result = result | flag.flag;
			return result;
		}
	}

	@EnumInfo(isDefault = true, isVisible = false)
	public enum Position {
		/**
		 * Values are explicit and one below the ordinals: NONE is -1, FIRST 0, LAST 2.
		 */
		NONE(-1),
		FIRST(0),
		ANY(1),
		LAST(2);

		public final int value;
		private Position(int value) {
			this.value = value;
		}
	}

	public enum ItemType {
		NONE,
		WORD,
		TITLE,
		AUDIO
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum TeachingMethod {
		UNDEFINED,
		NONE,
		WORD_FLASH,
		MULTISENSORY,
		PICTURE_FLASH,
		PATTERN_PHONICS,
		STORY_TIME,
		WORD_SPLIT,
		/**
		 * GAME1 uses the explicit constructor and gets 100; the others take their ordinal, from
		 * UNDEFINED 0 to WORD_SPLIT 7.
		 */
		GAME1(100);

		public final int value;
		
		private TeachingMethod(int value) {
			this.value = value;
		}
		
		/**
		 * ordinal() is already set when an enum constructor body runs, so it can be read here.
		 */
		private TeachingMethod() {
			this.value = this.ordinal();
		}		
	}
	
	public enum OrderType {
		ACCORDING,
		RANDOM
	}
	
	public enum CaseMode {
		UPPER(0),
		LOWER(1),
		ORIGINAL(2),
		CAPITALIZE(3);

		public final int value;
		private CaseMode(int value) {
			this.value = value;
		}
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum SelectionMode {
		SPECIFIC,
		RANDOM,
		RANDOM_ONCE,
		MIXED,
		RANDOM_PART,
		/**
		 * CUSTOM is 128; the others equal their ordinals, from SPECIFIC 0 to RANDOM_PART 4.
		 */
		CUSTOM(128);

		public final int value;
		
		private SelectionMode(int value) {
			this.value = value;
		}
		
		private SelectionMode() {
			this.value = this.ordinal();
		}		
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum SingleDefault {
		DEFAULT;

		public final int value;
		
		SingleDefault() {
			// One-based, so the single constant DEFAULT has value 1.
			this.value = this.ordinal() + 1;
		}
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum FontSize {
		SIZE_1,
		SIZE_2,
		SIZE_3,
		SIZE_4,
		SIZE_5,
		SIZE_6,
		SIZE_7,
		SIZE_8,
		SIZE_9,
		SIZE_10;
		
		public final int value;
		
		FontSize() {
			// One-based: SIZE_1 has value 1 and SIZE_10 has value 10.
			this.value = this.ordinal() + 1;
		}
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum PlayMode {
		MANUAL,
		AUTO;
		
		public final int value;
		
		PlayMode() {
			// One-based: MANUAL is 1 and AUTO is 2.
			this.value = this.ordinal() + 1;
		}
	}

	public enum ExerciseType {
		NONE,
		CHOICE,
		PINYIN,
		CHINESE_INTONATION,
		QUIZ;
		
		/**
		 * Gives the ordinal as text, e.g. QUIZ gives "4", so concatenation and String.valueOf show
		 * digits, while valueOf(String) still expects the constant name.
		 */
		@Override
		public String toString() {
			return String.valueOf(this.ordinal());
		}
	}
	
	public enum Orientation {
		HPRIZONTAL,
		VERTICAL
	}
	
	public enum Columns {
		NONE,
		AUTO,
		TWO,
		FOUR,
		SIX,
		EIGHT,
		NINE;	
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum RepeatCount {
		ONE,
		TWO,
		THREE,
		/**
		 * MAX copies THREE's value, 3, although its ordinal 3 would give 4 under the one-based
		 * rule; ONE to THREE are 1 to 3.
		 */
		MAX(THREE.value);
	
		public final int value;
		
		RepeatCount() {
			this.value = this.ordinal() + 1;
		}
		
		RepeatCount(int value) {
			this.value = value;
		}
	}
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum ChatCellLayout {
		/**
		 * Each cell kind maps to an Android layout resource id; GAME_SYSTEM and MESSAGE_SYSTEM
		 * share one layout, so a layoutId does not single out one member.
		 */
		TEXT_LEFT(R.layout.control_chatcell_text_left),
		TEXT_RIGHT(R.layout.control_chatcell_text_right),
		AUDIO_LEFT(R.layout.control_chatcell_audio_left),
		AUDIO_RIGHT(R.layout.control_chatcell_audio_right),
		PICTURE_LEFT(R.layout.control_chatcell_picture_left),				
		PICTURE_RIGHT(R.layout.control_chatcell_picutre_right),
		CELL_ASSEMBLY_LEFT(R.layout.control_chtacell_assembly_left),
		CELL_ASSEMBLY_RIGHT(R.layout.control_chtacell_assembly_right),
		LINE_DATE(R.layout.control_chatcell_date_line),
		LINE_NEW_MESSAGES(R.layout.chat_separatorl_new_messages),
		TRANSLATION_LEFT(R.layout.control_chatcell_translation_left),
		TRANSLATION_RIGHT(R.layout.control_chatcell_translation_right),
		GAME_INFO(R.layout.control_chatcell_game_info),
		GAME_SYSTEM(R.layout.control_chatcell_system),
		MESSAGE_SYSTEM(R.layout.control_chatcell_system),
		STICKER_LEFT(R.layout.control_chatcell_sticker_left),
		STICKER_RIGHT(R.layout.control_chatcell_sticker_right),
		AGGREGATE_REMOVE(R.layout.control_chatcell_aggregator_removed),
		CALL_LEFT(R.layout.control_chatcell_call_left),
		CALL_RIGHT(R.layout.control_chatcell_call_right),
		ADVERTISEMENT_LEFT(R.layout.control_chatcell_advertisement_left),
		ADVERTISEMENT_RIGHT(R.layout.control_chatcell_advertisement_right),
		HEADER_LINE_LOADING(R.layout.chat_list_header);
		
		public final int layoutId;
		private ChatCellLayout(int layoutId) {
			this.layoutId = layoutId;
		}

		/**
		 * Linear scan by ordinal; any value outside 0 to count()-1 throws IllegalArgumentException
		 * instead of returning null.
		 */
		public static ChatCellLayout fromOrdinal(int value) {
			ChatCellLayout result = null;
			for(ChatCellLayout var : ChatCellLayout.values()) {
				if (var.ordinal() == value) {
					result = var;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EChatCellLayout - fromOrdinal");
			return result;
		}
		
		/**
		 * Number of constants, 23, so valid ordinals for fromOrdinal run from 0 to 22.
		 */
		public static int count() {
			return ChatCellLayout.values().length;
		}
	}

	@EnumInfo(isDefault = true, isVisible = false)
	public enum InputMode {
		NONE(-1),
		TEXT(0),
		AUDIO(1),
		PHRASE_BOOK(2),
		Q_AND_A(3),
		ADD(4);
		
		public final int value;
		private InputMode(int value) {
			this.value = value;
		}
		
		/**
		 * Matches on value, not ordinal: -1 gives NONE and 4 gives ADD, and anything else throws.
		 */
		public static InputMode fromInt(int value) {
			InputMode result = null;
			for(InputMode var : InputMode.values()) {
				if (var.value == value) {
					result = var;
					break;
				}
			}
			
			if (result == null)
				throw new IllegalArgumentException("EChatInputControl - fromInt");
			
			return result;
		}
	}

	public enum NavigationTab {
		FACADE(0),
		PHRASE_BOOK_AUDIO(1),
		TUTORIALS(2),
		LANGUAGE_LEARNING(3),
		NEWS(4),
		FEATURES(5),
		READ_CONTACTS_TEST(6);

		public int getValue() {
			return value;
		}
		
		private final int value;
		private NavigationTab(int value){
			this.value = value;
		}
		
		/**
		 * The Integer is unboxed for the == test, so a null tab throws NullPointerException, and
		 * an unmatched number throws IllegalArgumentException.
		 */
		public static NavigationTab fromInt(Integer tab) {
			NavigationTab result = null;
			for(NavigationTab var : NavigationTab.values()) {
				if (var.getValue() == tab) {
					result = var;
					break;
				}
			}
			
			if (result == null)
				throw new IllegalArgumentException("ENavigationPalsTabs - fromInt");
			
			return result;
		}
	}	
	
	public enum MainTab {
		MOMENTS(0),
		CHAT(1), 
		PALS(2),
		ME(3),
		MANAGE(10);
		
		@SuppressWarnings("unused")
		private final int code;
		private MainTab(int code) {
			this.code = code;
		}
	}	
	
	@EnumInfo(isDefault = true, isVisible = false)
	public enum PhraseBookMode {
		NONE(0),
		PHRASE_BOOK(1);
		
		public final int value;
		private PhraseBookMode(int value) {
			this.value = value;
		}
	}	
	
	public enum AnswerState  {
		NONE,
		QUESTION,
		CORRECT_ANSWER,
		WRONG_ANSWER
	}
	
	@EnumInfo(isDefault = false, isVisible = true)
	public enum AnswerFilter  {
		NONE(0),
		ALLOW_QUESTION(1),
		ALLOW_CORRECT_ANSWER(2),
		ALLOW_WRONG_ANSWER(4),
		/**
		 * ALL is 1|2|4 = 7, every filter bit at once.
		 */
		ALL(ALLOW_QUESTION.flag | ALLOW_CORRECT_ANSWER.flag | ALLOW_WRONG_ANSWER.flag);

		public final int flag;
		private AnswerFilter(int flag) {
			this.flag = flag;
		}
	}
	
	@EnumInfo(isDefault = false, isVisible = true)
	public enum SourceType  {
		NONE(0),
		COURSE(1),
		PLAYLIST(2),
		CATEGORY(4),
		WORD(8),
		SMART_COURSE(16);

		public final int flag;
		private SourceType(int flag) {
			this.flag = flag;
		}
	}

	@EnumInfo(isDefault = true, isVisible = false)
	public enum Platform {
		ALL(0),
		ANDROID(1),
		IOS(2),
		WEB(3);

		public final int value;
		private Platform(int value) {
			this.value = value;
		}
	}
	
	public enum SortOrder  {
		RANDOM,
		ASCEND,
		DESCEND
	}
	
	public enum MessageStatus {
		NONE,
		SEND_PROGRESS,
		NOT_DELIVERED,
		SENT,
		READ,
		AUDIO_NEW,
		AUDIO_PLAYED
	}
	
	public enum Placement {
		BELOW,
		ABOVE
	}
	
	/**
	 * Divides by 0.7 in float, truncates toward zero and adds one: 0 gives 1, 1 gives 2 (from
	 * 1.43), 2 gives 3 (from 2.86), and -1 gives 0 because -1.43 truncates to -1.
	 */
	public static int scaleToLevel(int value) {
		return (int)((float)value / 0.7f) + 1;
	}
	
	public enum LatencyMode {
		SPEED,
		LATENCY
	}

	@EnumInfo(isDefault = true, isVisible = false)
	public enum  PhraseDifficulty implements IRequestParameter {
		NONE(0),
		EASY(1),
		MEDIUM(2),
		HARD(3);

		public int getValue() {
			return value;
		}
		
		private final int value;
		private PhraseDifficulty(int value) {
			this.value = value;
		}
		
		/**
		 * Exact match on value; a null argument throws NullPointerException when unboxed, and an
		 * unknown number throws IllegalArgumentException.
		 */
		public static PhraseDifficulty fromInt(Integer difficulty) {
			PhraseDifficulty result = null;
			for(PhraseDifficulty var : PhraseDifficulty.values()) {
				if (var.getValue() == difficulty) {
					result = var;
					break;
				}
			}
			
			if (result == null)
				throw new IllegalArgumentException("EPhraseStyle - fromInt");
			
			return result;
		}
	}

	public enum ShuffleMode {
		RANDOM_ONCE,
		RANDOM,
		CUSTOM,
		MIXED,
		RANDOM_PART
	}

	public enum NodeType {
		NONE,
		PRESET,
		SET,
		GROUP,
		OVERRIDE_PRESET
	}

	public enum OrderMode {
		RANDOM,
		BY_ORDER,
		RESERVE
	}

	@EnumInfo(isDefault = false, isVisible = true)
	public enum ContentPermission {
		NONE(0),
		NO_CHANGE(1),
		NO_SAVE(2),
		NO_RENAME(4),
		NO_MOVE(8),
		NO_DELETE(16),
		SYSTEM(32);

		public final int flag;
		private ContentPermission(int flag) {
			this.flag = flag;
		}

		/**
		 * NONE is always in the result; 18 gives {NONE, NO_SAVE, NO_DELETE}, and toFlags of that
		 * set returns 18.
		 */
		public static EnumSet<ContentPermission> fromFlags(int flags) {
			EnumSet<ContentPermission> setFlags = EnumSet.of(ContentPermission.NONE);
			for(ContentPermission flag : ContentPermission.values()) {
				if ((flag.flag & flags) > 0)
					setFlags.add(flag);
			}
			return setFlags;
		}

		public static int toFlags(EnumSet<ContentPermission> flags) {
			int result = 0;
			for(ContentPermission flag : flags) {
				result = result | flag.flag;
			}
			return result;
		}
	}

	@EnumInfo(isDefault = false, isVisible = true)
	public enum ImportOption {
		NONE(0),
		KEEP_VOICE(1);

		public final int flag;
		private ImportOption(int flag) {
			this.flag = flag;
		}

		/**
		 * NONE adds 0, so {NONE, KEEP_VOICE} gives 1.
		 */
		public static int toFlags(EnumSet<ImportOption> flags) {
			int result = 0;
			for(ImportOption flag : flags) {
				result = result | flag.flag;
			}
			return result;
		}
	}

	@EnumInfo(isDefault = true, isVisible = false)
	public enum GameFinishReason implements IRequestParameter {
		FINISHED(0),
		FORCE_END(1),
		REJECTED(2);

		public int getValue () {
			return value;
		}

		private final int value;
		private GameFinishReason(int value) {
			this.value = value;
		}

		/**
		 * Exact match only; a null argument throws NullPointerException on unboxing.
		 */
		public static GameFinishReason fromInt(Integer value) {
			GameFinishReason result = null;
			for(GameFinishReason var : GameFinishReason.values()) {
				if (var.getValue() == value) {
					result = var;
					break;
				}
			}

			if (result == null)
				throw new IllegalArgumentException("EGameFinishReason - fromInt");

			return result;
		}
	}

	@EnumInfo(isDefault = true, isVisible = true)
	public enum GameStepType implements IRequestParameter {
		NONE(0),
		START_STATUS(1),
		QUESTION_STEP_STATUS(2),
		FINISH_STEP_STATUS(4),
		ANSWER_STEP_STATUS(8),
		START_MESSAGE(16),
		SCORE_STATUS(32),
		/**
		 * INFO_STATUS is 1|32 = 33; fromInt compares whole values, so 33 gives INFO_STATUS while
		 * another combination such as 3 throws.
		 */
		INFO_STATUS(EntityTypes.GameStepType.START_STATUS.getValue() | EntityTypes.GameStepType.SCORE_STATUS.getValue());

		public int getValue () {
			return value;
		}

		private final int value;
		private GameStepType(int value) {
			this.value = value;
		}

		public static EntityTypes.GameStepType fromInt(Integer value) {
			EntityTypes.GameStepType result = null;
			for(EntityTypes.GameStepType var : EntityTypes.GameStepType.values()) {
				if (var.getValue() == value) {
					result = var;
					break;
				}
			}

			if (result == null)
				throw new IllegalArgumentException("EGameInfoStepType - fromInt");

			return result;
		}
	}

	@EnumInfo(isDefault = true, isVisible = false)
	public enum Gender implements IRequestParameter {
		NONE(0),
		MALE(1),
		FEMALE(2);

		public int getValue () {
			return value;
		}

		private final int value;
		private Gender(int value) {
			this.value = value;
		}

		/**
		 * An unknown value is logged and mapped to NONE instead of throwing, so labelOf(7) returns
		 * "unknown".
		 */
		public static Gender fromInt(int value) {
			Gender result = null;
			for(Gender var : Gender.values()) {
				if (var.getValue() == value) {
					result = var;
					break;
				}
			}

			if (result == null) {
				AppLogger.logDebug(String.format("Wrong gender - %s ", value));
				result = NONE;
			}

			return result;
		}

		public static String labelOf(int genderValue) {
			return toLabel(fromInt(genderValue));
		}

		/**
		 * A null gender throws NullPointerException at the switch; the throw after it is reached
		 * only by a constant that has no case.
		 */
		public static String toLabel(Gender gender){
			switch(gender) {
				case NONE:
					return "unknown";
				case MALE:
					return "male";
				case FEMALE:
					return "female";
			}
			throw new IllegalArgumentException();
		}
	}

	public enum Publisher {
		BRILLKIDS,
		OTHER,
	}

	public enum TriState { FALSE, TRUE, BASE }
}
