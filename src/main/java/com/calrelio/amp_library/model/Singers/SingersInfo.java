/*
 * Holds one artist card and carries it between components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order: five strings, followers as a value, the link,
 * then the colour as a value. Location and likes are parcelled but have no getters.
 */
package com.calrelio.amp_library.model.Singers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist card of the SoundCloud-style API: id, name, picture, followers, link and accent colour.
 */
public class SingersInfo implements Parcelable {

    private String singerId;
    private String singerName;
    private String picture;
    private String singerLocation;
    private String singerLikes;
    private Integer followers;
    private String permalink_url;
    /**
     * Starts at 0 for cards built by either public constructor; the Parcel constructor replaces it
     * with the written value, which may be null.
     */
    private Integer color = 0;

    public SingersInfo() {
    }

    /**
     * Followers and the link stay null here; they are set later through setters.
     */
    public SingersInfo(String singerId, String singerName, String picture, String singerLocation, String singerLikes) {
        this.singerId = singerId;
        this.singerName = singerName;
        this.picture = picture;
        this.singerLocation = singerLocation;
        this.singerLikes = singerLikes;
    }

    protected SingersInfo(Parcel in) {
        // Reads the first five strings in the order writeToParcel wrote them, by passing them to
        // the five-argument constructor.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        // readValue keeps a null count as null, which readInt could not.
        followers = (Integer) in.readValue(Integer.class.getClassLoader());
        permalink_url = in.readString();
        color = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getFollowers() {
        return followers;
    }

    public void setFollowers(Integer followers) {
        this.followers = followers;
    }

    public String getPermalink_url() {
        return permalink_url;
    }

    public void setPermalink_url(String permalink_url) {
        this.permalink_url = permalink_url;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(singerId);
        dest.writeString(singerName);
        dest.writeString(picture);
        dest.writeString(singerLocation);
        dest.writeString(singerLikes);
        // writeValue writes a type tag first, so a null Integer survives the round trip.
        dest.writeValue(followers);
        dest.writeString(permalink_url);
        dest.writeValue(color);
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the class from a Parcel.
     */
    public static final Creator<SingersInfo> CREATOR = new Creator<SingersInfo>() {
        public SingersInfo createFromParcel(Parcel in) {
            return new SingersInfo(in);
        }

        public SingersInfo[] newArray(int size) {
            return new SingersInfo[size];
        }
    };
}
