/*
 * Maps the numeric network ids shared with native code to enum constants; declaration order
 * differs from numeric order.
 */
package ru.pelraro.games.BattleCore.social;

public enum SocialNetId {
    UNKNOWN(0),
    TWITTER(1),
    FACEBOOK(4),
    OK(2),
    VK(3),
    GOOGLEPLUS(6);

    private final int id;

    /**
     * Any int without a match, including 0 and 5, returns UNKNOWN.
     */
    public static SocialNetId getByInt(int _id) {
        if (_id == TWITTER.getId()) {
            return TWITTER;
        }

        if (_id == FACEBOOK.getId()) {
            return FACEBOOK;
        }

        if (_id == OK.getId()) {
            return OK;
        }

        if (_id == VK.getId()) {
            return VK;
        }

        if (_id == GOOGLEPLUS.getId()) {
            return GOOGLEPLUS;
        }

        return UNKNOWN;
    }

    SocialNetId(int _id) {
        this.id = _id;
    }

    public int getId() {
        return id;
    }
}
