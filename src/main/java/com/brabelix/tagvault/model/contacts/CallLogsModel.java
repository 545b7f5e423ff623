package com.brabelix.tagvault.model.contacts;

/**
 * One call log row of a hidden contact. Every value is kept as text: the date as epoch
 * milliseconds, the duration in whole seconds and the call type as the CallLog.Calls type
 * number ("1" incoming, "2" outgoing, "3" missed).
 */
public class CallLogsModel {

    private String contactNumber;
    private String contactName;
    private String callDuration;
    private String date;
    private String time;
    private String callType;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
