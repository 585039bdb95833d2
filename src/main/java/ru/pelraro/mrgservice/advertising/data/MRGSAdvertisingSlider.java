/*
 * Holds a slider read from an MRGSMap: its id, click delay, skip time and the campaigns that
 * parsed. fromMRGSMap rejects a map without an id, without a campaigns list or with no readable
 * campaign, and toMRGSMap writes the same keys back.
 */
package ru.pelraro.mrgservice.advertising.data;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;

/**
 * A slider ("roller") handed out by the MRGS server: several image campaigns shown one per page.
 */
public class MRGSAdvertisingSlider {
    private String id;
    private int clickInSeconds;
    private int skipSeconds;
    /**
     * getCampaigns returns this list itself, so callers see and can change the live contents.
     */
    private final List<MRGSAdvertisingCampaign> campaigns = new ArrayList<>();

    /** Null when the map is null, has no id or holds no readable campaign. */
    public static MRGSAdvertisingSlider fromMRGSMap(MRGSMap map) {
        // Requires an id and a campaigns value that is a List.
        if (map == null || map.get("id") == null || !(map.get("campaigns") instanceof List)) {
            return null;
        }
        MRGSAdvertisingSlider slider = new MRGSAdvertisingSlider();
        slider.id = map.get("id").toString();
        // MRGSAdvertisingCampaign.number reads the value; the cast then narrows it to int.
        slider.clickInSeconds = (int) MRGSAdvertisingCampaign.number(map.get("click_delay"));
        slider.skipSeconds = (int) MRGSAdvertisingCampaign.number(map.get("skip_time"));
        for (Object item : (List<?>) map.get("campaigns")) {
            // Entries that are not maps, or that fromMRGSMap turns into null, are skipped.
            MRGSAdvertisingCampaign campaign = item instanceof MRGSMap ? MRGSAdvertisingCampaign.fromMRGSMap((MRGSMap) item) : null;
            if (campaign != null) {
                slider.campaigns.add(campaign);
            }
        }
        // A list of two strings leaves no campaign, so the whole slider comes back null.
        return slider.campaigns.isEmpty() ? null : slider;
    }

    public MRGSMap toMRGSMap() {
        MRGSMap map = new MRGSMap();
        map.put("id", id);
        map.put("click_delay", clickInSeconds);
        map.put("skip_time", skipSeconds);
        MRGSList list = new MRGSList();
        for (MRGSAdvertisingCampaign campaign : campaigns) {
            list.add(campaign.toMRGSMap());
        }
        map.put("campaigns", list);
        return map;
    }

    public String getId() {
        return id;
    }

    public int getClickInSeconds() {
        return clickInSeconds;
    }

    public int getSkipSeconds() {
        return skipSeconds;
    }

    public List<MRGSAdvertisingCampaign> getCampaigns() {
        return campaigns;
    }
}
