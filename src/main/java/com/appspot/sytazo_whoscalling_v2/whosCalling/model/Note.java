package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * Note
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted HTTP when working with the whosCalling.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class Note extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String country;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long id;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String phone;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer rating;

  /**
   * User share - email address
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String shareUser;

  /**
   * User shares - comma separated string of email addresses
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String shareUsers;

  /**
   * User shares as a list.
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<String> shareUsersSplit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer subscription;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String text;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long timestamp;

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
  public Note setCountry(String country) {
    this.country = country;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public Long getId() {
    return id;
  }

  /**
   * 
   * @param id id or {@code null} for none
   */
  public Note setId(Long id) {
    // The id is sent as a JSON string, not a number, so all 64 bits survive readers that hold
    // numbers as doubles. For example, 9007199254740993 would round to ...992 if sent as a number.
    this.id = id;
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
  public Note setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public Integer getRating() {
    return rating;
  }

  /**
   * 
   * @param rating rating or {@code null} for none
   */
  public Note setRating(Integer rating) {
    // Integer rather than int, so null leaves the field out of the JSON instead of sending zero.
    this.rating = rating;
    return this;
  }

  /**
   * User share - email address
   * @return value or {@code null} for none
   */
  public String getShareUser() {
    return shareUser;
  }

  /**
   * User share - email address
   * @param shareUser shareUser or {@code null} for none
   */
  public Note setShareUser(String shareUser) {
    this.shareUser = shareUser;
    return this;
  }

  /**
   * User shares - comma separated string of email addresses
   * @return value or {@code null} for none
   */
  public String getShareUsers() {
    return shareUsers;
  }

  /**
   * User shares - comma separated string of email addresses
   * @param shareUsers shareUsers or {@code null} for none
   */
  public Note setShareUsers(String shareUsers) {
    // This string and shareUsersSplit are separate fields. Setting one never updates the other, so
    // the caller must keep them in step.
    this.shareUsers = shareUsers;
    return this;
  }

  /**
   * User shares as a list.
   * @return value or {@code null} for none
   */
  public java.util.List<String> getShareUsersSplit() {
    return shareUsersSplit;
  }

  /**
   * User shares as a list.
   * @param shareUsersSplit shareUsersSplit or {@code null} for none
   */
  public Note setShareUsersSplit(java.util.List<String> shareUsersSplit) {
    // Stores the given list itself, not a copy, so later edits by the caller change this note.
    this.shareUsersSplit = shareUsersSplit;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public Integer getSubscription() {
    return subscription;
  }

  /**
   * 
   * @param subscription subscription or {@code null} for none
   */
  public Note setSubscription(Integer subscription) {
    // As with rating, null means the field is unset rather than zero.
    this.subscription = subscription;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public String getText() {
    return text;
  }

  /**
   * 
   * @param text text or {@code null} for none
   */
  public Note setText(String text) {
    this.text = text;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public Long getTimestamp() {
    return timestamp;
  }

  /**
   * 
   * @param timestamp timestamp or {@code null} for none
   */
  public Note setTimestamp(Long timestamp) {
    // Like the id, the timestamp is sent as a JSON string holding the number, keeping full long
    // precision.
    this.timestamp = timestamp;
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
  public Note setUser(String user) {
    this.user = user;
    return this;
  }

  @Override
  public Note set(String fieldName, Object value) {
    // Returns this class so chained set calls keep working. A name with no typed field goes into
    // the generic map rather than failing.
    return (Note) super.set(fieldName, value);
  }

  @Override
  public Note clone() {
    // Narrows the return type; the copy includes every typed field and any unknown keys.
    return (Note) super.clone();
  }

}
