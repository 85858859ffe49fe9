package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * Favorite category
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted HTTP when working with the whosCalling.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class LabelCollection extends com.google.api.client.json.GenericJson {

  /**
   * Favorite category
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<Label> items;

  /**
   * Favorite category
   * @return value or {@code null} for none
   */
  public java.util.List<Label> getItems() {
    return items;
  }

  /**
   * Favorite category
   * @param items items or {@code null} for none
   */
  public LabelCollection setItems(java.util.List<Label> items) {
    // Stores the given list itself rather than a copy, so later changes by the caller show up here
    // and in the JSON built from this object.
    this.items = items;
    return this;
  }

  @Override
  public LabelCollection set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep this class; a name with no typed field goes
    // into the generic map.
    return (LabelCollection) super.set(fieldName, value);
  }

  @Override
  public LabelCollection clone() {
    // Narrows the return type; the copy includes the items list and any unknown keys.
    return (LabelCollection) super.clone();
  }

}
