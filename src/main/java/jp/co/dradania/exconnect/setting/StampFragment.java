/*
 * Lets the user pick a stamp source image from bundled templates, the photo gallery or the camera,
 * then shows it in grayscale in a crop view locked to a fixed aspect ratio and hands the crop to a
 * filter screen. onCreateView builds three panels (button menu, template grid, crop view), and
 * changeStatus shows one at a time. Menu clicks pass through storage or camera permission checks
 * before listing template files or launching the gallery or camera intent. Gallery and camera
 * results arrive in onActivityResult, which sets tempCropPath and loads the image off the UI
 * thread into onBitmapCreated. On first creation, initTemplate copies the bundled template assets
 * into private storage. stampEnum is dereferenced in getTemplate, onBitmapCreated and
 * onProgressBarResult, so it has to be set before those run.
 */
package jp.co.dradania.exconnect.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.dialog.OnProgressBarDialogExecuteListener;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.logic.ImageSize;
import jp.co.dradania.exconnect.setting.logic.ImageViewAdapter;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.logic.StampEnum;
import jp.co.dradania.exconnect.setting.util.BitmapWorkerTask;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.onBitmapCreatedFromFactory;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Acts as the template grid's item listener, the bitmap loader's callback and the progress
 * dialog's listener, so every async step returns to this fragment.
 */
public class StampFragment extends CustomFragment implements AdapterView.OnItemClickListener, onBitmapCreatedFromFactory, OnProgressBarDialogExecuteListener {
    /*選択写真*/
    private static final int SELECT_PHOTO = 2;
    /**
     * The request codes 1 to 4 are reused as panel states for changeStatus and as action selectors
     * in checkPermissionStorage.
     */
    private static final int CAMARE_PHOTO = 3;
    /*クロッピング写真*/
    private static final int CUT_PHOTO = 4;
    /*テンプレ選択*/
    private static final int CHOOSE_PHOTO = 1;
    /**
     * Used only for the combined camera plus storage request. Storage-only requests use their own
     * codes, so onRequestPermissionsResult knows which action to resume.
     */
    private static final int PERMISSION_REQUEST_CODE = 1111;
    /**
     * Order matters: index 0 is the camera permission and index 1 is write storage.
     * checkPremission and checkPermissionStorage read them by index.
     */
    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LinearLayout layoutImageSelector;
    //一時ファイル保存用
    private String tempCameraPath;
    /**
     * Path of the image being cropped. It comes from the resolved gallery URI or is copied from
     * tempCameraPath.
     */
    private String tempCropPath;
    /**
     * Captured when OK is tapped and held across the progress dialog, so onProgressBarResult can
     * pass it to the next fragment.
     */
    private Bitmap croppedBitmap;
    private Button buttonOk;
    private Button buttonStampBack;
    private CropImageView cropImageView;

    /**
     * Shared with the adapter by reference. getTemplate refills this same list in place and
     * notifies the adapter.
     */
    private List<File> files;
    private ImageViewAdapter adapter;


    private GridView gridView;

    private StampEnum stampEnum;
    /**
     * Forwarded to every fragment this one replaces itself with, so the receipt screen can restore
     * its scroll position.
     */
    private int scrollViewReceiptScrollY = 0;

    @Override
    protected void onMachineChanged() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // files must exist before initGridView hands it to the adapter. initTextView reads
        // stampEnum, and initTemplate runs last because it may copy assets to storage.
        View view = inflater.inflate(R.layout.setting_stamp_container, container, false);
        files = new ArrayList<File>();

        //ボタン
        initTextView(view);
        //リスト用
        initGridView(view);
        //button
        initButton(view);
        //切り取り
        initCropImageView(view);

        //自动加载模板文件
        initTemplate();

        return view;
    }

    /**
     * スタンプ種類選択
     *
     * @param stampEnum スタンプ種類
     */
    public void setStampEnum(StampEnum stampEnum) {
        // Read by initTextView during onCreateView, so it is set before the view is created.
        this.stampEnum = stampEnum;

    }

    private void initTextView(View view) {
        //ボタンメニュー
        layoutImageSelector = (LinearLayout) view.findViewById(R.id.layoutImageSelector);
        // The button menu is the starting panel. The grid and crop view start hidden.
        layoutImageSelector.setVisibility(View.VISIBLE);
        //テンプレ選択
        TextView textViewTemplate = (TextView) view.findViewById(R.id.textViewTemplate);
        textViewTemplate.setText(getString(R.string.text_stamp_template));
        // Label and button share one action: onClick routes both ids to the same method.
        textViewTemplate.setOnClickListener(this);
        textViewTemplate.setEnabled(true);
        Button buttonTemplate = (Button) view.findViewById(R.id.buttonTemplate);
        buttonTemplate.setOnClickListener(this);
        buttonTemplate.setEnabled(true);
        //アルバム選択
        TextView textViewGallery = (TextView) view.findViewById(R.id.textViewGallery);
        textViewGallery.setText(getString(R.string.text_stamp_gallery));
        textViewGallery.setOnClickListener(this);
        final Button buttonGallery = (Button) view.findViewById(R.id.buttonGallery);
        buttonGallery.setOnClickListener(this);
        //カメラ
        TextView textViewCamera = (TextView) view.findViewById(R.id.textViewCamera);
        textViewCamera.setText(getString(R.string.text_stamp_camare));
        textViewCamera.setOnClickListener(this);
        final Button buttonCamera = (Button) view.findViewById(R.id.buttonCamera);
        buttonCamera.setOnClickListener(this);
        //言語設定を取得
        Locale currentLocale = getResources().getConfiguration().locale;

        //選択ボタン有効ON/OFF
        if (stampEnum == StampEnum.RECEIPTSTAMP) {
            //レシートテンプレは有効
            textViewTemplate.setEnabled(true);
            buttonTemplate.setEnabled(true);
        } else {
            // Only the receipt stamp type offers templates. For every other type, both the
            // template label and its button are disabled.
            textViewTemplate.setEnabled(false);
            buttonTemplate.setEnabled(false);
        }

    }

    private void initButton(View view) {
        buttonOk = (Button) view.findViewById(R.id.buttonCropOk);
        buttonOk.setOnClickListener(this);
        // Shown only by changeStatus(CUT_PHOTO).
        buttonOk.setVisibility(View.GONE);
        buttonStampBack = (Button) view.findViewById(R.id.buttonStampBack);
        buttonStampBack.setOnClickListener(this);
    }

    private void initCropImageView(View view) {
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        // Auto zoom is off, and the crop rectangle is fixed in size in onBitmapCreated.
        cropImageView.setAutoZoomEnabled(false);
        //過度に拡大しない
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setShowCropOverlay(true);
        cropImageView.setVisibility(View.GONE);
    }

    /**
     * 画像設定処理
     *
     * @param imagePath 画像パス
     */
    private void loadCropBitmap(String imagePath) {
        // 画像を読込
        int id = R.id.cropImageView;
        // Runs the decode on the shared thread pool. The task receives this fragment, which
        // implements onBitmapCreatedFromFactory, along with the crop view id, so the decoded
        // bitmap comes back through onBitmapCreated.
        BitmapWorkerTask task = new BitmapWorkerTask(this, id);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
    }

    /**
     * テンプレリスト初期化
     *
     * @param view 画面
     */
    private void initGridView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridViewImage);
        // Stays hidden until getTemplate finds a template directory.
        gridView.setVisibility(View.GONE);
        gridView.setOnItemClickListener(this);
        adapter = new ImageViewAdapter(getActivity(), files);
        gridView.setAdapter(adapter);
    }

    /**
     * 画面の切り替え処理
     * ボタンメニュー
     * テンプレ一覧
     * 切り取り
     *
     * @param status 画面状態
     */
    private void changeStatus(int status) {
        // Hides everything first, then shows only the panel for the status. Any status other than
        // CHOOSE_PHOTO or CUT_PHOTO falls back to the menu. The back button is shown in the menu
        // and grid panels but hidden while cropping, where OK is shown instead.
        cropImageView.setVisibility(View.GONE);
        layoutImageSelector.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        buttonOk.setVisibility(View.GONE);
        buttonStampBack.setVisibility(View.VISIBLE);
        //テンプレ
        if (status == CHOOSE_PHOTO) {
            gridView.setVisibility(View.VISIBLE);
        } else if (status == CUT_PHOTO) {
            //切り取り
            cropImageView.setVisibility(View.VISIBLE);
            buttonOk.setVisibility(View.VISIBLE);
            buttonStampBack.setVisibility(View.GONE);
        } else {
            //ボタンメニュー
            layoutImageSelector.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // Each label id shares a case with its button id.
        switch (v.getId()) {
            case R.id.buttonGallery:
            case R.id.textViewGallery:
                takeGallery();
                break;
            case R.id.buttonCamera:
            case R.id.textViewCamera:
                takePhoto();
                break;
            case R.id.buttonTemplate:
            case R.id.textViewTemplate:
                takeTemplate();
                break;
            case R.id.buttonCropOk:
                onOkButtonClick();
                break;
            case R.id.buttonStampBack:
                receiptRegisterContainer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //ファイルのフルパス
        String filePath = files.get(i).getPath();

        // Template images skip cropping and go straight to StampImageFragment with their full path
        // and the stamp type.
        StampImageFragment stampImageFragment = new StampImageFragment(filePath, stampEnum);
        stampImageFragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Replaces this fragment in the shared container without adding a back stack entry.
        fragmentManager.beginTransaction()
            .replace(R.id.layoutRegisterCotainer, stampImageFragment, "StampImageFragment")
            .commit();
    }


    /**
     * テンプレ取得
     */
    private void getTemplate() {
        // The template directory depends on stampEnum. If it does not exist, nothing changes and
        // the menu stays visible.
        File file = new File(stampEnum.getFilePath(getActivity()));
        if (file.exists()) {
            changeStatus(CHOOSE_PHOTO);
            files.clear();
            // Clearing first keeps repeated taps from duplicating entries. The notify call is
            // needed because the adapter holds this same list.
            files.addAll(Arrays.asList(file.listFiles()));
            //データ更新
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * アルバム
     */
    private static final String Image_TYPE = "image/*";

    /**
     * Name of the asset folder to copy from. It matches the "gallery" private directory name used
     * in initTemplate.
     */
    private static final String GALLERY = "gallery";

    /**
     * アルバムから取得
     */
    private void getPhoto() {
        //打开相册
        Intent intentPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image returns to onActivityResult under SELECT_PHOTO.
        startActivityForResult(intentPhoto, SELECT_PHOTO);//打开相册
    }

    private void takeTemplate() {
        // CHOOSE_PHOTO makes checkPermissionStorage run getTemplate once write storage is granted.
        checkPermissionStorage(CHOOSE_PHOTO);

    }

    /**
     * アルバムを開く
     */
    private void takeGallery() {
        checkPermissionStorage(SELECT_PHOTO);
    }

    /**
     * カメラを開く
     */
    private void takePhoto() {
        //Android 6.0 自分でパーミションを許可する。
        checkPremission();
    }

    /**
     * 写真取得
     */
    private void getCamera() {
        //写真ファイル作成
        File photoFile = getSaveImageFile();
        // If no target file is returned, no camera intent is launched.
        if (photoFile != null) {
            // Stored before launching because onActivityResult reads the photo from this path
            // rather than from the result intent.
            tempCameraPath = photoFile.getPath();
            //保存パスからURIを設定
            Uri saveImageUri = FileHelper.getFileUri(getActivity(), photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // These flags let the camera app read and write the URI built by FileHelper.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveImageUri);
            startActivityForResult(intent, CAMARE_PHOTO);//打开相机
        }
    }

    /**
     * The camera flow needs both permissions. If either is missing, both are requested together
     * under PERMISSION_REQUEST_CODE.
     */
    private void checkPremission() {
        int permissionCamera = ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_STORAGE[0]);
        int permissionWrite = ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_STORAGE[1]);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
            getCamera();
        } else {
            requestPermissions(PERMISSIONS_STORAGE, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the camera request, any single denial stops the flow and getCamera is not called.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean isGranted = true;
            //check all permission
            for (int i = 0; i < grantResults.length; i ++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                getCamera();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_STORAGE_CHOOSE_PHOTO) {
            // Storage requests ask for exactly one permission, so only the first result is
            // checked. The length check guards against an empty array.
            if (grantResults.length > 0 && grantResults [0] == PackageManager.PERMISSION_GRANTED) {
                getTemplate();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_STORAGE_SELECT_PHOTO) {
            if (grantResults.length > 0 && grantResults [0] == PackageManager.PERMISSION_GRANTED) {
                getPhoto();
            }
        }
    }

    /**
     * Example flow: takeGallery calls checkPermissionStorage(SELECT_PHOTO). If write storage is
     * not granted, it requests under this code, and onRequestPermissionsResult then calls getPhoto
     * on grant.
     */
    private static final int PERMISSION_REQUEST_CODE_STORAGE_SELECT_PHOTO = 1113;
    private static final int PERMISSION_REQUEST_CODE_STORAGE_CHOOSE_PHOTO = 1112;

    /**
     * check storage permission
     */
    private void checkPermissionStorage(int requestCode) {
        // Only WRITE_EXTERNAL_STORAGE is checked. If it is already granted, the action runs
        // immediately and the method returns before any request is built.
        List<String> permissionRequests = new ArrayList<String>();

        int permissionWrite = ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_STORAGE[1]);
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            permissionRequests.add(PERMISSIONS_STORAGE [1]);
        } else {
            if (requestCode == CHOOSE_PHOTO) {
                //get template from storage
                getTemplate();
            } else if (requestCode == SELECT_PHOTO) {
                getPhoto();
            }
            return;
        }

        int sizePermissionRequests = permissionRequests.size();

        if (sizePermissionRequests > 0) {
            // requestPermissions takes a String array, so the list is copied into one.
            String[] permissionRequestsArray = new String[permissionRequests.size()];
            for (int i = 0; i < sizePermissionRequests; i++) {
                permissionRequestsArray[i] = permissionRequests.get(i);
            }

            if (requestCode == CHOOSE_PHOTO) {
                //get template from storage
                requestPermissions(permissionRequestsArray, PERMISSION_REQUEST_CODE_STORAGE_CHOOSE_PHOTO);
            } else if (requestCode == SELECT_PHOTO) {
                requestPermissions(permissionRequestsArray, PERMISSION_REQUEST_CODE_STORAGE_SELECT_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or capture leaves the current panel unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_PHOTO || requestCode == CAMARE_PHOTO) {
            if (requestCode == SELECT_PHOTO) {
                // The gallery returns a content URI, which FileHelper resolves to a file path for
                // the bitmap loader.
                Uri imageUri = data.getData();
                //ファイルパス取得
                tempCropPath = FileHelper.getImageFilePathFromUri(getActivity(), imageUri);
            } else if (requestCode == CAMARE_PHOTO) {
                // For the camera, the photo is at the path saved in getCamera, so the result
                // intent is not read.
                tempCropPath = tempCameraPath;
            }
            //切り取り画面の表示
            changeStatus(CUT_PHOTO);
            //切り取るBitmapの読込
            loadCropBitmap(tempCropPath);
        }
    }

    /**
     * 撮影写真の保存先ファイル取得
     *
     * @return 写真ファイル
     */
    private File getSaveImageFile() {
        // A millisecond timestamp names each capture, placed under DCIM through FileHelper.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = FileHelper.getExternalStorageFileFromName(Environment.DIRECTORY_DCIM, fileName);
        return file;
    }

    private void onOkButtonClick() {
        // The crop is taken before the dialog opens, so it reflects the rectangle at the moment OK
        // was tapped.
        croppedBitmap = cropImageView.getCroppedImage();
        showProgressBar(R.id.buttonCropOk);
    }

    /**
     * 各ボタンで処理時にプログレスバーを表示する。
     *
     * @param resourceId 登録バーを示すリソースID
     */
    private void showProgressBar(int resourceId) {
        // This fragment is passed as the dialog's listener with resourceId, which comes back to
        // exec and onProgressBarResult.
        ProgressBarDialog dialog = new ProgressBarDialog(this, "", resourceId);
        dialog.setLoadMode(LoadMode.NORMAL);
        dialog.show();
    }

    @Override
    public void exec(int resourceId) {
        super.exec(resourceId);
        // Passes the camera file path to FileHelper for deletion. The cropped image is already
        // held in croppedBitmap.
        FileHelper.deleteFileByPath(tempCameraPath);
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    public void onProgressBarResult(int resourceId) {
        super.onProgressBarResult(resourceId);
        // Only the crop OK button is handled here. The dialog's resource id identifies which
        // action finished.
        if (resourceId == R.id.buttonCropOk) {
            String TAG = "StampFilterFragment";
            // isPop chooses between PopFilterFragment and StampFilterFragment. Each is registered
            // under a tag matching its class name.
            if (stampEnum.isPop()) {
                PopFilterFragment popFilterFragment = new PopFilterFragment(croppedBitmap, stampEnum);
                popFilterFragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);
                TAG = "PopFilterFragment";
                getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutRegisterCotainer, popFilterFragment, TAG)
                    .commit();
            } else {
                StampFilterFragment stampFilterFragment = new StampFilterFragment(croppedBitmap, stampEnum);
                stampFilterFragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);
                getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutRegisterCotainer, stampFilterFragment, TAG)
                    .commit();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the image from the crop view when the view is destroyed.
        cropImageView.clearImage();
    }

    /**
     * 切り取り用に
     * 写真の縦横比判断
     * 四角の指定
     *
     * @param viewId 画面ID
     * @param bitmap 画像
     */
    @Override
    public void onBitmapCreated(int viewId, Bitmap bitmap) {
        //画面表示
        if (bitmap == null) {
            // A null bitmap means loading failed, so the user is sent back to the receipt screen.
            receiptRegisterContainer();
            return;
        }

        //写真切り取りエフェクト
        GPUImage gpuImage = new GPUImage(getActivity());
        gpuImage.setImage(bitmap);
        // The grayscale filter is applied before display, so the crop and everything passed on are
        // grayscale.
        gpuImage.setFilter(new GPUImageGrayscaleFilter());

        //set bitmap
        bitmap = gpuImage.getBitmapWithFilterApplied();
        cropImageView.setImageBitmap(bitmap);

        // These are the View's own scale factors, 1.0 unless the view has been scaled, so bitmapX
        // and bitmapY are usually the bitmap's pixel size.
        float scaleX = cropImageView.getScaleX();
        float scaleY = cropImageView.getScaleY();

        //ラベル用ファイルのサイズによる縦横表示の切替（切り取りのみに使用）
        float bitmapX = bitmap.getWidth() * scaleX;
        float bitmapY = bitmap.getHeight() * scaleY;

        int width = 0;
        int height = 0;
        int heightScale = ImageSize.getPopScaleHeight(RegConnectInfo.checkRegSetType(), stampEnum);
        int widthScale = ImageSize.getPopScaleWidth(stampEnum);
        // Compares aspect ratios by cross-multiplying and picks the largest target-ratio rectangle
        // that fits the image. Example with widthScale 3 and heightScale 2: a 1200x600 image gives
        // 600*3=1800 < 1200*2=2400, so height is 600 and width is 600/2*3=900. A 600x1200 image
        // takes the else branch, giving width 600 and height 600/3*2=400.
        if (bitmapY * widthScale < bitmapX * heightScale) {
            //縦基準
            height = (int) bitmapY;
            width = (int) (bitmapY / heightScale * widthScale);
        } else {
            //横幅基準
            width = (int) bitmapX;
            height = (int) (bitmapX / widthScale * heightScale);
        }

        //初期切り取りのエリアを設定する。
        cropImageView.setCropRect(new Rect(0, 0, width, height));

        //切り取り時を縦横比の設定
        cropImageView.setAspectRatio(width, height);
        //固定サイズ設定
        cropImageView.setMinCropResultSize(width, height);
        // Setting min and max to the same values locks the crop result to exactly width x height.
        cropImageView.setMaxCropResultSize(width, height);
    }

    /**
     * スタンプ登録画面に戻る
     */
    public void receiptRegisterContainer() {
        // Returns to the receipt screen and carries the saved scroll position back.
        ReceiptFragment receiptFragment = new ReceiptFragment();
        receiptFragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.layoutRegisterCotainer, receiptFragment, "ReceiptFragment").commit();
    }


    /**
     * テンプレ初期化
     */
    private void initTemplate() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        //テンプレ保存先の作成（作成済みなら何もしない）
        File filePrivate = activity.getFileStreamPath("gallery");
        if (filePrivate.exists()) {
            return;
        } else {
            filePrivate.mkdirs();
        }

        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            // If listing the asset folder throws, files stays null and the method returns below.
            files = assetManager.list(GALLERY);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (files == null || files.length == 0) {
            return;
        }
        for (String strFile : files) {
            // copyAssetsToFiles writes to filesDir + "/gallery/name", which is the same file as
            // filePrivate/name checked below.
            copyAssetsToFiles(GALLERY + "/" + strFile);
        }
        for (String strFile : files) {
            // If any file is missing, the copied files and the directory are removed, so exists()
            // is false and the copy is attempted again next time.
            if (!new File(filePrivate, strFile).exists()) {
                //コピー失敗時は次回に再コピーする
                File[] copiedFiles = filePrivate.listFiles();
                if (copiedFiles != null) {
                    for (File copied : copiedFiles) {
                        copied.delete();
                    }
                }
                filePrivate.delete();
                return;
            }
        }
    }

    private void copyAssetsToFiles(String fileName) {
        // getActivity() is null while detached, and nothing is copied then.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputStream is = null;
        try {
            is = activity.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is == null) {
            return;
        }
        String filesDir = activity.getFilesDir().getAbsolutePath();
        FileOutputStream fos = null;
        try {


            // Opens in append mode. initTemplate calls this only right after creating the
            // directory, and a failed run removes it, so the target starts absent.
            fos = new FileOutputStream(new File(filesDir + "/" + fileName), true);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while (true) {
                len = is.read(buffer);
                if (len < 0) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is deleted on failure, so initTemplate's existence check sees it as
            // missing and rolls back.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                new File(filesDir + "/" + fileName).delete();
            }
        } finally {
            try {
                // is is non-null here because of the early return above.
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setScrollViewReceiptScrollY(int scrollViewReceiptScrollY) {
        // Set by the caller before showing this fragment, then forwarded on every transition.
        this.scrollViewReceiptScrollY = scrollViewReceiptScrollY;
    }
}
