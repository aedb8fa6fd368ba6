package org.ixdavel.geojson.structure;

/**
 * An image laid over the map within its bounding box, with an optional legend.
 */
public class EposImageOverlay {

  private String href;
  private Float[] bbox;
  /**
   * A null legend is left out of the serialized overlay.
   */
  private Legend legend;

  public EposImageOverlay(String href, Float[] bbox, Legend legend) {
    this.href = href;
    this.bbox = bbox;
    this.legend = legend;
  }

  public String getHref() {
    return href;
  }
}
