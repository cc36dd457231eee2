/*
 * Shows a fixed list of database tables and, when a row is tapped, opens a
 * DBTableRecordDspFragment for that table in place of this screen. onCreateView builds
 * DBMaintenanceTableItem entries from the static dbtablelist array into mTableItemList. The inner
 * adapter holds that same list, so adding to it and then calling notifyDataSetChanged is enough to
 * show the rows. onItemClick reads the tapped entry's program ID and hands it to the new fragment
 * before committing the transaction. customFragmentBak tracks the fragment most recently shown
 * from here, so setupContainer can remove it when a click arrives.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;

public class DBMaintenanceFragment extends CustomFragment implements AdapterView.OnItemClickListener {

    /**
     * Set to this fragment in onCreateView and switched to the record fragment after a tap;
     * setupContainer removes whichever fragment it holds and then nulls it, so a second click
     * removes nothing further.
     */
    private CustomFragment customFragmentBak = null;
    private Animation open, close;
    private ArrayList<DBMaintenanceTableItem> mTableItemList = null;
    private ListView dbtableselectlistview = null;

    /**
     * Each row is {program ID, display name}. The ID is passed on as the table selector for
     * DBTableRecordDspFragment, so it must match one of the cases in that fragment's switch. A row
     * with an empty ID is left out of the list, and an empty display name leaves name2 null.
     */
    private static String[][] dbtablelist = {
            // 選択画面に表示するDBテーブル
            //      ﾌﾟﾛｸﾞﾗﾑID　　　　テーブルの表示名
            {"SP001" , "Application Preferrence"},
            {"SR001" , "Register Code Table"},
    };

    @Override
    protected void onMachineChanged() {
        /* do nothing */
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // viewのセット
        View view = inflater.inflate(R.layout.dbmaintenance_container, null);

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

        dbtableselectlistview = (ListView)view.findViewById(R.id.dbtableselectlistview);

        // ListViewのrowに紐づくデータ構造を準備
        mTableItemList = new ArrayList<>();

        // ListViewのrowとデータを結びつけるadapterを設定
        DBMaintenanceTableItemListAdapter dbMaintenanceTableItemListAdapter = new DBMaintenanceTableItemListAdapter(getActivity());
        // The adapter keeps this list by reference rather than as a copy, so the rows added below
        // appear once notifyDataSetChanged runs.
        dbMaintenanceTableItemListAdapter.setItemList(mTableItemList);
        dbtableselectlistview.setAdapter(dbMaintenanceTableItemListAdapter);
        // タップイベントの設定
        dbtableselectlistview.setOnItemClickListener(this);

        // 一覧データの作成
        final int listcnt = dbtablelist.length;
        // For the two rows defined above, both IDs are non-empty, so mTableItemList ends with two
        // items, SP001 then SR001, in array order.
        if (listcnt > 0) {
            for (int i = 0; i < listcnt; i++) {
                String[] tablename = dbtablelist[i];
                String tablename1 = tablename[0];      //ﾌﾟﾛｸﾞﾗﾑID
                String tablename2 = tablename[1];    //テーブルの表示名

                // 表示名1が存在しない場合は一覧表示から除外する
                if ((tablename1 == null) || (tablename1.length() <= 0)) {
                    continue;
                }
                // DBTableListItem作成
                DBMaintenanceTableItem dbMaintenanceTableItem = new DBMaintenanceTableItem();
                dbMaintenanceTableItem.setName(tablename1);
                // 表示名2が存在する場合のみ、名称を保存
                if ((tablename2 != null) && (tablename2.length() > 0)) {
                    dbMaintenanceTableItem.setName2(tablename2);
                }

                // Listのリストに追加
                mTableItemList.add(dbMaintenanceTableItem);
            }
        }

        // ListViewのrowとデータの紐づけを実行
        dbMaintenanceTableItemListAdapter.notifyDataSetChanged();

        // Marks this fragment as the one setupContainer should remove on the next click.
        customFragmentBak = this;
        return view;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Any click routed here resets the action bar title and removes the fragment recorded in
     * customFragmentBak.
     */
    @Override
    public void onClick(View v) {
        // コンテナの初期化
        setupContainer(v.getId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // DBテーブルの表示画面をコール

        if (mTableItemList == null || mTableItemList.size() <= 0){
            return;
        }

        DBMaintenanceTableItem dbMaintenanceTableItem = mTableItemList.get(position);
        final String dbtablename = dbMaintenanceTableItem.getName();

        // レコード表示画面のインスタンスを生成
        DBTableRecordDspFragment dbTableRecordDspFragmentRef = new DBTableRecordDspFragment();
        // The table ID must be set before commit so that the new fragment's onCreateView can
        // choose its data source. The transaction goes on the back stack so Back returns to this
        // list, and the slide animations apply to the entering and leaving fragments.
        dbTableRecordDspFragmentRef.selectDBTableSet(dbtablename);

        ((MainActivity) getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.content_frame, dbTableRecordDspFragmentRef)
                .commit();
        // From here on, setupContainer would remove the record fragment instead of this one.
        customFragmentBak = dbTableRecordDspFragmentRef;
    }

    // コンテナ(画面)の初期設定
    private void setupContainer(int id) {

        // The app name is set on both the platform action bar and through MainActivity's own title
        // setter.
        String quickActionTitle = getString(R.string.app_name);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getActionBar().setTitle(quickActionTitle);
        mainActivity.setActionBarTitle(quickActionTitle);

        // Removal happens once per recorded fragment; the field is nulled so a repeat call finds
        // nothing to remove.
        if (customFragmentBak != null) {
            // すでにFragmentが追加されている場合、一旦削除する
            mainActivity.getSupportFragmentManager()
                    .beginTransaction().remove(customFragmentBak).commit();
            customFragmentBak = null;
        }
    }


    /**
     * Adapter over the list given to setItemList; that call must come before the ListView asks for
     * a count, since getCount dereferences itemList.
     */
    class DBMaintenanceTableItemListAdapter extends BaseAdapter {
        ArrayList<DBMaintenanceTableItem> itemList;
        Context context;

        LayoutInflater layoutInflater = null;

        public DBMaintenanceTableItemListAdapter(Context c) {
            context = c;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItemList(ArrayList<DBMaintenanceTableItem> list) {
            itemList = list;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items built in onCreateView never have setId called, so their id stays at its
            // default of 0.
            return itemList.get(position).getId();
        }

        // 特定の行(position)のViewを取得
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row view is inflated on every call; convertView is not reused.
            convertView = layoutInflater.inflate(R.layout.listview_dbtablerow, parent, false);

            // ListViewにデータをセットする
            TextView textView1 = (TextView)convertView.findViewById(R.id.listview_itemname);
            textView1.setText(itemList.get(position).getName());

            TextView textView2 = (TextView)convertView.findViewById(R.id.listview_itemname2);
            // name2 is null when the display name was empty; TextView.setText shows a null value
            // as empty text.
            textView2.setText(itemList.get(position).getName2());

            return convertView;
        }
    }

    // DBテーブル一覧(ListView)の登録情報を格納するデータ構造
    class DBMaintenanceTableItem {
        private String name;
        private String name2;
        /**
         * Row id returned by the adapter's getItemId.
         */
        long id;

        public long getId() {return id;}

        public void setId(long id) {this.id = id;}

        public String getName() {
            return name;
        }

        public void setName(String name) {this.name = name;}

        public String getName2() {
            return name2;
        }

        public void setName2(String name) {this.name2 = name;}
    }
}
