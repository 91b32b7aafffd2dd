/*
 * Parcelable record of a local picture or video file, holding its path, type and edit-mode
 * selection flag, so that lists of it can travel in an Intent.
 */
package cn.garlefen.konka.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个本地记录文件（图片或视频）。
 */
public class FileBean implements Parcelable {
    private String filePath;
    /**
     * 0 图片，1 视频
     */
    private int fileType;
    /**
     * 编辑模式下是否选中
     */
    private boolean selected;

    public FileBean() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: path string, type int, then the
     * selection flag as one byte. Changing one side without the other scrambles the fields.
     */
    protected FileBean(Parcel in) {
        filePath = in.readString();
        fileType = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(fileType);
        // selected is written as the byte 1 or 0 and read back as true for any nonzero value.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };
}
