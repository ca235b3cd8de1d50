package com.intuit.utilities.components.reliabletransmission;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

/*****
 * Converter methods for the 'Item' to store object type in Room Database.
 *
 * When the class 'Item' needs to be stored as a string type in the Room database, it
 * needs to implement a converter with the 'TypeConverter' annotation.  The toString method
 * provides the string form of the object, and a toObject method converts the string back into
 * the object
 * *******
 */
class ItemTypeConverter {
    private Gson gson;

    public  ItemTypeConverter() {
        gson = new Gson();
    }

    @TypeConverter
    public String toString(Object obj) {
        // Gson serializes by the object's runtime type, so POJO fields are written out.
        return gson.toJson(obj, Object.class);
    }

    @TypeConverter
    public Object toObject(String objAsString) {
        // Reading back as Object gives Gson's generic forms rather than the original class. A POJO
        // returns as a map of its fields, and numbers return as Double, so 3 becomes 3.0.
        return gson.fromJson(objAsString, Object.class);
    }
}
