/*
 * Set once through the constructor and only read back afterwards, since there are no setters.
 */
package Method;

/**
 * 屏幕的宽和高（像素）
 */
public class ScreenBean {
    private int sWidth;
    private int sHeight;

    public ScreenBean(int sWidth, int sHeight) {
        this.sWidth = sWidth;
        this.sHeight = sHeight;
    }

    public int getsWidth() {
        return sWidth;
    }

    public int getsHeight() {
        return sHeight;
    }
}
