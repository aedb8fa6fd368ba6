package org.ixdavel.geojson.structure;

import java.util.List;

/**
 * A GeoJSON geometry of the given type, such as "Polygon".
 */
public class Geometry {

  private String type;
  /**
   * Stays null, and so unserialized, until setCoordinates is called.
   */
  private List<Object> coordinates;

  public Geometry(String type) {
    this.type = type;
  }

  public void setCoordinates(List<Object> coordinates) {
    this.coordinates = coordinates;
  }
}
