package org.ixdavel.geojson.structure;

/**
 * A position whose two coordinates keep the order they are given in.
 */
public class Point {

  private float[] point;

  public Point(float first, float second) {
    this.point = new float[] {first, second};
  }

  /**
   * Returns the backing array, so a caller's changes alter this point.
   */
  public float[] getPoint() {
    return point;
  }
}
