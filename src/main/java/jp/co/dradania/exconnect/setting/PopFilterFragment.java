/*
 * Lets the user build a POP image on top of the inherited stamp-filter editor by overlaying either
 * a barcode for an item picked from a product list or one QR code made from typed text. The
 * inherited action field chooses the mode: each creation path sets it before resetDrayLayoutImage
 * and setZXingImage branch on it. When the back button's save is confirmed, the overlays, plus the
 * inherited text layout if visible, are merged at scaleWidth by scaleHeight and written to the
 * register file that stampEnum selects. The item list loads through
 * showProgressBarDialog(R.id.buttonBarLink), and the exec and onProgressBarResult overrides react
 * to that id. The two dialog flags stop a second input or confirm dialog from opening while one is
 * shown.
 */
package jp.co.dradania.exconnect.setting;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File078POP1;
import jp.co.dradania.exconnect.regfile.logical.File079POP2;
import jp.co.dradania.exconnect.regfile.logical.File080POP3;
import jp.co.dradania.exconnect.regfile.logical.File081POP4;
import jp.co.dradania.exconnect.regfile.logical.File082POP5;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.bean.Item;
import jp.co.dradania.exconnect.setting.component.ItemDB;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.ItemSettingAdapter;
import jp.co.dradania.exconnect.setting.logic.ItemSettingSize;
import jp.co.dradania.exconnect.setting.logic.SimpleItemAdapter;
import jp.co.dradania.exconnect.setting.logic.StampEnum;
import jp.co.dradania.exconnect.setting.logic.StampFilterAction;
import jp.co.dradania.exconnect.setting.util.CanvasObject;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.MergeImage;
import jp.co.dradania.exconnect.setting.util.ZXingUtil;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;
import jp.co.dradania.exconnect.setting.view.DragLayout;
import jp.co.dradania.exconnect.setting.view.DragListView;

/**
 * Clicks on list items become barcodes, and clicks on drag layouts select or edit the QR overlay.
 */
public class PopFilterFragment extends StampFilterFragment implements AdapterView.OnItemClickListener,DragLayout.OnDragLayoutListener {

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public PopFilterFragment() {
    }

    public PopFilterFragment(Bitmap bitmap, StampEnum stamp) {
        super(bitmap, stamp);
    }

    /**
     * Layout：layoutStampPlu(PLU)、layoutQRFilter(QR Code)、layoutFilterStamp(Stamp)、layoutPop(POP)
     *
     */
    private LinearLayout layoutStampPlu;
    private RelativeLayout layoutQRFilter, layoutFilterStamp, layoutPop;
    /**
     * POP：imageButtonBarCode(Barcode)、textViewPrice、textViewCharacter
     *
     */
    private DragLayout drayLayoutBarCode;
    /**
     * Child of drayLayoutBarCode that shows the barcode image; its bitmap is set to null when
     * generation fails.
     */
    private ImageButton imageButtonBarCode;
    /**
     * textViewBarCodeNoMessage is visible only after a failed barcode generation, and while
     * visible it is also drawn into the saved image.
     */
    private TextView textViewPrice, textViewCharacter,textViewBarCodeNoMessage;
    /**
     * ListViewPLU：Adapter、db、items、scrollViews(Title Department)
     */
    private SimpleItemAdapter adapter;
    /**
     * items is filled in place by onLoadItems and is the same list the adapter shows, so a
     * notifyDataSetChanged call is enough to display new rows.
     */
    private ItemDB db;
    private List<Item> items;
    /**
     * QRCode：DragLayout
     */
    private List<DragLayout> listQRcodes;
    /**
     * Both flags are set when a dialog opens and cleared by its result callback (or the dismiss
     * listener), so repeated taps cannot stack dialogs.
     */
    public boolean isInputTextDialogShowing;
    public boolean isConfirmDialogShowing;
    /**
     * Hidden whenever a barcode or QR code is created.
     */
    private Button buttonGrayBlack;
    /**
     * Read once in onCreateView; for EY220JP the barcode link button is hidden.
     */
    private RegSetType regSetType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first because initLayout reads imageViewCutFilter and scale
        // sizes prepared by the base class.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The lists and db must exist before initListView hands items to the adapter.
        items = new ArrayList<>();
        listQRcodes = new ArrayList<>();
        db = new ItemDB(getContext());
        this.regSetType = RegConnectInfo.checkRegSetType();
        initLayout(view);
        initButton(view);
        initDrayLayoutImageView(view);
        initListView(view);
        initTextView(view);
        /**
         * init panel field data,and load plu fied top department when buttonBarLink click
         */
        showProgressBarDialog(R.id.buttonBarLink);
        return view;
    }

    /**
     * Gives layoutPop the full screen width with a height keeping the scaleWidth:scaleHeight
     * ratio. For example, a 1080 px screen with a 2:1 scale gives 1080 by 540. If the cut-filter
     * image is narrower than the screen, layoutPop takes the image's width and height instead.
     */
    private void initLayout(View view) {
        layoutFilterStamp = (RelativeLayout) view.findViewById(R.id.layoutFilterStamp);
        layoutQRFilter = (RelativeLayout) view.findViewById(R.id.layoutQRFilter);
        layoutPop = (RelativeLayout) view.findViewById(R.id.layoutPop);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams lpPop = (RelativeLayout.LayoutParams) layoutPop.getLayoutParams();
        lpPop.width = screenWidth;
        // Multiplying by 1.0f makes the division float, so the ratio is not truncated to an
        // integer.
        lpPop.height = (int) (screenWidth * 1.0f / scaleWidth * scaleHeight);
        ViewGroup.LayoutParams lpImage = imageViewCutFilter.getLayoutParams();
        int imgWidth = lpImage.width;
        if (imgWidth < screenWidth) {
            lpPop.width = imgWidth;
            lpPop.height = lpImage.height;
        }
        layoutPop.setLayoutParams(lpPop);
        layoutStampPlu = (LinearLayout) view.findViewById(R.id.layoutStampPlu);
    }

    /**
     * Header widths come from the same ItemSettingAdapter and ItemSettingSize values as the rows,
     * so titles line up with the list columns; for Arabic they are right-aligned.
     */
    private void initTextView(View view) {
        textViewBarCodeNoMessage = (TextView) view.findViewById(R.id.textViewBarCodeNoMessage);
        textViewBarCodeNoMessage.setText(R.string.text_receipt_setting_pop_barcode_no_create);
        textViewBarCodeNoMessage.setVisibility(View.GONE);
        int width_item_character = ItemSettingAdapter.getWidth(getActivity());
        int height = ItemSettingSize.HEIGHT.px(getContext());
        TextView tvItemCode = (TextView) view.findViewById(R.id.textViewItemCodeTitle);
        tvItemCode.setText(R.string.text_item_code_title);
        setTextViewLayoutParams(tvItemCode, ItemSettingSize.CODE_WIDTH.px(getContext()), height);

        TextView tvItemName = (TextView) view.findViewById(R.id.textViewItemNameTitle);
        tvItemName.setText(R.string.text_item_character_title);
        setTextViewLayoutParams(tvItemName, width_item_character, height);

        TextView tvItemScanCode = (TextView) view.findViewById(R.id.textViewScanningCodeTitle);
        tvItemScanCode.setText(R.string.text_item_scanning_code_title);
        setTextViewLayoutParams(tvItemScanCode, ItemSettingSize.SCANNINGCODE_WIDTH.px(getContext()), height);

        TextView tvUnitPrice = (TextView) view.findViewById(R.id.textViewPriceTitle);
        tvUnitPrice.setText(R.string.text_item_unit_price_title);
        setTextViewLayoutParams(tvUnitPrice, ItemSettingSize.UNITPRICE_WIDTH.px(getContext()), height);
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.equals("ar")) {
            tvItemCode.setGravity(Gravity.RIGHT);
            tvItemName.setGravity(Gravity.RIGHT);
            tvUnitPrice.setGravity(Gravity.RIGHT);
            tvItemScanCode.setGravity(Gravity.RIGHT);
        }
    }

    private void addOrRemoveViewLayoutProperty(View view, int subject, boolean add) {
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (add) {
            rLp.addRule(subject);
        } else {
            rLp.removeRule(subject);
        }
        view.setLayoutParams(rLp);
    }

    /**
     * densityDpi / 160 is integer division. At 480 dpi the factor is 3, giving 1200 by 600; at 240
     * dpi 1.5 truncates to 1, giving 400 by 200.
     */
    private void initDrayLayoutImageView(View view) {
        drayLayoutBarCode = (DragLayout) view.findViewById(R.id.drayLayoutBarCode);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int barWidth = dm.densityDpi / 160 * 400;
        int barHeight = dm.densityDpi / 160 * 200;
        drayLayoutBarCode.setDefaultSize(barWidth, barHeight);
        imageButtonBarCode = new ImageButton(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageButtonBarCode.setLayoutParams(lp);
        imageButtonBarCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButtonBarCode.setBackground(null);
        imageButtonBarCode.setPadding(0, 0, 0, 0);
        drayLayoutBarCode.addDragView(imageButtonBarCode);
    }

    /**
     * The QR text is kept as the layout's tag so OnDragLayoutClick can prefill the edit dialog
     * with it.
     */
    private DragLayout createQRLayout(String qrCode) {
        DragLayout dragLayout = new DragLayout(getActivity());
        dragLayout.setFragment(PopFilterFragment.this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragLayout.setLayoutParams(lp);
        dragLayout.setTag(qrCode);
        dragLayout.setDefaultSize(300, 300);

        //init imageView
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageButton imageButtonQRCode = new ImageButton(getActivity());
        imageButtonQRCode.setLayoutParams(layoutParams);
        imageButtonQRCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButtonQRCode.setBackground(null);
        imageButtonQRCode.setPadding(0, 0, 0, 0);

        dragLayout.addDragView(imageButtonQRCode);
        layoutQRFilter.addView(dragLayout);

        // removeQRCodes runs before the new layout joins listQRcodes, so it detaches only the
        // older layouts and at most one QR overlay remains.
        removeQRCodes();
        listQRcodes.add(dragLayout);
        return dragLayout;
    }

    /**
     * The adapter holds the scrollViews list by reference, so the header scroll view that
     * initScrollViews adds afterwards is still visible to it.
     */
    private void initListView(View view) {
        DragListView listView = (DragListView) view.findViewById(R.id.listViewPLU);
        listView.setEnableDrag(true);
        listView.setFragment(PopFilterFragment.this);
        adapter = new SimpleItemAdapter(this, items);
        adapter.setScrollViews(scrollViews);
        adapter.setListView(listView);
        listView.setAdapter(adapter);

        initScrollViews(view);
    }

    private List<DepartmentHorizontalScrollView> scrollViews = new ArrayList<>();

    /**
     * Clearing first keeps a stale header view from a previous view creation out of the
     * synchronized set.
     */
    private void initScrollViews(View view) {
        DepartmentHorizontalScrollView scrollView = (DepartmentHorizontalScrollView) view.findViewById(R.id.scrollDepartTitle);
        scrollView.setFragment(this);
        scrollView.scrollTo(0, 0);
        scrollViews.clear();
        scrollViews.add(scrollView);
    }

    /**
     * Mirrors a horizontal scroll onto every department scroll view so header and rows stay
     * aligned; the view under the finger (touchView) is skipped so it is not scrolled back onto
     * itself.
     */
    @Override
    public void onScrollChanged(int newLeft, int newTop) {
        if (adapter != null) {
            for (DepartmentHorizontalScrollView scrollView : adapter.getScrollViews()) {
                if (touchView != scrollView) {
                    scrollView.scrollTo(newLeft, newTop);
                }
            }
        }
    }

    private void setTextViewLayoutParams(TextView tv, final int width, final int height) {
        tv.setLayoutParams(ItemSettingAdapter.getLayoutParams(width, height));
    }

    /**
     * Fills the shared items list in place with items that have a scanning code.
     */
    private void onLoadItems() {
        db.queryItemsHasScanCode(items);
    }

    private void initButton(View view) {
        Button buttonQRLink = (Button) view.findViewById(R.id.buttonQRLink);
        buttonQRLink.setVisibility(View.VISIBLE);
        buttonQRLink.setOnClickListener(this);

        Button buttonBarLink = (Button) view.findViewById(R.id.buttonBarLink);
        buttonBarLink.setVisibility(View.VISIBLE);
        buttonBarLink.setOnClickListener(this);

        buttonGrayBlack = (Button) view.findViewById(R.id.buttonGrayBlack);

        if(regSetType == RegSetType.EY220JP){
            buttonBarLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            // The QR dialog opens with no text prefilled; the resulting id routes
            // onInputTextDialogResult to create a new QR code.
            case R.id.buttonQRLink:
                showInputTextDialog(id, "");
                break;
            // Only swaps panels to the item list; the items themselves are loaded once through
            // exec.
            case R.id.buttonBarLink:
                layoutStampPlu.setVisibility(View.VISIBLE);
                layoutFilterStamp.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * For the back button, a positive answer hides edit handles and then starts the progress flow
     * that reaches exec and saves; a negative answer calls receiptRegisterContainer. Any other id
     * is the QR delete confirmation, and a positive answer removes the selected layout, the one
     * with visible buttons.
     */
    @Override
    public void onWarningConfirmDialogResult(int id, DialogAction which) {
        isConfirmDialogShowing = false;
        if (DialogAction.POSITIVE == which) {
            if (R.id.buttonFilterBack == id) {
                changeVisibleToCombineView();
                showProgressBarDialog(id);
            } else {
                for (DragLayout drayLayout : listQRcodes) {
                    if (drayLayout.getButtonVisibility() == View.VISIBLE) {
                        layoutQRFilter.removeView(drayLayout);
                        listQRcodes.remove(drayLayout);
                        // The break ends the loop right after removing from the list being
                        // iterated; iterating on would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        } else {
            if (R.id.buttonFilterBack == id) {
                receiptRegisterContainer();
            }
        }
    }

    /**
     * Hides the cursor and the drag handles of the text, barcode and QR layouts before those views
     * are drawn into the saved image.
     */
    private void changeVisibleToCombineView() {
        editText.setCursorVisible(false);
        layout.changeButtonVisibleStatus(View.INVISIBLE);

        drayLayoutBarCode.changeButtonVisibleStatus(View.INVISIBLE);
        for (DragLayout qrLayout : listQRcodes) {
            qrLayout.changeButtonVisibleStatus(View.INVISIBLE);
        }
    }

    /**
     * Detaches every QR layout from its container, then empties the list so list and container
     * agree.
     */
    private void removeQRCodes() {
        for (DragLayout qrLayout : listQRcodes) {
            layoutQRFilter.removeView(qrLayout);
        }
        listQRcodes.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into items, which matches only while the list has
        // no header rows.
        Item item = items.get(position);
        onCreateBarcode(item);

    }

    private void onCreateBarcode(Item item) {
        // action must be set before resetDrayLayoutImage, which shows layoutPop and drops QR
        // overlays only in barcode mode.
        action = StampFilterAction.BARCODE;
        layoutStampPlu.setVisibility(View.GONE);
        layoutFilterStamp.setVisibility(View.VISIBLE);

        resetDrayLayoutImage();
        // Only a scanning code of exactly 13 characters is encoded; any other code is passed as an
        // empty string, and if that yields no bitmap setZXingImage shows the no-barcode message.
        if (item.getScanningCode() != null && item.getScanningCode().length() == 13) {
            setZXingImage(item.getScanningCode());
        } else {
            setZXingImage("");
        }
    }

    /**
     * Empty text leaves no QR overlay; otherwise setZXingImage builds a new QR layout that
     * replaces any previous one.
     */
    private void onCreateQRCode(String text) {
        imageViewCutFilter.setVisibility(View.VISIBLE);
        action = StampFilterAction.QRCODE;
        resetDrayLayoutImage();
        if (!TextUtils.isEmpty(text)) {
            setZXingImage(text);
        }
    }

    private void showInputTextDialog(int id, String qrCode) {
        // The flag is set only after show(), and the dismiss listener clears it along with the
        // result callback.
        if (!isInputTextDialogShowing) {
            InputTextDialog dialog = new InputTextDialog(this, id, "", qrCode);
            // キャンセル（戻る・外側タップ）でも再表示できるようにする
            dialog.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isInputTextDialogShowing = false;
                }
            });
            dialog.show();
            isInputTextDialogShowing = true;
        }
    }

    @Override
    public void showConfirmDialog(int id) {
        // The back button gets the save confirmation; every other id, which comes from
        // long-clicking a QR layout, gets the delete message.
        if (!isConfirmDialogShowing) {
            String title = "";
            String message = "";
            if (R.id.buttonFilterBack == id) {
                title = getString(R.string.setting_stamp_cofirm_title);
                message = getString(R.string.setting_stamp_cofirm_message);
            } else {
                title = "";
                message = getString(R.string.setting_QR_delete_message);
            }
            WarningConfirmDialog dialog = new WarningConfirmDialog(this, id, title, message, false);
            dialog.show();
            isConfirmDialogShowing = true;
        }
    }

    private void resetTextDrayLayout() {
        layout.setVisibility(View.GONE);
        editText.setText("");
        editText.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Barcode mode shows layoutPop and removes any QR overlays; QR mode hides layoutPop and leaves
     * QR removal to createQRLayout.
     */
    private void resetDrayLayoutImage() {
        buttonGrayBlack.setVisibility(View.INVISIBLE);
        buttonGrayBlack.setVisibility(View.GONE);
        if (action == StampFilterAction.BARCODE) {
            layoutPop.setVisibility(View.VISIBLE);
            removeQRCodes();
        } else {
            layoutPop.setVisibility(View.GONE);
        }
    }

    private Bitmap createZXingBitmap(String uri) {
        Bitmap resultBitmap;

        // The barcode is generated at 1110 by 510 and scaled to 1200 by 600; passing false turns
        // off bilinear filtering, so bar edges are not blurred.
        if (action == StampFilterAction.BARCODE) {
            resultBitmap = ZXingUtil.creatBarcode(getActivity(), uri, 1110, 510, true);
            if (resultBitmap != null) {
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, 1200, 600, false);
            }
        } else {
            int qrLength = Math.min(210, 210);
            // Produces a 210 by 210 QR code.
            resultBitmap = ZXingUtil.createQRCode(uri, qrLength, qrLength);
        }
        return resultBitmap;
    }

    /**
     * Glide receives the byte array, not resultBitmap, so the bitmap is recycled right after the
     * load call. A null bitmap clears the barcode image, shows the no-barcode message and hides
     * the barcode handles.
     */
    private void setZXingImage(String uri) {
        Bitmap resultBitmap = createZXingBitmap(uri);
        if (resultBitmap != null) {
            byte[] bytes = MergeImage.bitmapToBytes(resultBitmap);

            if (action == StampFilterAction.BARCODE) {
                Glide.with(this).load(bytes).fitCenter().into(imageButtonBarCode);
            } else {
                // In QR mode each successful generation creates a fresh layout, tagged with this
                // text, that replaces the previous one.
                DragLayout dragLayout = createQRLayout(uri);
                ImageButton imageView = (ImageButton) dragLayout.getView();
                Glide.with(this).load(bytes).fitCenter().into(imageView);

            }
            MergeImage.recycleBitmap(resultBitmap);
            textViewBarCodeNoMessage.setVisibility(View.GONE);
            drayLayoutBarCode.changeButtonVisibleStatus(View.VISIBLE);
        } else {
            /**
             *clear
             */
            imageButtonBarCode.setImageBitmap(null);
            textViewBarCodeNoMessage.setVisibility(View.VISIBLE);
            drayLayoutBarCode.changeButtonVisibleStatus(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressBarResult(int id) {
        super.onProgressBarResult(id);
        // The load for this id filled items in place, so the adapter only needs a refresh.
        if (R.id.buttonBarLink == id) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInputTextDialogResult(int id, DialogAction which, String text) {
        isInputTextDialogShowing = false;
        if (DialogAction.POSITIVE == which) {
            // buttonQRLink means a new QR code. Any other id is a view id from OnDragLayoutClick,
            // meaning an edit that reloads the regenerated image into the selected layout.
            if (R.id.buttonQRLink == id) {
                onCreateQRCode(text);
            } else {
                Bitmap resultBitmap = createZXingBitmap(text);

                for (DragLayout drayLayout : listQRcodes) {
                    if (drayLayout.getButtonVisibility() == View.VISIBLE) {
                        byte[] bytes = MergeImage.bitmapToBytes(resultBitmap);
                        Glide.with(this).load(bytes).fitCenter().into((ImageView) drayLayout.getView());
                        break;
                    }
                }
            }
        }
    }

    /**
     * stampEnum chooses one of five POP register files on the shared FileAll; any other value
     * writes nothing.
     */
    @Override
    public void writeBytesToFile(byte[] bytes) {
        FileAll regFileAll = FileHelper.getRegFileAll();
        if (stampEnum == StampEnum.POP1) {
            File078POP1 proxy = new File078POP1(regFileAll);
            proxy.writePop(bytes);
        } else if (stampEnum == StampEnum.POP2) {
            File079POP2 proxy = new File079POP2(regFileAll);
            proxy.writePop(bytes);
        } else if (stampEnum == StampEnum.POP3) {
            File080POP3 proxy = new File080POP3(regFileAll);
            proxy.writePop(bytes);
        } else if (stampEnum == StampEnum.POP4) {
            File081POP4 proxy = new File081POP4(regFileAll);
            proxy.writePop(bytes);
        } else if (stampEnum == StampEnum.POP5) {
            File082POP5 proxy = new File082POP5(regFileAll);
            proxy.writePop(bytes);
        }
    }


    /**
     * The proportions convert on-screen view positions to output pixels. Barcode mode measures
     * against layoutPop and QR mode against imageViewCutFilter; for example, an output width of
     * 576 over a 1080 px layoutPop gives 0.533.
     */
    private List<CanvasObject> getDrawCanvasObjects(int imageViewWidth, int imageViewHeight) {
        List<CanvasObject> objects = new ArrayList<>();

        float widthProportion = 0;
        float heightPrroportion = 0;
        if (action == StampFilterAction.BARCODE) {
            widthProportion = imageViewWidth * 1.0f / layoutPop.getWidth();
            heightPrroportion = imageViewHeight * 1.0f / layoutPop.getHeight();
        } else {
            widthProportion = imageViewWidth * 1.0f / imageViewCutFilter.getWidth();
            heightPrroportion = imageViewHeight * 1.0f / imageViewCutFilter.getHeight();
        }
        /**
         * draw barcode
         */
        if (action == StampFilterAction.BARCODE) {
            objects.add(new CanvasObject((int) drayLayoutBarCode.getX(), (int) drayLayoutBarCode.getY(), widthProportion, heightPrroportion, drayLayoutBarCode));

            if (textViewBarCodeNoMessage.getVisibility() == View.VISIBLE) {
                objects.add(new CanvasObject((int) textViewBarCodeNoMessage.getX(), (int) textViewBarCodeNoMessage.getY(), widthProportion, heightPrroportion, textViewBarCodeNoMessage));
            }

        } else if (action == StampFilterAction.QRCODE) {
            for (DragLayout drayLayout : listQRcodes) {
                objects.add(new CanvasObject((int) drayLayout.getX(), (int) drayLayout.getY(), widthProportion, heightPrroportion, drayLayout));
            }
        }
        // The inherited text layout is drawn in both modes whenever it is visible.
        if (layout.getVisibility() == View.VISIBLE) {
            objects.add(new CanvasObject((int) layout.getX(), (int) layout.getY(), widthProportion, heightPrroportion, layout));
        }

        return objects;
    }

    /**
     * An image loaded by Glide gives its bitmap directly; otherwise the drawing cache is enabled
     * and used, and exec turns it off again after saving.
     */
    private Bitmap getDrawBitmap() {
        Drawable drawable = imageViewCutFilter.getDrawable();
        Bitmap drawBitmap = null;
        if (drawable instanceof GlideBitmapDrawable) {
            GlideBitmapDrawable gd = (GlideBitmapDrawable) drawable;
            drawBitmap = gd.getBitmap();
        } else {
            imageViewCutFilter.setDrawingCacheEnabled(true);
            drawBitmap = imageViewCutFilter.getDrawingCache();
        }
        return drawBitmap;
    }

    private byte[] saveBarAndQRCode() {
        MergeImage merge = new MergeImage();
        // Objects are gathered at the output size scaleWidth by scaleHeight, the same size
        // merge.createBitmap draws onto.
        List<CanvasObject> objects = getDrawCanvasObjects(scaleWidth, scaleHeight);

        imageViewCutFilter.getDrawable();

        Bitmap drawBitmap = getDrawBitmap();

        Bitmap canvasBitmap = merge.createBitmap(scaleWidth, scaleHeight, drawBitmap, objects);

        byte[] canvasBytes = MergeImage.saveBitmap(canvasBitmap);
        return canvasBytes;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled; every other key event returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // While the item list is open, back returns to the stamp panel and consumes the event
            // instead of leaving the editor.
            if (layoutStampPlu.getVisibility() == View.VISIBLE) {
                buttonGrayBlack.setVisibility(View.VISIBLE);
                buttonGrayBlack.setVisibility(View.GONE);
                layoutFilterStamp.setVisibility(View.VISIBLE);
                layoutStampPlu.setVisibility(View.GONE);
                return true;
            }
            return super.onKey(v, keyCode, event);
        }
        return false;
    }

    @Override
    public void exec(int id) {
        super.exec(id);
        if (R.id.buttonFilterBack == id) {
            // Only a barcode or QR action writes a merged image; otherwise just the drawing cache
            // is turned off.
            if (action == StampFilterAction.BARCODE || action == StampFilterAction.QRCODE) {
                byte[] bytes = saveBarAndQRCode();
                writeBytesToFile(bytes);
            }
            imageViewCutFilter.setDrawingCacheEnabled(false);
        } else if (R.id.buttonBarLink == id) {
            // Items load only while the list is empty, so repeated loads do not duplicate rows.
            if (items.isEmpty()) {
                onLoadItems();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending Glide loads into the barcode button and each QR image, whose views are
        // being destroyed.
        Glide.clear(imageButtonBarCode);
        for (DragLayout dl : listQRcodes) {
            View view = dl.getView();
            Glide.clear(view);
        }
    }

    /**
     * A first click on a QR image selects it by showing its handles; a click on an already
     * selected one opens the edit dialog prefilled from the tag. Every other QR layout is
     * deselected, and drayLayoutBarCode is not in this list.
     */
    @Override
    public void OnDragLayoutClick(View view) {
        for (DragLayout drayLayout : listQRcodes) {
            if (drayLayout.getView() == view) {
                if (drayLayout.getButtonVisibility() != View.VISIBLE) {
                    drayLayout.changeButtonVisibleStatus(View.VISIBLE);
                } else {
                    showInputTextDialog(view.getId(), String.valueOf(drayLayout.getTag()));
                }
            } else {
                drayLayout.changeButtonVisibleStatus(View.INVISIBLE);
            }
        }

    }

    @Override
    public void OnDragLayoutLongClick(View view) {
        // The view id is never the back button's, so showConfirmDialog asks about deletion, and a
        // positive answer removes the selected QR layout.
        showConfirmDialog(view.getId());
    }
}
