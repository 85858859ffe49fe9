package sytazo.whoscalling.utils;

import sytazo.whoscalling.R;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.ui.UserDetailActivity_;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.InputStream;
import java.text.Normalizer;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: preferences (the default shared preferences), phone numbers, colours and
 * placeholders, and the intents that hand work to other apps.
 */
public class Utils {

    /**
     * Any one of these keys stored as true by saveSubscription makes the device a shared-mode
     * subscriber. The order does not matter.
     */
    private static final String[] SHARED_MODE_SKUS = { Constants.SHARED_MODE_YEARLY, Constants.SHARED_MODE_MONTHLY,
            Constants.SHARED_MODE_YEARLY_FREE, Constants.SHARED_MODE_MONTHLY_OLD, Constants.SHARED_MODE_MONTHLY_FREE };

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Same default file as Preferences. A key read here must have been written as a String, or
     * getString throws ClassCastException.
     */
    public static String get(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void save(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void save(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * The registered account; empty until registration succeeds.
     */
    public static String getAccount(Context context) {
        // Null when nothing was ever saved under "PHONE", so test it with isEmpty rather than
        // calling methods on it.
        return get(context, "PHONE", null);
    }

    public static String getDevicePhone(Context context) {
        // May be null or empty when the SIM does not store its own number.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    public static void startActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /**
     * The colour of a rating from R.array.colors (rating 1 is its first entry), black for none.
     */
    public static int getColor(Context context, int rating) {
        return getColor(context, rating, Color.BLACK);
    }

    public static int getColor(Context context, int rating, int defaultColor) {
        String[] colors = context.getResources().getStringArray(R.array.colors);
        // Rating 1 maps to colors[0] and rating 3 to colors[2]. Zero, negative ratings or ratings
        // past the array's end give the default. An entry Color.parseColor cannot read throws
        // IllegalArgumentException.
        return rating > 0 && rating <= colors.length ? Color.parseColor(colors[rating - 1]) : defaultColor;
    }

    public static Drawable getContactPhoto(Context context, Contact contact) {
        Long nativeId = contact.getNativeId();
        // A contact with no device-contact id has no photo to read.
        if (nativeId == null) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nativeId);
        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        // The stream is null when the device contact has no photo.
        return stream == null ? null : Drawable.createFromStream(stream, null);
    }

    /**
     * Colour resource of the last call's type: incoming, outgoing, missed, or none.
     */
    public static int getProperColor(Call call) {
        // A null call is read as type 0.
        int type = call == null ? 0 : call.getType();
        switch (type) {
            case Call.TYPE_INCOMING:
                return R.color.green_sea;
            case Call.TYPE_OUTGOING:
                return R.color.peter_river;
            case Call.TYPE_MISSED:
                return R.color.alizarin;
            default:
                return R.color.concrete;
        }
    }

    public static Drawable getProperDrawable(Context context, Call call) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(context.getResources().getColor(getProperColor(call)));
        return drawable;
    }

    public static Drawable getProperFrame(Context context, Call call, boolean large) {
        GradientDrawable frame = new GradientDrawable();
        frame.setShape(GradientDrawable.OVAL);
        // The ring is 4dp or 2dp wide. At density 2 that is 8px or 4px.
        frame.setStroke(dpToPx(context, large ? 4 : 2), context.getResources().getColor(getProperColor(call)));
        return frame;
    }

    /**
     * Strips diacritics so "Šíma" matches "sima"; null gives "".
     */
    public static String removeAccent(String string) {
        if (string == null) {
            return "";
        }
        // NFD splits "Š" into "S" plus a combining caron, and \p{M} drops the mark. Case is kept,
        // so "Šíma" becomes "Sima".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static String getCountry(Context context) {
        String country = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        // The SIM country comes first and the locale is the fallback. Upper-casing with Locale.US
        // keeps "i" from turning into a dotted capital under a Turkish locale.
        return (isEmpty(country) ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
    }

    /**
     * The number in E.164 form ("+420777123456"), read with the device's country for national
     * numbers; a number that cannot be read is returned as it is.
     */
    public static String getInternationalPhone(Context context, String phone) {
        try {
            // "777 123 456" with region CZ gives "+420777123456". Any failure, including a null
            // phone, returns the input unchanged.
            return PhoneNumberUtil.getInstance().format(parse(context, phone), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {
            return phone;
        }
    }

    private static Phonenumber.PhoneNumber parse(Context context, String phone) throws NumberParseException {
        return PhoneNumberUtil.getInstance().parse(phone, getCountry(context));
    }

    /**
     * A badge with the region code of the number's country, or null when it has none.
     */
    public static Drawable getFlag(Context context, String phone) {
        String region;
        try {
            region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(parse(context, phone));
        } catch (Exception e) {
            region = null;
        }
        // "ZZ" is libphonenumber's code for an unknown region.
        if (isEmpty(region) || "ZZ".equals(region)) {
            return null;
        }
        int height = dpToPx(context, 16);
        // At density 2, height is 32px, so the badge is 48x32, the text size is 21 and the text is
        // centred at x 24 on baseline 24.
        Bitmap bitmap = Bitmap.createBitmap(height * 3 / 2, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(context.getResources().getColor(R.color.peter_river));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 2 / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(region, height * 3 / 4, height * 3 / 4, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String getRelativeTimeSpanString(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
    }

    /**
     * The duration in seconds as "m:ss"; empty when there is none.
     */
    public static String getCallDuration(Long duration) {
        // 65 gives "1:05"; from an hour on the form is "h:mm:ss". Null, zero and negative
        // durations give "".
        return duration == null || duration <= 0 ? "" : DateUtils.formatElapsedTime(duration);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 16dp at density 1.5 is 24px, and 2dp at 0.75 is 2px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void refreshCalls(Context context) {
        // A local broadcast reaches only receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_CALL_REFRESH));
    }

    public static void makeCall(Context context, Contact contact) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhone()));
        // NEW_TASK lets a non-activity context such as a service place the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendSMS(Context context, Contact contact) {
        // Without NEW_TASK this needs an Activity as context.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone())));
    }

    /**
     * Opens the contact's own screen, where its name and e-mail can be edited.
     */
    public static void showContact(Context context, Contact contact) {
        Intent intent = new Intent(context, UserDetailActivity_.class);
        intent.putExtra(Contact.TAG, contact);
        context.startActivity(intent);
    }

    public static void shareApp(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // invite_text takes one argument, the package name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_text, Constants.WHOSCALLING_PACKAGE));
        activity.startActivity(intent);
    }

    /**
     * Asks the shop app for a subscription; it answers with the sku in "purchasedItem" (request
     * 68). The subscriptions button shows from then on.
     */
    public static void goShopping(Activity activity) {
        // Committed before the shop starts, so the flag is set even if starting it throws. It is
        // stored as an int; read it with getIntPreference, since getBoolean would throw.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(Constants.SHOP_LEARNED, 1).commit();
        activity.startActivityForResult(new Intent(Constants.ACTION_SHOP_OPEN), Constants.REQUEST_SHOP);
    }

    public static void saveSubscription(Context context, String sku) {
        if (isNotEmpty(sku)) {
            // The sku itself becomes a boolean key. A null or empty sku stores nothing.
            save(context, sku, true);
        }
    }

    public static boolean isSharedModeSubscriber(Context context) {
        for (String sku : SHARED_MODE_SKUS) {
            if (get(context, sku, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when Tasks Together is missing or older than the version this app needs.
     */
    public static boolean shouldUpdateTasksTogether(Context context) {
        try {
            // A missing package is treated the same as one too old.
            return context.getPackageManager().getPackageInfo(Constants.TASKS_TOGETHER_PACKAGE, 0).versionCode < Constants.TT_VERSION_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean isMessagesAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(Constants.MESSAGES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A news banner shows until it is dismissed, which Preferences.save stores as false.
     */
    public static boolean showNews(Context context, String key) {
        // Defaults to true, so a key never written shows its banner.
        return get(context, key, true);
    }
}
