/*
 * Shows a five-entry settings menu on a background colored by the timer state. onCreate fills the
 * menu labels from string resources, and onCreateView inflates the layout, binds the views and
 * attaches the list adapter. A tap either opens billing or starts TimerPrefActivity with the
 * tapped position. While resumed the fragment is registered on the SharedHolder bus, so each
 * Marker event re-reads the current state from AppPreferences and recolors the background.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.events.Marker;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.storage.BillingHelper;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.TimerPrefActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class SettingsFragment extends Fragment {

    /**
     * The index order here is the contract with TimerPrefActivity: positions 0 to 3 are passed to
     * it as pref_id, and index 4 is the billing entry.
     */
    public String[] menuItems = new String[5];

    @Bind(R.id.pref_list)
    ListView prefListView;
    @Bind(R.id.pref_background)
    LinearLayout prefBackground;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels are filled here rather than in a field initializer because getString needs
        // the fragment attached; onCreate runs before onCreateView, so the adapter sees all five
        // labels.
        menuItems[0] = getString(R.string.pref_timer);
        menuItems[1] = getString(R.string.pref_statistic);
        menuItems[2] = getString(R.string.pref_title_sound);
        menuItems[3] = getString(R.string.pref_about);
        menuItems[4] = getString(R.string.title_billing);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        // Paints the default background first; onResume then applies the stored timer state.
        updateBackground(4);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                menuItems);
        prefListView.setAdapter(adapter);
        prefListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Переход на страницу покупки приложения
                if (position == 4)
                    BillingHelper.openBilling(getContext());
                else {
                    Intent intent = new Intent(getActivity(), TimerPrefActivity.class);
                    intent.putExtra("pref_id", position);
                    getActivity().startActivity(intent);
                }
            }
        });
        return view;
    }

    @Subscribe
    public void onTimerBackgroundUpdate(Marker marker) {
        updateBackground(AppPreferences.getCurrentState(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedHolder.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering and repainting here catches up on any Marker posted while the fragment was
        // paused and not subscribed.
        SharedHolder.getInstance().register(this);
        updateBackground(AppPreferences.getCurrentState(getActivity()));
    }

    // Цвет фона по состоянию таймера: 1 - работа, 2 и 3 - перерыв, 4 - обычный фон
    private void updateBackground(int state) {
        // States outside 1 to 4 match no case and leave the current color as it is.
        switch (state) {
            case 4: {
                prefBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background));
                break;
            }
            case 1: {
                prefBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_work));
                break;
            }
            case 2:
            case 3: {
                prefBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_break));
            }
        }
    }
}
