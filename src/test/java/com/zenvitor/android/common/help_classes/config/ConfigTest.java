/*
 * Covers three config helpers: annotation-driven URL fields, endpoint copying, and list storage in
 * a config named settings. UrlsHolder fills String fields annotated with IUrl from a root, a
 * version and a path. It fills IUrlCached fields from a root plus either the local or the remote
 * path. Endpoint copy is checked field by field, including mirror endpoints parsed from JSON.
 */
package com.zenvitor.android.common.help_classes.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zenvitor.android.common.help_classes.IConvert;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    /**
     * Both annotation forms, path= and the bare value, produce the same URL shape.
     */
    static class ApiUrls extends UrlsHolder {
        @IUrl(path = "/user")
        String userUrl;
        @IUrl("/chat")
        String chatUrl;

        void refresh(String root, int version) {
            // applyVersionedUrls writes into the annotated fields of this instance.
            applyVersionedUrls(this, root, version);
        }
    }

    static class FileUrls {
        @IUrlCached(path = "/remote/list.json", localPath = "/local/list.json")
        String listUrl;
    }

    static class Settings extends BaseConfig {
        Settings(Context context) {
            super(context, "settings");
        }
    }

    @Test
    public void urlFieldsAreFilledFromRootVersionAndPath() {
        ApiUrls urls = new ApiUrls();
        // Each URL is the root, then /v3 from version 3, then the field's path.
        urls.refresh("https://api.example.com", 3);
        assertEquals("https://api.example.com/v3/user", urls.userUrl);
        assertEquals("https://api.example.com/v3/chat", urls.chatUrl);

        FileUrls files = new FileUrls();
        // true picks localPath and false picks path. The second call overwrites the same field.
        UrlsHolder.applyCachedUrls(FileUrls.class, files, "/data", true);
        assertEquals("/data/local/list.json", files.listUrl);
        UrlsHolder.applyCachedUrls(FileUrls.class, files, "https://cdn", false);
        assertEquals("https://cdn/remote/list.json", files.listUrl);
    }

    @Test
    public void endpointCopyKeepsServerAndMirrors() throws Exception {
        // With these arguments the endpoint counts as auto, and its display name wraps the name as
        // Auto (eu). A copy must keep both.
        Endpoint auto = new Endpoint("eu", "https://eu.example.com", 2, -1);
        // 0x5 is bits 0 and 2. The copy must keep this raw int unchanged.
        auto.setCompatibilities(0x5);
        // The mirror list comes from parsing a JSON endpoints array; its compatibilities value 2
        // is read into a flags object tested with hasFlags.
        auto.setEndpoints(new Endpoint("{endpoints:[{id:4,storageCdn:'https://cdn.example.com',compatibilities:2}]}").getEndpoints());

        Endpoint copy = auto.copy();
        assertEquals("https://eu.example.com", copy.getUrl());
        assertEquals(2, copy.getLocation());
        assertTrue(copy.isAuto());
        assertEquals("Auto (eu)", copy.getDisplayName());
        assertEquals(0x5, copy.getCompatibilities());
        assertEquals(4, copy.getEndpoints().get(0).getId());
        assertEquals("https://cdn.example.com", copy.getEndpoints().get(0).getStorageCdn());
        assertTrue(copy.getEndpoints().get(0).getCompatibilities().hasFlags(Compatibilities.BIT_2));
    }

    @Test
    public void storedListSkipsEmptyItems() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        // Null and empty items are dropped. The read-back list has only en and de, in their
        // original order.
        settings.putList("langs", Arrays.asList("en", null, "", "de", null));
        // An identity converter, so the assertion sees the stored strings unchanged.
        List<String> langs = settings.getList("langs", new IConvert<String, String>() {
            @Override
            public String convert(String value) {
                return value;
            }
        });
        assertEquals(Arrays.asList("en", "de"), langs);
    }
}
