/*
 * Holds the urls of the chat relay: a base url, an index path and a group of moments method urls.
 * The base is the chat url from the server config or, when that is empty, the address of a default
 * relay picked by index from a list built once at class load from the secure and advanced
 * settings. The constructor fills the index and moments urls from that base; refreshUrls later
 * re-points only this object's own annotated field at the server url once one is ready. Every
 * *IndexUrl getter returns the same index url.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.MethodsHolder;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUrls extends UrlsMultiHolder {
    /**
     * Only key 1 is filled; the constructor reads it when no chat url is given.
     */
    private static final Map<Integer, List<Endpoint>> endpointsByVersion = new HashMap<>();

    static {
        // Evaluated once at class load. The basic list holds relays at indices 0 and 1, and the
        // advanced flag adds 2 and 3, all over https or all over http by the secure setting.
        final List<Endpoint> endpoints = new ArrayList<>();
        if (AppConfig.instance.isSecureConnection()) {
            endpoints.add(new Endpoint("Asia", "https://relay1.service.example", 0));
            endpoints.add(new Endpoint("China", "https://relay2.service.example", 1));
            if (AppConfig.instance.getNetworkConfig().isAdvancedConnection()) {
                endpoints.add(new Endpoint("USA", "https://relay3.service.example", 2));
                endpoints.add(new Endpoint("Asia Dev", "https://relay4.service.example", 3));
            }
        } else {
            endpoints.add(new Endpoint("Asia", "http://relay1.service.example", 0));
            endpoints.add(new Endpoint("China", "http://relay2.service.example", 1));
            if (AppConfig.instance.getNetworkConfig().isAdvancedConnection()) {
                endpoints.add(new Endpoint("USA", "http://relay3.service.example", 2));
                endpoints.add(new Endpoint("Asia Dev", "http://relay4.service.example", 3));
            }
        }
        endpointsByVersion.put(1, endpoints);
    }
    private final String baseUrl;

    ChatUrls(final String chatUrl, final int dc) {
        // When chatUrl is empty, dc must be a valid index into the list. ServerConfig passes its
        // storage endpoint number, which is -1 when its JSON had none, and 2 lies past the
        // two-entry list when the advanced flag is off; either case throws
        // IndexOutOfBoundsException.
        if (StringHelper.isEmpty(chatUrl))
            baseUrl = endpointsByVersion.get(1).get(dc).getAddress();
        else
            baseUrl = chatUrl;
        // Applies this object's own annotated fields from the base, using the version
        // ApiVersions.getDefaultVersion returns.
        applyVersionedUrls(this, baseUrl, ApiVersions.getDefaultVersion());
        // momentsUrls already exists here, because field initializers run before the constructor
        // body. The moments values are bare method names, and this group prefix ends in the method
        // query parameter.
        applyMethodUrls(momentsUrls, baseUrl, "/v4/apis/moments.php?method=");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    protected void refreshUrls() {
        if (!isReady())
            return;

        // Only fields on this object are re-applied from the server url; the moments group and
        // baseUrl keep what the constructor set.
        applyUrls(this, getServer().getUrl());
    }

    /**
     * Moments method names, one per field, filled once in the constructor.
     */
    private static class MomentsUrls extends MethodsHolder {
        @IUrl(value = "getpost")
        private String postUrl;
        @IUrl(value = "putpost")
        private String putPostUrl;
        @IUrl(value = "getfollows")
        private String followsUrl;
        @IUrl(value = "putfollow")
        private String putFollowUrl;
        @IUrl(value = "unfollow")
        private String unfollowUrl;
        @IUrl(value = "getpostbyid")
        private String postByIdUrl;
        @IUrl(value = "getcomment")
        private String commentUrl;
        @IUrl(value = "putcomment")
        private String putCommentUrl;
        @IUrl(value = "putlike")
        private String putLikeUrl;
        @IUrl(value = "getprofile")
        private String profileUrl;
        @IUrl(value = "gethistoryforme")
        private String historyForMeUrl;
        @IUrl(value = "getcounthistoryforme")
        private String countHistoryForMeUrl;
        @IUrl(value = "report")
        private String reportUrl;
    }

    //region Common
    public String getPostsIndexUrl() {
        return getIndexUrl();
    }

    public String getFollowsIndexUrl() {
        return getIndexUrl();
    }

    public String getCommentsIndexUrl() {
        return getIndexUrl();
    }

    public String getProfileIndexUrl() {
        return getIndexUrl();
    }

    public String getLikesIndexUrl() {
        return getIndexUrl();
    }

    public String getHistoryIndexUrl() {
        return getIndexUrl();
    }

    public String getReportIndexUrl() {
        return getIndexUrl();
    }

    public String getCountIndexUrl() {
        return getIndexUrl();
    }

    public String getUnfollowIndexUrl() {
        return getIndexUrl();
    }

    /**
     * Every *IndexUrl getter in this class returns this one value.
     */
    public String getIndexUrl() {
        return indexUrl;
    }

    public String getPostByIdIndexUrl() {
        return getIndexUrl();
    }

    public String getMomentsIndexUrl() {
        return getIndexUrl();
    }

    /**
     * Written only through the holder calls on this object, in the constructor and in refreshUrls;
     * nothing here assigns it directly.
     */
    @IUrl(value = "/apis/index.php")
    private String indexUrl;
    private final MomentsUrls momentsUrls = new MomentsUrls();

    //endregion

    //region Moments
    public String getPostUrl() {
        return momentsUrls.postUrl;
    }

    public String getPutPostUrl() {
        return momentsUrls.putPostUrl;
    }

    public String getFollowsUrl() {
        return momentsUrls.followsUrl;
    }

    public String getPutFollowUrl() {
        return momentsUrls.putFollowUrl;
    }

    public String getUnfollowUrl() {
        return momentsUrls.unfollowUrl;
    }

    public String getPostByIdUrl() {
        return momentsUrls.postByIdUrl;
    }

    public String getCommentUrl() {
        return momentsUrls.commentUrl;
    }

    public String getPutCommentUrl() {
        return momentsUrls.putCommentUrl;
    }

    public String getPutLikeUrl() {
        return momentsUrls.putLikeUrl;
    }

    public String getProfileUrl() {
        return momentsUrls.profileUrl;
    }

    public String getHistoryForMeUrl() {
        return momentsUrls.historyForMeUrl;
    }

    public String getCountHistoryForMeUrl() {
        return momentsUrls.countHistoryForMeUrl;
    }

    public String getReportUrl() {
        return momentsUrls.reportUrl;
    }
    //endregion

}
