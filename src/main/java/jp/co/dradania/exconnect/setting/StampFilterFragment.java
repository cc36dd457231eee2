/*
 * Lets the user turn a stamp bitmap into black and white at an adjustable threshold, lay a
 * draggable text box over it, and write the merged result into a register logo or address file.
 * The constructor fixes the output size from the machine type and stamp kind, and onCreateView
 * builds the views and queues a first black-and-white pass. Long-running work goes through
 * ProgressBarDialog with a view id as the request id; exec and onProgressBarResult branch on that
 * same id. The progress and progressBitmap fields carry the threshold and the result between those
 * two steps. Confirming runs save and writeBytesToFile, then replaces this fragment with
 * ReceiptFragment.
 */
package jp.co.dradania.exconnect.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File047GLOGO;
import jp.co.dradania.exconnect.regfile.logical.File083RECEIPTADDRESS;
import jp.co.dradania.exconnect.regfile.logical.File085INVOICELOGO;
import jp.co.dradania.exconnect.regfile.logical.File086INVOICEADDRESS;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.component.ReceiptDB;
import jp.co.dradania.exconnect.setting.dialog.OnProgressBarDialogExecuteListener;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.ImageSize;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.logic.StampEnum;
import jp.co.dradania.exconnect.setting.logic.StampFilterAction;
import jp.co.dradania.exconnect.setting.util.CanvasObject;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.MergeImage;
import jp.co.dradania.exconnect.setting.view.DragLayout;
import jp.co.dradania.exconnect.setting.view.ZoomEditText;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;

/**
 * レシート画像に対して後編集を行う画面
 * <ul>
 * <li>画像にテキストを追加する({@link #action} == StampFilterAction.TEXT)
 * </ul>
 */
public class StampFilterFragment extends CustomFragment implements
        View.OnKeyListener,
        SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener,
        OnProgressBarDialogExecuteListener,
        View.OnTouchListener {

    /**
     * フィルタ画像
     */
    public Bitmap imageBitmap;

    /**
     * 処理種類
     */
    public StampFilterAction action;
    /**
     * Stamp kind; it selects the output size in the constructor and onMachineChanged, the rotation
     * in save, and the target file in writeBytesToFile.
     */
    public StampEnum stampEnum;

    // ドラッグレイアウト
    public DragLayout layout;
    // 編集テキスト
    public ZoomEditText editText;
    // 字体種類
    private Spinner spinerFilterEditTypeface;
    // 機種
    private RegSetType mRegSetType = RegSetType.NONE;

    // 各素材イメージ欄
    public ImageView imageViewCutFilter;
    // 合成パーツ
    private LinearLayout layoutButtonGrayBlack;
    // 白黒シークバー
    private SeekBar seekBar;
    // 進捗値
    private int progress;

    // スタンプ画像サイズ
    public int scaleWidth = 0;
    /**
     * scaleWidth and scaleHeight are the pixel size of the saved stamp, and also the aspect ratio
     * used to size the image view in loadImage.
     */
    public int scaleHeight = 0;
    /**
     * Passed on to ReceiptFragment so the receipt screen can come back at the same scroll
     * position.
     */
    private int scrollViewReceiptScrollY = 0;

    /**
     * Result of the latest black-and-white pass; exec fills it and onProgressBarResult shows it,
     * and it stays null if the pass could not run.
     */
    private Bitmap progressBitmap;
    //オープン時のハンドラ
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper after onCreateView returns, because sendMessage only queues the
        // message; by then the views are inflated, though they may not be measured yet.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    layoutButtonGrayBlack.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    // Threshold 5 is the middle of the 0 to 10 seek bar range, and it is stored in
                    // the field because exec reads the field rather than the bar.
                    progress = 5;
                    seekBar.setProgress(progress);
                    showProgressBarDialog(R.id.textViewBlackWhite);
                    break;
            }
        }
    };

    /**
     * Leaves imageBitmap null and both sizes 0, so loadImage does nothing for an instance built
     * this way.
     */
    public StampFilterFragment() {
    }

    /**
     * コンストラクタ
     *
     * @param imageBitmap フィルタ画像
     */
    public StampFilterFragment(Bitmap imageBitmap, StampEnum stampEnum) {
        this.imageBitmap = imageBitmap;
        this.stampEnum = stampEnum;
        // The machine type must be read before the height lookup, which depends on it; the width
        // depends on the stamp kind only.
        this.mRegSetType = RegConnectInfo.checkRegSetType();
        this.scaleHeight = ImageSize.getPopScaleHeight(mRegSetType, stampEnum);
        this.scaleWidth = ImageSize.getPopScaleWidth(stampEnum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Call order below matters: loadImage uses imageViewCutFilter from initImageView, and the
        // queued message uses the seek bar and panel from initTextView.
        View view = inflater.inflate(R.layout.setting_stamp_filter_container, container, false);
        //初期アクションタイプテキストを初期値にする
        this.action = StampFilterAction.TEXT;

        // 各素材イメージ追加
        initImageView(view);

        // 白黒・グレー追加
        initTextView(view);

        // 確定ボタン追加
        initButton(view);

        //画像
        loadImage(this.getGrayTransformations());

        // ドラック追加
        initDragLayout(view);

        //キーイベントを受け取るためフォーカスを設定
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and focused, or onKey never receives key events.
        view.requestFocus();
        view.setOnKeyListener(this);

        //Handlerを設定して表示遅延
        CommandHandlerSendMessage(1);
        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // The back-key branch is empty and onKey returns false, so every key, back included, goes
        // on to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
        }
        return false;
    }

    /**
     * 各素材イメージ追加
     */
    private void initImageView(View view) {
        // Touching the image closes the soft keyboard opened for the text box, via onTouch.
        imageViewCutFilter = (ImageView) view.findViewById(R.id.imageViewStampCutFilter);
        // ImageViewタッチ、ソフトキーを隠す
        imageViewCutFilter.setOnTouchListener(this);
    }

    /**
     * ドラック追加
     */
    private void initDragLayout(View view) {
        layout = (DragLayout) view.findViewById(R.id.drayLayoutFilterTitle);
        // Default size of the text box before changeDrayLayoutVisible clamps it to the image.
        layout.setDefaultSize(500, 300);
        // 編集テキスト
        editText = new ZoomEditText(getActivity());
        // 文字の大きさ
        editText.setTextSize(20);
        // 文字色
        editText.setTextColor(Color.BLACK);
        // Viewサイズ
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 編集テキストを追加
        editText.setLayoutParams(params);
        // EditTextに枠線を消す
        editText.setBackground(null);
        // The text layer starts GONE and only becomes VISIBLE through the text button; save merges
        // it only while it is VISIBLE.
        layout.addDragView(editText);

        layout.setVisibility(View.GONE);

        // 字体を追加
        spinerFilterEditTypeface = (Spinner) view.findViewById(R.id.spinerFilterEditTypeface);
        // The typeface spinner stays hidden until the text layer is shown.
        spinerFilterEditTypeface.setOnItemSelectedListener(this);
        // 非表示
        spinerFilterEditTypeface.setVisibility(View.INVISIBLE);
    }

    /**
     * 白黒・グレー追加
     */
    private void initTextView(View view) {
        // 合成パーツ
        layoutButtonGrayBlack = (LinearLayout) view.findViewById(R.id.layoutButtonGrayBlack);
        // The gray/black panel starts hidden; its two text views are wired to onClick below.
        layoutButtonGrayBlack.setVisibility(View.INVISIBLE);

        // 白黒
        TextView textViewBlackWhite = (TextView) view.findViewById(R.id.textViewBlackWhite);
        textViewBlackWhite.setText(getString(R.string.text_stamp_black_white));
        textViewBlackWhite.setOnClickListener(this);

        // グレー
        TextView textViewGray = (TextView) view.findViewById(R.id.textViewGray);
        textViewGray.setText(getString(R.string.text_stamp_gray));
        textViewGray.setOnClickListener(this);

        // シークバー
        seekBar = (SeekBar) view.findViewById(R.id.seekbarGray);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar range 0 to 10 is the range of thresholds passed to MergeImage.convertToBMW
        // through getBlackWhite.
        seekBar.setMax(10);
        // 非表示
        seekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 確定ボタン追加
     */
    private void initButton(View view) {
        // QRコード用ボタン
        Button buttonQRLink = (Button) view.findViewById(R.id.buttonQRLink);
        // The QR and barcode buttons of the shared layout are hidden; only the text, gray/black
        // and confirm buttons are wired.
        buttonQRLink.setVisibility(View.INVISIBLE);
        // バーコードボタン
        Button buttonBarLink = (Button) view.findViewById(R.id.buttonBarLink);
        buttonBarLink.setVisibility(View.INVISIBLE);
        // テキストボタン
        Button buttonTitleInput = (Button) view.findViewById(R.id.buttonTitleInput);
        buttonTitleInput.setOnClickListener(this);
        // 白黒・灰色ボタン
        Button buttonGrayBlack = (Button) view.findViewById(R.id.buttonGrayBlack);
        buttonGrayBlack.setOnClickListener(this);
        //確定ボタン
        Button buttonNZFilterBack = (Button) view.findViewById(R.id.buttonFilterBack);
        buttonNZFilterBack.setOnClickListener(this);
        // The gray/black button is removed from the layout, so its onClick case is reached only if
        // something makes it visible.
        buttonGrayBlack.setVisibility(View.GONE);
    }

    /**
     * グレー操作
     */
    public MultiTransformation getGrayTransformations() {
        // Glide applies these in order: grayscale first, then fit-center scaling.
        MultiTransformation multiTransformation = new MultiTransformation(
                new GrayscaleTransformation(getActivity()),
                new FitCenter(getActivity()));
        return multiTransformation;
    }

    /**
     * フィルター処理
     *
     * @return 白黒のBitmap
     */
    public Bitmap getBlackWhite(int th) {
        // Each pass starts from the untouched source bitmap, so moving the threshold back and
        // forth does not add up earlier passes.
        Bitmap originalBitmap = imageBitmap;
        int imageViewWidth = imageViewCutFilter.getWidth();
        int imageViewHeight = imageViewCutFilter.getHeight();

        // Before layout the image view reports 0 by 0; returning null makes onProgressBarResult
        // keep the current image.
        if (imageViewWidth == 0 || imageViewHeight == 0) {
            return null;
        }
        // 画像を画面サイズに合わす
        return MergeImage.convertToBMW(originalBitmap, imageViewWidth, imageViewHeight, th);
    }

    /**
     * 画像を読み込
     *
     * @param multiTransformation
     */
    private void loadImage(MultiTransformation multiTransformation) {
        // With no bitmap nothing is shown and the view keeps its layout size.
        if (null != imageBitmap) {

            //画面サイズを取得
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            //imageView画面のレイアウトを取得
            ViewGroup.LayoutParams layoutParams = imageViewCutFilter.getLayoutParams();

            // FIT_START draws the bitmap from the top-left corner of the area sized below.
            imageViewCutFilter.setScaleType(ImageView.ScaleType.FIT_START);
            //設定イラストをセット
            imageViewCutFilter.setImageBitmap(imageBitmap);

            //イラスト用領域の比率を設定する
            layoutParams.height = scaleHeight * (screenWidth) / scaleWidth;
            layoutParams.width = screenWidth;

            //ライアウト領域を設定する
            // ライアウト領域を取得
            Toolbar tabIndicatorAr = (Toolbar) getActivity().findViewById(R.id.toolbar);
            // A bar that is missing from the activity counts as 0 height, and so does one not yet
            // laid out.
            int tabIndicatorArHeight = 0;
            if (null != tabIndicatorAr) {
                tabIndicatorArHeight = tabIndicatorAr.getHeight();
            }
            LinearLayout tabMachineAr = (LinearLayout) getActivity().findViewById(R.id.tabMachineArea);
            int tabMACHINEArHeight = 0;
            if (null != tabMachineAr) {
                tabMACHINEArHeight = tabMachineAr.getHeight();
            }
            LinearLayout tabCategoryAr = (LinearLayout) getActivity().findViewById(R.id.tabCategoryArea);
            int tabCategoryArHeight = 0;
            if (null != tabCategoryAr) {
                tabCategoryArHeight = tabCategoryAr.getHeight();
            }

            // These three values are in dp and become pixels through the display density below.
            int divideHeight = 30;
            int extraDivideHeight = 60;
            int buttonAreaHeight = 48;

            // What remains is the height left for the image after the toolbar, machine tabs and
            // category tabs.
            screenHeight = screenHeight - tabIndicatorArHeight - tabMACHINEArHeight - tabCategoryArHeight;
            // Each dp value is scaled and truncated on its own; at density 3 this removes 90 + 180
            // + 144 = 414 pixels, so 1920 becomes 1506 when the bars report 0.
            screenHeight = screenHeight - (int) (displayMetrics.density * divideHeight) - (int) (displayMetrics.density * extraDivideHeight) - (int) (displayMetrics.density * buttonAreaHeight);
            // A stamp too tall to fit is scaled down by height instead; with scaleWidth 400,
            // scaleHeight 800 and 1506 available, width becomes 400*1506/800 = 753 and height
            // 1506.
            if (layoutParams.height > screenHeight) {
                layoutParams.width = scaleWidth * (screenHeight) / scaleHeight;
                layoutParams.height = screenHeight;
            }
            imageViewCutFilter.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below only adds this screen's cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buttonTitleInput:
                changeDrayLayoutVisible();
                break;
            //グレーと白黒を押したとき
            case R.id.buttonGrayBlack: {
                changeLayoutButtonGrayBlackVisible();
                break;
            }
            case R.id.textViewGray: {
                // Gray resets the view size and switches the panel; the view keeps the bitmap it
                // already holds.
                loadImage(getGrayTransformations());
                changeLayoutButtonGrayBlackVisible();
                break;
            }
            case R.id.textViewBlackWhite: {
                changeLayoutButtonGrayBlackVisible();
                // This only moves the bar; onProgressChanged is empty, so no new image is made
                // until a drag ends in onStopTrackingTouch.
                seekBar.setProgress(5);
                break;
            }
            case R.id.buttonFilterBack: {
                //確認ダイアログ表示処理
                showConfirmDialog(v.getId());
                break;
            }
            default:
                break;
        }
    }

    /**
     * ImageViewタッチ、ソフトキーを隠す
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch go on to other handlers after the keyboard is hidden.
        hideSoftInput(v);
        return false;
    }

    /**
     * ソフトキーを隠す
     */
    private void hideSoftInput(View v) {
        // getContext is read at call time, so this needs the fragment to be attached.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 確認ダイアログ表示処理
     */
    public void showConfirmDialog(int id) {
        String title = getString(R.string.setting_stamp_cofirm_title);
        String message = getString(R.string.setting_stamp_cofirm_message);
        // The view id is the request id, so the answer can be matched to the button that asked.
        new WarningConfirmDialog(this, id, title, message, false).show();
    }

    /**
     * 処理中ダイアログ表示処理
     */
    public void showProgressBarDialog(int id) {
        // The dialog gets this fragment as listener and the request id; exec and
        // onProgressBarResult branch on that id.
        ProgressBarDialog d = new ProgressBarDialog(this, "loading", id);
        d.setLoadMode(LoadMode.NORMAL);
        d.show();
    }

    @Override
    public void onWarningConfirmDialogResult(int requestId, DialogAction result) {
        // 保存処理
        if (result == DialogAction.POSITIVE) {
            // カーソルを隠す
            editText.setCursorVisible(false);
            // Cursor and drag handles are hidden before the progress dialog runs save, which
            // passes the layout itself into the merge.
            layout.changeButtonVisibleStatus(View.INVISIBLE);
            // 処理中ダイアログ表示
            showProgressBarDialog(requestId);
        } else if (requestId == R.id.buttonFilterBack) {
            //保存しない場合レシート表示画面へ戻る
            receiptRegisterContainer();
        }
    }

    @Override
    public void onProgressBarResult(int requestId) {
        // Runs after exec for the same id; the receipt record is updated first, then the screen is
        // switched.
        if (requestId == R.id.buttonFilterBack) {
            //閉じる
            new ReceiptDB(getActivity()).update(true);
            receiptRegisterContainer();
        } else if (requestId == R.id.textViewBlackWhite) {
            //シークバーを動かした後の処理
            if (null != progressBitmap) {
                imageViewCutFilter.setImageBitmap(progressBitmap);
            }
        }
    }

    /**
     * レシートの登録画面へ
     */
    public void receiptRegisterContainer() {
        ReceiptFragment fragment = new ReceiptFragment();
        // The scroll position is handed on before the transaction so ReceiptFragment can restore
        // it.
        fragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);

        // replace removes this fragment, which ends in onDestroyView and recycles imageBitmap.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutRegisterCotainer, fragment, "ReceiptFragment")
                .commit();
    }

    /**
     * 編集結果を合成して保存用データにする
     */
    private byte[] save(StampFilterFragment parent) {
        //キャンバスを生成
        MergeImage mergeImage = new MergeImage();
        //画像をBitmapにする
        Bitmap buttom = null;
        // A Glide drawable exposes its bitmap directly; anything else is captured from the view's
        // drawing cache.
        Drawable drawable = imageViewCutFilter.getDrawable();
        if (drawable instanceof GlideBitmapDrawable) {
            buttom = ((GlideBitmapDrawable) drawable).getBitmap();
        } else {
            ImageView imageView = imageViewCutFilter;
            // キャッシュを取得
            imageView.setDrawingCacheEnabled(true);
            buttom = imageView.getDrawingCache();
        }
        List<CanvasObject> objs = new ArrayList<CanvasObject>();
        // GONEの場合（表示されていない場合）入れない
        if (layout.getVisibility() == View.VISIBLE) {
            // ImageViewのサイズからリサイズのパーセント計算
            float zoomDuoX = (float) scaleWidth / imageViewCutFilter.getWidth();
            float zoomDuoY = (float) scaleHeight / imageViewCutFilter.getHeight();
            // Position is taken in the parent's pixels and scaled later by the factors above.
            int x = (int) layout.getX();
            int y = (int) layout.getY();
            objs.add(new CanvasObject(x, y, zoomDuoX, zoomDuoY, layout));
        }

        // The output is always scaleWidth by scaleHeight, whatever size the view has on screen.
        Bitmap result = mergeImage.createBitmap(scaleWidth, scaleHeight, buttom, objs);
        // キャッシュを無効化
        imageViewCutFilter.setDrawingCacheEnabled(false);
        // Rotated stamps use the height, others the width, in integer eighths, so 404 / 8 gives 50
        // and the remainder is dropped.
        return MergeImage.saveBitmap(result, stampEnum.getRotationMode() ? scaleHeight / 8 : scaleWidth / 8, stampEnum.getRotationMode());
    }


    // ---------------------------------------------------
    // --- 画面変更 ---//
    // ---------------------------------------------------

    /**
     * 白黒・灰色画面変更
     */
    private void changeLayoutButtonGrayBlackVisible() {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is made VISIBLE, and a visible
        // one is made INVISIBLE.
        if (layoutButtonGrayBlack.getVisibility() != View.VISIBLE) {
            layoutButtonGrayBlack.setVisibility(View.VISIBLE);
        } else {
            layoutButtonGrayBlack.setVisibility(View.INVISIBLE);
        }
        // 画面自動変更
        layoutButtonGrayBlack.setVisibility(View.GONE);
    }

    /**
     * テキスト画面変更
     */
    private void changeDrayLayoutVisible() {
        // Opening the text box gives it focus and the cursor; closing it hides the box and spinner
        // but keeps the typed text.
        if (layout.getVisibility() != View.VISIBLE) {
            // カーソル表示
            editText.setCursorVisible(true);
            editText.setFocusable(true);
            // 入力エリアにフォーカスを合わせる
            editText.requestFocus();
            layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            int layoutWidth = layoutParams.width;
            ViewGroup.LayoutParams imageParams = imageViewCutFilter.getLayoutParams();
            int imageWidth = imageParams.width;
            boolean flag = false;
            // The box is kept 10 px inside the image; with a 400 by 200 image and a 500 by 300 box
            // it becomes 390 by 190.
            if (imageWidth < layoutWidth) {
                layoutParams.width = imageWidth - 10;
                flag = true;
            }
            int layoutHeight = layoutParams.height;
            int imageHeight = imageParams.height;
            if (imageHeight < layoutHeight) {
                layoutParams.height = imageHeight - 10;
                // The minimum height follows the clamped height so the box cannot be forced taller
                // than the image.
                layout.setMinHeight(layoutParams.height);
                flag = true;
            }
            // The maximum width is set on every opening, even when the current width already fits.
            layout.setMaxWidth(imageWidth - 10);

            // Layout params are written back only when a dimension was clamped.
            if (flag) {
                layout.setLayoutParams(layoutParams);
            }
            layout.changeButtonVisibleStatus(View.VISIBLE);
            // 字体選択ボックス表示表示
            spinerFilterEditTypeface.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            spinerFilterEditTypeface.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * シークバー画面変更
     */
    private void changeSeekBarVisible(int id) {
        if (id == R.id.textViewBlackWhite) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 操作した値を進捗画面に表す
        this.progress = seekBar.getProgress();
        // Each release starts a new pass through the progress dialog, ending in
        // onProgressBarResult.
        showProgressBarDialog(R.id.textViewBlackWhite);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Only the first three spinner positions set a typeface; any other position leaves the
        // current one.
        switch (position) {
            case 0:
                editText.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case 2:
                editText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {

    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * 画面が破棄されたとき
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //imageView破棄
        imageViewCutFilter.destroyDrawingCache();
        Glide.clear(imageViewCutFilter);
        // The bitmap passed to the constructor is recycled here, so no caller may use it once this
        // view is destroyed.
        MergeImage.recycleBitmap(imageBitmap);
    }

    @Override
    public void exec(int requestId) {
        // Runs between the dialog's show and onProgressBarResult for the same request id.
        if (requestId == R.id.buttonFilterBack) {
            //テキストのときのみ保存する
            if (this.action == StampFilterAction.TEXT) {
                byte[] bytes = save(this);
                writeBytesToFile(bytes);
            }
        } else if (requestId == R.id.textViewBlackWhite) {
            //白黒を変化するとき
            progressBitmap = getBlackWhite(progress);
        }
    }

    /**
     * 画像加工後Fileへ書き込み
     *
     * @param bytes
     */
    public void writeBytesToFile(byte[] bytes) {
        // A receipt stamp is written on every machine type; the other three stamp kinds are
        // written only on the two listed types.
        if (stampEnum == StampEnum.RECEIPTSTAMP) {
            // Each branch reads a fresh FileAll from FileHelper before building its file object.
            FileAll regFileAll = FileHelper.getRegFileAll();
            File047GLOGO logo = new File047GLOGO(regFileAll);
            logo.writeGraphicLogo(bytes);
        } else if (mRegSetType == RegSetType.EY240JP || mRegSetType == RegSetType.EY220JP) {
            if (stampEnum == StampEnum.RECEIPTADDRESS) {
                FileAll regFileAll = FileHelper.getRegFileAll();
                File083RECEIPTADDRESS logo = new File083RECEIPTADDRESS(regFileAll);
                logo.writeGraphicAddress(bytes);
            } else if (stampEnum == StampEnum.INVOICESTAMP) {
                FileAll regFileAll = FileHelper.getRegFileAll();
                File085INVOICELOGO logo = new File085INVOICELOGO(regFileAll);
                logo.writeGraphicLogo(bytes);
            } else if (stampEnum == StampEnum.INVOICEADDRESS) {
                FileAll regFileAll = FileHelper.getRegFileAll();
                File086INVOICEADDRESS logo = new File086INVOICEADDRESS(regFileAll);
                logo.writeGraphicAddress(bytes);
            }
        }
    }

    /**
     * Message送信処理
     *
     * @param said メッセージ種別
     */
    private void CommandHandlerSendMessage(int said) {
        // The message is queued on the main looper, so handleMessage runs after the current call
        // returns.
        Message msgMessage = new Message();
        msgMessage.what = said;
        msgMessage.obj = null;
        mCommandHandler.sendMessage(msgMessage);
    }

    /**
     * レシート画面に戻る時のスクロール位置を設定する
     *
     * @param scrollViewReceiptScrollY
     */
    public void setScrollViewReceiptScrollY(int scrollViewReceiptScrollY) {
        this.scrollViewReceiptScrollY = scrollViewReceiptScrollY;
    }

    @Override
    protected void onMachineChanged() {
        // The machine type and the stamp sizes that depend on it are refreshed here.
        this.mRegSetType = RegConnectInfo.checkRegSetType();
        // A fragment made with the no-arg constructor has no stamp kind, so its sizes stay as they
        // are.
        if (null != stampEnum) {
            this.scaleHeight = ImageSize.getPopScaleHeight(mRegSetType, stampEnum);
            this.scaleWidth = ImageSize.getPopScaleWidth(stampEnum);
            // loadImage touches the image view and resources, so it only runs while the view
            // exists.
            if (null != getView()) {
                loadImage(getGrayTransformations());
            }
        }
    }
}
