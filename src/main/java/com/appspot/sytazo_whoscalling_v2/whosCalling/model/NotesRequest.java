package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * Request for a list of notes
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted HTTP when working with the whosCalling.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class NotesRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String country;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String phone;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String user;

  /**
   * 
   * @return value or {@code null} for none
   */
  public String getCountry() {
    return country;
  }

  /**
   * 
   * @param country country or {@code null} for none
   */
  public NotesRequest setCountry(String country) {
    // Null fields are left out of the request JSON, so any of country, phone and user may stay
    // unset.
    this.country = country;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public String getPhone() {
    return phone;
  }

  /**
   * 
   * @param phone phone or {@code null} for none
   */
  public NotesRequest setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public String getUser() {
    return user;
  }

  /**
   * 
   * @param user user or {@code null} for none
   */
  public NotesRequest setUser(String user) {
    this.user = user;
    return this;
  }

  @Override
  public NotesRequest set(String fieldName, Object value) {
    // Returns this class so chained set calls keep working. A name with no typed field goes into
    // the generic map.
    return (NotesRequest) super.set(fieldName, value);
  }

  @Override
  public NotesRequest clone() {
    // Narrows the return type; the copy includes the three fields and any unknown keys.
    return (NotesRequest) super.clone();
  }

}
