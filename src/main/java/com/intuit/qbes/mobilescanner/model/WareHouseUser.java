/*
 * Holds one warehouse user of a company (company id, an external id, a name and a type), turns a
 * JSON array into a list of users, sorts users by name and stores a list of them for a company
 * through DatabaseHandler. Lists parsed by wareHouseUsersFromJson are meant to be passed to
 * updateUsersForCompanyFile.
 */
package com.intuit.qbes.mobilescanner.model;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.MSUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WareHouseUser implements Comparable
{
  public static String TAG = "WareHouseUser";
  String companyId;

  long extId;

  String name;

  int type;

  public String getCompanyId()
  {
    return companyId;
  }

  public void setCompanyId(String companyId)
  {
    this.companyId = companyId;
  }

  public long getExtId()
  {
    return extId;
  }

  public void setExtId(long extId)
  {
    this.extId = extId;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Returns a modifiable list. Returns null if Gson throws JsonParseException or the body is empty or null.
   */
  public static List<WareHouseUser> wareHouseUsersFromJson(String str)
  {
    List<WareHouseUser> warehouseUserList = null;
    try
    {
      GsonBuilder gson = new GsonBuilder();
      SimpleDateFormat dateFormat = MSUtils.yyyyMMddFormat;
      // Gson takes the date pattern as text, so only the pattern from the shared format is used.
      gson.setDateFormat(dateFormat.toPattern());
      WareHouseUser[] userArray = gson.create().fromJson(str, WareHouseUser[].class);
      // Arrays.asList returns a fixed-size view of the array, so copying it into an ArrayList lets
      // callers add or remove users.
      if (userArray != null)
        warehouseUserList = new ArrayList<WareHouseUser>(Arrays.asList(userArray));
    }
    catch (JsonParseException eX)
    {
      eX.printStackTrace();
    }
    return warehouseUserList;
  }

  @Override
  public int compareTo(Object another)
  {
    WareHouseUser nwCmp = (WareHouseUser) another;
    int returnVal = 0;
    if (another instanceof WareHouseUser)
    {
      // Case-sensitive String.compareTo, so "Zed" sorts before "amy" because 'Z' (90) is less than
      // 'a' (97); a null name on this user throws NullPointerException.
      returnVal = (name.compareTo(nwCmp.getName()));
    }
    return returnVal;
  }

  public static void updateUsersForCompanyFile(List<WareHouseUser> warehouseUserList, String activeCompanyId,
      Context context, String hash)
  {
    // A null list returns at once without opening the database; an empty list is still handed on.
    if (warehouseUserList == null)
      return;
    DatabaseHandler sqb = new DatabaseHandler(context);
    // The whole list is handed over in one call, together with the company id and the hash.
    sqb.addWareHouseUserInBatch(activeCompanyId, warehouseUserList, hash);
  }
}
