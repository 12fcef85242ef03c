package com.uc.vmlite.ui.ugc.im.model;

/**
 * A chat message as the IM_MESSAGE table keeps it (ImMessageDao): whose copy it is (ownerId), who
 * sent it to whom, its content and type, its send state, whether the owner sent it, and when it
 * arrived (ms).
 */
public class ImMessage {
    private Long id;
    private String ownerId;
    private String sendUserId;
    private String receiveUserId;
    private String content;
    private Integer msgType;
    private Integer sendState;
    private Boolean isSelf;
    private Long acceptTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getSendState() {
        return sendState;
    }

    public void setSendState(Integer sendState) {
        this.sendState = sendState;
    }

    public Boolean getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(Boolean isSelf) {
        this.isSelf = isSelf;
    }

    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    /** The other user of the chat: the receiver of the owner's own message, else its sender. */
    public String getChatUid() {
        return Boolean.TRUE.equals(isSelf) ? receiveUserId : sendUserId;
    }
}
