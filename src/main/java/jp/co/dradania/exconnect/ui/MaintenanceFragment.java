/*
 * Shows the maintenance menu with three buttons and sets the action bar title. The take-files
 * button copies internal storage at once. The other buttons go through setupContainer, which
 * either replaces the content frame with a database maintenance screen on the back stack or
 * removes the last fragment this screen placed. customFragmentBak records which fragment that
 * removal acts on.
 */
package jp.co.dradania.exconnect.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;

public class MaintenanceFragment extends CustomFragment {

    static final String TAG = MaintenanceFragment.class.getSimpleName();
    /**
     * Last fragment placed by this screen; onCreateView sets it to this fragment, and
     * setupContainer updates or clears it.
     */
    private CustomFragment customFragmentBak = null;
    private Animation open;
    private Animation close;

    @Override
    protected void onMachineChanged() {
    }

    // タブ（キャレンダー）について
    @Override
    protected CalendarType getCalendarType() {
        // The calendar tab is hidden for this screen.
        return CalendarType.INVISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.maintenance_container, null);

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Button button = v.findViewById(R.id.dbmanagement_button);
        button.setText(getString(R.string.button_dbmanagement_title));
        button.setAllCaps(false);
        // The fragment itself handles all three buttons through onClick.
        button.setOnClickListener(this);

        button = v.findViewById(R.id.takefiles_button);
        button.setText(getString(R.string.button_takefiles_title));
        button.setAllCaps(false);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.logreference_button);
        button.setText(getString(R.string.button_logreference_title));
        button.setAllCaps(false);
        button.setOnClickListener(this);

        // Starting with this fragment means a button with no target fragment removes this screen
        // itself.
        customFragmentBak = this;

        // The title is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            String title = getString(R.string.button_maintenance_title);
            ((MainActivity)getActivity()).setActionBarTitle(title);
        }

        return v;
    }

    @Override
    public void onClick(View view) {

        // Taking files neither changes the title nor touches fragments; every other button id goes
        // to setupContainer.
        if (view.getId() != R.id.takefiles_button) {
            setupContainer(view.getId());
        }
        else {
            new InternalFilesCopy(view.getContext()).copyInternalFilesStorageDirectory();
        }
    }

    private void setupContainer(int id) {
        CustomFragment customFragment = null;
        // Ids with no matching fragment, such as the log reference button, keep the app name as
        // the title.
        String title = getString(R.string.app_name);

        if (id == R.id.dbmanagement_button) {
            title = getString(R.string.dbmaintenance_title);
            customFragment = new DBMaintenanceFragment();
        }

        // The cast requires the host activity to be MainActivity.
        MainActivity main = (MainActivity) getActivity();

        // The title changes even when the branch below only removes a fragment.
        main.setActionBarTitle(title);

        if (customFragment != null) {
            FragmentTransaction trans = main.getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // Put on the back stack so Back returns to this menu; replace swaps out whatever
            // content_frame holds.
            trans.addToBackStack(null);
            trans.replace(R.id.content_frame, customFragment);
            trans.commit();
            // Remembered so a later button with no target can remove it.
            customFragmentBak = customFragment;
        } else {
            // After one removal the field is null, so repeated clicks do nothing until the
            // database screen is opened again; this removal is not put on the back stack.
            if(customFragmentBak != null) {
                FragmentTransaction trans = main.getSupportFragmentManager().beginTransaction();
                trans.remove(customFragmentBak);
                trans.commit();
                customFragmentBak = null;
            }
        }
    }


}
