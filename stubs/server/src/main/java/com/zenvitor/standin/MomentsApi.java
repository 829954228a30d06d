package com.zenvitor.standin;

/**
 * Stand-in part: moments (/v4/apis/moments.php?method=...): posts, comments, likes, follows, notices, news, tutorials, stories.
 */
public final class MomentsApi implements Part {
    private final StandIn standIn;

    MomentsApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
