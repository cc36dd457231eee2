/*
 * Shows a list of strings, or of key/value pairs, in a dialog fragment and records which entry the
 * user picks. Callers configure the fragment through the setters before it is shown.
 * onCreateDialog then turns the raw arrays into row objects once, hands them to the inner adapter,
 * and restores the highlight from the stored key. Picking a row, or pressing the default close
 * button, posts message 1 to the command handler, which dismisses the fragment. getSelectid then
 * returns the chosen key.
 */
package jp.co.dradania.exconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;

public class CustomizedListviewDialog extends DialogFragment {
	Dialog dialog;
	ListView listview_dialog_listview;
	FButton btClose;
	private View.OnClickListener cancelButtonClickListener=null;
	private AdapterView.OnItemClickListener listviewitemClickListener=null;
	/**
	 * A null or empty title leaves the dialog with an empty title.
	 */
	String mTitle="";
	/**
	 * If both items and items02 are set, items takes precedence.
	 */
	String[] items=null;
	/**
	 * Each row must hold at least two strings: index 0 is the key recorded on selection, and index
	 * 1 is the text shown.
	 */
	String[][] items02=null;
	/**
	 * Key of the chosen row: the string itself for items, or column 0 for items02. Setting it
	 * before the dialog is shown preselects the matching row.
	 */
	private String selectid="";
	/**
	 * -1 means no row is highlighted.
	 */
	private int listviewSelectedPosition=-1;
	/**
	 * Built only while null, so later setItems calls on the same instance do not change a list
	 * that is already built.
	 */
	private List<listviewOneData> dataList=null;

	/**
	 * Inflates the layout and wraps it in an AlertDialog, which is kept in the dialog field. It
	 * then fills the list, restores the highlight and wires the close button.
	 */
	@Override
	public Dialog onCreateDialog(Bundle saveedInstanceState) {
		
		View view=getActivity().getLayoutInflater().inflate(R.layout.layout_listview_dialog, null,false);
		listview_dialog_listview = (ListView) view.findViewById(R.id.listview_dialog_listview);
		btClose = (FButton) view.findViewById(R.id.bt_close);
		
		btClose.setAllCaps(false);
		btClose.setButtonColor(getResources().getColor(android.R.color.holo_red_light,null));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		dialog=builder.create();
		if(mTitle!=null && mTitle.length()!=0) {
			dialog.setTitle(mTitle);
		} else {
			dialog.setTitle("");
		}

		// Example: items {"Red","Blue"} becomes two rows holding {"Red"} and {"Blue"}.
		if(items!=null && items.length>0) {
			// 1次元配列のリストをセット
			if(dataList==null){
				dataList=new ArrayList<listviewOneData>();
				int size=items.length;
				String itm="";
				for(int i=0 ; i< size ; i++) {
					itm=items[i];
					listviewOneData Oneitem=new listviewOneData();
					String[] data=new String[]{itm};
					Oneitem.setItemData(data);
					dataList.add(Oneitem);
				}
			}
		} else if(items02!=null && items02.length>0) {
			// 2次元配列のリストをセット
			if(dataList==null){
				// Example: items02 {{"A","Apple"},{"B","Banana"}} becomes rows {"A","Apple"} and
				// {"B","Banana"}, and the adapter shows the second column.
				dataList=new ArrayList<listviewOneData>();
				int size=items02.length;
				String key="";
				String value="";
				for(int i=0 ; i< size ; i++) {
					key=items02[i][0];
					value=items02[i][1];
					listviewOneData mOnedata=new listviewOneData();
					String[] data=new String[]{key,value};
					mOnedata.setItemData(data);
					dataList.add(mOnedata);
				}
			}
		}

		// With neither array set, the list gets no adapter and only the close button works.
		if(dataList!=null) {
			final listviewAapter adapter = new listviewAapter(getActivity(),dataList);
			// 表示するデータを含めたAdapterをセットする。
			listview_dialog_listview.setAdapter(adapter);
			listview_dialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					listviewSelectedPosition=position;
					adapter.setSelectedPosition(listviewSelectedPosition);
					// Redraws the rows so the highlight moves to the clicked position.
					adapter.notifyDataSetChanged();
					if(dataList!=null) {
						int selpos=position;
						listviewOneData mOnedata=dataList.get(selpos);
						String[] data=mOnedata.getItemData();
						// Stored before the external listener is called, so that listener can
						// already read the new value through getSelectid.
						selectid=data[0];
						
					}
					if(listviewitemClickListener!=null) {
						listviewitemClickListener.onItemClick(parent, view, position, id);
					}
					// Dismissal is posted to the handler, so it runs after this click callback has
					// returned.
					CommandHandlerSendMessage(1);
				}
				
			});
			// リストビューが1件以上あれば、現在の選択状態をリストビューに通知
			if(dataList.size()>0) {
				// 選択位置の初期化
				listviewSelectedPosition=-1;
				// The first row whose column 0 equals selectid is highlighted. With items02
				// {{"A",..},{"B",..}} and selectid "B", position 1 is marked; with no match the
				// position stays -1.
				if(dataList!=null && selectid!=null && selectid.length()>0) {
					int size=dataList.size();
					for(int i=0 ; i< size ; i++) {
						listviewOneData data=dataList.get(i);
						String key=data.getItemData()[0];
						if(key.equals(selectid)) {
							listviewSelectedPosition=i;
							break;
						}
					}
				}
				adapter.setSelectedPosition(listviewSelectedPosition);
			}
		}

		// A custom listener replaces the default dismissal, so it must close the dialog itself if
		// that is wanted.
		if(cancelButtonClickListener!=null) {
			btClose.setOnClickListener(cancelButtonClickListener);
		} else {
			btClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommandHandlerSendMessage(1);
				}
			});
		}

		return dialog;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setOnCancelButtonClickListener(
			View.OnClickListener cancelButtonClickListener) {
		this.cancelButtonClickListener=cancelButtonClickListener;
	}

	public void setListviewitemClickListener(AdapterView.OnItemClickListener listviewitemClickListener) {
		this.listviewitemClickListener = listviewitemClickListener;
	}
	

	public void setTitle(String title) {
		mTitle=title;
	}


	public String getSelectid() {
		return selectid;
	}

	public void setSelectid(String id) {
		selectid=id;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setItems02(String[][] items02) {
		this.items02 = items02;
	}

	/**
	 * リストビューのAdapter用データ項目定義クラス
	 *
	 */
	class listviewOneData{
		/**
		 * A one-element array for plain items, or a two-element key/value array for items02 rows.
		 */
		private String[] itemData;
		public void setItemData(String[] itemData) {
			this.itemData = itemData;
		}
		public String[] getItemData() {
			return itemData;
		}
	}

	/**
	 * リストビュー用のArrayAdapter
	 *
	 */
	class listviewAapter extends ArrayAdapter<listviewOneData>{
		static final String TAG = "listviewAapter";
		class ViewHolder {
			TextView name1;
		}

		private LayoutInflater inflater;
		private Resources r;

		/**
		 * Position drawn with a light blue background; -1 highlights none. A change shows only
		 * when the list is next drawn, for example after notifyDataSetChanged.
		 */
		private int SelectedPosition=-1;

		// Adapter：データをどのように View に適用するかを決定するクラス
		public listviewAapter(Context context, List<listviewOneData> list) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, list);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			r = context.getResources();
		}

		//　表示する View を生成するメソッド
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Viewの生成
			ViewHolder holder;
			// Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				// 再利用可能な View がなければ新規 Inflate を行う。
				convertView = inflater.inflate(R.layout.listview_dialog_row, parent, false);
				// 処理の高速化を図るためにViewオブジェクトをメモリ上に保持しおく
				holder = new ViewHolder();
				holder.name1 = (TextView) convertView.findViewById(R.id.listview_itemname);
				convertView.setTag(holder);// Viewに付加情報としてセットする
			} else {
				// 既存 View の再利用と、セットされたタグからのViewオブジェクト取得
				holder = (ViewHolder) convertView.getTag();
			}
			// View の表示に必要なデータの取得
			listviewOneData item = getItem(position);
			// リストで選択状態になっている行に色を付ける
			if(SelectedPosition==position) {
				// Both branches set a colour because a recycled row may still carry the highlight
				// of another position.
				convertView.setBackgroundColor(r.getColor( R.color.lightblue));
			} else {
				convertView.setBackgroundColor(r.getColor( R.color.transparent ));
			}
			if (item  != null) {
				String[] data= item.getItemData();
				// 文字の描画
				if(data.length==1) {
					holder.name1.setText(data[0]);
				} else if(data.length==2) {
					holder.name1.setText(data[1]);
				}
			}
			return convertView;
		}
		
		/**
		 * 選択位置のセット
		 * @param position 選択位置
		 */
		public void setSelectedPosition(int position) {
			SelectedPosition=position;
		}

	}


    /**
     * Message送信
     */
    private void CommandHandlerSendMessage(int type) {
        // The message is delivered later on the handler's thread, after the current callback
        // finishes.
        final int what = type;
        final Object obj = null;
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        mCommandHandler.sendMessage(message);
    }

	
	/**
	 * コマンド用ハンドラ
	 */
	private Handler mCommandHandler = new Handler() {
			// The no-argument Handler binds to the looper of the thread that creates the fragment.
			// A what of 1 dismisses the fragment, and any other value is ignored.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: {
						dismiss();
						break;
					}
					default:
						break;
				}
			}
	};

}
