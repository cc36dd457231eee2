/*
 * Copies the app's internal files directory tree to a folder on external storage that the user
 * chooses. copyInternalFilesStorageDirectory checks that external storage is mounted writable. It
 * then shows a dialog whose text field is prefilled with a CASIO folder under the external storage
 * root. On OK it runs the recursive copyTransfer and shows a toast when the copy completes.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class InternalFilesCopy {
	static final String TAG = "InternalFilesCopy";
	private Context mContext;
	public InternalFilesCopy(Context context){
		mContext = context;
	}

	public void copyInternalFilesStorageDirectory(){
		final String fromPath = mContext.getFilesDir()+"/";
		// Default destination only; the user can edit it in the dialog before copying.
		final String toPath = Environment.getExternalStorageDirectory().toString() + "/CASIO/";
		Log.d(TAG,"FromPath:"+fromPath);
		Log.d(TAG,"ToPath:"+toPath);
	// SDカードが読み書き可能か確認
		String state = Environment.getExternalStorageState();
		// The dialog is shown only for read-write media; read-only or missing storage just logs
		// and does nothing.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Log.d(TAG, "読み書き可能");
			final EditText editView = new EditText(mContext);
			editView.setText(toPath);
			editView.setPadding(editView.getPaddingLeft() + (int)mContext.getResources().getDimension(R.dimen.editview_paddingleftright), editView.getPaddingTop(), editView.getPaddingRight() + (int)mContext.getResources().getDimension(R.dimen.editview_paddingleftright), editView.getPaddingBottom());
			String language = Locale.getDefault().getLanguage();
			// For Arabic the field is laid out right to left, but the path text keeps
			// left-to-right direction when it starts with Latin characters.
			if(language.equals("ar")) {
				editView.setGravity(Gravity.START);
				editView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
				editView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
			}
			final MaterialDlg materialDlg = new MaterialDlg(mContext);
			materialDlg.setTitle(mContext.getString(R.string.takefiles_title));
			materialDlg.setView(editView);
			materialDlg.setPositiveButton(mContext.getString(R.string.dialog_button_ok),new MaterialDialog.SingleButtonCallback(){

				@Override
				public void onClick(final MaterialDialog dialog, final DialogAction which) {
					// Reads the edited path at click time, so whatever the user typed is the
					// destination.
					String topath = editView.getText().toString();
					try {
						copyTransfer(fromPath,topath);
						Toast.makeText(mContext, mContext.getString(R.string.takefiles_deal_end), Toast.LENGTH_SHORT).show();
					}catch (IOException e){
							e.printStackTrace();
					}
				}
			});
			materialDlg.setNegativeButton(mContext.getString(R.string.dialog_button_cancel),new MaterialDialog.SingleButtonCallback(){

				@Override
				public void onClick(final MaterialDialog dialog, final DialogAction which) {
				}
			});
			materialDlg.show();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// 読み取り可能（書き込み不可）
			Log.d(TAG, "読み取り可能（書き込み不可）");
		} else {
			// それ以外の場合は読み書き不可
			Log.d(TAG, "読み書き不可");
		}
	}

	// copy dir
	public static void copyTransfer(String formpath,String topath) throws IOException {
		// Wraps both paths as File objects and starts the recursive copy from the top directory.
		File inDirectory = new File(formpath);
		File outDirectory = new File(topath);
		copyTransfer(inDirectory, outDirectory);
	}

	/**
	 * For a directory, the destination is treated as the matching directory. For a file, the
	 * destination is the folder to copy into, or the exact target path when it already exists as a
	 * file.
	 */
	public static void copyTransfer(File inFile, File distFile) throws IOException {
		if (inFile.isDirectory()) {
			if(!distFile.exists()) {
				// Creates the whole destination chain, so a nested path that does not exist yet
				// still works.
				distFile.mkdirs();
			}
			for(File file : inFile.listFiles()) {
				if(file.isDirectory()) {
					Log.d(TAG,"ディレクトリ:"+file.getName()+","+file.getPath());
					// Each subdirectory is copied to a same-named folder under the destination,
					// keeping the tree shape.
					String outDis = distFile.getPath()+"/"+file.getName();
					copyTransfer(file,new File(outDis));
				}else{
					Log.d(TAG,"ファイル:"+file.getName()+","+file.getPath());
					// Plain files are passed the destination directory itself, and the file branch
					// then appends the file name.
					copyTransfer(file,distFile);
				}
			}
		}else{
			if(!distFile.exists()){
				// Because a missing destination is created as a directory, a file copied to a new
				// path always lands inside it under its own name.
				distFile.mkdirs();
			}
			Log.d(TAG,"ファイルコピー元:"+inFile.getName()+","+inFile.getPath());
			Log.d(TAG,"ファイルコピー先:"+distFile.getName()+","+distFile.getPath());
			File file = null;
			// An existing regular file at the destination is overwritten rather than used as a
			// folder.
			if(distFile.isDirectory()){
				file = new File(distFile.getPath()+"/"+inFile.getName());
			}else{
				file = new File(distFile.getPath());
			}
			try (FileInputStream in = new FileInputStream(inFile);
				 FileOutputStream out = new FileOutputStream(file)) {
				FileChannel inChannel = in.getChannel();
				FileChannel outChannel = out.getChannel();
				// Copies the whole file with repeated transferTo calls from offset 0. Try-with-resources
				// closes both streams even when the copy throws.
				long size = inChannel.size();
				long position = 0;
				// transferTo may copy fewer bytes than asked for, so the loop keeps going until
				// the whole file has been copied.
				while (position < size) {
					position += inChannel.transferTo(position, size - position, outChannel);
				}
			}
		}
	}

}
