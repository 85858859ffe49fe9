package com.appspot.sytazo_whoscalling_v2.whosCalling;

/**
 * Request initializer for WhosCalling requests; it adds nothing to the common key and user-ip
 * parameters.
 */
public class WhosCallingRequestInitializer extends
    com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer {
}
