/*
 * Turns a JSON feature collection of earth-observation records into an EposGeoJson feature
 * collection and returns it as a Gson tree. convert walks each entry of the input's features
 * array. For each entry it reads a preview link, a legend link, a bounding box, display properties
 * and a download link from nested members, and builds one Feature. Entries with a usable preview
 * become image-overlay features, and the rest get a polygon geometry parsed from their spatial
 * text. toHrefAttribute is called only from convert, to place the download link inside an HTML
 * anchor. The one static Gson instance does both the parsing and the final serialization.
 */
package org.ixdavel.satellite.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import org.ixdavel.geojson.structure.EposGeoJson;
import org.ixdavel.geojson.structure.EposImageOverlay;
import org.ixdavel.geojson.structure.Feature;
import org.ixdavel.geojson.structure.Geometry;
import org.ixdavel.geojson.structure.Legend;
import org.ixdavel.geojson.structure.Point;

public class SATDConversion {

  private static final Logger LOGGER = Logger.getGlobal();
  private static Gson gson = new Gson();

  /**
   * Precondition: the input must parse to an object whose features member is an array of objects,
   * each with properties.EarthObservation, or the chained getAs calls throw. Each optional value
   * is guarded by a has check on its last key only. Every intermediate object on these paths must
   * therefore exist, since get returns null for a missing member and the next getAsJsonObject call
   * on it fails.
   */
  public static JsonObject convert(String jsonString){

    EposGeoJson geojson = new EposGeoJson();
    LOGGER.info("read JSON WP12 Satellite Overlay");

    JsonObject featureCollection = gson.fromJson(jsonString, JsonObject.class);
    ArrayList<Feature> features = new ArrayList<>();

    // The lambda appends to features, which is read only after forEach finishes, so the output
    // features keep the input order.
    featureCollection.get("features").getAsJsonArray().forEach((featureJson) -> {

      JsonObject earthObservationsJson = featureJson.getAsJsonObject().get("properties").getAsJsonObject().get("EarthObservation").getAsJsonObject();

      //PREVIEW
      String preview = null;
      // The preview comes from
      // result.EarthObservationResult.browse.BrowseInformation.fileName.ServiceReference. Without
      // @href it stays null, and the entry later falls back to polygon geometry.
      if(earthObservationsJson.get("result").getAsJsonObject().get("EarthObservationResult").getAsJsonObject()
              .get("browse").getAsJsonObject()
              .get("BrowseInformation").getAsJsonObject()
              .get("fileName").getAsJsonObject()
              .get("ServiceReference").getAsJsonObject()
              .has("@href")){
        preview = earthObservationsJson.get("result").getAsJsonObject().get("EarthObservationResult").getAsJsonObject()
                .get("browse").getAsJsonObject()
                .get("BrowseInformation").getAsJsonObject()
                .get("fileName").getAsJsonObject()
                .get("ServiceReference").getAsJsonObject()
                .get("@href").getAsString();
      }

      //LEGEND
      String legendUrl = null;
      // vendorSpecific may be an array of entries or a single entry object; any other JSON type
      // leaves legendUrl null.
      if(earthObservationsJson.get("metaDataProperty").getAsJsonObject()
              .get("EarthObservationMetaData").getAsJsonObject()
              .has("vendorSpecific")){
        if(earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                .get("EarthObservationMetaData").getAsJsonObject()
                .get("vendorSpecific").isJsonArray()){
          JsonArray vendorSpecific = earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                  .get("EarthObservationMetaData").getAsJsonObject()
                  .get("vendorSpecific").getAsJsonArray();
          // Every entry is checked, so when several carry localAttribute Legend_url, the
          // localValue of the last one wins.
          for (JsonElement vendor : vendorSpecific) {
            // The && chain short-circuits, so localAttribute is read only after has confirms it is
            // there; each entry must still have a SpecificInformation object.
            if (vendor.getAsJsonObject()
                    .get("SpecificInformation").getAsJsonObject()
                    .has("localAttribute") &&
                    vendor.getAsJsonObject()
                            .get("SpecificInformation").getAsJsonObject()
                            .get("localAttribute").getAsString().equals("Legend_url") &&
                    vendor.getAsJsonObject()
                            .get("SpecificInformation").getAsJsonObject()
                            .has("localValue")) {

              legendUrl = vendor.getAsJsonObject()
                      .get("SpecificInformation").getAsJsonObject()
                      .get("localValue").getAsString();
            }
          }
        } else if (earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                .get("EarthObservationMetaData").getAsJsonObject()
                .get("vendorSpecific").isJsonObject()) {
          JsonObject vendorSpecific = earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                  .get("EarthObservationMetaData").getAsJsonObject()
                  .get("vendorSpecific").getAsJsonObject();
          if (vendorSpecific.get("SpecificInformation").getAsJsonObject()
                  .has("localAttribute") &&
                  vendorSpecific.get("SpecificInformation").getAsJsonObject()
                          .get("localAttribute").getAsString().equals("Legend_url") &&
                  vendorSpecific.get("SpecificInformation").getAsJsonObject()
                          .has("localValue")) {

            legendUrl = vendorSpecific.get("SpecificInformation").getAsJsonObject()
                    .get("localValue").getAsString();
          }


        }
      }

      Legend legend = null;
      // No Legend is built without a URL, so the overlay then receives null.
      if (legendUrl != null){
        legend = new Legend(legendUrl);
      }


      Float[] box = null;
      // box holds space-separated numbers, e.g. "10 20 30 40" gives {10.0, 20.0, 30.0, 40.0}. The
      // count is not checked here, and a doubled space yields an empty token on which
      // Float.valueOf throws.
      if(featureJson.getAsJsonObject().get("properties").getAsJsonObject().has("box")) {
        String bbox = featureJson.getAsJsonObject().get("properties").getAsJsonObject()
                .get("box").getAsString();
        String[] bboxArray = bbox.split(" ");
        box = Arrays.stream(bboxArray).map(Float::valueOf).toArray(Float[]::new);
      }

      // The overlay is built for every entry, even one that ends up with polygon geometry, because
      // its href decides which branch is taken at the end.
      EposImageOverlay eposImageOverlay = new EposImageOverlay(
              preview,
              box,
              legend
      );
      // properties maps readable labels to display values; keys records each label as it is added,
      // so its order follows the order of the checks below.
      HashMap<String, Object> properties = new HashMap<String, Object>();
      ArrayList<String> keys = new ArrayList<String>();

      if(featureJson.getAsJsonObject().get("properties").getAsJsonObject().has("identifier")) {
        properties.put("Product Name", featureJson.getAsJsonObject().get("properties").getAsJsonObject()
                .get("identifier").getAsString());
        keys.add("Product Name");
      }

      // processing.ProcessingInformation supplies this label and the next one, and two more
      // further down (method and auxiliaryDataSetFileName).
      if(earthObservationsJson.get("metaDataProperty").getAsJsonObject()
              .get("EarthObservationMetaData").getAsJsonObject()
              .get("processing").getAsJsonObject()
              .get("ProcessingInformation").getAsJsonObject()
              .has("processingCenter")){
        properties.put("Data Provider", earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                .get("EarthObservationMetaData").getAsJsonObject()
                .get("processing").getAsJsonObject()
                .get("ProcessingInformation").getAsJsonObject()
                .get("processingCenter").getAsString());
        keys.add("Data Provider");
      }


      if(earthObservationsJson.get("metaDataProperty").getAsJsonObject()
              .get("EarthObservationMetaData").getAsJsonObject()
              .get("processing").getAsJsonObject()
              .get("ProcessingInformation").getAsJsonObject()
              .has("processorName")){
        properties.put("Processing Service", earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                .get("EarthObservationMetaData").getAsJsonObject()
                .get("processing").getAsJsonObject()
                .get("ProcessingInformation").getAsJsonObject()
                .get("processorName").getAsString());
        keys.add("Processing Service");
      }

      if(earthObservationsJson.get("phenomenonTime").getAsJsonObject()
              .get("TimePeriod").getAsJsonObject()
              .has("beginPosition")){
        properties.put("Date of measurement start", earthObservationsJson.get("phenomenonTime").getAsJsonObject()
                .get("TimePeriod").getAsJsonObject()
                .get("beginPosition").getAsString());
        keys.add("Date of measurement start");
      }

      if(earthObservationsJson.get("phenomenonTime").getAsJsonObject()
              .get("TimePeriod").getAsJsonObject()
              .has("endPosition")){
        properties.put("Date of measurement end", earthObservationsJson.get("phenomenonTime").getAsJsonObject()
                .get("TimePeriod").getAsJsonObject()
                .get("endPosition").getAsString());
        keys.add("Date of measurement end");
      }

      if(earthObservationsJson.get("procedure").getAsJsonObject()
              .get("EarthObservationEquipment").getAsJsonObject()
              .get("platform").getAsJsonObject()
              .get("Platform").getAsJsonObject()
              .has("shortName")){
        properties.put("Satellite Platform", earthObservationsJson.get("procedure").getAsJsonObject()
                .get("EarthObservationEquipment").getAsJsonObject()
                .get("platform").getAsJsonObject()
                .get("Platform").getAsJsonObject()
                .get("shortName").getAsString());
        keys.add("Satellite Platform");
      }

      if(earthObservationsJson.get("procedure").getAsJsonObject()
              .get("EarthObservationEquipment").getAsJsonObject()
              .get("acquisitionParameters").getAsJsonObject()
              .get("Acquisition").getAsJsonObject()
              .has("orbitDirection")){
        properties.put("Orbit Direction", earthObservationsJson.get("procedure").getAsJsonObject()
                .get("EarthObservationEquipment").getAsJsonObject()
                .get("acquisitionParameters").getAsJsonObject()
                .get("Acquisition").getAsJsonObject()
                .get("orbitDirection").getAsString());
        keys.add("Orbit Direction");
      }

      if(earthObservationsJson.get("procedure").getAsJsonObject()
              .get("EarthObservationEquipment").getAsJsonObject()
              .get("acquisitionParameters").getAsJsonObject()
              .get("Acquisition").getAsJsonObject()
              .has("wrsLongitudeGrid")){

        // wrsLongitudeGrid is either an object with @codeSpace and #text members or a plain value.
        // In the object case both members must be present, but only #text is stored, e.g.
        // {"@codeSpace":"c","#text":"88"} gives 88.
        if(earthObservationsJson.get("procedure").getAsJsonObject()
                .get("EarthObservationEquipment").getAsJsonObject()
                .get("acquisitionParameters").getAsJsonObject()
                .get("Acquisition").getAsJsonObject()
                .get("wrsLongitudeGrid").isJsonObject()){
          HashMap<String, String> track = new HashMap<>();
          track.put("codeSpace",earthObservationsJson.get("procedure").getAsJsonObject()
                  .get("EarthObservationEquipment").getAsJsonObject()
                  .get("acquisitionParameters").getAsJsonObject()
                  .get("Acquisition").getAsJsonObject()
                  .get("wrsLongitudeGrid").getAsJsonObject()
                  .get("@codeSpace").getAsString());
          track.put("text",earthObservationsJson.get("procedure").getAsJsonObject()
                  .get("EarthObservationEquipment").getAsJsonObject()
                  .get("acquisitionParameters").getAsJsonObject()
                  .get("Acquisition").getAsJsonObject()
                  .get("wrsLongitudeGrid").getAsJsonObject()
                  .get("#text").getAsString());

          properties.put("Relative Orbit Number (Track)", track.get("text"));

        } else {
          properties.put("Relative Orbit Number (Track)", earthObservationsJson.get("procedure").getAsJsonObject()
                  .get("EarthObservationEquipment").getAsJsonObject()
                  .get("acquisitionParameters").getAsJsonObject()
                  .get("Acquisition").getAsJsonObject()
                  .get("wrsLongitudeGrid").getAsString());
        }

        // The label is added once, whichever form was found.
        keys.add("Relative Orbit Number (Track)");
      }
      if(earthObservationsJson.get("metaDataProperty").getAsJsonObject()
              .get("EarthObservationMetaData").getAsJsonObject()
              .get("processing").getAsJsonObject()
              .get("ProcessingInformation").getAsJsonObject()
              .has("method")){
        properties.put("Applied Filter", earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                .get("EarthObservationMetaData").getAsJsonObject()
                .get("processing").getAsJsonObject()
                .get("ProcessingInformation").getAsJsonObject()
                .get("method").getAsString());
        keys.add("Applied Filter");
      }

      if(earthObservationsJson.get("metaDataProperty").getAsJsonObject()
              .get("EarthObservationMetaData").getAsJsonObject()
              .get("processing").getAsJsonObject()
              .get("ProcessingInformation").getAsJsonObject()
              .has("auxiliaryDataSetFileName")){
        properties.put("Map of LOS Vector Download", earthObservationsJson.get("metaDataProperty").getAsJsonObject()
                .get("EarthObservationMetaData").getAsJsonObject()
                .get("processing").getAsJsonObject()
                .get("ProcessingInformation").getAsJsonObject()
                .get("auxiliaryDataSetFileName").getAsString());
        keys.add("Map of LOS Vector Download");
      }

      if(featureJson.getAsJsonObject().get("properties").getAsJsonObject().has("published")) {
        properties.put("Date of publication", featureJson.getAsJsonObject().get("properties").getAsJsonObject()
                .get("published").getAsString());
        keys.add("Date of publication");
      }
      if(featureJson.getAsJsonObject().get("properties").getAsJsonObject().has("updated")) {
        properties.put("Date of update", featureJson.getAsJsonObject().get("properties").getAsJsonObject()
                .get("updated").getAsString());
        keys.add("Date of update");
      }

      //DOWNLOAD
      String download = null;
      // The download link uses the same path shape as the preview, but under
      // product.ProductInformation instead of browse.BrowseInformation.
      if(earthObservationsJson.get("result").getAsJsonObject().get("EarthObservationResult").getAsJsonObject()
              .get("product").getAsJsonObject()
              .get("ProductInformation").getAsJsonObject()
              .get("fileName").getAsJsonObject()
              .get("ServiceReference").getAsJsonObject()
              .has("@href")){
        download = earthObservationsJson.get("result").getAsJsonObject().get("EarthObservationResult").getAsJsonObject()
                .get("product").getAsJsonObject()
                .get("ProductInformation").getAsJsonObject()
                .get("fileName").getAsJsonObject()
                .get("ServiceReference").getAsJsonObject()
                .get("@href").getAsString();

        // The template holds exactly one '#', and replace scans only the template, so a '#' inside
        // the escaped URL (e.g. from &#39;) is not replaced again.
        String href = "<a href=\"#\">";
        // Worked example: a download of a?b=1&c=2 gives <a href="a?b=1&amp;c=2">Product
        // Download</a>, and a javascript: link gives <a href="#">Product Download</a>.
        href = href.replace("#",toHrefAttribute(download));
        href = href + "Product Download";
        href = href + "</a>";

        // This value is HTML markup, unlike the other properties, which hold the plain strings
        // read from the input.
        properties.put("Product Download", href);
        keys.add("Product Download");
      }

      // The same keys list object backs both the map keys and the data keys, so both show the same
      // labels in the same order.
      properties.put("@epos_map_keys", keys);
      properties.put("@epos_data_keys", keys);
      // The label key is set even when no identifier was found, and in that case Product Name is
      // absent from properties.
      properties.put("@epos_label_key", "Product Name");

      // Without a usable preview image the feature falls back to the polygon geometry
      if (eposImageOverlay.getHref() == null || eposImageOverlay.getHref().isBlank() || eposImageOverlay.getHref().equals("/")){
        Geometry geometry = new Geometry("Polygon");



        // The spatial text is reduced to bare numbers by removing the words POLYGON and POINT and
        // all parentheses, e.g. POLYGON((1 2, 3 4, 5 6, 1 2)) becomes 1 2, 3 4, 5 6, 1 2. A POINT
        // value yields a ring of one position.
        String spatial = featureJson.getAsJsonObject().get("properties").getAsJsonObject()
                .get("spatial").getAsString().replaceAll("POLYGON","")
                .replaceAll("POINT","")
                .replaceAll("\\)","")
                .replaceAll("\\(","");

        String[] points = spatial.split(",");
        ArrayList<Object> ring = new ArrayList<>();
        // Each comma-separated position is trimmed and split on single spaces. pair[0] and pair[1]
        // become the two Point values in that order, any third number is ignored, and a position
        // with only one number throws.
        for (String point : points){
          String[] pair = point.trim().split(" ");
          Point p = new Point(Float.parseFloat(pair[0]), Float.parseFloat(pair[1]));
          ring.add(p.getPoint());
        }
        ArrayList<Object> coordinates = new ArrayList<>();
        // Polygon coordinates are a list of rings, so the single ring is wrapped in an outer list.
        coordinates.add(ring);
        geometry.setCoordinates(coordinates);

        // A geometry feature carries the properties but no overlay, and it gets no @epos_type
        // entry.
        Feature feature = new Feature(properties, null, geometry);
        features.add(feature);
      } else {
        // Only overlay features are tagged with @epos_type overlay, and they carry no geometry.
        properties.put("@epos_type", "overlay");
        Feature feature = new Feature(properties, eposImageOverlay, null);
        features.add(feature);
      }

    });


      geojson.setFeatures(features);



    // Gson serializes the EposGeoJson object graph, and the result is returned as a JsonObject
    // tree; SATDInvoker turns it into text with toString.
    return gson.toJsonTree(geojson).getAsJsonObject();

  }

  /**
   * Returns text meant for a double-quoted href attribute. For javascript:, vbscript: and data:
   * schemes it returns a lone #, and otherwise the URL with &, <, >, " and ' replaced by entities.
   */
  private static String toHrefAttribute(String url){
    // The scheme check runs on a copy with whitespace and control characters removed and in lower
    // case, so JavaScript: or java script: with a tab inside still matches. The returned value is
    // escaped from the original url, not from this copy.
    String compact = url.replaceAll("[\\s\\p{Cntrl}]", "").toLowerCase(Locale.ROOT);
    if (compact.startsWith("javascript:") || compact.startsWith("vbscript:") || compact.startsWith("data:")) {
      return "#";
    }
    // Each character is visited once, so an '&' produced by an earlier escape is never escaped
    // again. For example, a&b"c becomes a&amp;b&quot;c.
    StringBuilder sb = new StringBuilder(url.length());
    for (char c : url.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


}
