package sytazo.whoscalling.receiver;

/**
 * Final subclass that adds no members. All behaviour comes from ShopReceiver.
 */
public final class ShopReceiver_ extends ShopReceiver {
	// No instance state since there are no fragments nor views.
}
