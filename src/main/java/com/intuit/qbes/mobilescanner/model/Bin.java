/*
 * Models a bin record with an external id, parent id, name and company id. It parses arrays of
 * these from JSON with Gson and passes a list to DatabaseHandler to store in a named SQLite table
 * for one app user.
 */
package com.intuit.qbes.mobilescanner.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.MSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Bin {

    private long extId;
    private long parentId;
    private String name;
    private String companyId;

    public long getExtId() {
        return extId;
    }

    public void setExtId(long extId) {
        this.extId = extId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public static void updateBinForCompanyFile(List<Bin> bins, String sqliteTableName, Context context, String appUserId) {
        // Creates a new DatabaseHandler on each call and writes the whole list in one batch call,
        // under the given table name and user id.
        DatabaseHandler db = new DatabaseHandler(context);
        db.addBinsInBatch(sqliteTableName, bins, appUserId);
    }

    /**
     * Expects a JSON array of bin objects. Returns null when parsing throws JsonParseException or
     * Gson yields null; otherwise it returns a mutable ArrayList copy of the parsed array.
     */
    public static  List<Bin> binsFromJson(String json){
        List<Bin> bins = null;
        Bin[] binArray = null;
        try {
            Gson gson = new GsonBuilder().setDateFormat(MSUtils.yyyyMMddFormat.toPattern()).create();
            binArray = gson.fromJson(json,Bin[].class);
            if (binArray != null) {
                bins = new ArrayList<>(Arrays.asList(binArray));
            }
        }
        catch (JsonParseException e){
            e.printStackTrace();
        }
        return bins;
    }
}
