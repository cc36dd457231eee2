/*
 * Records one item to draw: a position and a per-axis scale, fixed in the constructor, and the
 * object itself, typed as Object so that either a Bitmap or a View fits.
 */
package jp.co.dradania.exconnect.setting.util;

/**
 * MergeImage で canvas に描写する対象（Bitmap または View）と、その位置・拡大率。
 * 描写位置は x * scaleX, y * scaleY となる。
 */
public class CanvasObject {

    private int x;
    private int y;
    /**
     * Example: x = 100 with scaleX 1.5f places the item at 150.
     */
    private float scaleX;
    private float scaleY;
    private Object object;

    public CanvasObject(int x, int y, float scaleX, float scaleY, Object object) {
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.object = object;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public Object getObject() {
        return object;
    }
}
