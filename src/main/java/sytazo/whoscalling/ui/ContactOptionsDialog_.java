package sytazo.whoscalling.ui;

/**
 * Adds nothing to ContactOptionsDialog beyond being its final subclass.
 */
public final class ContactOptionsDialog_ extends ContactOptionsDialog {
	// No layout, views nor beans: the dialog builds itself in onCreateDialog.
}
