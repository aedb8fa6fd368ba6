package org.ixdavel.geojson.structure;

import java.util.List;

/**
 * A GeoJSON FeatureCollection with the EPOS map extensions carried by its features.
 */
public class EposGeoJson {

  /**
   * Fixed, so every serialized collection carries the GeoJSON type FeatureCollection.
   */
  private final String type = "FeatureCollection";
  private List<Feature> features;

  public void setFeatures(List<Feature> features) {
    this.features = features;
  }
}
