package com.naver.glink.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cafe menu: an images or videos menu shows a media grid, the all-articles menu a list of posts.
 */
public class Menu implements Parcelable {

    /**
     * Which screen a menu opens.
     */
    public enum Type {
        IMAGES, VIDEOS, ARTICLES
    }

    private int menuId;
    private String menuName;
    private Type type;

    private Menu(int menuId, String menuName, Type type) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.type = type;
    }

    /**
     * The menu of all articles (id -1), named with their count.
     */
    public static Menu allArticles(int allPosts) {
        // -1 is the id articlesRequest turns into "/articles". 12 posts give "All posts (12)".
        return new Menu(-1, "All posts (" + allPosts + ")", Type.ARTICLES);
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, type name must match createFromParcel.
        dest.writeInt(menuId);
        dest.writeString(menuName);
        // The type is written by name, so it must not be null here.
        dest.writeString(type.name());
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            // A name that is not a Type makes valueOf throw IllegalArgumentException.
            return new Menu(in.readInt(), in.readString(), Type.valueOf(in.readString()));
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
