package com.beltabex.mobicomkit.api.conversation;

import java.io.Serializable;

/**
 * Stand-in for the chat SDK's Message (com.beltabex.mobicomkit, not on Maven Central): one chat
 * message, to a user (to / contactIds) or to a group (groupId, the channel key).
 */
public class Message implements Serializable {

    public enum MessageType {
        MT_OUTBOX((short) 1);

        private final Short value;

        MessageType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum Source {
        MT_MOBILE_APP((short) 1);

        private final Short value;

        Source(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    private String to;
    private String contactIds;
    private Integer groupId;
    private Boolean read;
    private boolean storeOnDevice;
    private Long createdAtTime;
    private boolean sendToDevice;
    private String message;
    private Short type;
    private String deviceKeyString;
    private Short source;
    private short contentType;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getContactIds() {
        return contactIds;
    }

    public void setContactIds(String contactIds) {
        this.contactIds = contactIds;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public boolean isStoreOnDevice() {
        return storeOnDevice;
    }

    public void setStoreOnDevice(boolean storeOnDevice) {
        this.storeOnDevice = storeOnDevice;
    }

    public Long getCreatedAtTime() {
        return createdAtTime;
    }

    public void setCreatedAtTime(Long createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    public boolean isSendToDevice() {
        return sendToDevice;
    }

    public void setSendToDevice(boolean sendToDevice) {
        this.sendToDevice = sendToDevice;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public String getDeviceKeyString() {
        return deviceKeyString;
    }

    public void setDeviceKeyString(String deviceKeyString) {
        this.deviceKeyString = deviceKeyString;
    }

    public Short getSource() {
        return source;
    }

    public void setSource(Short source) {
        this.source = source;
    }

    public short getContentType() {
        return contentType;
    }

    public void setContentType(short contentType) {
        this.contentType = contentType;
    }
}
