package com.huawei.hms.support.api.push;

/**
 * Stand-in for the outside Huawei HMS push SDK (not served by Maven Central): the answer to a token request.
 */
public class TokenResult {
    public static class TokenResp {
        private final String token;

        public TokenResp(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    private final TokenResp tokenRes;

    public TokenResult(TokenResp tokenRes) {
        this.tokenRes = tokenRes;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}

