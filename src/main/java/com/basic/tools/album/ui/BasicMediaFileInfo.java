/*
 * Holds one media-store row: id, content Uri, size, names and, on older platforms, the file path.
 * It is Parcelable so it can be passed in intents and bundles between screens.
 */
package com.basic.tools.album.ui;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BasicMediaFileInfo implements Parcelable {
    private String fileType;
    private long fileLength;
    /**
     * Media-store row id, which is also appended to the content Uri to form uri.
     */
    private int id;
    private Uri uri;
    private String name;
    private String path;
    private String albumName;
    private String extraInfo;

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @NonNull
    @Override
    public String toString() {
        // Multi-line debug text with one key:=value pair per line.
        return "fileType:=" + fileType + "\n" + "fileLength:=" + fileLength + "\n" + "id:=" + id + "\n" + "Uri:=" + uri + "\n" + "albumName:=" + albumName + "\n" + "path:=" + path + "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field by field, because
        // Parcel data carries no names; reordering either side shifts every following field.
        dest.writeString(fileType);
        dest.writeLong(fileLength);
        dest.writeInt(id);
        // The Uri is written as a nested Parcelable with no flags and read back with this class's
        // class loader.
        dest.writeParcelable(uri, 0);
        dest.writeString(path);
        dest.writeString(albumName);
        dest.writeString(extraInfo);
    }

    /**
     * No-arg constructor used when building instances from query rows through the setters.
     */
    public BasicMediaFileInfo() {

    }

    /**
     * 从序列化后的对象中创建原对象
     */
    private BasicMediaFileInfo(Parcel in) {
        fileType = in.readString();
        fileLength = in.readLong();
        id = in.readInt();
        uri = in.readParcelable(BasicMediaFileInfo.class.getClassLoader());
        path = in.readString();
        albumName = in.readString();
        extraInfo = in.readString();
    }

    /**
     * 生成Parcelable.Creator实例
     * <p>执行反序列化, CREATOR是成员变量名, 不能修改, 否则无法执行反序列化操作
     */
    public static final Creator<BasicMediaFileInfo> CREATOR = new Creator<BasicMediaFileInfo>() {
        public BasicMediaFileInfo createFromParcel(Parcel in) {
            return new BasicMediaFileInfo(in);
        }

        public BasicMediaFileInfo[] newArray(int size) {
            return new BasicMediaFileInfo[size];
        }
    };
}
