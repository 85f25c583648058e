package com.selvalix.android.flapps.apps.support;

import android.content.Context;
import android.text.format.DateFormat;

import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A tally counter kept in its JSON file: {"name": ..., "count": ..., "date": ...}, the date being
 * when the counter was made, in milliseconds.
 */
public class Counter {

    private final File file;
    private String name = "";
    private long count = 0;
    private long date;
    private boolean readError = false;

    /**
     * Reads the file; a missing file is a new counter made now.
     */
    public Counter(Context context, File file) {
        this.file = file;
        this.date = System.currentTimeMillis();
        if (!file.exists()) return;
        try {
            JSONObject json = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            count = json.getLong("count");
            date = json.getLong("date");
            name = json.optString("name", "");
        } catch (Exception e) {
            readError = true;
        }
    }

    public boolean wasReadError() {
        return readError;
    }

    public File getFile() {
        return file;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getCountAsString() {
        return String.valueOf(count);
    }

    public String getFormattedDate() {
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date(date)).toString();
    }

    /**
     * The counter's name, or one made from its date when it has none.
     */
    public String getSyntheticName(Context context) {
        return name.trim().isEmpty() ? context.getString(R.string.app_counter_synthetic_name, getFormattedDate()) : name;
    }

    public void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("count", count);
            json.put("date", date);
            FileUtils.writeStringToFile(file, json.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FaLog.warn("Cannot save counter.", e);
        }
    }
}
