/*
 * Lists the stamp and POP image slots, each with a target width and height, a file name under the
 * app's files directory, and a flag for rotation mode.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.app.Activity;

public enum StampEnum {

    RECEIPTSTAMP  (384, 168, "gallery", false),
    RECEIPTADDRESS(384, 84, "", false),
    INVOICESTAMP  (128, 448, "", true),
    INVOICEADDRESS(96, 448, "", true),
    POP1          (384, 392, "", false),
    POP2          (384, 392, "", false),
    POP3          (384, 392, "", false),
    POP4          (384, 392, "", false),
    POP5          (384, 392, "", false);

    private int scaleWidth;
    private int scaleHeight;
    private String shortPath;
    private boolean rotationMode;

    private StampEnum(int width, int height, String path, boolean rotation) {
        scaleWidth = width;
        scaleHeight = height;
        shortPath = path;
        rotationMode = rotation;
    }

    /**
     * True only for POP1 to POP5, since no other constant name contains "POP".
     */
    public boolean isPop() {
        boolean result = false;

        String name = this.name();
        if (name.contains("POP")) {
            result = true;
        }

        return result;
    }

    public int getScaleWidth() {
        return scaleWidth;
    }

    public int getScaleHeight() {
        return scaleHeight;
    }

    public boolean getRotationMode() {
        return rotationMode;
    }

    public String getFilePath(Activity activity) {
        String rootPath = activity.getFilesDir().getAbsolutePath();
        // Example: RECEIPTSTAMP gives the files directory followed by "/gallery", while constants
        // with an empty path give the files directory followed by a trailing slash.
        return rootPath + "/" + shortPath;
    }
}
