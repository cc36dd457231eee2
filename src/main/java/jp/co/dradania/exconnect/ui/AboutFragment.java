/*
 * Shows an About screen as a three-row list: the app name with the installed version, an OSS entry
 * and a privacy policy entry. A tap is mapped through the AboutContents enum from its list
 * position to an action. The actions open DeveloperModeFragment, open OssFragment, or launch a
 * browser on a privacy policy page chosen by the device country. The first row acts only after a
 * rapid burst of taps, tracked in a rolling array of tap times. Back navigation restarts the home
 * activity.
 */
package jp.co.dradania.exconnect.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;

public class AboutFragment extends CustomFragment {

    // 連続タップ判定用の直近タップ時刻
    private long[] mHits = new long[20];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_container, container, false);
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows are added in the same order as the enum positions 0, 1 and 2, so the click position
        // can be used directly as the lookup key.
        ArrayList<String> items = new ArrayList<>();
        items.add(AboutContents.APP.mName + "        " + getVersionName());
        items.add(AboutContents.OSS.mName);
        items.add(AboutContents.PRIVACYPOLICY.mName);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.simple_list_item_1,
                items);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        final AboutFragment thisFragment = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // mHits holds the last 20 tap times from SystemClock.uptimeMillis, oldest at
                    // index 0. Every tap, on any row, shifts it left by one and stores the new
                    // time at the end. Taps on other rows therefore also count toward the burst
                    // for row 0.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // 8秒以内に20回タップされた場合のみ実行
                    if (position == 0 && mHits[mHits.length - 1] - mHits[0] < 8000) {
                        // Example: over 20 taps, the oldest at 1000 ms and the newest at 8500 ms
                        // span 7500 ms, under 8000, so the developer screen opens. Each further
                        // quick tap opens it again while the last 20 taps stay within the window.
                        AboutContents.getAboutContent(position).action(thisFragment);
                    }
                    // Rows other than the first act on a single tap.
                    if (position != 0) {
                        AboutContents.getAboutContent(position).action(thisFragment);
                    }
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string when the fragment is detached or the
     * package lookup fails.
     */
    private String getVersionName(){
        String retVal = "";
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return retVal;
            }
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            retVal = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    public boolean onBackPressed(){
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing home instance. The hosting
        // activity is then finished before the superclass result is returned.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
        return super.onBackPressed();
    }

    // 機種切替対応
    @Override
    protected void onMachineChanged() {
        // do nothing
    }

    /**
     * Each constant carries its list position and row label and overrides action; the base action
     * does nothing.
     */
    enum AboutContents{
        APP(0, "Example POS") {
            @Override
            void action(AboutFragment fragment){
                    // Replacing the content frame with a back stack entry makes back from the
                    // developer screen return here.
                    DeveloperModeFragment developerModeFragment = new DeveloperModeFragment();
                    FragmentTransaction transaction =
                            fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, developerModeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
            }
        },OSS(1, "OSS") {
            @Override
            void action(AboutFragment fragment){
                OssFragment ossFragment = new OssFragment();
                FragmentTransaction transaction =
                        fragment.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, ossFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        },PRIVACYPOLICY(2, "Privacy Policy") {
            @Override void action(AboutFragment fragment) {

                // プライバシーポリシー画面のURLを設定言語によって切り替え
                Locale local = Locale.getDefault();
                // Only a default-locale country of JP selects the first page; any other country,
                // including an empty one, gets the second.
                String url = ("JP".equals(local.getCountry())) ? "https://www.vendor-jp.example/privacy/" :
                        "http://world.vendor.example/privacy/";

                // WEB表示
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    fragment.startActivity(intent);
                }catch(Exception e){
                    // Any launch failure shows an error dialog. ActivityNotFoundException, raised
                    // when nothing handles the view intent, gets the no-browser text; other
                    // exceptions get the general text.
                    e.printStackTrace();
                    int body = R.string.no_displayed_message;
                    if(e instanceof ActivityNotFoundException) body = R.string.no_displayed_message_no_browser;
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.getContext())
                            .title(R.string.dialog_title_error)
                            .content(body)
                            .positiveText(R.string.dialog_button_ok);
                    // For Arabic the title, content and buttons are aligned to the end side of the
                    // dialog.
                    if(local.getLanguage().equals("ar")){
                        builder.titleGravity(GravityEnum.END);
                        builder.contentGravity(GravityEnum.END);
                        builder.buttonsGravity(GravityEnum.END);
                    }
                    builder.show();
                }
            }
        };

        int mPosition;
        String mName;

        AboutContents(int position, String name){
            mPosition = position;
            mName =name;
        }
        /**
         * Linear search over all constants; an unknown position falls back to APP, so callers
         * never receive null.
         */
        static AboutContents getAboutContent(int position){
            for(AboutContents aboutContent : values()){
                if(aboutContent.mPosition ==position){
                    return aboutContent;
                }
            }
            return APP;
        }
        /**
         * 各要素による処理を登録
         * @param fragment 表示ViewのFragment
         */
        void action(AboutFragment fragment){
        }
    }
}
