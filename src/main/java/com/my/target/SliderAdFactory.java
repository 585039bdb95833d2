/*
 * Builds a SectionLoader for SliderSection responses from a fixed configuration. SliderAdParser is
 * the handler that turns response text into a section, and SliderCacheProcessor is the parser step
 * that preloads its images. Caching stays enabled and settings come from the SettingsHolder
 * singleton. Instances come only from create.
 */
package com.my.target;

public final class SliderAdFactory extends SectionLoader<com.my.target.core.models.sections.SliderSection> {

    private SliderAdFactory(AdConfig adConfig) {
        super(new FactoryConfig(), adConfig);
    }

    public static SectionLoader<com.my.target.core.models.sections.SliderSection> create(AdConfig adConfig) {
        return new SliderAdFactory(adConfig);
    }

    private static final class FactoryConfig implements SectionLoader.Params<com.my.target.core.models.sections.SliderSection> {

        private FactoryConfig() {
        }

        @Override
        public SectionHandler<com.my.target.core.models.sections.SliderSection> getHandler() {
            return SliderAdParser.create();
        }

        @Override
        public boolean isCacheDisabled() {
            return false;
        }

        @Override
        public SectionParser<com.my.target.core.models.sections.SliderSection> getParser() {
            return SliderCacheProcessor.create();
        }

        @Override
        public SettingsHolder getSettings() {
            return SettingsHolder.getInstance();
        }
    }

    public static interface BannerSectionItem extends SectionLoader.Options {
    }

}
