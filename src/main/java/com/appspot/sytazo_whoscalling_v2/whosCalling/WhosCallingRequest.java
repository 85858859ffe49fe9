package com.appspot.sytazo_whoscalling_v2.whosCalling;

/**
 * Base for all whosCalling requests; it holds the shared query parameters common to Google API
 * clients.
 */
public abstract class WhosCallingRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a full
   *        URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public WhosCallingRequest(WhosCalling client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    // The client is typed as WhosCalling here, which lets getAbstractGoogleClient cast back
    // safely.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Alternative response format. */
  @com.google.api.client.util.Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @com.google.api.client.util.Key
  private String fields;

  /** API key. */
  @com.google.api.client.util.Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  /** An opaque string that represents a user for quota purposes. */
  @com.google.api.client.util.Key
  private String quotaUser;

  /** IP address of the end user. */
  @com.google.api.client.util.Key
  private String userIp;

  /** Alternative response format.
   */
  public String getAlt() {
    return alt;
  }

  /** Alternative response format. */
  public WhosCallingRequest<T> setAlt(String alt) {
    // A null value leaves this parameter out of the request.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response.
   */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public WhosCallingRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key.
   */
  public String getKey() {
    return key;
  }

  /** API key. */
  public WhosCallingRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user.
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public WhosCallingRequest<T> setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks.
   */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public WhosCallingRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** An opaque string that represents a user for quota purposes.
   */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** An opaque string that represents a user for quota purposes. */
  public WhosCallingRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the end user.
   */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the end user. */
  public WhosCallingRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final WhosCalling getAbstractGoogleClient() {
    // The cast cannot fail because the constructor only accepts a WhosCalling client.
    return (WhosCalling) super.getAbstractGoogleClient();
  }

  @Override
  public WhosCallingRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (WhosCallingRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public WhosCallingRequest<T> setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
    return (WhosCallingRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public WhosCallingRequest<T> set(String parameterName, Object value) {
    // Arbitrary parameters set here share the same map as the Key fields, so a matching name
    // replaces the typed value.
    return (WhosCallingRequest<T>) super.set(parameterName, value);
  }
}
