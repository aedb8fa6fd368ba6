package org.ixdavel.geojson.structure;

/**
 * The legend image of an overlay.
 */
public class Legend {

  private String href;

  public Legend(String href) {
    this.href = href;
  }
}
