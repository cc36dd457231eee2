/*
 * Loads every record of one SQLite table, lists up to five chosen columns per row, and shows all
 * of a record's columns in a dialog when it is tapped. selectDBTableSet must be called before
 * onCreateView. onCreateView maps the ID to a ConnectDataBase_SP001 or ConnectDataBase_SR001
 * helper and passes its table name and display columns to DataListMake. DataListMake fills the
 * header arrays, the five-value display rows in dataList, and every column name and value in
 * all_itemname_List and all_itemdata_List. The adapter renders dataList, and onItemClick uses the
 * same position to index all_itemdata_List, so both lists keep the same record order.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectdb.ConnectDatabase;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class DBTableRecordDspFragment extends CustomFragment implements AdapterView.OnItemClickListener  {

    private CustomFragment customFragmentBak = null;

    private Animation open, close;
    /**
     * Table ID set by selectDBTableSet; onCreateView switches on it, so it must be non-null (a
     * String switch on null throws) and should be "SP001" or "SR001" for any data to load.
     */
    private String selectDBTable;
    /**
     * One entry per record, each holding five display strings; stays null if the table is missing
     * or empty, in which case no adapter is attached.
     */
    private List<DbTableRecordListOneData> dataList = null;
    /**
     * Header titles, five slots after DataListMake, with empty strings where the column list has
     * fewer rows; each non-empty entry is also used as a column name for lookup.
     */
    private String[] itemTitle;
    /**
     * Second value of each column-list row, stored at the same index as its title.
     */
    private String[] itemType;

    /**
     * Column names of the table in cursor order, taken from the first record only; null until a
     * non-empty table is read.
     */
    private String[] all_itemname_List = null;
    /**
     * Every column value of every record in cursor order, indexed the same way as dataList.
     */
    private List<DbTableRecordListOneData> all_itemdata_List = null;

    @Override
    protected void onMachineChanged() {
        /* do nothing */
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // viewのセット
        View view = inflater.inflate(R.layout.dbtablerecorddsp_container, null);

        // アニメーションのセット
        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        // DBテーブルの各項目初期（Selectionの結果を取得してJavaの配列に代入する）値をセット
        switch (selectDBTable){
            case "SP001":
                ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(getActivity());
                DataListMake(connectDataBase_sp001.getTbName(), connectDataBase_sp001.getDspColumnList());
                break;
            case "SR001":
                ConnectDataBase_SR001 connectDataBase_sr001 = new ConnectDataBase_SR001(getActivity());
                DataListMake(connectDataBase_sr001.getTbName(), connectDataBase_sr001.getDspColumnList());
                break;
        }

        // After DataListMake, itemTitle has five slots, so all five title views can be indexed
        // here.
        if (itemTitle.length > 0) {
            // タイトルの反映
            TextView textView = (TextView)view.findViewById(R.id.dbtablerecorddsp_title1);
            textView.setText(itemTitle[0]);
            textView = (TextView)view.findViewById(R.id.dbtablerecorddsp_title2);
            textView.setText(itemTitle[1]);
            textView = (TextView)view.findViewById(R.id.dbtablerecorddsp_title3);
            textView.setText(itemTitle[2]);
            textView = (TextView)view.findViewById(R.id.dbtablerecorddsp_title4);
            textView.setText(itemTitle[3]);
            textView = (TextView)view.findViewById(R.id.dbtablerecorddsp_title5);
            textView.setText(itemTitle[4]);
        }

        ListView dbtablerecorddsplistview = (ListView)view.findViewById(R.id.dbtablerecorddsplistview);
        // With no records, dataList is null: the list stays empty and taps are not handled.
        if (dataList != null) {
            dbtablerecorddsplistview.setAdapter(new DbTableRecordListAapter(getActivity(), dataList));
            dbtablerecorddsplistview.setOnItemClickListener(this);
        }

        customFragmentBak = this;
 
        return view;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 1レコード選択時のダイアログ処理

        String message = "[position]:[" + String.valueOf(position + 1) + "]\n";

        int itemcount;
        // Both lists come from the same DataListMake pass, so position picks the tapped record and
        // i picks its column name. For example, a record with columns ID and VALUE gives the lines
        // "[ID]:[..]" and "[VALUE]:[..]" with no newline after the last. A null column value
        // appears as [null] through string concatenation.
        if (all_itemname_List != null  && all_itemdata_List != null) {
            // レコードの全項目リストを作成
            String[] itemlist = all_itemdata_List.get(position).getItemData();
            itemcount = itemlist.length;
            for (int i = 0; i < itemcount; i++) {
                message = message + "["+ all_itemname_List[i] + "]:[" + itemlist[i] + "]" ;
                if (i < (itemcount-1)) {
                    message = message + "\n";
                }
            }
        }

        // The OK button's callback does no work of its own beyond the dialog's own handling.
        MaterialDialog.SingleButtonCallback negativeCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        };

        MaterialDlg materialDlg = new MaterialDlg(getActivity());
        materialDlg.setTitle(getString(R.string.dbmaintenance_title));
        materialDlg.setMessage(message);
        materialDlg.setPositiveButton(getString(R.string.dialog_button_ok), negativeCallback);
        materialDlg.show();
    }

    // コンテナ(画面)の初期設定
    private void setupContainer(int id) {

        // Resets both action bar titles to the app name before removing any recorded fragment.
        String quickActionTitle = getString(R.string.app_name);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getActionBar().setTitle(quickActionTitle);
        mainActivity.setActionBarTitle(quickActionTitle);

        if (customFragmentBak != null) {
            // すでにFragmentが追加されている場合、一旦削除する
            mainActivity.getSupportFragmentManager()
                    .beginTransaction().remove(customFragmentBak).commit();
            customFragmentBak = null;
        }
    }

    /**
     * Must be called before the fragment's view is created; onCreateView is the only place the
     * value is read.
     */
    public void selectDBTableSet(String intablename) {
        selectDBTable = intablename;
    }

    /**
     * Builds header and row data for tablename from dspColumnlist, where each row is {title, type}
     * and a non-empty title must name a column of the table. It opens the database and reads all
     * records if the table exists. It closes the cursor and the database before returning, so the
     * lists hold plain strings afterwards.
     */
    public void DataListMake(String tablename, String[][] dspColumnlist) {

        // タイトル名の保持
        itemTitle = new String[5];
        // All title and type slots start as empty strings, so unused header cells show blank and
        // are skipped in the column lookup below.
        for (int i = 0; i < 5; i++) {
            itemTitle[i] = "";
        }
        itemType = new String[5];
        for (int i = 0; i < 5; i++) {
            itemType[i] = "";
        }
        int rowleng = dspColumnlist.length;

        for (int i = 0; i < rowleng; i++) {
            String[] rowlest = dspColumnlist[i];

            // Row i fills slot i, and rows with fewer than two entries leave their slot empty; a
            // column list of three rows fills slots 0 to 2.
            if (rowlest.length >= 2) {
                int j = i;
                itemTitle[j] = rowlest[0];
                itemType[j] = rowlest[1];
            }
        }

        ConnectDatabase connectDatabase = new ConnectDatabase(getActivity());
        SQLiteDatabase db = connectDatabase.DbOpenCreate();

        // TableExistCheck gates the query; if the table is missing, dataList stays null and only
        // the database is closed.
        if (connectDatabase.TableExistCheck(tablename, db)) {
            // テーブルの全レコードを取得
            String sql = "SELECT * FROM " + tablename;
            Cursor cs1 = db.rawQuery(sql, null);

            // タイトルの項目数を取得
            int titleleng = itemTitle.length;

            // 該当レコードの存在チェック
            if (cs1.getCount() > 0) {

                // 全データの入ったリストを初期化
                all_itemdata_List = new ArrayList<DbTableRecordListOneData>();

                // 画面表示用の短縮リストデータを初期化
                dataList = new ArrayList<DbTableRecordListOneData>();

                cs1.moveToFirst();
                while(true) {

                    // 1レコードのデータを表示
                    int columnCount = cs1.getColumnCount();

                    boolean nametable  = false;
                    // Names are captured only while reading the first record; later records reuse
                    // them, which holds because every row of one query has the same columns.
                    if ( all_itemname_List == null ){
                        // データ項目リストが未作成時は作成
                        nametable  = true;
                        all_itemname_List = new String[columnCount];
                    }

                    // 全項目リスト用の行データを準備
                    DbTableRecordListOneData dbTableRecordListOneData;
                    dbTableRecordListOneData = new DbTableRecordListOneData();

                    String[] rowstringcolumn = new String[columnCount];
                    // レコードの全項目を取得
                    for (int iCol = 0; iCol < columnCount; iCol++) {
                        String columnName = cs1.getColumnName(iCol);
                        String columnValue = cs1.getString(iCol);

                        if (nametable) {
                            // データ項目リストへの保持
                            all_itemname_List[iCol] = columnName;
                        }
                        // レコード１行にの項目データ（項目名和に対する項目の値）を追加
                        rowstringcolumn[iCol] = columnValue;
                    }
                    dbTableRecordListOneData.setItemData(rowstringcolumn);                  //配列リストに１レコード（１行）の全項目データ（項目名和に対する項目の値）を追加

                    // 全項目リストにデータ（１レコード分）の追加
                    all_itemdata_List.add(dbTableRecordListOneData);

                    // 画面表示用の５項目リストデータを準備
                    dbTableRecordListOneData = new DbTableRecordListOneData();

                    // 画面表示用の行データを１行づつリストに追加
                    rowstringcolumn = new String[titleleng];

                    // Each display row has 5 slots, and only the first rowleng are filled. Each
                    // non-empty itemTitle entry is looked up as a column name, so configured titles
                    // must be real column names of the table.
                    for (int iCol = 0; iCol < rowleng; iCol++) {
                        // For example, a display list {{"KEY","TEXT"},{"VALUE","TEXT"}} gives the
                        // row {key value, value value, null, null, null}; the adapter shows the
                        // null slots as empty text.
                        String columnValue = "";
                        if (!itemTitle[iCol].isEmpty()) {
                            columnValue = cs1.getString(cs1.getColumnIndex(itemTitle[iCol]));
                        }
                        rowstringcolumn[iCol] = columnValue;
                    }
                    dbTableRecordListOneData.setItemData(rowstringcolumn);

                    dataList.add(dbTableRecordListOneData);          //配列リストに追加
                    // レコードの処理が終わったら次のレコードの処理に移る
                    if (!cs1.moveToNext()) {
                        break;
                    }
                }
            }
            // The cursor is closed only on the path where the table existed and was queried; the
            // database is closed in either case.
            cs1.close();
        }
        db.close();
    }

    /**
     * Binds each dataList entry to a row view and reads five entries per row, which DataListMake
     * provides by sizing each display row to itemTitle's length.
     */
    class DbTableRecordListAapter extends ArrayAdapter<DbTableRecordListOneData> {

        private LayoutInflater inflater;
        private Resources r;

        public DbTableRecordListAapter(Context context, List<DbTableRecordListOneData> dataList) {
            super(context, 0, dataList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            r = context.getResources();
        }

        // 位置と要素を指定してビューを構築する
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when the ListView passes one back, so every field below,
            // including the background colour, is set on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_dbtablerecordrow, parent, false);
            }

            // 位置を指定してデータを取得する
            DbTableRecordListOneData item = getItem(position);

            // DBテーブル1行のデータ取得
            TextView dbtablerecord_rawno = (TextView) convertView.findViewById(R.id.dbtablerecord_rawno);
            TextView dbtablerecord_raw1  = (TextView) convertView.findViewById(R.id.dbtablerecord_raw1);
            TextView dbtablerecord_raw2  = (TextView) convertView.findViewById(R.id.dbtablerecord_raw2);
            TextView dbtablerecord_raw3  = (TextView) convertView.findViewById(R.id.dbtablerecord_raw3);
            TextView dbtablerecord_raw4  = (TextView) convertView.findViewById(R.id.dbtablerecord_raw4);
            TextView dbtablerecord_raw5  = (TextView) convertView.findViewById(R.id.dbtablerecord_raw5);

            if (item != null) {
                String[] strcollist = item.getItemData();
                // The number column is 1-based, matching the position shown in the tap dialog.
                dbtablerecord_rawno.setText(String.valueOf(position + 1));
                dbtablerecord_raw1.setText(strcollist[0]);
                dbtablerecord_raw2.setText(strcollist[1]);
                dbtablerecord_raw3.setText(strcollist[2]);
                dbtablerecord_raw4.setText(strcollist[3]);
                dbtablerecord_raw5.setText(strcollist[4]);
            }

            // 1行ごとの背景色の変更
            if (position % 2 == 0) {
                dbtablerecord_rawno.setBackgroundColor(Color.WHITE);
                dbtablerecord_raw1.setBackgroundColor(Color.WHITE);
                dbtablerecord_raw2.setBackgroundColor(Color.WHITE);
                dbtablerecord_raw3.setBackgroundColor(Color.WHITE);
                dbtablerecord_raw4.setBackgroundColor(Color.WHITE);
                dbtablerecord_raw5.setBackgroundColor(Color.WHITE);
            } else {
                dbtablerecord_rawno.setBackgroundColor(Color.LTGRAY);
                dbtablerecord_raw1.setBackgroundColor(Color.LTGRAY);
                dbtablerecord_raw2.setBackgroundColor(Color.LTGRAY);
                dbtablerecord_raw3.setBackgroundColor(Color.LTGRAY);
                dbtablerecord_raw4.setBackgroundColor(Color.LTGRAY);
                dbtablerecord_raw5.setBackgroundColor(Color.LTGRAY);
            }
            return convertView;
        }
    }

    // DBテーブル１レコードデータ(ListView)の登録情報を格納するデータ構造
    class DbTableRecordListOneData {
        /**
         * One record's strings: all columns when stored in all_itemdata_List, five display values
         * when stored in dataList.
         */
        private String[] itemData;

        public void setItemData(String[] indata) {
            itemData = indata;
        }

        public String[] getItemData() {
            return itemData;
        }

    }

}
