/*
 * Maps each sort-and-filter choice to an int code; fromInt looks a choice up by declaration
 * position, which matches the codes 0, 1 and 2 as declared.
 */
package com.intuit.qbes.mobilescanner.model;

public enum SortFilterOption
{

    Location(0),
    Items(1),
    Status(2)
    ;


  /**
   * Filled from values() on the first fromInt call and reused after that.
   */
  private static SortFilterOption[] values = null;
  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  private int code;

  SortFilterOption(int val)
  {
    code = val;
  }

  public static SortFilterOption fromInt(int n)
  {
    if(values == null){
      values = SortFilterOption.values();
    }

    // Indexes by declaration order, not by code, so fromInt(2) gives Status and any n outside 0 to
    // 2 throws ArrayIndexOutOfBoundsException.
    return values[n];
  }
}
