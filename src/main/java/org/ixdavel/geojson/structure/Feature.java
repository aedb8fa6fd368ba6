package org.ixdavel.geojson.structure;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A GeoJSON Feature drawn either as an image overlay or by its geometry; the one left null is not
 * serialized.
 */
public class Feature {

  /**
   * Constant, so every feature serializes with type Feature.
   */
  private final String type = "Feature";
  private Map<String, Object> properties;
  @SerializedName("@epos_image_overlay")
  private EposImageOverlay eposImageOverlay;
  private Geometry geometry;

  public Feature(Map<String, Object> properties, EposImageOverlay eposImageOverlay, Geometry geometry) {
    this.properties = properties;
    this.eposImageOverlay = eposImageOverlay;
    this.geometry = geometry;
  }
}
