// Stand-in for the Facebook SDK's AppInviteContent.
package com.facebook.share.model;

public final class AppInviteContent {
    /**
     * Only the app link URL is held; the SDK's builder also takes a preview image URL.
     */
    private final String applinkUrl;

    private AppInviteContent(Builder builder) {
        this.applinkUrl = builder.applinkUrl;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public static class Builder {
        private String applinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
