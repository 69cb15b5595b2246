/*
 * Hosts the main screen: a ViewPager of three fragments (statistics, timer, settings) joined to a
 * TabLayout, opening on the timer page at index 1. The views come from ButterKnife binding in
 * onCreate, so bind must run before tabLayout or viewPager is used. A lifecycle helper is created
 * in onCreate, and its a() and b() are called from onStart and onResume, with b() inside a catch
 * that logs through CrashReporter. Each resume also reads the keep-screen-on preference and then
 * sets or clears one group of window flags to match it.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;
import ru.lorvelia.shurikus.pomodorotimer.ui.fragment.SettingsFragment;
import ru.lorvelia.shurikus.pomodorotimer.ui.fragment.StatisticsFragment;
import ru.lorvelia.shurikus.pomodorotimer.ui.fragment.TimerFragment;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class MainActivity extends AppCompatActivity {

    @Bind(R.id.tab_layout) TabLayout tabLayout;

    @Bind(R.id.pager) ViewPager viewPager;

    private com.github.a.a.a.a_2 lifecycleHelper;

    // Tab icons. Should be added in the same order as in the pager adapter.
    private int[] tabIcons = {
            R.drawable.ic_poll_24dp,
            R.drawable.ic_timer_24dp,
            R.drawable.ic_settings_24dp,
            R.drawable.ic_event_note_24dp
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        // setupWithViewPager builds the tabs from the adapter, so tab icons can only be set after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 is the timer page in SectionsPagerAdapter.getItem.
        viewPager.setCurrentItem(1);

        // Helper that follows the activity lifecycle
        lifecycleHelper = new com.github.a.a.a.a_2(this);

        setTabIcons();
    }

    private void setTabIcons() {
        // Only indexes 0 to 2 are set, matching the three pages; getTabAt returns null for a
        // missing tab, and the resulting NullPointerException is logged instead of ending
        // onCreate.
        try {
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        } catch (NullPointerException e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Let the helper know that the Activity is started
        lifecycleHelper.a();
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Any exception from the helper is logged, so the window-flag handling below still
            // runs.
            lifecycleHelper.b();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Apply /disable flag "keep screen on"
        if (AppPreferences.isScreenOn(this)) {
            // The same five flags are added or cleared together, so changing the preference
            // elsewhere takes effect on the next resume.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            // Remove flag "keep screen on"
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public static class SectionFragment extends Fragment {

        public static SectionFragment newInstance(final int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            // Stored in the arguments Bundle, which is kept when the system re-creates the
            // fragment.
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_main, container, false);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment;
            // Positions 0 to 2 map to the three real screens; because getCount returns 3, default
            // is reached only if the count grows, e.g. position 3 would yield a SectionFragment
            // numbered 4.
            switch (position) {
                case 0:
                    fragment = StatisticsFragment.newInstance();
                    break;
                case 1:
                    fragment = TimerFragment.newInstance();
                    break;
                case 2:
                    fragment = SettingsFragment.newInstance();
                    break;
                default:
                    // return default section fragment if position not found
                    fragment = SectionFragment.newInstance(position + 1);
                    break;
            }
            return fragment;
        }

        /**
         * Must stay in step with the cases in getItem and with the three tab icons set in
         * setTabIcons.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }

}
