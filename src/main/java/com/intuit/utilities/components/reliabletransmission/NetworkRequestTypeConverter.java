package com.intuit.utilities.components.reliabletransmission;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/*****
 * Converter methods for storing 'NetworkRequest' fields in the Room Database.
 *
 * The toString method provides the JSON string form of a string map and the toMap method
 * converts it back into the map.  The toBoolean and toInt methods convert between
 * booleans and their integer column values
 * *******
 */
@SuppressWarnings("unchecked")
class NetworkRequestTypeConverter {
    private Gson gson;
    /**
     * A TypeToken keeps the Map<String, String> type arguments, which a plain Class object loses
     * to erasure.
     */
    private Type stringStringMap;

    public NetworkRequestTypeConverter() {
        gson = new Gson();
        stringStringMap = new TypeToken<Map<String, String>>() {
        }.getType();
    }

    @TypeConverter
    public String toString(Map<String, String> map) {
        // A null map becomes the JSON text "null", and toMap turns that back into null.
        return gson.toJson(map, stringStringMap);
    }

    @TypeConverter
    public Map<String, String> toMap(String mapString) {
        return gson.fromJson(mapString, stringStringMap);
    }

    @TypeConverter
    public boolean toBoolean(int value){
        // Any nonzero column value reads as true, so 2 also gives true.
        return value != 0;
    }

    @TypeConverter
    public int toInt(boolean value){
        return value ? 1 : 0;
    }
}
