/*
 * Parcelable help entry that can be passed between screens. It has only getters, and the answer is
 * kept as a list of paragraph strings.
 */
package cn.garlefen.konka.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 帮助条目：问题及其回答（每段一行），字段名即服务器 JSON 的键名。
 */
public class HelpBean implements Parcelable {
    /**
     * 条目序号
     */
    private int number;
    private String question;
    private List<String> answer;

    public int getNumber() {
        return number;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswer() {
        return answer;
    }

    /**
     * Read order mirrors writeToParcel: number, question, then the answer list.
     * createStringArrayList pairs with writeStringList, and a null list written there comes back
     * as null.
     */
    protected HelpBean(Parcel in) {
        number = in.readInt();
        question = in.readString();
        answer = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeString(question);
        dest.writeStringList(answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelpBean> CREATOR = new Creator<HelpBean>() {
        @Override
        public HelpBean createFromParcel(Parcel in) {
            return new HelpBean(in);
        }

        @Override
        public HelpBean[] newArray(int size) {
            return new HelpBean[size];
        }
    };
}
