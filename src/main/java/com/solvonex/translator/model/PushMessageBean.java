/*
 * Holds one message as 28 string fields and moves it between components in two ways: Gson turns it
 * into JSON by field name, and the Parcelable methods copy it through a Parcel. writeToParcel
 * writes every field in declaration order, and the Parcel constructor reads them back in that same
 * order. CREATOR is the hook Android calls to rebuild the object from a parcel. Numeric values
 * such as the message id and type are kept as strings, so any parsing is left to the code that
 * reads them.
 */
package com.solvonex.translator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push or local message: a word (words_ori, words_trans), a news item or sentences, with the
 * controls that decide how it is shown. Field names are the JSON keys Gson writes and reads when
 * the message is kept in AppPrefs or handed to WindowWordActivity; it is also Parcelable for the
 * notification click extras.
 */
public class PushMessageBean implements Parcelable {
    /**
     * The message kind as a decimal string. MessageHandler writes its int type here, and types 1,
     * 2, 3 and 8 are sent to WindowWordActivity instead of a notification.
     */
    private String type;
    /**
     * country, language, full_ctrl, the *_ctrl fields and time have setters but no getters. Gson
     * still writes and reads them because it works on the fields directly.
     */
    private String country;
    private String language;
    private String news_title;
    private String news_image;
    private String words_ori;
    private String words_trans;
    private String action;
    private String url;
    private String full_ctrl;
    private String sentence_mode;
    /**
     * Kept as one raw string; nothing in this class splits or parses it.
     */
    private String allSentences;
    private String window_ctrl;
    /**
     * MessageHandler fills this with String.valueOf of the same int id it uses as the notification
     * id.
     */
    private String message_id;
    private String fullAdReadyCtrl;
    private String messageTitle;
    private String showAdDelayTime;
    private String installDelayHour;
    private String notifyImageUrl;
    private String ivNotifyTitle;
    private String ivNofityContent;
    private String foregroundIsAccept;
    private String verson_ctrl;
    private String os_ctrl;
    private String language_ctrl;
    private String time_ctrl;
    private String time;
    private String channelName;

    /**
     * MessageHandler creates the bean with this constructor and then fills it through setters.
     * Gson can also create instances through it.
     */
    public PushMessageBean() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected PushMessageBean(Parcel in) {
        // The order must match writeToParcel line by line. A Parcel carries no field names, so a
        // field added, removed or moved on one side alone shifts every later value into the wrong
        // field. A null written by writeString reads back as null.
        type = in.readString();
        country = in.readString();
        language = in.readString();
        news_title = in.readString();
        news_image = in.readString();
        words_ori = in.readString();
        words_trans = in.readString();
        action = in.readString();
        url = in.readString();
        full_ctrl = in.readString();
        sentence_mode = in.readString();
        allSentences = in.readString();
        window_ctrl = in.readString();
        message_id = in.readString();
        fullAdReadyCtrl = in.readString();
        messageTitle = in.readString();
        showAdDelayTime = in.readString();
        installDelayHour = in.readString();
        notifyImageUrl = in.readString();
        ivNotifyTitle = in.readString();
        ivNofityContent = in.readString();
        foregroundIsAccept = in.readString();
        verson_ctrl = in.readString();
        os_ctrl = in.readString();
        language_ctrl = in.readString();
        time_ctrl = in.readString();
        time = in.readString();
        channelName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(country);
        dest.writeString(language);
        dest.writeString(news_title);
        dest.writeString(news_image);
        dest.writeString(words_ori);
        dest.writeString(words_trans);
        dest.writeString(action);
        dest.writeString(url);
        dest.writeString(full_ctrl);
        dest.writeString(sentence_mode);
        dest.writeString(allSentences);
        dest.writeString(window_ctrl);
        dest.writeString(message_id);
        dest.writeString(fullAdReadyCtrl);
        dest.writeString(messageTitle);
        dest.writeString(showAdDelayTime);
        dest.writeString(installDelayHour);
        dest.writeString(notifyImageUrl);
        dest.writeString(ivNotifyTitle);
        dest.writeString(ivNofityContent);
        dest.writeString(foregroundIsAccept);
        dest.writeString(verson_ctrl);
        dest.writeString(os_ctrl);
        dest.writeString(language_ctrl);
        dest.writeString(time_ctrl);
        dest.writeString(time);
        dest.writeString(channelName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels the bean. One
     * example is the "message" extra that MessageHandler puts on a notification click intent.
     */
    public static final Creator<PushMessageBean> CREATOR = new Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel in) {
            return new PushMessageBean(in);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays need.
            return new PushMessageBean[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_image() {
        return news_image;
    }

    public void setNews_image(String news_image) {
        this.news_image = news_image;
    }

    public String getWords_ori() {
        return words_ori;
    }

    public void setWords_ori(String words_ori) {
        this.words_ori = words_ori;
    }

    public String getWords_trans() {
        return words_trans;
    }

    public void setWords_trans(String words_trans) {
        this.words_trans = words_trans;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFull_ctrl(String full_ctrl) {
        this.full_ctrl = full_ctrl;
    }

    public String getSentence_mode() {
        return sentence_mode;
    }

    public void setSentence_mode(String sentence_mode) {
        this.sentence_mode = sentence_mode;
    }

    public String getAllSentences() {
        return allSentences;
    }

    public void setAllSentences(String allSentences) {
        this.allSentences = allSentences;
    }

    public String getWindow_ctrl() {
        return window_ctrl;
    }

    public void setWindow_ctrl(String window_ctrl) {
        this.window_ctrl = window_ctrl;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getFullAdReadyCtrl() {
        return fullAdReadyCtrl;
    }

    public void setFullAdReadyCtrl(String fullAdReadyCtrl) {
        this.fullAdReadyCtrl = fullAdReadyCtrl;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getShowAdDelayTime() {
        return showAdDelayTime;
    }

    public void setShowAdDelayTime(String showAdDelayTime) {
        this.showAdDelayTime = showAdDelayTime;
    }

    public String getInstallDelayHour() {
        return installDelayHour;
    }

    public void setInstallDelayHour(String installDelayHour) {
        this.installDelayHour = installDelayHour;
    }

    public String getNotifyImageUrl() {
        return notifyImageUrl;
    }

    public void setNotifyImageUrl(String notifyImageUrl) {
        this.notifyImageUrl = notifyImageUrl;
    }

    public String getIvNotifyTitle() {
        return ivNotifyTitle;
    }

    public void setIvNotifyTitle(String ivNotifyTitle) {
        this.ivNotifyTitle = ivNotifyTitle;
    }

    public String getIvNofityContent() {
        return ivNofityContent;
    }

    public void setIvNofityContent(String ivNofityContent) {
        this.ivNofityContent = ivNofityContent;
    }

    public String getForegroundIsAccept() {
        return foregroundIsAccept;
    }

    public void setForegroundIsAccept(String foregroundIsAccept) {
        this.foregroundIsAccept = foregroundIsAccept;
    }

    public void setVerson_ctrl(String verson_ctrl) {
        this.verson_ctrl = verson_ctrl;
    }

    public void setOs_ctrl(String os_ctrl) {
        this.os_ctrl = os_ctrl;
    }

    public void setLanguage_ctrl(String language_ctrl) {
        this.language_ctrl = language_ctrl;
    }

    public void setTime_ctrl(String time_ctrl) {
        this.time_ctrl = time_ctrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * MessageHandler also uses the channel name as the AppPrefs key for that channel's last
     * handled message id.
     */
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
