/*
 * Declares an empty class with no fields, constructors or methods.
 */
package sytazo.whoscalling.utils;

public class AnalyticsExceptionParser {
}
