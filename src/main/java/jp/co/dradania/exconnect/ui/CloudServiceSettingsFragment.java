/*
 * Shows the cloud service settings menu, where only the account info button stays visible, and
 * sends each button click to setupContainer. setupContainer maps the account info and contractor
 * info button IDs to a CloudServiceAccountSettingsStartFragment built with a fixed number, copies
 * position and icon from this fragment's own arguments into the new one, and replaces
 * content_frame with it, adding a back-stack entry. For any other ID it removes the fragment it
 * last added, kept in customFragmentBak, if there is one.
 */
package jp.co.dradania.exconnect.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;

public class CloudServiceSettingsFragment extends CustomFragment {

    static final String TAG = "AdvancedSettingsFragment";

    // Animation
    private Animation open;
    private Animation close;

    // Container Fragment
    private CustomFragment customFragmentBak = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cloudservicesettings_container, null);

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // Button
        Button button1 = (Button)view.findViewById(R.id.accountinfo_button);
        button1.setText(getString(R.string.button_accountinfo_title));
        button1.setAllCaps(false);
        // Every button uses this fragment as its listener, so all clicks end in setupContainer.
        button1.setOnClickListener(this);

        Button button2 = (Button)view.findViewById(R.id.constractorinfo_button);
        // The other four buttons are hidden but still wired; if shown, contractor info opens a
        // fragment and the remaining three would only remove the last added one.
        button2.setVisibility(View.GONE);
        button2.setText(getString(R.string.button_constractorinfo_title));
        button2.setAllCaps(false);
        button2.setOnClickListener(this);

        Button button3 = (Button)view.findViewById(R.id.shopinfo_button);
        button3.setVisibility(View.GONE);
        button3.setText(getString(R.string.button_shopinfo_title));
        button3.setAllCaps(false);
        button3.setOnClickListener(this);

        Button button4 = (Button)view.findViewById(R.id.accountconversion_button);
        button4.setVisibility(View.GONE);
        button4.setText(getString(R.string.button_accountconversion_title));
        button4.setAllCaps(false);
        button4.setOnClickListener(this);

        Button button5 = (Button)view.findViewById(R.id.termsofservice_button);
        button5.setVisibility(View.GONE);
        button5.setText(getString(R.string.button_termsofservice_title));
        button5.setAllCaps(false);
        button5.setOnClickListener(this);

        // ActionBar
        if (getActivity() != null) {
            // The cast needs the host activity to be MainActivity.
            String title = getString(R.string.cloudservicesettings_title);
            ((MainActivity)getActivity()).setActionBarTitle(title);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        setupContainer(v.getId());
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    protected void onMachineChanged() {
    }

    private void setupContainer(int id) {
        int label = R.string.app_name;

        // Fragment
        CustomFragment fragment = null;
        // When a fragment is chosen, args must not be null, because its values are copied below.
        Bundle args = getArguments();
        if (id == R.id.accountinfo_button) {
            // Both mapped IDs create the same fragment type, each with its own number and matching
            // label.
            fragment = CloudServiceAccountSettingsStartFragment.newInstance(24);
            label = R.string.accountinfo_title;
        }
        else if (id == R.id.constractorinfo_button) {
            fragment = CloudServiceAccountSettingsStartFragment.newInstance(22);
            label = R.string.contractorinfo_title;
        }

        if (fragment != null) {
            // set argument
            Bundle data = fragment.getArguments();
            // newInstance may leave no arguments, so a bundle is created and attached before the
            // values are put in.
            if (data == null) {
                data = new Bundle();
                fragment.setArguments(data);
            }
            data.putInt("ARGUMENTS_POS", args.getInt("ARGUMENTS_POS"));
            // ARGUMENTS_INDEX gets the clicked view ID, not a list position.
            data.putInt("ARGUMENTS_INDEX", id);
            data.putInt("ARGUMENTS_ICON", args.getInt("ARGUMENTS_ICON"));
            data.putInt("ARGUMENTS_LABEL", label);
        }

        MainActivity ma = ((MainActivity)getActivity());

        if (fragment != null) {
            // Fragment replace
            ma.getSupportFragmentManager()
              .beginTransaction()
              .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
              .addToBackStack(null)
              .replace(R.id.content_frame, fragment)
              .commit();
            // Remembered so that a later click on an unmapped button can remove this fragment.
            customFragmentBak = fragment;
        }
        else {
            // With nothing remembered, an unmapped click does nothing; after a removal the
            // reference is cleared so it is not removed twice.
            if (customFragmentBak != null) {
                // Fragment remove
                ma.getSupportFragmentManager()
                  .beginTransaction()
                  .remove(customFragmentBak)
                  .commit();

                customFragmentBak = null;
            }
        }
    }
}
