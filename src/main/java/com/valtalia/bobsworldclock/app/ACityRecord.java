package com.valtalia.bobsworldclock.app;

/**
 * One city or zone entry of the raw lists: city name (or the zone id for zone rows), country
 * (or the offset label for zone rows), the zone id and the zone display name.
 */
public class ACityRecord {
    private String cityName;
    private String countryName;
    private String timeZoneId;
    private String timeZoneDisplayName;

    public ACityRecord() {}

    public String getCityName() {
        return cityName;
    }

    public void setcityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneDisplayName() {
        return timeZoneDisplayName;
    }

    public void setTimeZoneDisplayName(String timeZoneDisplayName) {
        this.timeZoneDisplayName = timeZoneDisplayName;
    }
}
