package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * Purchase by user (WhosCalling status)
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted HTTP when working with the whosCalling.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class WhosCallingPurchase extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String application;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long expire;

  /**
   * SKU
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String sku;

  /**
   * Purchase Token from Market Billing
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String token;

  /**
   * Purchase Type
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer type;

  /**
   * User key/ID
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String user;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Boolean verified;

  /**
   * 
   * @return value or {@code null} for none
   */
  public String getApplication() {
    return application;
  }

  /**
   * 
   * @param application application or {@code null} for none
   */
  public WhosCallingPurchase setApplication(String application) {
    this.application = application;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public Long getExpire() {
    return expire;
  }

  /**
   * 
   * @param expire expire or {@code null} for none
   */
  public WhosCallingPurchase setExpire(Long expire) {
    // Expire is sent as a JSON string holding the number, so long values keep full precision.
    this.expire = expire;
    return this;
  }

  /**
   * SKU
   * @return value or {@code null} for none
   */
  public String getSku() {
    return sku;
  }

  /**
   * SKU
   * @param sku sku or {@code null} for none
   */
  public WhosCallingPurchase setSku(String sku) {
    this.sku = sku;
    return this;
  }

  /**
   * Purchase Token from Market Billing
   * @return value or {@code null} for none
   */
  public String getToken() {
    return token;
  }

  /**
   * Purchase Token from Market Billing
   * @param token token or {@code null} for none
   */
  public WhosCallingPurchase setToken(String token) {
    // Null leaves the token out of the JSON instead of sending an empty value.
    this.token = token;
    return this;
  }

  /**
   * Purchase Type
   * @return value or {@code null} for none
   */
  public Integer getType() {
    return type;
  }

  /**
   * Purchase Type
   * @param type type or {@code null} for none
   */
  public WhosCallingPurchase setType(Integer type) {
    // Integer rather than int, so null means unset rather than zero.
    this.type = type;
    return this;
  }

  /**
   * User key/ID
   * @return value or {@code null} for none
   */
  public String getUser() {
    return user;
  }

  /**
   * User key/ID
   * @param user user or {@code null} for none
   */
  public WhosCallingPurchase setUser(String user) {
    this.user = user;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public Boolean getVerified() {
    return verified;
  }

  /**
   * 
   * @param verified verified or {@code null} for none
   */
  public WhosCallingPurchase setVerified(Boolean verified) {
    // Boolean rather than boolean, so an unset value stays null and differs from false.
    this.verified = verified;
    return this;
  }

  @Override
  public WhosCallingPurchase set(String fieldName, Object value) {
    // Returns this class so chained set calls keep working. A name with no typed field goes into
    // the generic map.
    return (WhosCallingPurchase) super.set(fieldName, value);
  }

  @Override
  public WhosCallingPurchase clone() {
    // Narrows the return type; the copy includes every typed field and any unknown keys.
    return (WhosCallingPurchase) super.clone();
  }

}
