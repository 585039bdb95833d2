/*
 * Holds country and region strings read from an MRGSMap by fromMap.
 */
package ru.pelraro.mrgservice.data;

import ru.pelraro.mrgservice.MRGSMap;

@SuppressWarnings("WeakerAccess")
public class Country {

    private static final String COUNTRY_KEY = "country";
    private static final String REGION_KEY = "region";

    public String region;
    public String country;

    /**
     * A value under either key that is not a String makes the cast throw ClassCastException.
     */
    public static Country fromMap(MRGSMap map) {
        Country country = new Country();
        country.country = (String) map.get(COUNTRY_KEY);
        country.region = (String) map.get(REGION_KEY);
        return country;
    }

}
