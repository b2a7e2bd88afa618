/*
 * Holds one language entry as six strings and lets Android pass it between components as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the fields in the same
 * order. CREATOR is the static factory the framework looks up to rebuild instances.
 */
package com.solvonex.translator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageBean implements Parcelable {

    private String display;
    private String key;
    private String mshort;
    private String dislanguage;
    private String mvoice;
    private String gshort;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering or adding a
     * field on only one side shifts every later value into the wrong field.
     */
    protected LanguageBean(Parcel in) {
        display = in.readString();
        key = in.readString();
        mshort = in.readString();
        dislanguage = in.readString();
        mvoice = in.readString();
        gshort = in.readString();
    }

    public LanguageBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display);
        dest.writeString(key);
        dest.writeString(mshort);
        dest.writeString(dislanguage);
        dest.writeString(mvoice);
        dest.writeString(gshort);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean carries only strings and no file descriptors.
        return 0;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMshort() {
        return mshort;
    }

    public void setMshort(String mshort) {
        this.mshort = mshort;
    }

    public String getDislanguage() {
        return dislanguage;
    }

    public void setDislanguage(String dislanguage) {
        this.dislanguage = dislanguage;
    }

    public String getMvoice() {
        return mvoice;
    }

    public void setMvoice(String mvoice) {
        this.mvoice = mvoice;
    }

    public String getGshort() {
        return gshort;
    }

    public void setGshort(String gshort) {
        this.gshort = gshort;
    }

    public static Creator<LanguageBean> getCREATOR() {
        return CREATOR;
    }

    /**
     * Parcelable requires a public static field named CREATOR; without it, unparcelling fails at
     * runtime. newArray only allocates empty slots.
     */
    public static final Creator<LanguageBean> CREATOR = new Creator<LanguageBean>() {
        @Override
        public LanguageBean createFromParcel(Parcel in) {
            return new LanguageBean(in);
        }

        @Override
        public LanguageBean[] newArray(int size) {
            return new LanguageBean[size];
        }
    };
}
