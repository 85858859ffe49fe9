/*
 * Serves as the main screen once an account exists. Without an account it sends the user to
 * MainActivity_ and finishes. Views are bound in afterViews, which fills the pager, cancels the
 * unread notification and may show the one-time subscription notice. The options menu leads to
 * settings, shop, users, name and test screens, and the users screen is gated on a subscription
 * check. The search view sends each typed filter as a global ACTION_FILTER broadcast, and
 * collapsing it with back sends a null filter to reset listeners.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.OverviewPagerAdapter;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.lang.reflect.Field;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.overview_activity)
public class OverviewActivity extends ParentActivity implements ISimpleDialogListener, SearchView.OnQueryTextListener {

    private static final String TAG = OverviewActivity.class.getSimpleName();
    private OverviewPagerAdapter pagerAdapter;
    @ViewById(R.id.viewPager)
    public ViewPager overviewPager;

    @Bean
    public ContactService contactService;
    
    @ViewById(R.id.subscriptions)
    public Button subscriptionsView;
    
    private SearchView searchView;
    private MenuItem searchItem;

    /**
     * Active only between onResume and onPause. A completed transform gives the one-time
     * subscription notice another chance to appear while this screen is visible.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            if (Constants.ACTION_TRANSFORM_COMPLETED.equals(action)) {
                showOldSubscrptionDialog();
            } 
        }

    };

    @AfterViews
    public void afterViews() {
        pagerAdapter = new OverviewPagerAdapter(getSupportFragmentManager(), this);
        overviewPager.setAdapter(pagerAdapter);
        overviewPager.setCurrentItem(0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening this screen dismisses the unread notification identified by
        // Constants.NOTIFICATION_UNREAD.
        notificationManager.cancel(Constants.NOTIFICATION_UNREAD);
        showOldSubscrptionDialog();
    }

    private void showOldSubscrptionDialog() {
        Boolean old = Utils.get(this, "sharedModeOld", false);
        Boolean oldShown = Utils.get(this, "oldShown", false);
        // Shown only when the old-subscription flag is set and the notice has not been shown yet.
        if (old && !oldShown) {
            // The shown flag is saved before the dialog opens, so the notice appears at most once,
            // whether this is triggered from afterViews or the broadcast.
            Utils.save(this, "oldShown", true);
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
            .setTitle(R.string.move_your_subscription)
            .setMessage(Html.fromHtml(getString(R.string.subscriptions_are_now_managed)))
            .setPositiveButtonText(R.string.ok)
            .show();
        }
    }

    private void resolveSubscriptionsButton() {
        // Rechecked on every resume, so the button appears only when the stored int under this key
        // equals 1.
        if (Utils.getIntPreference(this, "subscriptionLearend", 0) == 1) {
            subscriptionsView.setVisibility(View.VISIBLE);
        } else {
            subscriptionsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resolveSubscriptionsButton();

        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
                new IntentFilter(Constants.ACTION_TRANSFORM_COMPLETED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    @Click
    public void subscriptions() {
        Utils.goShopping(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WhosCallingApp.getInstance().sendScreen(TAG);
        String account = Utils.getAccount(this);
        if (Utils.isEmpty(account)) {
            Log.d(TAG, "not registered");
            Utils.startActivity(this, MainActivity_.class);
            // finish() keeps this screen out of the back stack while no account is stored.
            finish();
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Navigate to settings screen.
     */
    @OptionsItem
    public void settings() {
        trackClick("menuSettings", null);
        Utils.startActivity(this, SettingsActivity_.class);
    }

    /**
     * Navigate to shop screen.
     */
    @OptionsItem
    public void shop() {
        trackClick("menuShop", null);
        Utils.goShopping(this);
    }

    @OptionsItem
    public void users() {
        trackClick("menuUsers", null);
        Boolean subscriber = Utils.isSharedModeSubscriber(this);
        // Non-subscribers get a dialog instead, and its shop button is routed through request code
        // 19.
        if (subscriber) {
            Utils.startActivity(this, UsersActivity_.class);
        } else {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
            .setTitle(R.string.users)
            .setMessage(R.string.subscribe_for_users)
            .setNegativeButtonText(R.string.cancel)
            .setRequestCode(19)
            .setPositiveButtonText(R.string.shop).show();
        }
    }

    /**
     * Navigate to name screen.
     */
    @OptionsItem
    public void name() {
        trackClick("menuName", null);
        Utils.startActivity(this, NameActivity_.class);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 68 == requestCode) {
            String sku = data.getStringExtra("purchasedItem");
            // The returned item string is passed on unchecked; Utils.saveSubscription decides what
            // to store.
            Utils.saveSubscription(this, sku);
        } 
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the users dialog uses request code 19.
        if (requestCode == 19) {
            Utils.goShopping(this);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be inflated more than once. The old search view's collapsed state is read
        // before it is replaced, so an open search stays open; on the first inflation it starts
        // collapsed.
        boolean isIconified = true;
        if (searchView != null) {
            isIconified = searchView.isIconified();
        }
        getSupportMenuInflater().inflate(R.menu.overview_activity_menu, menu);
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setIconified(isIconified);

        setSearchIcons();
        return true;
    }

    private void setSearchIcons() {
        try {
            
            // The close button is a private field of the ActionBarSherlock SearchView, so it is
            // reached through reflection.
            Field closeField = SearchView.class.getDeclaredField("mCloseButton");
            closeField.setAccessible(true);
            ImageView closeImage = (ImageView) closeField.get(searchView);
            closeImage.setImageResource(R.drawable.ic_action_cancel_light);
            
            // Search button (magnify icon)
            ImageView mag_icon = (ImageView)searchView.findViewById(R.id.abs__search_button);
            mag_icon.setImageResource(R.drawable.ic_action_search_light);
            // search text
            TextView searchTextView = ((TextView) searchView.findViewById(R.id.abs__search_src_text));
            searchTextView.setHint(null);

            // background
            searchView.findViewById(R.id.abs__search_plate).setBackgroundResource(R.drawable.textfield_search_default_holo_light);

        } catch (Exception e) {
            // Any failure, including a missing field or view, is only logged, and the icon steps
            // after the failing one are skipped.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view; filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String filter) {
        // Text changes while collapsed are ignored. Returning true marks each change as handled.
        if (searchView != null && !searchView.isIconified()) {
            sendFilter(filter);
        }
        return true;
    }

    @OptionsItem(R.id.test)
    public void onTestClick() {
        Intent intent = new Intent(this, TestActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            // The view is collapsed first, so any change callback from clearing the query is
            // ignored by the isIconified guard, and the reset is sent explicitly instead.
            searchView.setQuery(null, false);
            // reset the filter
            sendFilter(null);
        } else {
            super.onBackPressed();
        }
    
    }

    private void sendFilter(String newText) {
        // Sent with sendBroadcast rather than LocalBroadcastManager, so only receivers registered
        // for ACTION_FILTER through the context see it. A null filter clears the search.
        Intent intent = new Intent(Constants.ACTION_FILTER);
        intent.putExtra(Constants.EXTRA_FILTER, newText);
        sendBroadcast(intent);
    }

}
