/*
 * Gson mapping of a map style document: version, name, owner, sprite and glyph strings, one source
 * under the "vietbando" key, and a list of layers each with an id, a type, a visibility and a
 * background colour. The nested static classes mirror the nested JSON objects one level each. A
 * key missing from the JSON leaves its field null or zero.
 */
package com.welvirel.vietbando.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MBStyle {

  @SerializedName("version")
  public int version;

  @SerializedName("name")
  public String name;

  @SerializedName("owner")
  public String owner;

  @SerializedName("sprite")
  public String sprite;

  @SerializedName("glyphs")
  public String glyphs;
  @SerializedName("sources")
  public Sources sources;

  @SerializedName("layers")
  public List<Layers> layers;

  public static class Sources {
    @SerializedName("vietbando")
    public Vietbando vietbando;
  }

  public static class Vietbando {
    @SerializedName("url")
    public String url;

    @SerializedName("type")
    public String type;
  }

  public static class Layers {
    @SerializedName("id")
    public String id;

    @SerializedName("layout")
    public Layout layout;

    @SerializedName("paint")
    public Paint paint;

    @SerializedName("type")
    public String type;
  }

  public static class Layout {
    @SerializedName("visibility")
    public String visibility;
  }

  public static class Paint {

    @SerializedName("background-color")
    public String backgroundColor;


  }
}
