package com.appspot.sytazo_whoscalling_v2.whosCalling;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;

/**
 * Client for the whosCalling endpoints; every request goes to DEFAULT_BASE_URL unless the Builder
 * overrides the root URL or service path.
 */
public class WhosCalling extends AbstractGoogleJsonClient {

  static {
    // Fails class loading unless google-api-client is at major version 1 with minor version 15 or
    // higher; for example 1.14 or 2.0 both throw IllegalStateException here.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.19.0 of the whosCalling library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service. The system property "whoscalling.rootUrl"
   * replaces it, so a stand-in endpoint can serve the app.
   */
  public static final String DEFAULT_ROOT_URL = System.getProperty("whoscalling.rootUrl", "https://notes-service.example/_ah/api/");

  /**
   * The default encoded service path of the service. This is determined when the library is
   * generated and normally should not be changed.
   */
  public static final String DEFAULT_SERVICE_PATH = "whosCalling/v1/";

  /**
   * The default encoded base URL of the service. This is determined when the library is generated
   * and normally should not be changed.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport, which should normally be:
   *        <ul>
   *        <li>Google App Engine:
   *        {@code com.google.api.client.extensions.appengine.http.UrlFetchTransport}</li>
   *        <li>Android: {@code newCompatibleTransport} from
   *        {@code com.google.api.client.extensions.android.http.AndroidHttp}</li>
   *        <li>Java: {@link com.google.api.client.googleapis.javanet.GoogleNetHttpTransport#newTrustedTransport()}
   *        </li>
   *        </ul>
   * @param jsonFactory JSON factory, which may be:
   *        <ul>
   *        <li>Jackson: {@code com.google.api.client.json.jackson2.JacksonFactory}</li>
   *        <li>Google GSON: {@code com.google.api.client.json.gson.GsonFactory}</li>
   *        <li>Android Honeycomb or higher:
   *        {@code com.google.api.client.extensions.android.json.AndroidJsonFactory}</li>
   *        </ul>
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public WhosCalling(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
    // Convenience path that uses the default root URL and service path from the Builder.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  WhosCalling(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    // No extra per-request setup is added beyond what the base client does.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the WhosCalling collection.
   *
   * @return the resource collection
   */
  public WhosCallingOperations whosCalling() {
    // A new operations object is returned on each call; it holds no state of its own.
    return new WhosCallingOperations();
  }

  /**
   * The "whosCalling" collection of methods.
   */
  public class WhosCallingOperations {

    /**
     * Create a request for the method "whosCalling.deleteNotes".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link DeleteNotes#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note}
     * @return the request
     */
    public DeleteNotes deleteNotes(com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note content) throws java.io.IOException {
      // Every factory creates the request and then calls initialize before returning, which the
      // request constructors require to happen immediately after construction.
      DeleteNotes result = new DeleteNotes(content);
      initialize(result);
      return result;
    }

    /**
     * Sends the given Note by POST to the "notes" path and expects no response body.
     */
    public class DeleteNotes extends WhosCallingRequest<Void> {

      private static final String REST_PATH = "notes";

      /**
       * Create a request for the method "whosCalling.deleteNotes".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link DeleteNotes#execute()} method to invoke the remote
       * operation. <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note}
       */
      protected DeleteNotes(com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note content) {
        // Deletion travels as a POST with the Note as body, not as an HTTP DELETE.
        super(WhosCalling.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public DeleteNotes setAlt(String alt) {
        // Each overridden setter only narrows the return type so chained calls keep the
        // DeleteNotes type.
        return (DeleteNotes) super.setAlt(alt);
      }

      @Override
      public DeleteNotes setFields(String fields) {
        return (DeleteNotes) super.setFields(fields);
      }

      @Override
      public DeleteNotes setKey(String key) {
        return (DeleteNotes) super.setKey(key);
      }

      @Override
      public DeleteNotes setOauthToken(String oauthToken) {
        return (DeleteNotes) super.setOauthToken(oauthToken);
      }

      @Override
      public DeleteNotes setPrettyPrint(Boolean prettyPrint) {
        return (DeleteNotes) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public DeleteNotes setQuotaUser(String quotaUser) {
        return (DeleteNotes) super.setQuotaUser(quotaUser);
      }

      @Override
      public DeleteNotes setUserIp(String userIp) {
        return (DeleteNotes) super.setUserIp(userIp);
      }

      @Override
      public DeleteNotes set(String parameterName, Object value) {
        return (DeleteNotes) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.findNotes".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link FindNotes#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesRequest}
     * @return the request
     */
    public FindNotes findNotes(com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesRequest content) throws java.io.IOException {
      FindNotes result = new FindNotes(content);
      initialize(result);
      return result;
    }

    /**
     * POSTs a NotesRequest to "findNotes" and parses the reply as NotesResponse.
     */
    public class FindNotes extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesResponse> {

      private static final String REST_PATH = "findNotes";

      /**
       * Create a request for the method "whosCalling.findNotes".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link FindNotes#execute()} method to invoke the remote
       * operation. <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesRequest}
       */
      protected FindNotes(com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesRequest content) {
        // A lookup sent as POST so that the NotesRequest can travel as a JSON body.
        super(WhosCalling.this, "POST", REST_PATH, content, com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesResponse.class);
      }

      @Override
      public FindNotes setAlt(String alt) {
        return (FindNotes) super.setAlt(alt);
      }

      @Override
      public FindNotes setFields(String fields) {
        return (FindNotes) super.setFields(fields);
      }

      @Override
      public FindNotes setKey(String key) {
        return (FindNotes) super.setKey(key);
      }

      @Override
      public FindNotes setOauthToken(String oauthToken) {
        return (FindNotes) super.setOauthToken(oauthToken);
      }

      @Override
      public FindNotes setPrettyPrint(Boolean prettyPrint) {
        return (FindNotes) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public FindNotes setQuotaUser(String quotaUser) {
        return (FindNotes) super.setQuotaUser(quotaUser);
      }

      @Override
      public FindNotes setUserIp(String userIp) {
        return (FindNotes) super.setUserIp(userIp);
      }

      @Override
      public FindNotes set(String parameterName, Object value) {
        return (FindNotes) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.getLatestLabels".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link GetLatestLabels#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public GetLatestLabels getLatestLabels() throws java.io.IOException {
      GetLatestLabels result = new GetLatestLabels();
      initialize(result);
      return result;
    }

    /**
     * POSTs to "labelcollection" and parses the reply as a LabelCollection.
     */
    public class GetLatestLabels extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.LabelCollection> {

      private static final String REST_PATH = "labelcollection";

      /**
       * Create a request for the method "whosCalling.getLatestLabels".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link GetLatestLabels#execute()} method to invoke the remote
       * operation. <p> {@link
       * WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       */
      protected GetLatestLabels() {
        // Content is null, so the POST carries no JSON body.
        super(WhosCalling.this, "POST", REST_PATH, null, com.appspot.sytazo_whoscalling_v2.whosCalling.model.LabelCollection.class);
      }

      @Override
      public GetLatestLabels setAlt(String alt) {
        return (GetLatestLabels) super.setAlt(alt);
      }

      @Override
      public GetLatestLabels setFields(String fields) {
        return (GetLatestLabels) super.setFields(fields);
      }

      @Override
      public GetLatestLabels setKey(String key) {
        return (GetLatestLabels) super.setKey(key);
      }

      @Override
      public GetLatestLabels setOauthToken(String oauthToken) {
        return (GetLatestLabels) super.setOauthToken(oauthToken);
      }

      @Override
      public GetLatestLabels setPrettyPrint(Boolean prettyPrint) {
        return (GetLatestLabels) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetLatestLabels setQuotaUser(String quotaUser) {
        return (GetLatestLabels) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetLatestLabels setUserIp(String userIp) {
        return (GetLatestLabels) super.setUserIp(userIp);
      }

      @Override
      public GetLatestLabels set(String parameterName, Object value) {
        return (GetLatestLabels) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.processPurchase".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link ProcessPurchase#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase}
     * @return the request
     */
    public ProcessPurchase processPurchase(com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase content) throws java.io.IOException {
      ProcessPurchase result = new ProcessPurchase(content);
      initialize(result);
      return result;
    }

    /**
     * POSTs a WhosCallingPurchase to "processPurchase" and parses the reply into the same type.
     */
    public class ProcessPurchase extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase> {

      private static final String REST_PATH = "processPurchase";

      /**
       * Create a request for the method "whosCalling.processPurchase".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link ProcessPurchase#execute()} method to invoke the remote
       * operation. <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase}
       */
      protected ProcessPurchase(com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase content) {
        super(WhosCalling.this, "POST", REST_PATH, content, com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase.class);
      }

      @Override
      public ProcessPurchase setAlt(String alt) {
        return (ProcessPurchase) super.setAlt(alt);
      }

      @Override
      public ProcessPurchase setFields(String fields) {
        return (ProcessPurchase) super.setFields(fields);
      }

      @Override
      public ProcessPurchase setKey(String key) {
        return (ProcessPurchase) super.setKey(key);
      }

      @Override
      public ProcessPurchase setOauthToken(String oauthToken) {
        return (ProcessPurchase) super.setOauthToken(oauthToken);
      }

      @Override
      public ProcessPurchase setPrettyPrint(Boolean prettyPrint) {
        return (ProcessPurchase) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public ProcessPurchase setQuotaUser(String quotaUser) {
        return (ProcessPurchase) super.setQuotaUser(quotaUser);
      }

      @Override
      public ProcessPurchase setUserIp(String userIp) {
        return (ProcessPurchase) super.setUserIp(userIp);
      }

      @Override
      public ProcessPurchase set(String parameterName, Object value) {
        return (ProcessPurchase) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.registerUser".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link RegisterUser#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.User}
     * @return the request
     */
    public RegisterUser registerUser(com.appspot.sytazo_whoscalling_v2.whosCalling.model.User content) throws java.io.IOException {
      RegisterUser result = new RegisterUser(content);
      initialize(result);
      return result;
    }

    /**
     * POSTs a User to "registerUser" and parses the reply as a User.
     */
    public class RegisterUser extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.User> {

      private static final String REST_PATH = "registerUser";

      /**
       * Create a request for the method "whosCalling.registerUser".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link RegisterUser#execute()} method to invoke the remote
       * operation. <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.User}
       */
      protected RegisterUser(com.appspot.sytazo_whoscalling_v2.whosCalling.model.User content) {
        super(WhosCalling.this, "POST", REST_PATH, content, com.appspot.sytazo_whoscalling_v2.whosCalling.model.User.class);
      }

      @Override
      public RegisterUser setAlt(String alt) {
        return (RegisterUser) super.setAlt(alt);
      }

      @Override
      public RegisterUser setFields(String fields) {
        return (RegisterUser) super.setFields(fields);
      }

      @Override
      public RegisterUser setKey(String key) {
        return (RegisterUser) super.setKey(key);
      }

      @Override
      public RegisterUser setOauthToken(String oauthToken) {
        return (RegisterUser) super.setOauthToken(oauthToken);
      }

      @Override
      public RegisterUser setPrettyPrint(Boolean prettyPrint) {
        return (RegisterUser) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public RegisterUser setQuotaUser(String quotaUser) {
        return (RegisterUser) super.setQuotaUser(quotaUser);
      }

      @Override
      public RegisterUser setUserIp(String userIp) {
        return (RegisterUser) super.setUserIp(userIp);
      }

      @Override
      public RegisterUser set(String parameterName, Object value) {
        return (RegisterUser) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.saveNote".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link SaveNote#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note}
     * @return the request
     */
    public SaveNote saveNote(com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note content) throws java.io.IOException {
      SaveNote result = new SaveNote(content);
      initialize(result);
      return result;
    }

    /**
     * POSTs a Note to "saveNote" and parses the reply as a Note.
     */
    public class SaveNote extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note> {

      private static final String REST_PATH = "saveNote";

      /**
       * Create a request for the method "whosCalling.saveNote".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link SaveNote#execute()} method to invoke the remote
       * operation. <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note}
       */
      protected SaveNote(com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note content) {
        super(WhosCalling.this, "POST", REST_PATH, content, com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note.class);
      }

      @Override
      public SaveNote setAlt(String alt) {
        return (SaveNote) super.setAlt(alt);
      }

      @Override
      public SaveNote setFields(String fields) {
        return (SaveNote) super.setFields(fields);
      }

      @Override
      public SaveNote setKey(String key) {
        return (SaveNote) super.setKey(key);
      }

      @Override
      public SaveNote setOauthToken(String oauthToken) {
        return (SaveNote) super.setOauthToken(oauthToken);
      }

      @Override
      public SaveNote setPrettyPrint(Boolean prettyPrint) {
        return (SaveNote) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public SaveNote setQuotaUser(String quotaUser) {
        return (SaveNote) super.setQuotaUser(quotaUser);
      }

      @Override
      public SaveNote setUserIp(String userIp) {
        return (SaveNote) super.setUserIp(userIp);
      }

      @Override
      public SaveNote set(String parameterName, Object value) {
        return (SaveNote) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.updateUser".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link UpdateUser#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.User}
     * @return the request
     */
    public UpdateUser updateUser(com.appspot.sytazo_whoscalling_v2.whosCalling.model.User content) throws java.io.IOException {
      UpdateUser result = new UpdateUser(content);
      initialize(result);
      return result;
    }

    /**
     * Sends a User to the "user" path and parses the reply as a User.
     */
    public class UpdateUser extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.User> {

      private static final String REST_PATH = "user";

      /**
       * Create a request for the method "whosCalling.updateUser".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link UpdateUser#execute()} method to invoke the remote
       * operation. <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.User}
       */
      protected UpdateUser(com.appspot.sytazo_whoscalling_v2.whosCalling.model.User content) {
        // The only operation here that uses PUT; the rest use POST.
        super(WhosCalling.this, "PUT", REST_PATH, content, com.appspot.sytazo_whoscalling_v2.whosCalling.model.User.class);
      }

      @Override
      public UpdateUser setAlt(String alt) {
        return (UpdateUser) super.setAlt(alt);
      }

      @Override
      public UpdateUser setFields(String fields) {
        return (UpdateUser) super.setFields(fields);
      }

      @Override
      public UpdateUser setKey(String key) {
        return (UpdateUser) super.setKey(key);
      }

      @Override
      public UpdateUser setOauthToken(String oauthToken) {
        return (UpdateUser) super.setOauthToken(oauthToken);
      }

      @Override
      public UpdateUser setPrettyPrint(Boolean prettyPrint) {
        return (UpdateUser) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public UpdateUser setQuotaUser(String quotaUser) {
        return (UpdateUser) super.setQuotaUser(quotaUser);
      }

      @Override
      public UpdateUser setUserIp(String userIp) {
        return (UpdateUser) super.setUserIp(userIp);
      }

      @Override
      public UpdateUser set(String parameterName, Object value) {
        return (UpdateUser) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "whosCalling.useGift".
     *
     * This request holds the parameters needed by the whoscalling server.  After setting any optional
     * parameters, call the {@link UseGift#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.User}
     * @return the request
     */
    public UseGift useGift(com.appspot.sytazo_whoscalling_v2.whosCalling.model.User content) throws java.io.IOException {
      UseGift result = new UseGift(content);
      initialize(result);
      return result;
    }

    /**
     * POSTs a User to "useGift" and parses the reply as a User.
     */
    public class UseGift extends WhosCallingRequest<com.appspot.sytazo_whoscalling_v2.whosCalling.model.User> {

      private static final String REST_PATH = "useGift";

      /**
       * Create a request for the method "whosCalling.useGift".
       *
       * This request holds the parameters needed by the whoscalling server.  After setting any
       * optional parameters, call the {@link UseGift#execute()} method to invoke the remote operation.
       * <p> {@link WhosCalling#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.sytazo_whoscalling_v2.whosCalling.model.User}
       */
      protected UseGift(com.appspot.sytazo_whoscalling_v2.whosCalling.model.User content) {
        super(WhosCalling.this, "POST", REST_PATH, content, com.appspot.sytazo_whoscalling_v2.whosCalling.model.User.class);
      }

      @Override
      public UseGift setAlt(String alt) {
        return (UseGift) super.setAlt(alt);
      }

      @Override
      public UseGift setFields(String fields) {
        return (UseGift) super.setFields(fields);
      }

      @Override
      public UseGift setKey(String key) {
        return (UseGift) super.setKey(key);
      }

      @Override
      public UseGift setOauthToken(String oauthToken) {
        return (UseGift) super.setOauthToken(oauthToken);
      }

      @Override
      public UseGift setPrettyPrint(Boolean prettyPrint) {
        return (UseGift) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public UseGift setQuotaUser(String quotaUser) {
        return (UseGift) super.setQuotaUser(quotaUser);
      }

      @Override
      public UseGift setUserIp(String userIp) {
        return (UseGift) super.setUserIp(userIp);
      }

      @Override
      public UseGift set(String parameterName, Object value) {
        return (UseGift) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link WhosCalling}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport, which should normally be:
     *        <ul>
     *        <li>Google App Engine:
     *        {@code com.google.api.client.extensions.appengine.http.UrlFetchTransport}</li>
     *        <li>Android: {@code newCompatibleTransport} from
     *        {@code com.google.api.client.extensions.android.http.AndroidHttp}</li>
     *        <li>Java: {@link com.google.api.client.googleapis.javanet.GoogleNetHttpTransport#newTrustedTransport()}
     *        </li>
     *        </ul>
     * @param jsonFactory JSON factory, which may be:
     *        <ul>
     *        <li>Jackson: {@code com.google.api.client.json.jackson2.JacksonFactory}</li>
     *        <li>Google GSON: {@code com.google.api.client.json.gson.GsonFactory}</li>
     *        <li>Android Honeycomb or higher:
     *        {@code com.google.api.client.extensions.android.json.AndroidJsonFactory}</li>
     *        </ul>
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false argument is passed through to the base builder unchanged.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link WhosCalling}. */
    @Override
    public WhosCalling build() {
      // Builder settings are read when this constructor runs, so later changes to the builder do
      // not affect a client already built.
      return new WhosCalling(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // Each override only narrows the return type so chained calls keep the Builder type.
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link WhosCallingRequestInitializer}.
     */
    public Builder setWhosCallingRequestInitializer(
        WhosCallingRequestInitializer whoscallingRequestInitializer) {
      // Stores the initializer through the generic setter, so it replaces any
      // GoogleClientRequestInitializer set earlier and vice versa.
      return (Builder) super.setGoogleClientRequestInitializer(whoscallingRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
