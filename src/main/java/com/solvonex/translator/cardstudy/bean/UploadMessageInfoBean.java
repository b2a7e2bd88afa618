package com.solvonex.translator.cardstudy.bean;

/**
 * One message report sent to the message backend: the type ("message_display" or
 * "message_click"), the message id and its channel.
 */
public class UploadMessageInfoBean {

    private String type;
    private int message_id;
    private String channel_name;

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }
}
