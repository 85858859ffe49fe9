package sytazo.whoscalling.receiver;

/**
 * Final subclass that adds no members. All behaviour comes from MessagesAccessResultReceiver.
 */
public final class MessagesAccessResultReceiver_ extends
		MessagesAccessResultReceiver {
	// No instance state since there are no fragments nor views.
}
