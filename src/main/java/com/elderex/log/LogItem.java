/*
 * Holds one log entry: its JSON content, target URL, an optional id and tags. It passes between
 * Android components as a Parcelable and is serialized to a JSON string by toString(). The parcel
 * constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package com.elderex.log;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A log to POST: its JSON content and the URL to post it to.
 * toString() is the JSON {"id","content","url","tags"} that LogsVault stores and reads back.
 */
public class LogItem implements Parcelable {

    /**
     * The public constructor leaves it null until setId() is called.
     */
    private String id;
    private final String content;
    private final String url;
    /**
     * Starts empty; getTags() returns this live list, so changes a caller makes to it change this
     * item.
     */
    private List<String> tags = new ArrayList<>();

    public LogItem(String content, String url) {
        this.content = content;
        this.url = url;
    }

    protected LogItem(Parcel in) {
        id = in.readString();
        content = in.readString();
        url = in.readString();
        // Fills the list created by the field initializer, which runs before this constructor
        // body.
        in.readStringList(tags);
    }

    public static final Creator<LogItem> CREATOR = new Creator<LogItem>() {
        @Override
        public LogItem createFromParcel(Parcel in) {
            return new LogItem(in);
        }

        @Override
        public LogItem[] newArray(int size) {
            return new LogItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeStringList(tags);
    }

    @Override
    public String toString() {
        // A null id, content or url leaves its key out of the JSON, because JSONObject.put with a
        // null value removes the key.
        try {
            return new JSONObject()
                    .put("id", id)
                    .put("content", content)
                    .put("url", url)
                    .put("tags", new JSONArray(tags))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
