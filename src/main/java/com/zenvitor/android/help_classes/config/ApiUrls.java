/*
 * Holds the API urls for one chosen endpoint, split into account, speed and travel method groups
 * that refreshUrls fills from the server url, each group under its own path prefix. A default
 * endpoint list is built once at class load from the secure- and advanced-connection settings in
 * AppConfig. Instances come only from the two factories: selectBest pings the given endpoints and
 * adopts the one pingFirstAvailable returns, while forEndpoint applies a known endpoint with no
 * ping. The url getters read the group fields, and the has* checks test one field per group.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.MethodsHolder;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;
import com.zenvitor.android.common.tasks.ping.ConcurrentPing;
import com.zenvitor.android.help_classes.ping.TravelPingEndpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class ApiUrls extends UrlsMultiHolder {
    /**
     * Keyed by list version; only key 1 is ever filled, by the static block, and
     * getDefaultEndpoints reads that key.
     */
    private static final Map<Integer, List<Endpoint>> endpointsByVersion = new HashMap<>();

    static {
        // Runs once when the class loads, so the list keeps the secure and advanced settings of
        // that moment even if they change later. Secure gives https hosts, otherwise the same
        // hosts over http; the basic list holds indices 0 and 1, and the advanced flag adds 2 and
        // 3.
        final List<Endpoint> endpoints = new ArrayList<>();
        if (AppConfig.instance.isSecureConnection()) {
            endpoints.add(new Endpoint("Asia", "https://api1.service.example", 0));
            endpoints.add(new Endpoint("China", "https://api2.service.example", 1));
            if (AppConfig.instance.getNetworkConfig().isAdvancedConnection()) {
                endpoints.add(new Endpoint("USA", "https://api3.service.example", 2));
                endpoints.add(new Endpoint("Asia Dev", "https://api4.service.example", 3));
            }
        } else {
            endpoints.add(new Endpoint("Asia", "http://api1.service.example", 0));
            endpoints.add(new Endpoint("China", "http://api2.service.example", 1));
            if (AppConfig.instance.getNetworkConfig().isAdvancedConnection()) {
                endpoints.add(new Endpoint("USA", "http://api3.service.example", 2));
                endpoints.add(new Endpoint("Asia Dev", "http://api4.service.example", 3));
            }
        }
        endpointsByVersion.put(1, endpoints);
    }
    /**
     * Set from the ping reply's server message in selectBest; stays null for forEndpoint instances
     * or when no endpoint answered.
     */
    private String primaryUrl;
    /**
     * Taken from the ping reply's server status; 0 when selectBest found no endpoint or the
     * instance came from forEndpoint.
     */
    private int endpointVersion;

    public String getPrimaryUrl(){
        return this.primaryUrl;
    }

    public void setPrimaryUrl(final String primaryUrl){
        this.primaryUrl = primaryUrl;
    }

    public void setEndpointVersion(final int endpointVersion){
        this.endpointVersion = endpointVersion;
    }

    public int getEndpointVersion(){
        return this.endpointVersion;
    }

    public static List<Endpoint> getDefaultEndpoints() {
        // Returns the stored list itself, not a copy, so a caller's change to it shows in later
        // calls.
        return endpointsByVersion.get(1);
    }

    private ApiUrls() { }

    public static ApiUrls selectBest(final int retry, final Endpoint... endpoints) throws MaintenanceException, TimeoutException {
        // This object is returned even when no endpoint answers; then no endpoint is applied,
        // primaryUrl stays null and the version 0.
        final ApiUrls apiUrls = new ApiUrls();
        final TravelPingEndpoint[] pings = new TravelPingEndpoint[endpoints.length];
        // One ping wrapper per endpoint, index for index.
        for (int i = 0; i < endpoints.length; i++)
            pings[i] = new TravelPingEndpoint(endpoints[i], My.Application.getApplication(), 128);
        // The retry count and the advanced-connection flag go to ConcurrentPing; the declared
        // checked exceptions are not caught here and reach the caller.
        final ConcurrentPing concurrentPing = new ConcurrentPing(retry, AppConfig.instance.getNetworkConfig().isAdvancedConnection(), pings);
        final TravelPingEndpoint serv = (TravelPingEndpoint) concurrentPing.pingFirstAvailable();
        if (serv != null) {
            // primaryUrl and version are copied from the reply before applyEndpoint points the url
            // groups at the chosen endpoint.
            apiUrls.setPrimaryUrl(serv.getServerMessage());
            apiUrls.setEndpointVersion(serv.getServerStatus());
            apiUrls.applyEndpoint(serv.getEndpoint());
        }
        return apiUrls;
    }

    public static ApiUrls forEndpoint(final Endpoint endpoint) {
        final ApiUrls apiUrls = new ApiUrls();
        // No ping is made, so primaryUrl stays null and the version 0.
        apiUrls.applyEndpoint(endpoint);
        return apiUrls;
    }

    @Override
    protected void refreshUrls() {
        // With no ready endpoint there is no server url to build from, so the groups keep their
        // previous values, null at first.
        if (!isReady())
            return;

        final String baseUrl = getServer().getUrl();
        // All three groups share one base: account methods go under /Account, speed methods
        // straight under the base, and travel methods under /UserProfile.
        applyMethodUrls(accountUrls, baseUrl, "/Account");
        applyMethodUrls(speedUrls, baseUrl, "");
        applyMethodUrls(travelUrls, baseUrl, "/UserProfile");
    }

    //region Methods
    private static class AccountUrls extends MethodsHolder {
        /**
         * Account method paths. Nothing in this class assigns these fields directly; they are
         * written only through applyMethodUrls in refreshUrls.
         */
        @IUrl(value = "/v3/ResetPassword")
        private String resetPasswordUrl;
        @IUrl(value = "/v3/VerifyEmail")
        private String verifyEmailUrl;
        @IUrl(value = "/v3/ChangePasswordNew")
        private String changePasswordUrl;
        @IUrl(value = "/v3/ChangeEmail")
        private String changeEmailUrl;
        @IUrl(value = "/v3/DeleteAccount")
        private String deleteAccountUrl;
        @IUrl(value = "/v3/HasAccount")
        private String hasAccountUrl;
        @IUrl(value = "/v3/TravelSignin")
        private String travelSigninUrl;
        @IUrl(value = "/v3/ExternalTravelSignin")
        private String externalTravelSigninUrl;
        @IUrl(value = "/v3/CreateTravelUser")
        private String createTravelUserUrl;
        @IUrl(value = "/v3/TravelCommit")
        private String travelCommitUrl;
        @IUrl(value = "/v3/SocialEndpointGet")
        private String socialEndpointUrl;
        @IUrl(value = "/v3/AttachPhone")
        private String attachPhoneUrl;
        @IUrl(value = "/v3/AttachNickname")
        private String attachNicknameUrl;
    }

    public String getCreateTravelUserUrl() {
        return accountUrls.createTravelUserUrl;
    }

    public String getTravelCommitUrl() {
        return accountUrls.travelCommitUrl;
    }

    public String getExternalTravelSigninUrl() {
        return accountUrls.externalTravelSigninUrl;
    }

    public String getTravelSigninUrl() {
        return accountUrls.travelSigninUrl;
    }

    public String getHasAccountUrl() {
        return accountUrls.hasAccountUrl;
    }

    public String getChangePasswordUrl() {
        return accountUrls.changePasswordUrl;
    }

    public String getChangeEmailUrl() {
        return accountUrls.changeEmailUrl;
    }

    public String getDeleteAccountUrl() {
        return accountUrls.deleteAccountUrl;
    }

    public String getResetPasswordUrl() {
        return accountUrls.resetPasswordUrl;
    }

    public String getSocialEndpointUrl() {
        return accountUrls.socialEndpointUrl;
    }

    public String getVerifyEmailUrl() {
        return accountUrls.verifyEmailUrl;
    }

    /**
     * Travel method paths, placed under the /UserProfile prefix by refreshUrls.
     */
    private static class TravelUrls extends MethodsHolder {
        @IUrl(value = "/v2/TravelFindAPal")
        private String travelFindUrl;
        @IUrl(value = "/v2/SocialFindAPalGame")
        private String socialFindUrl;
        @IUrl(value = "/v2/TravelUsersGet")
        private String travelUsersUrl;
        @IUrl(value = "/v2/UsersProxyGet")
        private String usersProxyUrl;
    }

    public String getTravelFindAPalUrl() {
        return travelUrls.travelFindUrl;
    }

    public String getSocialFindAPalGameUrl() {
        return travelUrls.socialFindUrl;
    }

    public String getTravelUsersUrl() {
        return travelUrls.travelUsersUrl;
    }

    public String getUsersProxyUrl() {
        return travelUrls.usersProxyUrl;
    }

    /**
     * Speed-test and product paths, applied with no extra prefix.
     */
    private static class SpeedUrls extends MethodsHolder {
        @IUrl(value = "/api/Product")
        private String productUrl;
        @IUrl(value = "/api/CheckSpeed/TestLatency")
        private String latencyUrl;
        @IUrl(value = "/api/CheckSpeed/TestSpeed")
        private String speedTestUrl;
    }

    public String getSpeedProductUrl() {
        return speedUrls.productUrl;
    }

    public String getTestLatencyUrl() {
        return speedUrls.latencyUrl;
    }

    public String getTestSpeedUrl() {
        return speedUrls.speedTestUrl;
    }

    /**
     * Final and created with each instance; refreshUrls writes into these same objects, so the
     * getters read whatever the last refresh wrote.
     */
    private final AccountUrls accountUrls = new AccountUrls();
    private final SpeedUrls speedUrls = new SpeedUrls();
    private final TravelUrls travelUrls = new TravelUrls();

    public String getAttachPhoneUrl() {
        return accountUrls.attachPhoneUrl;
    }

    public String getAttachNicknameUrl() {
        return accountUrls.attachNicknameUrl;
    }

    /**
     * Each group is filled by refreshUrls once an endpoint is ready, so these stay false before.
     */
    public boolean hasAccountUrls() {
        // One field stands for the whole group.
        return accountUrls.hasAccountUrl != null;
    }

    public boolean hasTravelUrls() {
        return travelUrls.travelUsersUrl != null;
    }

    public boolean hasSpeedUrls() {
        return speedUrls.latencyUrl != null;
    }

    public boolean hasSocialUrls() {
        // Tests socialEndpointUrl, a field of the account group rather than the travel group.
        return accountUrls.socialEndpointUrl != null;
    }
    //endregion
}
