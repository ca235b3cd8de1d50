/*
 * Keeps a fixed registry of brand themes, each pairing a display name with a style resource id.
 */
package com.intuit.ddms.tokens;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an instance of a brand theme - its name, and its style resource.
 */
public class DDMSTheme {

  /**
   * The static block below fills it with six entries when the class is first initialized; the list
   * itself remains modifiable.
   */
  public final static List<DDMSTheme> ALL_THEMES = new ArrayList<>();
  static {
    ALL_THEMES.add(new DDMSTheme("Creditkarma", R.style.DDMSCreditkarmaStyles));
    ALL_THEMES.add(new DDMSTheme("Intuit", R.style.DDMSIntuitStyles));
    ALL_THEMES.add(new DDMSTheme("Mint", R.style.DDMSMintStyles));
    ALL_THEMES.add(new DDMSTheme("Quickbooks", R.style.DDMSQuickbooksStyles));
    ALL_THEMES.add(new DDMSTheme("Ttfullservice", R.style.DDMSTtfullserviceStyles));
    ALL_THEMES.add(new DDMSTheme("Turbotax", R.style.DDMSTurbotaxStyles));
  }

  public final String name;
  public final int resourceId;

  public DDMSTheme(String name, int resourceId) {
    this.name = name;
    this.resourceId = resourceId;
  }
}
