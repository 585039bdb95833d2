/*
 * Builds a section loader for banner sections by handing the SectionLoader base a fixed parameter
 * set along with the caller's config. The parameter set supplies the banner response handler, the
 * default parser and the shared settings instance, and keeps caching on.
 */
package com.my.target;

import com.my.target.core.models.sections.BannerSection;

public final class BannerLoader extends SectionLoader<BannerSection> {
    
    private BannerLoader(AdConfig adConfig) {
        super(new DefaultParams(), adConfig);
    }

    /**
     * Each call returns a new loader. The only constructor is private, so this is the way in.
     */
    public static SectionLoader<BannerSection> create(AdConfig adConfig) {
        return new BannerLoader(adConfig);
    }

    public interface LoaderOptions extends Options {
    }

    /**
     * Each getter builds a fresh handler or parser per call, except settings, which come from the
     * shared instance.
     */
    private static final class DefaultParams implements Params<BannerSection> {
        private DefaultParams() {
        }

        @Override
        public SectionHandler<BannerSection> getHandler() {
            return BannerResponseParser.create();
        }

        @Override
        public SectionParser<BannerSection> getParser() {
            return DefaultParser.create();
        }

        @Override
        public SettingsHolder getSettings() {
            return SettingsHolder.getInstance();
        }

        @Override
        public boolean isCacheDisabled() {
            // Banner caching is always enabled.
            return false;
        }
    }
}
