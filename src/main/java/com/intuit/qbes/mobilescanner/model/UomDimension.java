/*
 * Lists the length units with their int values and finds a unit by value or by constant name. Gson
 * reads and writes each unit as the string given in its @SerializedName annotation.
 */
package com.intuit.qbes.mobilescanner.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

  public enum UomDimension
{
    /**
     * Gson maps this constant to and from the JSON string "1", not the name "IN".
     */
    @SerializedName("1")
    IN(1),
    @SerializedName("2")
    CMS(2);
  
    private static final Map<Integer,UomDimension> intToUomDimension = new HashMap<Integer,UomDimension>();
    /**
     * Keyed by constant name, so the keys are "IN" and "CMS".
     */
    private static final Map<String,UomDimension> StringToUomDimension = new HashMap<String,UomDimension>();

    static {
        for (UomDimension t : UomDimension.values()) {
        	intToUomDimension.put(t.value, t);
        }
        
        for (UomDimension t : UomDimension.values()) {
        	StringToUomDimension.put(t.toString(), t);
        }
        
    }
    
  private int value;
  
  public int getValue() {
    return value;
  }

  public static UomDimension fromInt(Integer n)
  {
    return intToUomDimension.get(n);
  }
  
  public static UomDimension fromString(String s)
  {
    // Upper-cases with Locale.ROOT so "cms" finds CMS in any device locale; a null s throws
    // NullPointerException.
    return StringToUomDimension.get(s.toUpperCase(Locale.ROOT));
  }
  
  public int toInt()
  {
      return value;
  };

  UomDimension(int val)
  {
    this.value = val;
  }
}
