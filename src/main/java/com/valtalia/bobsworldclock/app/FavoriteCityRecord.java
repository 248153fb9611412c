/*
 * Plain holder for one stored list row. The six-argument constructor fills every field at once,
 * while the empty constructor plus the setters lets a caller build a row field by field. Nothing
 * is checked or derived, so each getter returns exactly what was last passed in.
 */
package com.valtalia.bobsworldclock.app;

/**
 * One row of the favourites list (DatabaseHandler) or of the converter list (TimeZoneDatabaseHandler).
 * index is the 1-based list position; showOnWidget is 0 when the city is shown on the widgets, 1 when not.
 */
public class FavoriteCityRecord {
    /**
     * Set only through the constructor or setIndex; nothing here renumbers other rows when one row
     * moves, so a caller that reorders the list must update each index itself.
     */
    private int index;
    private String cityName;
    private String countryName;
    private String timeZoneId;
    private String timeZoneName;
    /**
     * Uses the inverted 0/1 convention described above, so a record built with the empty
     * constructor starts at the int default 0, which means the city is shown on the widgets.
     */
    private int showOnWidget;

    public FavoriteCityRecord(int index, String cityName, String countryName, String timeZoneId, String timeZoneName, int showOnWidget) {
        this.index = index;
        this.cityName = cityName;
        this.countryName = countryName;
        this.timeZoneId = timeZoneId;
        this.timeZoneName = timeZoneName;
        this.showOnWidget = showOnWidget;
    }

    public FavoriteCityRecord() {}

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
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

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }

    public int getShowOnWidget() {
        return showOnWidget;
    }

    public void setShowOnWidget(int showOnWidget) {
        this.showOnWidget = showOnWidget;
    }
}
