package sytazo.whoscalling.service;

import sytazo.whoscalling.bean.ContactService_;

/**
 * Injects the contact bean the engines read their dashes from.
 */
public final class AppWallpaperService_ extends AppWallpaperService {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the parent's setup finds it.
        contactService = ContactService_.getInstance_(this);
        super.onCreate();
    }
}
