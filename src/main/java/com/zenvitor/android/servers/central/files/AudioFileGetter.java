/*
 * Finds a local audio file for a word without a network fetch. getFile first looks the word up in
 * the profile's entry storage. If an entry exists, it collects the entry's normal-audio
 * attachments that fit the requested tag, picks one at random and marks itself resolved. If there
 * is no entry, it points at a named mp3 in the media library and stays unresolved. The chosen File
 * is kept, so repeated calls return the same pick.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.chat.db.EntryKind;
import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.help_classes.RandomHelper;
import com.zenvitor.android.common.servers.central.remote_files.IRemoteFileGetter;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ReaderContent;
import com.zenvitor.android.entities.entries.EntryData;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFileGetter implements IRemoteFileGetter {
    private String word;
    private String lang;
    private AudioTag tag;
    private ProfileContext profile;
    private File file;
    /**
     * Set only on the entry-found path, even when no recording matched.
     */
    private boolean resolved;

    public AudioFileGetter(String word, String lang, AudioTag tag, ProfileContext profile) {
        this.word = word;
        this.lang = lang;
        this.tag = tag;
        this.profile = profile;
    }

    @Override
    public File getFile() {
        if (file == null) {
            EntryData entry = profile.getSettings().getEntryStorage().findEntry(EntryKind.Type.WORD, lang, word);
            if (entry != null) {
                List<ReaderContent> audiofiles = profile.getSettings().getTags().getByParentAndFlags(entry.getPrimaryKey(), entry.getSecondaryKey(), EntityTypes.ContentCategory.AUDIO_NORMAL);

                List<String> files = new ArrayList<>();
                // With a blank tag, a non-secondary request takes every recording whose
                // lower-cased tag does not start with "d", and a secondary one collects nothing.
                // With a non-blank tag, recordings whose lower-cased tag starts with tag.getTag()
                // as given are taken.
                if (tag.isBlank()) {
                    if (!tag.isSecondary()) {
                        for (ReaderContent audioFile : audiofiles) {
                            if (excludesTag(audioFile, "d")) {
                                files.add(audioFile.getFile().getResolvedPath());
                            }
                        }
                    }
                } else {
                    for (ReaderContent audioFile : audiofiles) {
                        if (matchesTag(audioFile, tag.getTag()))
                            files.add(audioFile.getFile().getResolvedPath());
                    }
                }
                // pick one of the matching recordings at random
                if (files.size() > 0) {
                    // nextInt(size) gives an index from 0 to size-1; for example, three matches
                    // pick index 0, 1 or 2.
                    file = new File(files.get(new RandomHelper().getRandom().nextInt(files.size())));
                } else {
                    // With no match the result is still a non-null File named "EMPTY", and
                    // resolved is still set to true below.
                    file = new File("EMPTY");
                }

                resolved = true;
            } else {
                try {
                    if (!tag.isBlank()) {
                        // The tag is formatted through its toString; a blank tag with word "cat"
                        // and lang "en" gives "cat-en.mp3".
                        file = new File(profile.getMediaCache().getMediaLibrary(), String.format("%s-%s-%s.mp3", word, tag, lang));
                    } else {
                        file = new File(profile.getMediaCache().getMediaLibrary(), String.format("%s-%s.mp3", word, lang));
                    }
                }catch (Exception e){
                    AppLogger.logUntaggedError(e);
                    // A failure building the path is logged and leaves the "EMPTY" placeholder,
                    // with resolved left false.
                    file =  new File("EMPTY");
                }
            }
        }
        return file;
    }

    private boolean matchesTag(ReaderContent reader, String tag) {
        // Both filters skip any file named "[Dummy audio].mp3", ignoring case.
        return !reader.getFile().getFileName().equalsIgnoreCase("[Dummy audio].mp3") && reader.getFile().getTag().toLowerCase().startsWith(tag);
    }

    private boolean excludesTag(ReaderContent reader, String tag) {
        return !reader.getFile().getFileName().equalsIgnoreCase("[Dummy audio].mp3") && !reader.getFile().getTag().toLowerCase().startsWith(tag);
    }

    public boolean isResolved() {
        // Calling getFile first makes resolved reflect the lookup even if no one has asked for the
        // file yet.
        getFile();
        return resolved;
    }

    @Override
    public void cancel() {

    }

    @Override
    public String getUrl() {
        return null;
    }
}
