package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * An element of LabelCollection; the app reads none of its fields.
 */
@SuppressWarnings("javadoc")
public final class Label extends com.google.api.client.json.GenericJson {
}
