/*
 * Holds a width and height behind accessors, plus an orientation and a ratio as public fields;
 * ratio has no setter.
 */
package sollelin.smart.tools.activity;

public class CameraSize {

    private int width;
    private int height;
    public int orientation;
    public double ratio;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
