/*
 * Gson-mapped administrative unit record with a code, names, parent code, path texts, slug and
 * type; toString shows the typed name.
 */
package com.welvirel.vietbando.model;

import com.google.gson.annotations.SerializedName;

public class HCUnit {


   @SerializedName("code")
   public String code;

   @SerializedName("name")
   public String name;

   @SerializedName("name_with_type")
   public String name_with_type;

   @SerializedName("parent_code")
   public String parent_code;

   @SerializedName("path")
   public String path;

   @SerializedName("path_with_type")
   public String path_with_type;

   @SerializedName("slug")
   public String slug;

   @SerializedName("type")
   public String type;

   /**
    * Transient, so Gson neither reads nor writes it; it starts as an empty string rather than
    * null.
    */
   public transient String name_trimsign = "";


   @Override
   public String toString() {
      return this.name_with_type;
   }
}
