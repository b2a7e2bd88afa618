/*
 * Carries one pulled message as a mutable bean of 34 fields, each reached only through its own
 * getter and setter pair. Three fields (type, createTime, messageId) are ints and default to 0;
 * the other 31 are Strings that default to null, so a reader must cope with null for any field
 * that was never set. Values are stored exactly as given, with no parsing, trimming or checks, and
 * the class declares no constructor, equals or toString.
 */
package com.solvonex.translator.cardstudy.bean;

public class PullMessageInfo {

    /**
     * The news, title, text, image and url strings are kept raw; nothing here checks that an image
     * or url value is well formed or non-empty.
     */
    private String newsTitle;
    private String newsImage;
    private String country;
    private String language;
    /**
     * Nothing in this class gives the int type any meaning, and an unset type reads as 0, the same
     * as an explicit 0.
     */
    private int type;
    private String action;
    /**
     * createTime is an int, while time below is a separate String; the two are never kept in step
     * here, so setting one leaves the other unchanged.
     */
    private int createTime;
    private String title;
    private String text;
    private String smallImage;
    /**
     * An unset messageId also reads as 0, so 0 cannot be told apart from a message that really has
     * id 0.
     */
    private int messageId;
    private String url;
    private String channelName;

    private String time;

    /**
     * wordsOri and wordsTrans are independent strings; nothing here pairs them, compares their
     * lengths or requires both to be set.
     */
    private String wordsOri;

    private String wordsTrans;

    /**
     * These Ctrl, mode and delay values are all Strings, even where a name such as showAdDelayTime
     * or installDelayHour suggests a number, so any parsing, and the handling of a null or
     * non-numeric value, falls to whoever reads them.
     */
    private String versionCtrl;
    private String languageCtrl;
    private String fullCtrl;
    private String timeCtrl;
    private String sentenceMode;
    private String windowCtrl;
    private String allSentences;
    private String fullAdReadyCtrl;
    private String messageTitle;
    private String showAdDelayTime;
    private String installDelayHour;

    /**
     * The notify image url and the two notify text fields are stored separately from title, text
     * and smallImage, and setting one group never fills the other.
     */
    private String notifyImageUrl;

    private String ivNotifyTitle;

    private String ivNofityContent;

    /**
     * foregroundIsAccept is a String, not a boolean, and userCountry is kept apart from country,
     * so setting one country field never changes the other.
     */
    private String foregroundIsAccept;
    private String userCountry;

    private String osCtrl;
    private String windowAdCtrl;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsImage() {
        return newsImage;
    }

    public void setNewsImage(String newsImage) {
        this.newsImage = newsImage;
    }


    public String getWordsOri() {
        return wordsOri;
    }

    public void setWordsOri(String wordsOri) {
        this.wordsOri = wordsOri;
    }

    public String getWordsTrans() {
        return wordsTrans;
    }

    public void setWordsTrans(String wordsTrans) {
        this.wordsTrans = wordsTrans;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getVersionCtrl() {
        return versionCtrl;
    }

    public void setVersionCtrl(String versionCtrl) {
        this.versionCtrl = versionCtrl;
    }

    public String getLanguageCtrl() {
        return languageCtrl;
    }

    public void setLanguageCtrl(String languageCtrl) {
        this.languageCtrl = languageCtrl;
    }

    public String getFullCtrl() {
        return fullCtrl;
    }

    public void setFullCtrl(String fullCtrl) {
        this.fullCtrl = fullCtrl;
    }

    public String getTimeCtrl() {
        return timeCtrl;
    }

    public void setTimeCtrl(String timeCtrl) {
        this.timeCtrl = timeCtrl;
    }

    public String getSentenceMode() {
        return sentenceMode;
    }

    public void setSentenceMode(String sentenceMode) {
        this.sentenceMode = sentenceMode;
    }

    public String getWindowCtrl() {
        return windowCtrl;
    }

    public void setWindowCtrl(String windowCtrl) {
        this.windowCtrl = windowCtrl;
    }

    public String getAllSentences() {
        return allSentences;
    }

    public void setAllSentences(String allSentences) {
        this.allSentences = allSentences;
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

    /**
     * This getter and its setter follow the field spelling ivNofityContent exactly, so any lookup
     * by property name has to use that spelling too.
     */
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

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getOsCtrl() {
        return osCtrl;
    }

    public void setOsCtrl(String osCtrl) {
        this.osCtrl = osCtrl;
    }

    public String getWindowAdCtrl() {
        return windowAdCtrl;
    }

    public void setWindowAdCtrl(String windowAdCtrl) {
        this.windowAdCtrl = windowAdCtrl;
    }
}
