/*
 * Supplies the overview pager's pages: the tab count and titles come from the overview_tabs string
 * array, and each position maps to a freshly made fragment.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.ui.CallsFragment;
import sytazo.whoscalling.ui.ContactsFragment;
import sytazo.whoscalling.ui.OverviewFragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three tabs of the overview: recent callers, contacts and calls.
 */
public class OverviewPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public OverviewPagerAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        // Titles are read once here, and their count fixes how many pages the pager shows.
        titles = activity.getResources().getStringArray(R.array.overview_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the overview and 1 the contacts; every higher position falls to the calls
        // page, so an array with a fourth title would show calls twice.
        switch (position) {
            case 0:
                return OverviewFragment.newInstance();
            case 1:
                return ContactsFragment.newInstance();
            default:
                return CallsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
