/*
 * Lists twelve language names; tapping one sets both the app's resource locale and the JVM default
 * locale to that language, then pops this fragment off the back stack. The list is built in enum
 * order, and the click handler maps each list position to a Locale by index. The two orders must
 * therefore stay in step, or a tap will apply the wrong language.
 */
package jp.co.dradania.exconnect.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;

public class SwitchLanguageFragment extends CustomFragment {
    public static final String DEVELOPER_MODE = "DEVELOPER_MODE";
    public static final String SERVER_MODE    = "SERVER_MODE";
    public static final String SERVER_STRING  = "SERVER_STRING";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the about_container layout, which must contain the list_view id looked up in
        // onViewCreated.
        View view = inflater.inflate(R.layout.about_container, container, false);

        ((CustomActivity) getActivity()).setActionBarTitle("Switch Language");

        return view;
    }

    @Override
    protected CalendarType getCalendarType() {
        // No calendar is shown, and a machine change does nothing here, because the language list
        // does not depend on either.
        return CalendarType.INVISIBLE;
    }

    @Override
    protected void onMachineChanged() {

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The order of these adds fixes positions 0 to 11, which the click handler below reads.
        // Inserting a language means changing both places.
        List<String> contensList = new ArrayList<>();
        contensList.add(SwitchLanguageContents.ENGLISH.mName);
        contensList.add(SwitchLanguageContents.SPANISH.mName);
        contensList.add(SwitchLanguageContents.GERMAN.mName);
        contensList.add(SwitchLanguageContents.FRENCH.mName);
        contensList.add(SwitchLanguageContents.THAI.mName);
        contensList.add(SwitchLanguageContents.ARABIC.mName);
        contensList.add(SwitchLanguageContents.JAPANESE.mName);
        contensList.add(SwitchLanguageContents.PORTUGUESE.mName);
        contensList.add(SwitchLanguageContents.SWEDISH.mName);
        contensList.add(SwitchLanguageContents.FINNISH.mName);
        contensList.add(SwitchLanguageContents.DANISH.mName);
        contensList.add(SwitchLanguageContents.NORWEGIAN.mName);



        // simple_list_item_1 shows each name as a single text row.
        ArrayAdapter<String> contents = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                contensList);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(contents);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                Resources resources = getContext().getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();

                // Starts from the current default, so a position matching no branch reapplies the
                // locale already in use.
                Locale locale = Locale.getDefault();
                if (position == 0) {
                    locale = Locale.ENGLISH;
                }
                if (position == 1) {
                    // The languages built with new Locale also become the JVM default here. The
                    // English, German, French and Japanese constants become the JVM default
                    // below, with the resource configuration.
                    locale = new Locale("es");
                    Locale.setDefault(locale);
                }
                if (position == 2) {
                    locale = Locale.GERMAN;
                }
                if (position == 3) {
                    locale = Locale.FRENCH;
                }
                if (position == 4) {
                    locale = new Locale("th");
                    Locale.setDefault(locale);
                }
                if (position == 5) {
                    locale = new Locale("ar");
                    Locale.setDefault(locale);
                }
                if (position == 6) {
                    locale = Locale.JAPANESE;
                }
                if (position == 7) {
                    locale = new Locale("pt");
                    Locale.setDefault(locale);
                }
                if (position == 8) {
                    locale = new Locale("sv");
                    Locale.setDefault(locale);
                }
                if (position == 9) {
                    locale = new Locale("fi");
                    Locale.setDefault(locale);
                }
                if (position == 10) {
                    locale = new Locale("da");
                    Locale.setDefault(locale);
                }
                if (position == 11) {
                    locale = new Locale("no");
                    Locale.setDefault(locale);
                }

                // Runs for every position, so the English, German, French and Japanese constants
                // also become the JVM default.
                Locale.setDefault(locale);
                // From API 17, setLocale also sets the layout direction from the locale, so Arabic
                // switches to right-to-left. Older versions only assign the locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }

                // Strings loaded after this call use the new locale. Views that are already on
                // screen keep their text until they are recreated.
                resources.updateConfiguration(config, dm);
                // Returns to the previous screen once the locale is applied.
                getFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Each entry pairs a list position with its display label; mPosition equals the entry's
     * ordinal here.
     */
    enum SwitchLanguageContents {
        ENGLISH(0, "English") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        SPANISH(1, "Spanish") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        GERMAN(2, "German") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        FRENCH(3, "French") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        THAI(4, "Thai") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        ARABIC(5, "Arabic") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        JAPANESE(6, "Japanese") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        PORTUGUESE(7, "Portuguese") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        SWEDISH(8, "Swedish") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        FINNISH(9, "Finnish") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        DANISH(10, "Danish") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },
        NORWEGIAN(11, "Norwegian") {
            @Override
            void action(final SwitchLanguageFragment item) {
            }
        },;

        int mPosition;
        String mName;

        SwitchLanguageContents(final int position, final String name) {
            this.mPosition = position;
            this.mName = name;
        }

        /**
         * Returns the first entry whose position matches, or ENGLISH when none does; for example,
         * 42 gives ENGLISH.
         */
        static SwitchLanguageContents getSwitchLanguageContents(final int position) {
            for (SwitchLanguageContents item : SwitchLanguageContents.values()) {
                if (item.mPosition == position) {
                    return item;
                }
            }
            return ENGLISH;
        }

        /**
         * Base hook taking the fragment; each constant supplies its own override with an empty
         * body.
         */
        void action(final SwitchLanguageFragment item) {

        }
    }

}
