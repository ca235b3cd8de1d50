/*
 * Lists weight units with their int values and finds a unit by value; Gson reads and writes the
 * unit as the string "1".
 */
package com.intuit.qbes.mobilescanner.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

 public enum UomWeight
{
    @SerializedName("1")
    LBS(1);
 
    private static final Map<Integer,UomWeight> intToUomWeight = new HashMap<Integer,UomWeight>();
    static {
        for (UomWeight type : UomWeight.values()) {
        	intToUomWeight.put(type.value, type);
        }
    }
 
    private int value;

  public int getValue() {
    return value;
  }

  public static UomWeight fromInt(Integer n)
  {
    // Only 1 maps to LBS; any other value, or null, gives null.
    return intToUomWeight.get(n);
  }
  
  public int toInt()
  {
      return value;
  };
  
  UomWeight(int val)
  {
    this.value = val;
  }
}
