/*
 * A plain holder for one alarm's id, hour, minute, message, city name and on/off flag, with a
 * getter and setter for each field.
 */
package com.valtalia.bobsworldclock.app;

public class AnAlarmRecordToDelete {
    private int alarmId;
    private int alarmHours;
    private int alarmMinutes;
    private String alarmMessage;
    /**
     * Stored as cityAndCountryName but read and written only through getCityName, setCityName and
     * the constructor's cityName argument.
     */
    private String cityAndCountryName;
    /**
     * The on/off state is an int rather than a boolean, exposed as getAlarmOnOffStatus.
     */
    private int alarmOnOrOff;

    public AnAlarmRecordToDelete(int alarmId, int alarmHours, int alarmMinutes, String alarmMessage,  String cityName,int alarmOnOrOff) {
        this.alarmId = alarmId;
        this.alarmHours = alarmHours;
        this.alarmMinutes = alarmMinutes;
        this.alarmMessage = alarmMessage;
        this.cityAndCountryName = cityName;
        this.alarmOnOrOff = alarmOnOrOff;
    }

    /**
     * Leaves the int fields at 0 and the strings null, to be filled through the setters.
     */
    public AnAlarmRecordToDelete() {}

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

    public String getAlarmMessage() {
        return alarmMessage;
    }

    public void setAlarmMessage(String alarmMessage) {
        this.alarmMessage = alarmMessage;
    }

    public String getCityName() {
        return cityAndCountryName;
    }

    public void setCityName(String cityName) {
        this.cityAndCountryName = cityName;
    }

    public int getAlarmOnOffStatus() {
        return alarmOnOrOff;
    }

    public void setAlarmOnOffStatus(int alarmOnOrOff) {
        this.alarmOnOrOff = alarmOnOrOff;
    }
}
