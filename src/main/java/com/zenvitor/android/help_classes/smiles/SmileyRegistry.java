/*
 * Keeps one eagerly built table of smileys and answers lookups on it. The constructor fills the
 * smileys list in a fixed order, then indexes every entry by name and by each of its codes in two
 * maps. The lookup methods translate between codes, names, first codes and texts, and fall back to
 * the given input or a default when nothing matches. Drawables are served per name and pixel size
 * from a cache of soft references, with a new one loaded and bounded on a miss. createImageSpan
 * wraps a smiley's drawable in an ImageSpanCentered for use in text.
 */
package com.zenvitor.android.help_classes.smiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zenvitor.android.common.help_classes.spannable.ImageSpanCentered;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyRegistry {
	
	/**
	 * Built when the class loads; the constructor is private, so this is the only instance the
	 * class creates, and createImageSpan reads it.
	 */
	public static SmileyRegistry INSTANCE = new SmileyRegistry();

	
	/**
	 * Filled once by populate in listing order. The two index maps are built from it only at that
	 * point, so entries added to this list later are not found by name or code.
	 */
	public final List<Smile> smileys = new ArrayList<Smile>();
	/**
	 * Two-level cache for getDrawable, keyed first by smiley name and then by pixel size. Each
	 * value is a soft reference that the garbage collector may clear, after which the drawable is
	 * loaded again.
	 */
	public Map<String, Map<Integer, SoftReference<Drawable>>> drawableCache= new HashMap<String, Map<Integer, SoftReference<Drawable>>>();
	/**
	 * Maps a name to its smiley; used by resolveCode, getDescription and findSmileyOrDefault.
	 */
	private final Map<String, Smile> smileysById = new HashMap<String, Smile>();
	/**
	 * Maps each code string to its smiley; used only by getSmileyId, and keys are matched
	 * case-sensitively.
	 */
	private final Map<String,Smile> smileysByCode = new HashMap<String,Smile>();
	
	/**
	 * Not added to smileys, so no lookup by name or code returns it. Callers reach it only through
	 * this field, for example by passing it as the default to findSmileyOrDefault or resolveCode.
	 */
	public final Smile unknownSmiley = new Smile(
			"",
			R.drawable.ic_smiley_unknown,
			"ic_smiley_unknown",
			-1,
			"[unknown]");

	/**
	 * Instance field initializers run before this body, so the list and both maps already exist
	 * when populate fills them.
	 */
	private SmileyRegistry() {
		populate();
	}

	/**
	 * Adds every smiley, then indexes them. The list keeps the order given here, not the numeric
	 * order of the tag strings.
	 */
	private void populate() {
		smileys.add(new Smile(
				"<s#001>",
				R.drawable.ic_smiley_smile,
				"ic_smiley_smile",
				0x1F603,
				"(happy)",
				"(smile)",
				":)",
				":-)"));

		smileys.add(new Smile(
				"<s#002>",
				R.drawable.ic_smiley_grin,
				"ic_smiley_grin",
				0x1F600,
				"(grin)",
				":D",
				":-D"));

		smileys.add(new Smile(
				"<s#003>",
				R.drawable.ic_smiley_wink,
				"ic_smiley_wink",
				0x1F609,
				"(wink)",
				";)",
				";-)"));

		smileys.add(new Smile(
				"<s#004>",
				R.drawable.ic_smiley_laugh,
				"ic_smiley_laugh",
				0x1F606,
				"(lol)",
				"(laugh)",
				":))"));

		// Listed before <s#005>, which shows that list order does not follow the numbers in these
		// strings.
		smileys.add(new Smile(
				"<s#006>",
				R.drawable.ic_smiley_straight_face,
				"ic_smiley_straight_face",
				0x1F615,
				"(confused)",
				"(unsure)",
				":-/",
				": /"));

		smileys.add(new Smile(
				"<s#005>",
				R.drawable.ic_smiley_hold_laughter,
				"ic_smiley_hold_laughter",
				0x1F604,
				"(chuckle)",
				"(giggle)",
				";))"));

		smileys.add(new Smile(
				"<s#007>",
				R.drawable.ic_smiley_sad,
				"ic_smiley_sad",
				0x1F62D,
				"(sad)",
				":(",
				":-("));

		smileys.add(new Smile(
				"<s#008>",
				R.drawable.ic_smiley_angry,
				"ic_smiley_angry",
				0x1F621,
				"(angry)",
				"X("));

		// The escape makes this code the three-character string colon, double quote, greater-than.
		smileys.add(new Smile(
				"<s#009>",
				R.drawable.ic_smiley_shy,
				"ic_smiley_shy",
				0x1F60A,
				"(shy)",
				":\">"));

		smileys.add(new Smile(
				"<s#010>",
				R.drawable.ic_smiley_tongue_out,
				"ic_smiley_tongue_out",
				0x1F61C,
				"(tongue)",
				":P",
				":-P",
				":p",
				":-p"));

		smileys.add(new Smile(
				"<s#011>",
				R.drawable.ic_smiley_clap,
				"ic_smiley_clap",
				0x1F44F,
				"(clap)",
				"=D>"));

		smileys.add(new Smile(
				"<s#059>",
				R.drawable.ic_smiley_tears_of_laughter,
				"ic_smiley_tears_of_laughter",
				0x1F602,
				"(funny tears)"));

		smileys.add(new Smile(
				"<s#070>",
				R.drawable.ic_smiley_nervous,
				"ic_smiley_nervous",
				0x1F613,
				"(nervous)"));

		// ":S" here and ":s" under the worried entry are separate keys, because HashMap matching
		// is case-sensitive.
		smileys.add(new Smile(
				"<s#012>",
				R.drawable.ic_smiley_scared,
				"ic_smiley_scared",
				0x1F630,
				"(scared)",
				":=S",
				":S"));

		smileys.add(new Smile(
				"<s#032>",
				R.drawable.ic_smiley_sobbing,
				"ic_smiley_sobbing",
				0x1F623,
				"(sob)"));

		smileys.add(new Smile(
				"<s#014>",
				R.drawable.ic_smiley_cry,
				"ic_smiley_cry",
				0x1F616,
				"(cry)",
				";(",
				";-(",
				";_(",
				";'("));

		smileys.add(new Smile(
				"<s#019>",
				R.drawable.ic_smiley_puzzled,
				"ic_smiley_puzzled",
				0x2753,
				"(puzzled)",
				"(?)",
				"#-o"));

		smileys.add(new Smile(
				"<s#021>",
				R.drawable.ic_smiley_wave,
				"ic_smiley_wave",
				0x1F44B,
				"(hi)",
				"(bye)",
				"(wave)",
				":-h"));

		smileys.add(new Smile(
				"<s#022>",
				R.drawable.ic_smiley_hand_up,
				"ic_smiley_hand_up",
				0x270B,
				"(me)"));

		// Like several other entries, this one passes -1 where most entries pass a hexadecimal
		// value; unknownSmiley does the same.
		smileys.add(new Smile(
				"<s#073>",
				R.drawable.ic_smiley_evil_grin,
				"ic_smiley_evil_grin",
				-1,
				"(evil grin)"));

		smileys.add(new Smile(
				"<s#084>",
				R.drawable.ic_smiley_blushing,
				"ic_smiley_blushing",
				0x1F60A,
				"(blush)"));

		smileys.add(new Smile(
				"<s#025>",
				R.drawable.ic_smiley_hug,
				"ic_smiley_hug",
				-1,
				"(hug)",
				">:D<"));

		// This string has a space on each side, so exact HashMap lookups on it match only the
		// padded form; " <3 " below is the same.
		smileys.add(new Smile(
				"<s#028>",
				R.drawable.ic_smiley_puppy_eye_please,
				"ic_smiley_puppy_eye_please",
				0x1F64F,
				"(please)",
				" :3 "));

		smileys.add(new Smile(
				"<s#013>",
				R.drawable.ic_smiley_shocked,
				"ic_smiley_shocked",
				0x1F631,
				"(shocked)",
				":O",
				"O_O"));

		smileys.add(new Smile(
				"<s#085>",
				R.drawable.ic_smiley_im_not_worthy,
				"ic_smiley_im_not_worthy",
				-1,
				"(not worthy)"));

		smileys.add(new Smile(
				"<s#068>",
				R.drawable.ic_smiley_nosebleed,
				"ic_smiley_nosebleed",
				-1,
				"(nose bleed)"));

		smileys.add(new Smile(
				"<s#026>",
				R.drawable.ic_smiley_love,
				"ic_smiley_love",
				0x1F60D,
				"(love)",
				":x"));

		smileys.add(new Smile(
				"<s#020>",
				R.drawable.ic_smiley_kiss,
				"ic_smiley_kiss",
				0x1F618,
				"(kiss)",
				"(xo)",
				":*"));

		smileys.add(new Smile(
				"<s#027>",
				R.drawable.ic_smiley_shades,
				"ic_smiley_shades",
				0x1F60E,
				"(shades)",
				"(sunglasses)",
				"B-)"));

		// Passes the same number as the (angry) and (mad) entries. Neither index map is keyed on
		// this number, so sharing it causes no clash.
		smileys.add(new Smile(
				"<s#066>",
				R.drawable.ic_smiley_fear,
				"ic_smiley_fear",
				0x1F621,
				"(terror)"));

		smileys.add(new Smile(
				"<s#079>",
				R.drawable.ic_smiley_umm,
				"ic_smiley_umm",
				-1,
				"(ummm)"));

		smileys.add(new Smile(
				"<s#060>",
				R.drawable.ic_smiley_think,
				"ic_smiley_think",
				-1,
				"(thinking)"));

		smileys.add(new Smile(
				"<s#077>",
				R.drawable.ic_smiley_evil_stare,
				"ic_smiley_evil_stare",
				-1,
				"(evil stare)"));

		smileys.add(new Smile(
				"<s#063>",
				R.drawable.ic_smiley_lecture,
				"ic_smiley_lecture",
				-1,
				"(no-no)"));

		smileys.add(new Smile(
				"<s#017>",
				R.drawable.ic_smiley_shake_head,
				"ic_smiley_shake_head",
				0x1F612,
				"(wasntme)",
				"(wm)",
				"^#(^"));

		smileys.add(new Smile(
				"<s#018>",
				R.drawable.ic_smiley_judging,
				"ic_smiley_judging",
				0x1F615,
				"(judging)",
				":|",
                "o.O",
                "@_@"));

		smileys.add(new Smile(
				"<s#083>",
				R.drawable.ic_smiley_no_idea,
				"ic_smiley_no_idea",
				-1,
				"(no idea)"));

		smileys.add(new Smile(
				"<s#023>",
				R.drawable.ic_smiley_sleepy,
				"ic_smiley_sleepy",
				0x1F611,
				"(snooze)",
				"|-)",
				"|=)"));

		smileys.add(new Smile(
				"<s#024>",
				R.drawable.ic_smiley_sleep,
				"ic_smiley_sleep",
				0x1F634,
				"(zz)",
				"(sleep)"));

		smileys.add(new Smile(
				"<s#078>",
				R.drawable.ic_smiley_dizzy,
				"ic_smiley_dizzy",
				0x1F635,
				"(dizzy)"));

		smileys.add(new Smile(
				"<s#081>",
				R.drawable.ic_smiley_mad,
				"ic_smiley_mad",
				0x1F621,
				"(mad)"));

		smileys.add(new Smile(
				"<s#016>",
				R.drawable.ic_smiley_snort,
				"ic_smiley_snort",
				0x1F624,
				"(snort)"));

		smileys.add(new Smile(
				"<s#074>",
				R.drawable.ic_smiley_shout,
				"ic_smiley_shout",
				-1,
				"(scold)"));

		smileys.add(new Smile(
				"<s#061>",
				R.drawable.ic_smiley_tantrum,
				"ic_smiley_tantrum",
				0x1F62B,
				"(tantrum)"));

		smileys.add(new Smile(
				"<s#029>",
				R.drawable.ic_smiley_fight,
				"ic_smiley_fight",
				0x1F620,
				"(fight)",
				">:(",
				"X-("));

		smileys.add(new Smile(
				"<s#065>",
				R.drawable.ic_smiley_hit,
				"ic_smiley_hit",
				-1,
				"(get hit)"));

		smileys.add(new Smile(
				"<s#082>",
				R.drawable.ic_smiley_snub,
				"ic_smiley_snub",
				-1,
				"(snub)"));

		smileys.add(new Smile(
				"<s#064>",
				R.drawable.ic_smiley_nauseous,
				"ic_smiley_nauseous",
				-1,
				"(nauseous)"));

		smileys.add(new Smile(
				"<s#033>",
				R.drawable.ic_smiley_vomit,
				"ic_smiley_vomit",
				0x1F637,
				"(puke)",
				":&",
				":-&"));

		smileys.add(new Smile(
				"<s#030>",
				R.drawable.ic_smiley_quiet,
				"ic_smiley_quiet",
				0x1F636,
				"(quiet)",
				":-$"));

		// The escaped quotes give two strings that each end in a double-quote character.
		smileys.add(new Smile(
				"<s#031>",
				R.drawable.ic_smiley_whistling,
				"ic_smiley_whistling",
				0x1F61A,
				"(whistle)",
				":-\"",
				":\""));

		smileys.add(new Smile(
				"<s#058>",
				R.drawable.ic_smiley_devil,
				"ic_smiley_devil",
				0x1F608,
				"(devil)"));

		smileys.add(new Smile(
				"<s#069>",
				R.drawable.ic_smiley_sick,
				"ic_smiley_sick",
				0x1F637,
				"(sick)"));

		smileys.add(new Smile(
				"<s#075>",
				R.drawable.ic_smiley_pick_nose,
				"ic_smiley_pick_nose",
				0x1F443,
				"(pick nose)"));

		smileys.add(new Smile(
				"<s#015>",
				R.drawable.ic_smiley_worried,
				"ic_smiley_worried",
				0x1F613,
				"(worried)",
				":-s",
				":s"));

		// "(Y)" and "(y)" are both listed because code keys are case-sensitive; the same holds for
		// (N)/(n) and (c)/(C) below.
		smileys.add(new Smile(
				"<s#034>",
				R.drawable.ic_smiley_thumbs_up,
				"ic_smiley_thumbs_up",
				0x1F44D,
				"(Y)",
				"(y)"));

		smileys.add(new Smile(
				"<s#036>",
				R.drawable.ic_smiley_2_thumbs_up,
				"ic_smiley_2_thumbs_up",
				-1,
				"(YY)",
				"(yy)"));

		smileys.add(new Smile(
				"<s#035>",
				R.drawable.ic_smiley_thumbs_down,
				"ic_smiley_thumbs_down",
				0x1F44E,
				"(N)",
				"(n)"));

		smileys.add(new Smile(
				"<s#037>",
				R.drawable.ic_smiley_hand_shake,
				"ic_smiley_hand_shake",
				-1,
				"(handshake)"));

		smileys.add(new Smile(
				"<s#038>",
				R.drawable.ic_smiley_okay,
				"ic_smiley_okay",
				0x1F44C,
				"(ok)"));

		smileys.add(new Smile(
				"<s#039>",
				R.drawable.ic_smiley_peace,
				"ic_smiley_peace",
				0x270C,
				"(peace)",
				">-"));

		smileys.add(new Smile(
				"<s#040>",
				R.drawable.ic_smiley_cross_fingers,
				"ic_smiley_cross_fingers",
				-1,
				"(cross)",
				"(yn)"));

		smileys.add(new Smile(
				"<s#041>",
				R.drawable.ic_smiley_pray,
				"ic_smiley_pray",
				0x1F64F,
				"(pray)",
				"[-O<"));

		smileys.add(new Smile(
				"<s#042>",
				R.drawable.ic_smiley_hi_5,
				"ic_smiley_hi_5",
				0x270B,
				"(hi5)"));

		smileys.add(new Smile(
				"<s#043>",
				R.drawable.ic_smiley_greet,
				"ic_smiley_greet",
				-1,
				"(greet)"));

		smileys.add(new Smile(
				"<s#046>",
				R.drawable.ic_smiley_pinky,
				"ic_smiley_pinky",
				-1,
				"(promise)",
				"(pinky)"));

		smileys.add(new Smile(
				"<s#045>",
				R.drawable.ic_smiley_pinky_swear,
				"ic_smiley_pinky_swear",
				-1,
				"(swear)"));
				
		smileys.add(new Smile(
				"<s#047>",
				R.drawable.ic_smiley_punch,
				"ic_smiley_punch",
				0x1F44A,
				"(punch)"));


		smileys.add(new Smile(
				"<s#067>",
				R.drawable.ic_smiley_idea,
				"ic_smiley_idea",
				0x261D,
				"(idea)"));

		smileys.add(new Smile(
				"<s#044>",
				R.drawable.ic_smiley_come,
				"ic_smiley_come",
				-1,
				"(come)"));

		smileys.add(new Smile(
				"<s#072>",
				R.drawable.ic_smiley_muscle,
				"ic_smiley_muscle",
				0x1F4AA,
				"(strong)"));

		smileys.add(new Smile(
				"<s#048>",
				R.drawable.ic_smiley_heart,
				"ic_smiley_heart",
				0x2764,
				"(heart)",
				"(L)",
				" <3 "));

		smileys.add(new Smile(
				"<s#071>",
				R.drawable.ic_smiley_brokenheart,
				"ic_smiley_brokenheart",
				0x1F494,
				"(heartbreak)"));

		smileys.add(new Smile(
				"<s#049>",
				R.drawable.ic_smiley_rose,
				"ic_smiley_rose",
				0x1F339,
				"(rose)",
				"@};-",
				"@>-"));

		smileys.add(new Smile(
				"<s#050>",
				R.drawable.ic_smiley_lips,
				"ic_smiley_lips",
				0x1F444,
				"(lips)"));

		smileys.add(new Smile(
				"<s#051>",
				R.drawable.ic_smiley_lipstick_mark,
				"ic_smiley_lipstick_mark",
				0x1F48B,
				"(lipstickmark)"));

		smileys.add(new Smile(
				"<s#052>",
				R.drawable.ic_smiley_lipstick,
				"ic_smiley_lipstick",
				0x1F484,
				"(lipstick)"));

		smileys.add(new Smile(
				"<s#062>",
				R.drawable.ic_smiley_cheers,
				"ic_smiley_cheers",
				0x1F37B,
				"(cheers)"));

		smileys.add(new Smile(
				"<s#053>",
				R.drawable.ic_smiley_coffee,
				"ic_smiley_coffee",
				0x1F375,
				"(coffee)",
				"(c)",
				"(C)",
				"~0)"));

		smileys.add(new Smile(
				"<s#054>",
				R.drawable.ic_smiley_party,
				"ic_smiley_party",
				0x1F389,
				"(party)",
				"<:-P"));

		smileys.add(new Smile(
				"<s#055>",
				R.drawable.ic_smiley_cake,
				"ic_smiley_cake",
				0x1F370,
				"(cake)"));

		smileys.add(new Smile(
				"<s#056>",
				R.drawable.ic_smiley_money,
				"ic_smiley_money",
				0x1F4B0,
				"(money)",
				"($)",
				"($$)"));

		smileys.add(new Smile(
				"<s#057>",
				R.drawable.ic_smiley_gift,
				"ic_smiley_gift",
				0x1F381,
				"(gift)"));

		smileys.add(new Smile(
				"<s#076>",
				R.drawable.ic_smiley_night,
				"ic_smiley_night",
				0x1F303,
				"(night)"));

		smileys.add(new Smile(
				"<s#080>",
				R.drawable.ic_smiley_poop,
				"ic_smiley_poop",
				-1,
				"(poop)"));


        // put overwrites, so if two entries shared a name or a code, the later one in the list
        // would win.
        for (Smile smile : smileys) {
			smileysById.put(smile.name, smile);

			for (String code : smile.codes) {
				smileysByCode.put(code, smile);
			}
		}
	}

	/**
	 * Checks the name map, then the size map, then whether the soft reference still holds a
	 * drawable, and any miss loads and caches a new one. For example, two calls for the same
	 * smiley at size 48 return the same Drawable instance, so bounds or state changed by one
	 * caller are seen by the other. A call at size 64 loads and caches a separate drawable.
	 */
	public Drawable getDrawable(Context context, Smile smile, int size) {

		// An inner map is created lazily, one for each smiley name seen.
		Map<Integer, SoftReference<Drawable>> sizeCache = drawableCache.get(smile.name);
		if (sizeCache == null) {
			sizeCache = new HashMap<Integer, SoftReference<Drawable>>();
			drawableCache.put(smile.name, sizeCache);
		}

		SoftReference<Drawable> ref = sizeCache.get(size);
		if (ref != null) {
			Drawable d = ref.get();
			if (d != null)
				return d;
		}

		// Also reached when the soft reference was cleared; the new drawable replaces the stale
		// reference under the same size.
		Drawable d = loadDrawable(context, smile.resId, size);
		sizeCache.put(size, new SoftReference<Drawable>(d));
		return d;
	}

	/**
	 * Sets the bounds to a size-by-size square at the origin; for example, size 48 gives (0, 0,
	 * 48, 48).
	 */
	private Drawable loadDrawable(Context context, int id, int size) {

		Drawable drawable = ProgramHelper.getDrawable(id);

		drawable.setBounds(0, 0, size, size);

		return drawable;
	}

	/**
	 * Maps a typed code to its smiley's name and passes any other string through unchanged. For
	 * example, "hello" comes back as "hello".
	 */
	public String getSmileyId(String code) {
		Smile smiley = smileysByCode.get(code);
		return smiley != null ? smiley.name : code;
	}
	
	/**
	 * Picks the first code of the smiley with this name. For an unknown name it uses the default's
	 * first code, or returns the id itself when the default is null; for example, ("nope", null)
	 * gives "nope". Each smiley used must have at least one code, or codes[0] throws.
	 */
	public String resolveCode(String id, Smile smileyDefault)
	{
		String res = id;
		Smile smiley = smileysById.get(id);
		if (smiley==null)
		{
			if (smileyDefault!=null)
				res = smileyDefault.codes[0];
		}
		else
			res = smiley.codes[0];
		return res != null ? res : null;
	}
	
	/**
	 * Returns the smiley's unicodeText when the name is known; otherwise returns the id unchanged.
	 */
	public String getDescription(String id)
	{
		String res = null;
		Smile smiley = smileysById.get(id);
		res = smiley!=null ? smiley.unicodeText : id;
		return res != null ? res : null;
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public Smile findSmiley(String id)
	{
		return findSmileyOrDefault(id, null);
	}
	
	public Smile findSmileyOrDefault(String id, Smile smileyDefault)
	{
		Smile smile = smileysById.get(id);
		return  smile == null ? smileyDefault: smile;
	}
	
	/**
	 * Uses the shared instance and returns null for an unknown key. The drawable comes from
	 * Smile's own loadDrawable with the context from ProgramHelper, so drawableCache is not used
	 * here.
	 */
	public static ImageSpan createImageSpan(String key, int size) {
		Smile smile = SmileyRegistry.INSTANCE.findSmiley(key);
		if (smile == null)
			return null;
		return new ImageSpanCentered(smile.loadDrawable(ProgramHelper.getContext(), size));
    }
}
