/*
 * Works out the size of stamp and POP images and rotates bitmaps. For the EY240JP and EY220JP
 * register types, the height comes from the record count of the matching register file read
 * through FileHelper. The StampEnum scale values are the fallback. In rotation mode the two size
 * methods swap width and height.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File078POP1;
import jp.co.dradania.exconnect.regfile.logical.File079POP2;
import jp.co.dradania.exconnect.regfile.logical.File080POP3;
import jp.co.dradania.exconnect.regfile.logical.File081POP4;
import jp.co.dradania.exconnect.regfile.logical.File082POP5;
import jp.co.dradania.exconnect.regfile.logical.File085INVOICELOGO;
import jp.co.dradania.exconnect.regfile.logical.File086INVOICEADDRESS;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.util.FileHelper;

public class ImageSize {
    public static int getPopScaleHeight(RegSetType regSetType, StampEnum stampEnum) {
        int height;
        if (regSetType == RegSetType.EY240JP || regSetType == RegSetType.EY220JP) {
            FileAll file = FileHelper.getRegFileAll();
            List<Integer> listNumOfRecord = null;
            if (stampEnum == StampEnum.POP1) {
                listNumOfRecord = new File078POP1(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.POP2) {
                listNumOfRecord = new File079POP2(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.POP3) {
                listNumOfRecord = new File080POP3(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.POP4) {
                listNumOfRecord = new File081POP4(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.POP5) {
                listNumOfRecord = new File082POP5(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.INVOICESTAMP) {
                listNumOfRecord = new File085INVOICELOGO(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.INVOICEADDRESS) {
                listNumOfRecord = new File086INVOICEADDRESS(file).mListNumOfRecord;
            }
            // A stamp not matched above falls back to its scale height.
            if (listNumOfRecord != null) {
                height =listNumOfRecord.size();
            } else {
                height =stampEnum.getScaleHeight();
            }
            // In rotation mode the height becomes the scale width, whatever the record count was.
            if (stampEnum.getRotationMode()) {
                height = stampEnum.getScaleWidth();
            }
        } else {
            height = stampEnum.getScaleHeight();
        }
        return height;
    }

    public static int getPopScaleWidth(StampEnum stampEnum) {
        int width = stampEnum.getScaleWidth();
        // When rotated, the width takes what would be the height: the invoice logo or address
        // record count, or else the scale height. Unlike the height method, this branch does not
        // check the register type.
        if (stampEnum.getRotationMode()) {
            FileAll file = FileHelper.getRegFileAll();
            List<Integer> listNumOfRecord = null;
            if (stampEnum == StampEnum.INVOICESTAMP) {
                listNumOfRecord = new File085INVOICELOGO(file).mListNumOfRecord;
            } else if (stampEnum == StampEnum.INVOICEADDRESS) {
                listNumOfRecord = new File086INVOICEADDRESS(file).mListNumOfRecord;
            }
            if (listNumOfRecord != null) {
                width =listNumOfRecord.size();
            } else {
                width =stampEnum.getScaleHeight();
            }
        }
        return width;
    }

    /**
     * 画像回転
     * @param bmp Bitmap
     * @param degrees 度
     * @return 回転後の画像
     */
    public static Bitmap getRotationBitmap(Bitmap bmp, float degrees) {
        if (bmp == null) {
            return null;
        }

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix = new Matrix();
        // The pivot uses integer division, so a 5-pixel width pivots at 2. createBitmap sizes the
        // result to the rotated bounds and filters it.
        matrix.setRotate(degrees, width / 2, height / 2);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }

}
