package ru.pelraro.mrgservice.advertising.data;

import java.io.File;

import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingUtils;

/**
 * The slides of a slider: each campaign with its cached image.
 */
public class MRGSAdvertisingDataSource {
    private final MRGSAdvertisingSlider slider;
    private final File cacheDir;

    public MRGSAdvertisingDataSource(MRGSAdvertisingSlider slider, File cacheDir) {
        this.slider = slider;
        this.cacheDir = cacheDir;
    }

    public int getCount() {
        return slider.getCampaigns().size();
    }

    /** The cached image of the slide, or null when it is not cached. */
    public String getImagePath(int position) {
        MRGSAdvertisingCampaign campaign = slider.getCampaigns().get(position);
        return MRGSAdvertisingUtils.getImageLocalFilePath(campaign, cacheDir);
    }
}
