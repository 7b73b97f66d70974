/*
 * Holds one category read by Gson: two name strings plus integer category and group codes.
 */
package com.welvirel.vietbando.model;

import com.google.gson.annotations.SerializedName;

public class Category {

  @SerializedName("NameE")
  public String namee;

  @SerializedName("NameV")
  public String namev;

  @SerializedName("CategoryCode")
  public int categorycode;

  @SerializedName("GroupCode")
  public int groupcode;
}
