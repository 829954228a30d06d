/*
 * Builds outgoing moment objects for the signed-in profile: posts from a draft or from a query
 * with optional audio, request entries for a target, and status entries per user id. Every post
 * goes through newPost, which stamps the profile id, a generated guid and the dispatcher language.
 * newPost then attaches the content that buildAttachments gathers from a DraftPost, together with
 * a bit mask of the attachment kinds. Guids combine an atomic counter, a random number and a UUID.
 */
package com.zenvitor.android.module.moments.helpers;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.module.moments.MomentsTranslator;
import com.zenvitor.android.module.moments.contracts.IMomentFactory;
import com.zenvitor.android.module.moments.contracts.IMomentStatus;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.data.MomentContent;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.module.moments.data.MomentRequestEntry;
import com.zenvitor.android.module.moments.data.MomentStatusEntry;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class MomentsFactory implements IMomentFactory{
	private final ProfileContext account;	
	private final MomentsTranslator translator;
	private final Random random = new Random();
	/**
	 * Starts at a random value in 0..99999 and is incremented once per guid. random must stay
	 * declared above this field, because field initializers run in textual order and randomInt
	 * would otherwise find random still null.
	 */
	private final AtomicInteger counter = new AtomicInteger(randomInt());
	
	public MomentsFactory(ProfileContext account) {
		this.account = account;
		this.translator = new MomentsTranslator(account);		
	}
	
	private int randomInt() {
		return random.nextInt(100000);
	}
	
	private int nextCounter() {
		return counter.incrementAndGet();
	}
	
	private ProfileContext getAccount() {
		return account;
	}
	
	/**
	 * Both query and source may be null, which leaves out the text or the audio. author must be a
	 * decimal long, or Long.parseLong throws NumberFormatException after the post has been built.
	 * The target type is always 0.
	 */
	@Override
	public Moment findMomentByQuery(MomentAudio source, String query, String author){
		DraftPost draft = new DraftPost(); 
		if (query != null)
			draft.setText(query);
		if (source != null)
			draft.addAudio(source);
		Moment moment = newPost(1, 0, buildAttachments(draft));
		moment.setTargetId(Long.parseLong(author));
		moment.setTargetType(0L);
		return moment;
	}	
	
	/** Создает новый пост из черновика */
	@Override
	public Moment findMomentByPlace(DraftPost draft){
		MomentContent attachments = buildAttachments(draft);
		Moment moment = newPost(1, 0, attachments);
		// The language set by newPost is replaced by the one resolveName derives from the post
		// text. When that yields null, the post keeps a null language and gets info 1.
		String language = resolveName(attachments.getText());
		moment.setLanguage(language);		
		moment.setGeoData(draft.getLocation());
		moment.setSuspended(draft.getSuspicion());
		moment.setCategories(draft.getInterests());
		if (language == null)
			moment.setInfo(1);
		return moment;
	}	
	
	/**
	 * Type and state are passed through unchanged. With null attachments, the content type and
	 * data are left untouched.
	 */
	private Moment newPost(int type, int state, MomentContent attachments) {
		Moment post = new Moment();
		ProfileContext account = getAccount();
		post.setUid(account.getId());
		post.setType(type);
		post.setState2(state);
		post.setGuid(buildId(account.getId()));
		post.setLanguage(account.getDispatcher().getLanguage());
		if (attachments != null) {
			post.setContentType(attachments.getLevel());
			post.setData(attachments);
		}
		return post;
	}

	/**
	 * The request guid comes from the same buildId sequence as posts. tid is passed through as
	 * given, and tidType is always 0.
	 */
	@Override
	public MomentRequestEntry findMomentByTypeAndId(int type, String tid) {
		MomentRequestEntry post = new MomentRequestEntry();
		post.setUid(getAccount().getId());
		post.setGuid(buildId(getAccount().getId()));
		post.setTidType(0);
		post.setType(type);
		post.setTid(tid);
		return post;
	}

	/**
	 * Returns one status entry per uid, in input order and with duplicates kept, each built by
	 * findMoment with status 0.
	 */
	@Override
	public List<IMomentStatus> findMoments(List<String> uids) {
		List<IMomentStatus> entries = new ArrayList<IMomentStatus>();
		for (String uid : uids)
			entries.add(findMoment(uid));
		return entries;
	}

	@Override
	public IMomentStatus findMoment(String uid) {
		IMomentStatus entry = new MomentStatusEntry();
		entry.setUid(uid);
		entry.setStatus(0);
		return entry;
	}	
		
	/**
	 * Text that is null, empty or a single character yields the profile's default name without
	 * calling the translator. Longer text, such as "hi", is passed to translator.translate.
	 */
	private String resolveName(String text) {
		return StringHelper.isEmpty(text) || text.length() < 2 ? getAccount().getDetails().getDefaultName() : translator.translate(text);
	}
		
	/**
	 * The counter and the random number are joined with no separator. For example, prefix "42",
	 * counter 17 and random 345 give "2-42-17345-" followed by the 32 hex digits of a UUID with
	 * its dashes removed. A null or empty prefix drops that segment, giving "2-17345-...".
	 */
	private String buildId(String prefix) {
		if(StringHelper.isEmpty(prefix))
			return String.format("2-%s%s-%s", nextCounter(), randomInt(), UUID.randomUUID().toString().replace("-", ""));
		else
			return String.format("2-%s-%s%s-%s", prefix, nextCounter(), randomInt(), UUID.randomUUID().toString().replace("-", ""));
	}
	
	/**
	 * post must be non-null. Each non-empty part is copied into the content and ORs its bit into
	 * level: text 1, images 2, position 4, audios 8, and 0x10 when any message's chat-id flags
	 * hold every bit of MASK_1_2_4. For example, a draft with text and two images gives level 3,
	 * and an empty draft gives 0.
	 */
	private static MomentContent buildAttachments(DraftPost post) {
		MomentContent content = MomentContent.empty();
		// Bit mask of the attachment kinds present in the post
		int level = 0;
		if(!StringHelper.isEmpty(post.getText())){
			level|= 1;
			content.setText(post.getText());
		}
		
		if(post.getPosition() != null && post.getPosition().size() > 0){
			level|= 4;
			content.setGeo(post.getPosition());
		}
		
		List<MomentAudio> audios = post.getAudios();
		if(audios != null && audios.size() > 0){
			level|= 8;
			content.setAudios(post.getAudios());
		}
		
		List<MomentImage> images = post.getImages();
		if(images != null && images.size() > 0){
			level|= 2;
			content.setImages(post.getImages());
		}
		
		List<MessageEntry> messages = post.getMessages();
		if(messages != null && messages.size() > 0){
			JSONArray array = new JSONArray();
			// Every message payload is serialized into the array whatever its flags are; the flags
			// only decide the 0x10 bit.
			for (MessageEntry entry : messages) {
				MessageFlags flags = new MessageFlags(entry.getChatId());
				if(flags.hasAll(MessageFlags.MASK_1_2_4)){
					level|= 0x10;
				}
				array.put(entry.getPayload().toJObject());
			}
			content.setMessages(array);
		}
		content.setDeviceInfo();
		content.setLevel(level);
		return content;
	}
}
