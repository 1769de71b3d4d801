// Stand-in for the Mintegral SDK's BannerSize: the size in dp of each banner type, as the SDK gives it
// (types 1 large 320x90, 2 medium 300x250, 3 smart and 4 standard 320x50, 5 the width and height given).
package com.mbridge.msdk.out;

public class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        switch (type) {
            case 1:
                this.width = 320;
                this.height = 90;
                break;
            case 2:
                this.width = 300;
                this.height = 250;
                break;
            case 3:
            case 4:
                this.width = 320;
                this.height = 50;
                break;
            default:
                this.width = width;
                this.height = height;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
