/*
 * A dialog in which the user picks one of two modes (xz_mode 1 or 2) and a time, taken either from
 * a row in a list or from a TimePicker. The caller sets the title, modes, starting time and the
 * two button listeners before the dialog is shown, because onCreateDialog reads them all once.
 * Then onCreateDialog builds the view, and buttonset highlights the chosen toggles, shows the list
 * or the picker, and copies the active time into settime. The listeners keep settime as a
 * six-character HHmmss string, which getSetTime returns after OK is pressed.
 */
package jp.co.dradania.exconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradania.exconnect.R;

public class CustomizedXZTimeSetDialog extends DialogFragment {

    private View.OnClickListener okButtonClickListener = null;
    private View.OnClickListener cancelButtonClickListener = null;

    String mTitle = "";

    Button btOk;
    Button btClose;

    Dialog dialog = null;

    Button bt_x;
    Button bt_z;
    Button bt_time_selected;
    Button bt_time_new;
    ListView listview_time_selected;
    TimePicker timepicker_time_new;
    private int xz_mode = 0;//1:x,2:z
    private int time_mode = 0;//1:時刻選択,2:時刻設定
    /**
     * Six-character HHmmss string, for example "090500", filled by a row tap, a picker change or
     * buttonset; setSetTime sets it before showing to preselect a row or picker time.
     */
    private String settime = "";
    /**
     * Index into dataList of the highlighted row; buttonset reads it as an index whenever
     * time_mode is 1.
     */
    private int timeselectedlistviewSelectedPosition = -1;
    private List<TimeSelectedListOneData> dataList = null;

    public CustomizedXZTimeSetDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(
                R.layout.layout_xz_time_set_dialog, null, false);

        bt_x = (Button) view.findViewById(R.id.bt_x);
        bt_x.setAllCaps(false);
        bt_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle only stores its mode and calls buttonset, which repaints both
                // buttons of the pair, so the pair acts as a radio group.
                xz_mode = 1;
                buttonset();
            }
        });
        bt_z = (Button) view.findViewById(R.id.bt_z);
        bt_z.setAllCaps(false);
        bt_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xz_mode = 2;
                buttonset();
            }
        });
        bt_time_selected = (Button) view.findViewById(R.id.bt_time_selected);
        bt_time_selected.setAllCaps(false);
        bt_time_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_mode = 1;
                buttonset();
            }
        });
        bt_time_new = (Button) view.findViewById(R.id.bt_time_new);
        bt_time_new.setAllCaps(false);
        bt_time_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_mode = 2;
                buttonset();
            }
        });
        listview_time_selected = (ListView) view.findViewById(R.id.listview_time_selected);
        timepicker_time_new = (TimePicker) view.findViewById(R.id.timepicker_time_new);
        // OK and close are plain buttons inside the custom view rather than AlertDialog buttons,
        // so pressing them does not close the dialog by itself; the listeners given by the caller
        // must do that.
        btOk = (Button) view.findViewById(R.id.bt_ok);
        btOk.setAllCaps(false);
        btClose = (Button) view.findViewById(R.id.bt_close);
        btClose.setAllCaps(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        dialog = builder.create();

        // A title from setTitle wins; null or empty falls back to the string resource.
        if ((mTitle!=null) && (mTitle.length() != 0)) {
            dialog.setTitle(mTitle);
        } else {
            dialog.setTitle(getText(R.string.xz_time_set_dialog_title));
        }

        // The list is filled only while dataList is null, so a fragment instance whose dialog is
        // built again keeps its existing rows; each row is {label, HHmmss time}.
        if (dataList == null) {
            dataList = new ArrayList<TimeSelectedListOneData>();
            String[] item1 = {"0001","111111"};
            TimeSelectedListOneData oneData1 = new TimeSelectedListOneData();
            oneData1.setItemData(item1);
            dataList.add(oneData1);
            String[] item2 = {"0002","222222"};
            TimeSelectedListOneData oneData2 = new TimeSelectedListOneData();
            oneData2.setItemData(item2);
            dataList.add(oneData2);
            String[] item3 = {"0003","013333"};
            TimeSelectedListOneData oneData3 = new TimeSelectedListOneData();
            oneData3.setItemData(item3);
            dataList.add(oneData3);
            String[] item4 = {"0004","024444"};
            TimeSelectedListOneData oneData4 = new TimeSelectedListOneData();
            oneData4.setItemData(item4);
            dataList.add(oneData4);
            String[] item5 = {"0005","035555"};
            TimeSelectedListOneData oneData5 = new TimeSelectedListOneData();
            oneData5.setItemData(item5);
            dataList.add(oneData5);
        }
        if (dataList!=null) {
            // The adapter is final so the row-click listener can update its highlight.
            final TimeSelectedListAapter tmpAdapter = new TimeSelectedListAapter(getActivity(), dataList);
            listview_time_selected.setAdapter(tmpAdapter);
            listview_time_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    ListView listvew = (ListView) av;
                    // A tap records the position, moves the highlight, redraws the rows and copies
                    // that row's time into settime.
                    timeselectedlistviewSelectedPosition = position;
                    tmpAdapter.setSelectedPosition(timeselectedlistviewSelectedPosition);
                    tmpAdapter.notifyDataSetChanged();
                    if (dataList!=null) {
                        TimeSelectedListOneData oneData = dataList.get(position);
                        String[] item = oneData.getItemData();
                        settime = item[1];
                    }
                }
            });
            // Preselection starts at row 0 and moves to the first row whose time equals settime;
            // if nothing matches, row 0 stays selected and buttonset later replaces settime with
            // row 0's time.
            if (dataList.size() > 0) {
                timeselectedlistviewSelectedPosition = 0;
                if ((settime!=null)&&(settime.length()>0)&&(dataList!=null)) {
                    for(int cnt=0,num=dataList.size();cnt<num;cnt++){
                        String[] item = dataList.get(cnt).getItemData();
                        if (item[1].equals(settime)) {
                            timeselectedlistviewSelectedPosition = cnt;
                            break;
                        }
                    }
                }
                tmpAdapter.setSelectedPosition(timeselectedlistviewSelectedPosition);
            }
        }

        // Every picker change rewrites settime through getTimeStr, which always sets the seconds
        // to "00".
        timepicker_time_new.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
                settime = getTimeStr(arg1, arg2);
            }
        });
        // A preset time is loaded into the picker only in picker mode; it must have at least four
        // leading digits, read as HH then mm. buttonset below then reads the picker back, so a
        // preset of "123045" becomes "123000".
        if (time_mode == 2) {
            if ((settime!=null)&&(settime.length()>0)) {
                String hourstr = settime.substring(0, 2);
                String mimutestr = settime.substring(2, 4);
                timepicker_time_new.setHour(Integer.valueOf(hourstr));
                timepicker_time_new.setMinute(Integer.valueOf(mimutestr));
            }
        }
        // Unset modes (0) default to 1, so the first display has a selected toggle in each pair
        // and the list is visible.
        if (xz_mode==0) {
            xz_mode = 1;
        }
        if (time_mode==0) {
            time_mode = 1;
        }
        buttonset();

        // Listeners are attached here once, so calling the setters after the dialog has been
        // created does not change these buttons; a null listener leaves the button with no action.
        btOk.setOnClickListener(okButtonClickListener);
        btClose.setOnClickListener(cancelButtonClickListener);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setOnOkButtonClickListener(View.OnClickListener listener) {
        okButtonClickListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        cancelButtonClickListener = listener;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    //ボタンカラー設定
    private void buttonset() {
        if (xz_mode==1) {
            bt_x.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_selected_background));
            bt_z.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
        } else if (xz_mode==2) {
            bt_x.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
            bt_z.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_selected_background));
        } else {
            bt_x.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
            bt_z.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
        }
        if (time_mode==1) {
            bt_time_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_selected_background));
            bt_time_new.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
            listview_time_selected.setVisibility(View.VISIBLE);
            timepicker_time_new.setVisibility(View.GONE);
        } else if (time_mode==2) {
            bt_time_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
            bt_time_new.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_selected_background));
            listview_time_selected.setVisibility(View.GONE);
            timepicker_time_new.setVisibility(View.VISIBLE);
        } else {
            bt_time_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
            bt_time_new.setBackgroundDrawable(getResources().getDrawable(R.drawable.xz_time_set_dialog_button_normal_background));
            listview_time_selected.setVisibility(View.GONE);
            timepicker_time_new.setVisibility(View.GONE);
        }
        // settime is refreshed from whichever source is now visible, so switching between list and
        // picker replaces the earlier value; other time_mode values leave it unchanged.
        if (time_mode==1) {
            settime = dataList.get(timeselectedlistviewSelectedPosition).getItemData()[1];
        } else if (time_mode==2) {
            settime = getTimeStr(timepicker_time_new.getCurrentHour(), timepicker_time_new.getCurrentMinute());
        }
    }

    /**
     * Zero-pads hour and minute to two digits and adds "00" seconds, so (9, 5) gives "090500" and
     * (14, 30) gives "143000".
     */
    private String getTimeStr(int hour,int minute) {
        String hourstr = "";
        if (hour<10) {
            hourstr = hourstr + "0";
        }
        hourstr = hourstr + String.valueOf(hour);
        String minutestr = "";
        if (minute<10) {
            minutestr = minutestr + "0";
        }
        minutestr = minutestr + String.valueOf(minute);
        return hourstr + minutestr + "00";
    }

    public int getXZMode() {
        return xz_mode;
    }
    public void setXZMode(int inxzmode) {
        xz_mode = inxzmode;
    }

    public int getTimeMode() {
        return time_mode;
    }
    public void setTimeMode(int inttimemode) {
        time_mode = inttimemode;
    }

    public String getSetTime() {
        return settime;
    }
    public void setSetTime(String instrsetteime) {
        settime = instrsetteime;
    }

    //  一覧表示用 アダプター
    class TimeSelectedListAapter extends ArrayAdapter<TimeSelectedListOneData> {

        private LayoutInflater inflater;
        private Resources r;
        /**
         * -1 means no row is highlighted until setSelectedPosition is called.
         */
        private int SelectedPosition = -1;
        static final String TAG = "TimeSelectedListAapter";

        public TimeSelectedListAapter(Context context,
                                             List<TimeSelectedListOneData> parameters) {
            super(context, 0, parameters);

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            r = context.getResources();

        }

        @Override
        public View getView(final int position,final View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // Recycled row views keep their TextViews in a ViewHolder tag, so findViewById runs
            // only when a row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.listview_xz_time_set_dialog_row, parent, false);
                holder = new ViewHolder();
                holder.name1 = (TextView) view.findViewById(R.id.listview_itemname);
                holder.name2 = (TextView) view.findViewById(R.id.listview_itemname2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final TimeSelectedListOneData data = (TimeSelectedListOneData) this.getItem(position);

            Log.d(TAG,"SelectedPosition="+String.valueOf(SelectedPosition));
            // The background is set on every call, because a recycled view may still carry the
            // previous row's highlight.
            if (SelectedPosition == position) {
                view.setBackgroundColor(r.getColor(R.color.lightblue));
            } else {
                view.setBackgroundColor(r.getColor(R.color.transparent));
            }

            if (data != null) {
                final String[] item = data.getItemData();
                holder.name1.setText(item[0]);

                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("HHmmss");
                Date date = new Date();
                // If item[1] does not parse as HHmmss, date keeps the current time from new
                // Date(), so the row shows the current time of day.
                try {
                    date = sdf.parse(item[1]);
                } catch (ParseException e) {
                }
                sdf = new SimpleDateFormat("HH:mm:ss");
                final String value = sdf.format(date);
                holder.name2.setText(value);

            }
            return view;
        }

        public void setSelectedPosition(int in_SelectedPosition) {
            SelectedPosition = in_SelectedPosition;
        }
        class ViewHolder {
            TextView name1;
            TextView name2;
        }
    }

    /**
     * Holds one list row as a String array: index 0 is the label, index 1 the HHmmss time.
     */
    class TimeSelectedListOneData {
        private String[] itemData = null;

        //タイマーのセット
        public void setItemData(String[] in_itemData) {
            itemData = in_itemData;
        }

        //タイマーの取得
        public String[] getItemData() {
            return itemData;
        }
    }
}
