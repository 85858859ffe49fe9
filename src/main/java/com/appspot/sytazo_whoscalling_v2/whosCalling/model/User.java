package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * The app's user at the endpoint: the Google account, the public name for a phone, and the
 * metadata (1 publishes the name, 0 removes it); error is the endpoint's answer (1 when another
 * account holds the phone).
 */
@SuppressWarnings("javadoc")
public final class User extends com.google.api.client.json.GenericJson {

  @com.google.api.client.util.Key
  private String account;

  @com.google.api.client.util.Key
  private String phone;

  @com.google.api.client.util.Key
  private String name;

  /**
   * Integer rather than int, so a value that is never set stays null.
   */
  @com.google.api.client.util.Key
  private Integer metadata;

  /**
   * Only the endpoint fills this field; the class offers no setter for it.
   */
  @com.google.api.client.util.Key
  private Integer error;

  public User setAccount(String account) {
    this.account = account;
    return this;
  }

  public String getPhone() {
    return phone;
  }

  public User setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  public String getName() {
    return name;
  }

  public User setName(String name) {
    this.name = name;
    return this;
  }

  public Integer getMetadata() {
    return metadata;
  }

  public User setMetadata(Integer metadata) {
    this.metadata = metadata;
    return this;
  }

  public Integer getError() {
    return error;
  }

}
