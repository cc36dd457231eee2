/*
 * Shows one image from a folder with a draggable text box over it, then merges the text onto that
 * image at the stamp size and writes the result as the graphic logo. onCreateView wires the
 * buttons, image view and font spinner, then lists the image's sibling files and finds its index.
 * Last, it adds the editable text layer. The files array and the foot index are shared by loading,
 * swiping and saving. The back button opens a confirm dialog: confirming opens a progress dialog,
 * and when it finishes the receipt database is updated and ReceiptFragment replaces this screen,
 * while declining returns at once.
 */
package jp.co.dradania.exconnect.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File047GLOGO;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.component.ReceiptDB;
import jp.co.dradania.exconnect.setting.dialog.OnProgressBarDialogExecuteListener;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.logic.StampEnum;
import jp.co.dradania.exconnect.setting.util.CanvasObject;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.MergeImage;
import jp.co.dradania.exconnect.setting.view.DragLayout;
import jp.co.dradania.exconnect.setting.view.ZoomEditText;

public class StampImageFragment extends CustomFragment implements View.OnTouchListener,AdapterView.OnItemSelectedListener,OnProgressBarDialogExecuteListener {
    private String imagePath;
    private StampEnum stampEnum;
    private ImageView imageViewStamp;

    private Button buttonPrevious;
    private Button buttonNext;
    private float downX;
	/**
	 * Index into files of the image now shown; initData sets it and the buttons and swipe move it.
	 */
	private int foot = 0;
    /**
     * Entries of the image's parent directory, in the order listFiles returns them.
     */
    private File[] files;
    private ZoomEditText editText;
    private DragLayout layout;

    /**
     * Scroll offset handed back to the new ReceiptFragment so the receipt screen opens at the same
     * position.
     */
    private int scrollViewReceiptScrollY = 0;
    /**
     * imagePath must name a file whose parent directory can be listed, because initData calls
     * listFiles on that parent and reads its length.
     */
    public StampImageFragment(String imagePath, StampEnum stampEnum){
        this.imagePath = imagePath;
        this.stampEnum = stampEnum;
    }
    /**
     * initButton and initImageView must run before initData, because setImage loads into
     * imageViewStamp and checkButtonVisible changes both buttons.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localObject = paramLayoutInflater.inflate(R.layout.setting_stamp_image_container, paramViewGroup, false);
		initButton(localObject);
		initImageView(localObject);
		initSpiner(localObject);
		initData();
		initDragLayout(localObject);
        return localObject;
    }

	private void initImageView(View view) {
		imageViewStamp = (ImageView) view.findViewById(R.id.imageViewStamp);
		imageViewStamp.setOnTouchListener(this);
	}

    private void initDragLayout(View paramView){
        layout = (DragLayout) paramView.findViewById(R.id.drayLayoutStampTitle);
        layout.setDefaultSize(500,300);
        // The text layer fills the whole DragLayout, so resizing the layout resizes the editable
        // area.
        editText = new ZoomEditText(getActivity());
        editText.setTextSize(20);
        editText.setTextColor(Color.BLACK);
        editText.setBackground(null);
        editText.requestFocus();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);
        layout.addDragView(editText);
    }

    private void initSpiner(View view) {
        Spinner spinerEditTypeface = (Spinner) view.findViewById(R.id.spinerEditTypeface);
        spinerEditTypeface.setOnItemSelectedListener(this);
    }

	private void initButton(View view){
		buttonPrevious = (Button) view.findViewById(R.id.buttonPrevious);
		buttonNext = (Button) view.findViewById(R.id.buttonNext);
		buttonPrevious.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		Button buttonBack = (Button) view.findViewById(R.id.buttonImageBack);
		buttonBack.setOnClickListener(this);
	}
    
	/**
	 * Finds imagePath among its siblings by exact path string: with a.png, b.png and c.png listed
	 * in that order and imagePath naming b.png, foot becomes 1. If no path matches, foot keeps its
	 * earlier value, which is 0 on first use.
	 */
	private void initData(){
		File file = new File(imagePath);
		files = file.getParentFile().listFiles();
		for(int i=0; i<files.length; i++){
			if(files[i].getPath().equals(imagePath)){
				foot = i;
			}
		}
		setImage();
	}
	
	/**
	 * Glide loads the file into the view asynchronously, so the image may appear after this
	 * returns.
	 */
	private void setImage(){
		Glide.with(this).load(files[foot]).into(imageViewStamp);
		checkButtonVisible();
	}
	
	/**
	 * Previous and next first close the keyboard, then step foot by one and reload; the back
	 * button only asks for confirmation, passing its view id as the dialog code.
	 */
	public void onClick(View paramView) {
		super.onClick(paramView);
        int tViewId = paramView.getId();
        switch(tViewId){
            case R.id.buttonPrevious:
            	hideSoftInput(paramView);
                this.foot --;
            	setImage();
                break;
            case R.id.buttonNext:
            	hideSoftInput(paramView);
                this.foot ++;
            	setImage();
                break;
            case R.id.buttonImageBack:
                showConfirmDialog(tViewId);
                break;
        }
    }

    /**
     * Hides both step buttons after every image load, whatever the index.
     */
    private void checkButtonVisible(){
		buttonPrevious.setVisibility(View.GONE);
		buttonNext.setVisibility(View.GONE);
    }

    private void showConfirmDialog(int tViewId) {
        String title = getString(R.string.setting_stamp_cofirm_title);
        String message = getString(R.string.setting_stamp_cofirm_message);
        WarningConfirmDialog warningindialog = new WarningConfirmDialog(this, tViewId, title, message,false);
        warningindialog.show();
    }

    /**
     * Decodes the chosen file at full size and asks MergeImage for a bitmap of the stamp's scaled
     * size. The text layer is added only while the layout is visible. Its scale is the stamp size
     * divided by the on-screen view size: for a stamp width of 400 and a view width of 800,
     * scaleWidth is 0.5. The layout's x and y are truncated to int before merging.
     */
    private byte[] save(){
        // merge the text layer onto the selected image, scaled to the stamp size
        Bitmap bitmap = BitmapFactory.decodeFile(files[foot].getPath());
        MergeImage mergeImage = new MergeImage();
        List<CanvasObject> listCanvasObject = new ArrayList<>();
        if(layout.getVisibility() == View.VISIBLE){
            float scaleWidth = (float)stampEnum.getScaleWidth() / imageViewStamp.getWidth();
            float scaleHeight = (float)stampEnum.getScaleHeight() / imageViewStamp.getHeight();
            listCanvasObject.add(new CanvasObject((int)layout.getX(),(int) layout.getY(),scaleWidth,scaleHeight,layout));
        }
        return MergeImage.saveBitmap(mergeImage.createBitmap(
                stampEnum.getScaleWidth(),
                stampEnum.getScaleHeight(),
                bitmap,
                listCanvasObject));
    }

    /**
     * The code given here is the id from the confirm dialog, which onWarningConfirmDialogResult
     * passes through.
     */
    private void showProgressBarDialog(int code){
        ProgressBarDialog progressBarDialog = new ProgressBarDialog(this, "", code);
        progressBarDialog.setLoadMode(LoadMode.NORMAL);
        progressBarDialog.show();
    }

    /**
     * Consumes every touch on the image view and closes the keyboard, so touches on the image go
     * no further.
     */
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        hideSoftInput(paramView);
        return true;
    }

    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        switch (paramInt) {
            default:
                break;
            case 0: //標準
                editText.setTypeface(Typeface.DEFAULT);
                break;
            case 1: //太字
                editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case 2: //斜め
                editText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> paramAdapterView) {

    }

    /**
     * Uses the touched view's window token; HIDE_NOT_ALWAYS leaves open a keyboard the user opened
     * explicitly.
     */
    private void hideSoftInput(View paramView){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(paramView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A horizontal move of more than 10 pixels counts as a swipe: down at 100 and up at 50 gives
     * 50 + 10 < 100, so the next file is shown. Swiping right shows the previous file. The index
     * stays within 0 and files.length - 1.
     */
    private void onSwitcherScrollTo(MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = paramMotionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                float upX = paramMotionEvent.getX();
                if (downX < upX - 10) {
                    if (foot > 0) {
                        foot--;
                        setImage();
                    }
                } else if (upX + 10 < downX) {
                    if (foot < files.length - 1) {
                        foot++;
                        setImage();
                    }
                }
                break;

        }

    }

    /**
     * On confirm, the layout's control buttons and the text cursor are hidden, so neither shows on
     * the layout that save passes to the merge. Then the progress dialog starts. A negative answer
     * to the back prompt returns without saving.
     */
    public void onWarningConfirmDialogResult(int code, DialogAction action) {
        super.onWarningConfirmDialogResult(code, action);
        if(action == DialogAction.POSITIVE){
            layout.changeButtonVisibleStatus(View.INVISIBLE);
            editText.setCursorVisible(false);
            showProgressBarDialog(code);
        }else if(code == R.id.buttonImageBack){
            receiptRegisterContainer();
        }
    }

    /**
     * Runs after the progress dialog finishes: the receipt database is marked updated with true,
     * then the receipt screen is shown again.
     */
    public void onProgressBarResult(int code) {
        super.onProgressBarResult(code);
        new ReceiptDB(getActivity()).update(true);
        receiptRegisterContainer();
    }

    /**
     * Builds a new ReceiptFragment each time, sets the saved scroll offset, and replaces the
     * register container under the tag "ReceiptFragment".
     */
    private void receiptRegisterContainer(){
        ReceiptFragment receiptFragment = new ReceiptFragment();
        receiptFragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layoutRegisterCotainer, receiptFragment, "ReceiptFragment").commit();
    }

    /**
     * Merges the image and text and writes the bytes; paramInt is not used.
     */
    public void exec(int paramInt) {
        byte[] arrayOfByte = save();
        writeBytesToFile(arrayOfByte);
    }

    /**
     * The calendar stays hidden on this screen.
     */
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Opens the register files through FileHelper and stores the merged bytes as the graphic logo
     * through File047GLOGO.
     */
    private void writeBytesToFile(byte[] paramArrayOfByte) {
        FileAll localFileAll = FileHelper.getRegFileAll();
        new File047GLOGO(localFileAll) .writeGraphicLogo(paramArrayOfByte);
    }

    protected void onMachineChanged() {

    }

    /**
     * Set this before the fragment leaves so receiptRegisterContainer can pass the offset on;
     * otherwise it stays 0.
     */
    public void setScrollViewReceiptScrollY(int scrollY){
        this.scrollViewReceiptScrollY = scrollY;
    }
}
