/*
 * Holds every setting of one user alarm: time, message, city, time zone, tone, alert type, volume,
 * snooze, per-day repeat flags, dismiss method and row index. The full constructor takes millis
 * and volume as strings and parses them; the empty constructor leaves defaults for the setters to
 * fill. AlarmListFragment loads these records by 1-based index, and its deleteAlarm lowers alarmId
 * through setAlarmId before writing each record back.
 */
package com.valtalia.bobsworldclock.app;

public class AnAlarmSetByUser {
    private int alarmId;
    private int alarmHours;
    private int alarmMinutes;
    /**
     * Kept as a long and filled by parsing the constructor's string argument.
     */
    private long alarmMillis;
    private String alarmMessage;
    private String cityName;
    private int alarmOnOrOff;
    private String timeZoneIdOfTheAlarm;
    private String timeZoneNameOfTheAlarm;
    private String alarmTone;
    private String alertType;
    /**
     * Kept as a float and filled by parsing the constructor's string argument.
     */
    private float alarmVolume;
    private int snoozeRepeatCount;
    private int snoozeInterval;
    private int snoozeOnOrOff;
    /**
     * This and the seven day flags below are ints passed through unchanged, with no range check
     * here.
     */
    private int daysRepeatOnOrOff;
    private int sundayRepeat;
    private int mondayRepeat;
    private int tuesdayRepeat;
    private int wednesdayRepeat;
    private int thursdayRepeat;
    private int fridayRepeat;
    private int saturdayRepeat;
    private String dismissMethod;
    /**
     * Copied as given and changed only through setRowIndex.
     */
    private int rowIndex;

    public AnAlarmSetByUser(int alarmId, int alarmHours, int alarmMinutes, String alarmMillis, String alarmMessage,  String cityName,
                            int alarmOnOrOff, String timeZoneIdOfTheAlarm, String timeZoneNameOfTheAlarm, String alarmTone,
                            String alertType, String alarmVolume, int snoozeRepeatCount, int snoozeInterval, int snoozeOnOrOff,
                            int daysRepeatOnOrOff, int sundayRepeat, int mondayRepeat, int tuesdayRepeat, int wednesdayRepeat,
                            int thursdayRepeat, int fridayRepeat, int saturdayRepeat, String dismissMethod, int rowIndex) {
        this.alarmId = alarmId;
        this.alarmHours = alarmHours;
        this.alarmMinutes = alarmMinutes;
        // Long.parseLong throws NumberFormatException on null, empty or non-numeric text, so a bad
        // stored value stops construction; for example, "60000" gives 60000L.
        this.alarmMillis = Long.parseLong(alarmMillis);
        this.alarmMessage = alarmMessage;
        this.cityName = cityName;
        this.alarmOnOrOff = alarmOnOrOff;
        this.timeZoneIdOfTheAlarm = timeZoneIdOfTheAlarm;
        this.timeZoneNameOfTheAlarm = timeZoneNameOfTheAlarm;
        this.alarmTone = alarmTone;
        this.alertType = alertType;
        // Float.parseFloat throws NullPointerException on null and NumberFormatException on text
        // that is not a number; for example, "0.5" gives 0.5f.
        this.alarmVolume = Float.parseFloat(alarmVolume);
        this.snoozeRepeatCount = snoozeRepeatCount;
        this.snoozeInterval = snoozeInterval;
        this.snoozeOnOrOff = snoozeOnOrOff;
        this.daysRepeatOnOrOff = daysRepeatOnOrOff;
        this.sundayRepeat = sundayRepeat;
        this.mondayRepeat = mondayRepeat;
        this.tuesdayRepeat = tuesdayRepeat;
        this.wednesdayRepeat = wednesdayRepeat;
        this.thursdayRepeat = thursdayRepeat;
        this.fridayRepeat = fridayRepeat;
        this.saturdayRepeat = saturdayRepeat;
        this.dismissMethod = dismissMethod;
        this.rowIndex = rowIndex;
    }

    /**
     * Leaves the numeric fields at 0, including millis at 0L and volume at 0.0f, and the strings
     * null until the setters fill them.
     */
    public AnAlarmSetByUser() {}

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmHours() {
        return alarmHours;
    }

    public void setAlarmHours(int alarmHours) {
        this.alarmHours = alarmHours;
    }

    public int getAlarmMinutes() {
        return alarmMinutes;
    }

    public void setAlarmMinutes(int alarmMinutes) {
        this.alarmMinutes = alarmMinutes;
    }

    public long getAlarmMillis() {
        return alarmMillis;
    }

    public void setAlarmMillis(long alarmMillis) {
        this.alarmMillis = alarmMillis;
    }

    public String getAlarmMessage() {
        return alarmMessage;
    }

    public void setAlarmMessage(String alarmMessage) {
        this.alarmMessage = alarmMessage;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getAlarmOnOffStatus() {
        return alarmOnOrOff;
    }

    public void setAlarmOnOffStatus(int alarmOnOrOff) {
        this.alarmOnOrOff = alarmOnOrOff;
    }

    public String getTimeZoneID() {
        return timeZoneIdOfTheAlarm;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneIdOfTheAlarm = timeZoneID;
    }

    public String getTimeZoneName() {
        return timeZoneNameOfTheAlarm;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneNameOfTheAlarm = timeZoneName;
    }

    public String getAlarmTone() {
        return alarmTone;
    }

    public void setAlarmTone(String alarmTone) {
        this.alarmTone = alarmTone;
    }

    /**
     * Returns the alertType field; the getter and setter use the name AlarmType.
     */
    public String getAlarmType() {
        return alertType;
    }

    public void setAlarmType(String alarmType) {
        this.alertType = alarmType;
    }

    public float getAlarmVolume() {
        return alarmVolume;
    }

    public void setAlarmVolume(float alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public int getSnoozeRepeatCount() {
        return snoozeRepeatCount;
    }

    public void setSnoozeRepeatCount(int snoozeRepeatCount) {
        this.snoozeRepeatCount = snoozeRepeatCount;
    }

    public int getSnoozeInterval() {
        return snoozeInterval;
    }

    /**
     * The name has a lowercase s after "set", and callers must use that exact spelling.
     */
    public void setsnoozeInterval(int snoozeInterval) {
        this.snoozeInterval = snoozeInterval;
    }

    public int getSnoozeOnOffStatus() {
        return snoozeOnOrOff;
    }

    /**
     * Same lowercase spelling as setsnoozeInterval; it writes snoozeOnOrOff.
     */
    public void setsnoozeOnOffStatus(int snoozeOnOrOff) {
        this.snoozeOnOrOff = snoozeOnOrOff;
    }

    public int getSundayRepeatFlag() {
        return sundayRepeat;
    }

    public void setSundayRepeatFlag(int sundayRepeat) {
        this.sundayRepeat = sundayRepeat;
    }

    public int getMondayRepeatFlag() {
        return mondayRepeat;
    }

    public void setMondayRepeatFlag(int mondayRepeat) {
        this.mondayRepeat = mondayRepeat;
    }

    public int getTuesdayRepeatFlag() {
        return tuesdayRepeat;
    }

    public void setTuesdayRepeatFlag(int tuesdayRepeat) {
        this.tuesdayRepeat = tuesdayRepeat;
    }

    public int getWednesdayRepeatFlag() {
        return wednesdayRepeat;
    }

    public void setWednesdayRepeatFlag(int wednesdayRepeat) {
        this.wednesdayRepeat = wednesdayRepeat;
    }

    public int getThursdayRepeatFlag() {
        return thursdayRepeat;
    }

    public void setThursdayRepeatFlag(int thursdayRepeat) {
        this.thursdayRepeat = thursdayRepeat;
    }

    public int getFridayRepeatFlag() {
        return fridayRepeat;
    }

    public void setFridayRepeatFlag(int fridayRepeat) {
        this.fridayRepeat = fridayRepeat;
    }

    public int getSaturdayRepeatFlag() {
        return saturdayRepeat;
    }

    public void setSaturdayRepeatFlag(int saturdayRepeat) {
        this.saturdayRepeat = saturdayRepeat;
    }

    /**
     * Reads daysRepeatOnOrOff, which is stored separately from the seven per-day flags.
     */
    public int getDaysRepeatOnOffStatus() {
        return daysRepeatOnOrOff;
    }

    public void setDaysRepeatOnOffStatus(int daysRepeatOnOrOff) {
        this.daysRepeatOnOrOff = daysRepeatOnOrOff;
    }

    public String getDismissMethod() {
        return dismissMethod;
    }

    /**
     * The dismissMethodCode parameter is stored unchanged in the dismissMethod field.
     */
    public void setDismissMethod(String dismissMethodCode) {
        this.dismissMethod = dismissMethodCode;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
