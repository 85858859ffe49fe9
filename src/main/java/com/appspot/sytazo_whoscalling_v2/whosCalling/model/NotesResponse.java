package com.appspot.sytazo_whoscalling_v2.whosCalling.model;

/**
 * Collection of Notes
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted HTTP when working with the whosCalling.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class NotesResponse extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String name;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<Note> notes;

  /**
   * 
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  /**
   * 
   * @param name name or {@code null} for none
   */
  public NotesResponse setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * 
   * @return value or {@code null} for none
   */
  public java.util.List<Note> getNotes() {
    // Null when the response carries no notes key, so check before iterating.
    return notes;
  }

  /**
   * 
   * @param notes notes or {@code null} for none
   */
  public NotesResponse setNotes(java.util.List<Note> notes) {
    // Stores the given list itself, not a copy.
    this.notes = notes;
    return this;
  }

  @Override
  public NotesResponse set(String fieldName, Object value) {
    // Returns this class so chained set calls keep working.
    return (NotesResponse) super.set(fieldName, value);
  }

  @Override
  public NotesResponse clone() {
    // Narrows the return type; the copy includes the notes list and any unknown keys.
    return (NotesResponse) super.clone();
  }

}
