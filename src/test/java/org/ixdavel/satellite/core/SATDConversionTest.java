/*
 * Checks SATDConversion.convert against one full sample feature and against copies of it that are
 * edited one field at a time. Each test parses a fresh tree from PAYLOAD, changes a nested value
 * in place, serializes the tree back to text and reads the first converted feature, so an edit
 * never carries over to another test. Expected results are compared as Gson trees, where the order
 * of object members is ignored but the order within arrays, such as the key lists and coordinates,
 * must match.
 */
package org.ixdavel.satellite.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;

class SATDConversionTest {

  /** One feature with every property the conversion reads and a usable preview. */
  static final String PAYLOAD = """
      {"features":[{"properties":{
        "identifier":"P1","box":"10.5 40.0 11.0 41.0","published":"2026-01-02","updated":"2026-01-03",
        "spatial":"POLYGON((10.5 40.0, 11.0 40.0, 11.0 41.0, 10.5 40.0))",
        "EarthObservation":{
          "phenomenonTime":{"TimePeriod":{"beginPosition":"2025-01-01","endPosition":"2025-12-31"}},
          "procedure":{"EarthObservationEquipment":{"platform":{"Platform":{"shortName":"S1"}},
            "acquisitionParameters":{"Acquisition":{"orbitDirection":"ASCENDING",
              "wrsLongitudeGrid":{"@codeSpace":"urn:track","#text":"117"}}}}},
          "metaDataProperty":{"EarthObservationMetaData":{
            "processing":{"ProcessingInformation":{"processingCenter":"Center","processorName":"Proc",
              "method":"Filter","auxiliaryDataSetFileName":"https://x/los.tif"}},
            "vendorSpecific":[{"SpecificInformation":{"localAttribute":"Other","localValue":"o"}},
              {"SpecificInformation":{"localAttribute":"Legend_url","localValue":"https://x/legend.png"}}]}},
          "result":{"EarthObservationResult":{
            "browse":{"BrowseInformation":{"fileName":{"ServiceReference":{"@href":"https://x/preview.png"}}}},
            "product":{"ProductInformation":{"fileName":{"ServiceReference":{"@href":"https://x/p.zip"}}}}}}}}}]}
      """;

  /**
   * Parses a new tree on every call, so a test may change the result freely.
   */
  static JsonObject payload() {
    return JsonParser.parseString(PAYLOAD).getAsJsonObject();
  }

  static JsonObject properties(JsonObject collection) {
    return collection.getAsJsonArray("features").get(0).getAsJsonObject().getAsJsonObject("properties");
  }

  static JsonObject earthObservation(JsonObject collection) {
    return properties(collection).getAsJsonObject("EarthObservation");
  }

  /**
   * Serializes the possibly edited tree back to text, because convert takes a string, and returns
   * only the first converted feature.
   */
  static JsonObject convertedFeature(JsonObject collection) {
    return SATDConversion.convert(collection.toString()).getAsJsonArray("features").get(0).getAsJsonObject();
  }

  static JsonObject convertedProperties(JsonObject collection) {
    return convertedFeature(collection).getAsJsonObject("properties");
  }

  @Test
  void featureWithPreviewBecomesOverlay() {
    // The same ordered list is expected for both @epos_map_keys and @epos_data_keys.
    String keys = "[\"Product Name\",\"Data Provider\",\"Processing Service\",\"Date of measurement start\","
        + "\"Date of measurement end\",\"Satellite Platform\",\"Orbit Direction\",\"Relative Orbit Number (Track)\","
        + "\"Applied Filter\",\"Map of LOS Vector Download\",\"Date of publication\",\"Date of update\","
        + "\"Product Download\"]";
    // The bbox keeps the four numbers of the box string in their order, the track comes from the
    // #text member, and the legend comes from the vendorSpecific entry whose localAttribute is
    // Legend_url, while the entry named Other adds nothing to the output.
    assertEquals(JsonParser.parseString("""
        {"type":"FeatureCollection","features":[{"type":"Feature","properties":{
          "Product Name":"P1","Data Provider":"Center","Processing Service":"Proc",
          "Date of measurement start":"2025-01-01","Date of measurement end":"2025-12-31",
          "Satellite Platform":"S1","Orbit Direction":"ASCENDING","Relative Orbit Number (Track)":"117",
          "Applied Filter":"Filter","Map of LOS Vector Download":"https://x/los.tif",
          "Date of publication":"2026-01-02","Date of update":"2026-01-03",
          "Product Download":"<a href=\\"https://x/p.zip\\">Product Download</a>",
          "@epos_map_keys":KEYS,"@epos_data_keys":KEYS,"@epos_label_key":"Product Name","@epos_type":"overlay"},
          "@epos_image_overlay":{"href":"https://x/preview.png","bbox":[10.5,40.0,11.0,41.0],
            "legend":{"href":"https://x/legend.png"}}}]}
        """.replace("KEYS", keys)), SATDConversion.convert(PAYLOAD));
  }

  @Test
  void featureWithoutUsablePreviewBecomesPolygon() {
    JsonObject collection = payload();
    // A preview href of just a slash counts as unusable, so no overlay and no @epos_type are
    // expected, and the four pairs of the spatial polygon become a single ring of two-number
    // positions in their given order.
    earthObservation(collection).getAsJsonObject("result").getAsJsonObject("EarthObservationResult")
        .getAsJsonObject("browse").getAsJsonObject("BrowseInformation").getAsJsonObject("fileName")
        .getAsJsonObject("ServiceReference").addProperty("@href", "/");

    JsonObject feature = convertedFeature(collection);
    assertFalse(feature.has("@epos_image_overlay"));
    assertFalse(feature.getAsJsonObject("properties").has("@epos_type"));
    assertEquals(JsonParser.parseString(
        "{\"type\":\"Polygon\",\"coordinates\":[[[10.5,40.0],[11.0,40.0],[11.0,41.0],[10.5,40.0]]]}"),
        feature.get("geometry"));
  }

  @Test
  void productDownloadAnchorIsEscapedAndScriptUrlsAreDropped() {
    // Both checks edit the same reference, and each convertedProperties call serializes the tree
    // again, so the second check sees the new href.
    JsonObject collection = payload();
    JsonObject reference = earthObservation(collection).getAsJsonObject("result")
        .getAsJsonObject("EarthObservationResult").getAsJsonObject("product").getAsJsonObject("ProductInformation")
        .getAsJsonObject("fileName").getAsJsonObject("ServiceReference");
    // Expects the & and the single quotes in the URL to be escaped as &amp; and &#39; inside the
    // anchor.
    reference.addProperty("@href", "https://x/p?a=1&b='2'");
    assertEquals("<a href=\"https://x/p?a=1&amp;b=&#39;2&#39;\">Product Download</a>",
        convertedProperties(collection).get("Product Download").getAsString());

    // The scheme is still expected to be recognized despite the leading whitespace, the tab inside
    // it and the mixed case, and the link is expected to become #.
    reference.addProperty("@href", " Java\tScript:alert(1)");
    assertEquals("<a href=\"#\">Product Download</a>",
        convertedProperties(collection).get("Product Download").getAsString());
  }

  @Test
  void legendIsReadFromASingleVendorSpecificObject() {
    JsonObject collection = payload();
    JsonObject metaData = earthObservation(collection).getAsJsonObject("metaDataProperty")
        .getAsJsonObject("EarthObservationMetaData");
    // Replaces the two-entry array with its second entry alone, so vendorSpecific may also be a
    // single object.
    metaData.add("vendorSpecific", metaData.getAsJsonArray("vendorSpecific").get(1));

    JsonObject feature = convertedFeature(collection);
    assertEquals("https://x/legend.png", feature.getAsJsonObject("@epos_image_overlay")
        .getAsJsonObject("legend").get("href").getAsString());
  }

  @Test
  void vendorSpecificEntryWithoutLocalAttributeIsSkipped() {
    JsonObject collection = payload();
    JsonObject metaData = earthObservation(collection).getAsJsonObject("metaDataProperty")
        .getAsJsonObject("EarthObservationMetaData");
    JsonObject other = metaData.getAsJsonArray("vendorSpecific").get(0).getAsJsonObject();
    // With localAttribute removed from the first entry, the array case must still reach the legend
    // entry that follows it.
    other.getAsJsonObject("SpecificInformation").remove("localAttribute");
    assertEquals("https://x/legend.png", convertedFeature(collection).getAsJsonObject("@epos_image_overlay")
        .getAsJsonObject("legend").get("href").getAsString());

    // As a lone object, the entry without an attribute yields no legend, and the overlay is
    // expected to leave out the legend member.
    metaData.add("vendorSpecific", other);
    assertFalse(convertedFeature(collection).getAsJsonObject("@epos_image_overlay").has("legend"));
  }

  @Test
  void trackIsReadFromAPlainValue() {
    JsonObject collection = payload();
    // Replaces the codeSpace and #text object with a plain string, which is expected to pass
    // through unchanged.
    earthObservation(collection).getAsJsonObject("procedure").getAsJsonObject("EarthObservationEquipment")
        .getAsJsonObject("acquisitionParameters").getAsJsonObject("Acquisition")
        .addProperty("wrsLongitudeGrid", "44");
    assertEquals("44", convertedProperties(collection).get("Relative Orbit Number (Track)").getAsString());
  }

  @Test
  void missingDatesAreNotListedAsKeys() {
    JsonObject collection = payload();
    properties(collection).remove("published");
    properties(collection).remove("updated");

    JsonObject properties = convertedProperties(collection);
    JsonArray keys = properties.getAsJsonArray("@epos_map_keys");
    assertFalse(keys.contains(new JsonPrimitive("Date of publication")));
    assertFalse(keys.contains(new JsonPrimitive("Date of update")));
    // Both key lists are expected to stay identical after the dates drop out.
    assertEquals(keys, properties.get("@epos_data_keys"));
  }

  @Test
  void invalidInputFailsTheWholeConversion() {
    JsonObject missingTime = payload();
    earthObservation(missingTime).remove("phenomenonTime");
    // A missing phenomenonTime raises NullPointerException instead of leaving the dates out, so no
    // partial result comes back.
    assertThrows(NullPointerException.class, () -> SATDConversion.convert(missingTime.toString()));

    JsonObject badBox = payload();
    // A box word that is not a number fails with NumberFormatException.
    properties(badBox).addProperty("box", "10.5 north");
    assertThrows(NumberFormatException.class, () -> SATDConversion.convert(badBox.toString()));
  }
}
