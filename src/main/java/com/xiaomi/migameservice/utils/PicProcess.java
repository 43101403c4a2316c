/*
 * Image helpers for Bitmap and the project's Image type: greyscale, black and white thresholding,
 * rotation, cropping, scaling and Sobel edge maps. Pixels are packed ARGB ints in row-major
 * arrays, indexed width * row + col. The Image overloads go through a temporary ARGB_8888 Bitmap
 * and build the new Image with height before width. Several methods recycle their input bitmap, so
 * callers must not touch it afterwards. These are convertRGBtoBinary(Bitmap, Config), rotateBitmap
 * when it makes a new bitmap, and scaleImage with recycle true, which the three-argument overload
 * passes.
 */
package com.xiaomi.migameservice.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.xiaomi.migameservice.ml.datas.Image;

import java.io.IOException;

public class PicProcess {

    /**
     * Number of grey levels, 0..255; sizes the Otsu histogram.
     */
    public static final  int GREY_STP = 256;
    /**
     * In bitmapWB(image, ifLabel), columns up to this index are always painted white.
     */
    private static final int LEFT_IGNORE_DEVIATION = 60;
    /**
     * Half-width of the central column band that votes for the dominant colour in bitmapWB.
     */
    private static final int MIDDLE_DEVIATION = 30;
    private static final boolean DEBUG = false;
    /**
     * Layout {rMin, rMax, gMin, gMax, bMin, bMax}, all bounds exclusive; 256 lets 255 pass. Red
     * therefore means R 128..255, G 1..105 and B 1..105, so a pure (255,0,0) pixel fails.
     */
    private static int[] RED_THRESHOLD = new int[] {127, 256, 0, 106, 0, 106};
    private static int[] BLUE_THRESHOLD = new int[] {0, 76, 56, 146, 127, 256};
    private static int[] YELLOW_THRESHOLD = new int[] {127, 256, 117, 256, 0, 97};

    /**
     * Grey is 0.3R + 0.59G + 0.11B, truncated; (200,100,50) gives 124.5, which becomes 124. The
     * result goes into R, G and B, but RGB_565 storage drops low bits.
     */
    public static final Bitmap convertRGBtoGrey(Bitmap image) {
        int width =  image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++)  {
            for(int j = 0; j < width; j++) {

                int grey = pixels[width * i + j];
                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);


                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static final Bitmap convertRGBtoBinary(Bitmap image){
        return convertRGBtoBinary(image,Bitmap.Config.RGB_565);
    }


    public static final Bitmap convertRGBtoBinary(Bitmap image,Bitmap.Config config){
        int width =  image.getWidth();
        int height = image.getHeight();
        int []pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // The caller's bitmap is recycled here and is unusable after this call.
        image.recycle();

        int[] binaryPixels = convertPiexelToBinary(pixels, width ,height);
        Bitmap result = Bitmap.createBitmap(width, height,config);
        result.setPixels(binaryPixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static final Image convertRGBtoBinary(Image image){
        int[] binaryPixels = convertPiexelToBinary(image.getPixels(),image.getWidth(),image.getHeight());
        // This Image constructor takes height before width.
        Image out = new Image(binaryPixels,image.getHeight(),image.getWidth());
        return out;
    }

    /**
     * Overwrites the passed pixels array with grey values, then picks an Otsu threshold over them.
     * Pixels strictly above the threshold become white, the rest black.
     */
    private static int[] convertPiexelToBinary(int[] pixels,int width,int height){
        final int grayStep = GREY_STP;
        int[] binaryPixel = new int[width * height];
        int[] hg = new int[grayStep];
        double[] hg2 = new double[grayStep];
        int totals = 0;

        for(int i = 0; i < height; i++)  {
            for(int j = 0; j < width; j++) {

                int grey = pixels[width * i + j];
                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);


                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                totals ++;
                // Grey never exceeds 255 (255 * 1.0 = 255), so the index stays within the
                // histogram.
                hg[grey] ++;
                pixels[width * i + j] = grey;
            }
        }

        for (int i = 0; i < grayStep; i++) {
            // For an empty image totals is 0 and each ratio is NaN; no comparison below succeeds,
            // so threshold stays 127.
            hg2[i] = hg[i]*1.0 / totals;
        }

        // 大津法(Otsu)求类间方差最大的阈值
        int threshold = 127;
        double maxv = 0;
        // Each candidate i recomputes both class weights and sums over all 256 levels, which is
        // 65,536 steps per call. It scores w0 * w1 * (mean0 - mean1)^2.
        for (int i = 0; i < grayStep; i++) {
            double product = 0;
            double ni = 0;//灰度0~i的总占比
            double Yi = 0;//灰度0~i的加权灰度和
            double n2i = 0;//灰度i+1~255的总占比
            double Y2i = 0;//灰度i+1~255的加权灰度和
            for (int p = 0; p < grayStep; p++) {
                if (p <= i) {
                    ni += hg2[p];
                    Yi += p * hg2[p];
                } else {
                    n2i += hg2[p];
                    Y2i += p * hg2[p];
                }
            }
            if (ni != 0) {
                // Once the upper class is empty it stays empty for every larger i, so the search
                // stops. For a uniform grey-200 image this happens at i = 200 with no score
                // recorded: threshold stays 127 and every pixel turns white.
                if (n2i == 0) {
                    break;
                }
                // The float cast drops precision, so near-equal scores can tie; on a tie the
                // earlier i is kept.
                product = (float) (ni * (n2i) * Math.pow((Yi / ni) - Y2i / (n2i), 2));
                if (product > maxv) {
                    maxv = product;
                    threshold = i;
                }
            }
        }

        for(int i = 0; i < height; i++)  {
            for (int j = 0; j < width; j++) {
                int pos = width * i + j;
                // A pixel equal to the threshold turns black.
                if(pixels[pos] > threshold){
                    binaryPixel[pos] = 0xffffffff;
                }else{ // 黑
                    binaryPixel[pos] = 0xff000000;
                }
            }
        }
        return binaryPixel;
    }

    /**
     * With ifLabel, red, yellow and blue pixels are counted only in columns width/2 - 30 to
     * width/2 + 30; for width 200 that is columns 70..130. Only the most common of the three
     * colours is painted black. Without ifLabel, any of the three is painted black. Columns up to
     * 60 and the first two rows are always white.
     */
    public static final Bitmap bitmapWB(Bitmap image, boolean ifLabel) {
        int width =  image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // Slot 0 counts red, slot 1 yellow, slot 2 blue; the test below relies on this order.
        int[] label = {0, 0, 0};
        int labelMax = 0;

        if (ifLabel) {
            for (int i = 0; i < height; i ++) {
                for (int j = 0; j < width; j ++) {
                    int pixel = pixels[i * width + j];
                    int red = (pixel & 0xff0000) >> 16;
                    int green = (pixel & 0xff00) >> 8;
                    int blue = pixel & 0xff;
                    if (j >= (width/2 - MIDDLE_DEVIATION) && j <= (width / 2 + MIDDLE_DEVIATION)) {
                        label[0] = isRed(red, green, blue) ? label[0] + 1 : label[0];
                        label[1] = isYellow(red, green, blue) ? label[1] + 1 : label[1];
                        label[2] = isBlue(red, green, blue) ? label[2] + 1 : label[2];
                    }
                }
            }

            for (int i = 0; i < label.length; i ++) {
                // Strict > keeps the lower index on ties, so if no matching pixel is found
                // labelMax stays 0 (red).
                if (label[i] > label[labelMax]) {
                    labelMax = i;
                }
            }
        }

        for (int i = 0; i < height; i ++) {
            for (int j = 0; j < width; j ++) {
                if (j > LEFT_IGNORE_DEVIATION && i >= 2) {
                    int pixel = pixels[i * width + j];
                    int red = (pixel & 0xff0000) >> 16;
                    int green = (pixel & 0xff00) >> 8;
                    int blue = pixel & 0xff;
                    if (ifLabel){
                        if ((isRed(red, green, blue) && labelMax == 0) || (isBlue(red, green, blue) && labelMax == 2) ||
                                   (isYellow(red, green, blue) && labelMax == 1)) {
                            pixels[i * width + j] = 0xff000000;
                        } else {
                            pixels[i * width + j] = 0xffffffff;
                        }
                    } else if (isRed(red, green, blue) || isBlue(red, green, blue) || isYellow(red,green,blue)){
                        pixels[i * width + j] = 0xff000000;
                    } else{
                        pixels[i * width + j] = 0xffffffff;
                    }
                } else {
                    pixels[i * width + j] = 0xffffffff;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Every bound is exclusive, including the upper limit.
     */
    private static boolean isRed(int red, int green, int blue) {
        return red > RED_THRESHOLD[0] && red < RED_THRESHOLD[1] &&
                green > RED_THRESHOLD[2] && green < RED_THRESHOLD[3] &&
                blue > RED_THRESHOLD[4] && blue < RED_THRESHOLD[5];
    }

    private static boolean isBlue(int red, int green, int blue) {
        return red > BLUE_THRESHOLD[0] && red < BLUE_THRESHOLD[1] &&
                green > BLUE_THRESHOLD[2] && green < BLUE_THRESHOLD[3] &&
                blue > BLUE_THRESHOLD[4] && blue < BLUE_THRESHOLD[5];
    }

    private static boolean isYellow(int red, int green, int blue) {
        return red > YELLOW_THRESHOLD[0] && red < YELLOW_THRESHOLD[1] &&
                green > YELLOW_THRESHOLD[2] && green < YELLOW_THRESHOLD[3] &&
                blue > YELLOW_THRESHOLD[4] && blue < YELLOW_THRESHOLD[5];
    }



    /**
     * Like bitmapWB(image, false), but without the left-column and top-row whitening.
     */
    public static final Bitmap bitmapWB(Bitmap image) {
        int width =  image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < height; i ++) {
            for (int j = 0; j < width; j ++) {
                int pixel = pixels[i * width + j];
                int red = (pixel & 0xff0000) >> 16;
                int green = (pixel & 0xff00) >> 8;
                int blue = pixel & 0xff;
                if (isRed(red, green, blue) || isBlue(red, green, blue) || isYellow(red,green,blue)){
                    pixels[i * width + j] = 0xff000000;
                } else{
                    pixels[i * width + j] = 0xffffffff;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static final void saveFile(Bitmap bm, String fileName) throws IOException {
        // DEBUG is a compile-time false, so the method returns at once and nothing is written.
        if(!DEBUG) {
            return;
        }
    }

    public static final Bitmap rotateBitmap(Bitmap bitmap, float degrees)  {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // createBitmap can hand back the source itself when nothing changes, e.g. at 0 degrees.
        // That case is returned unrecycled; otherwise the source is recycled below.
        Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if(rotaBitmap.equals(bitmap)) {
            return rotaBitmap;
        }
        bitmap.recycle();
        return rotaBitmap;
    }

    /**
     * Rounds to ints, then trims width and height so the crop stops at the right and bottom edges.
     * For bw 100, x 90.4 and w 20, ix is 90 and the width is 10. Negative x or y and non-positive
     * sizes are not corrected, and createBitmap rejects them.
     */
    public static final Bitmap cropBitmap(Bitmap bitmap, float x, float y, float w, float h) {

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int ix = Math.round(x);
        int iy = Math.round(y);
        int iw = Math.round(w);
        int ih = Math.round(h);
        return Bitmap.createBitmap(bitmap, ix, iy,  ix + iw > bw ? bw - ix : iw , iy + ih > bh ? bh - iy : ih, null, false);

    }


    public static final Image cropImage(Image image, float x,float y,float w, float h){

        Bitmap result = Bitmap.createBitmap(image.getPixels(),image.getWidth(),image.getHeight(),Bitmap.Config.ARGB_8888);
        Bitmap cropedBitmap = cropBitmap(result,x,y,w,h);
        // The crop may be the same object as result when it covers the whole bitmap, so result is
        // recycled only when it differs.
        if (cropedBitmap != result) {
            result.recycle();
        }
        int[] pix = new int[cropedBitmap.getWidth() * cropedBitmap.getHeight()];
        cropedBitmap.getPixels(pix, 0, cropedBitmap.getWidth(), 0 , 0 , cropedBitmap.getWidth(), cropedBitmap.getHeight());
        Image out = new Image(pix,cropedBitmap.getHeight(),cropedBitmap.getWidth());
        cropedBitmap.recycle();
        return out;
    }

    /**
     * Clamps the caller's rect in place to the image bounds and turns an empty or inverted width
     * or height into 1. On a 200x100 image, (-5,10,300,20) becomes (0,10,200,20), giving x 0, y
     * 10, w 200, h 10.
     */
    public static final Image cropByRect(Image image, Rect rect) {
        if (rect.left < 0) {
            rect.left = 0;
        }
        if(rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right > image.getWidth()) {
            rect.right = image.getWidth();
        }
        if (rect.bottom > image.getHeight()) {
            rect.bottom = image.getHeight();
        }
        float x = rect.left;
        float y = rect.top;
        float w = rect.right - rect.left > 0 ? rect.right - rect.left : 1;
        float h = rect.bottom - rect.top > 0 ? rect.bottom - rect.top : 1;
        return cropImage(image, x, y, w ,h);
    }

    /**
     * Same clamping, also on the caller's rect, but it calls createBitmap directly without
     * cropBitmap's further edge trimming.
     */
    public static Bitmap cropByRect(Bitmap src, Rect rect) {
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right > src.getWidth()) {
            rect.right = src.getWidth();
        }
        if (rect.bottom > src.getHeight()) {
            rect.bottom = src.getHeight();
        }
        int iX = rect.left;
        int iY = rect.top;
        int iW = rect.right - rect.left > 0 ? rect.right
                - rect.left : 1;
        int iH = rect.bottom - rect.top > 0 ? rect.bottom
                - rect.top : 1;

        return Bitmap.createBitmap(src, iX, iY, iW, iH);
    }

    /**
     * 图片缩放
     *
     * @param bitmap
     * 原始图片
     * @param width
     * 要缩放到的宽度
     * @param height
     * 要缩放到的高度
     * @return 返回开发者要的图片
     */
    public static Bitmap scaleImage(Bitmap bitmap, int width, int height) {
        return scaleImage(bitmap, width, height, true);
    }

    /**
     * 对图片进行缩放获取图片的缩略图
     *
     * @param b
     * 原始图
     * @param width
     * 目标图片宽度
     * @param height
     * 目标图片高度
     * @param recycle
     * 是否将原始图片进行回收
     * @return 返回目标图片
     * @see android.graphics.Bitmap#recycle()
     */
    public static Bitmap scaleImage(Bitmap b, int width, int height, boolean recycle) {
        if ((b == null) || b.isRecycled()) {
            return null;
        }
        Bitmap bmp = b;
        // A bitmap already at the target size is returned as is and never recycled, even when
        // recycle is true.
        if (((bmp.getWidth() == width) && (bmp.getHeight() == height))) {
            return bmp;
        }

        int originWidth = bmp.getWidth();
        int originHeight = bmp.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / originWidth);
        float scaleHeight = ((float) height / originHeight);
        matrix.postScale(scaleWidth, scaleHeight);
        // filter true smooths the scaled pixels instead of using nearest-neighbour sampling.
        bmp = Bitmap.createBitmap(bmp, 0, 0, originWidth, originHeight, matrix, true);
        if (recycle) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        return bmp;
    } // end public static Bitmap scaleImage(Bitmap bitmap, int width, int height, boolean recycle)

    /**
     * The temporary bitmap is recycled by the three-argument overload. The pixel buffer is sized
     * width * height, so the scaled bitmap is expected to have exactly those dimensions.
     */
    public static Image scaleImage(Image image,int width,int height){
        Bitmap sourceImage = scaleImage(Bitmap.createBitmap(image.getPixels(),image.getWidth(),image.getHeight(),Bitmap.Config.ARGB_8888),width,height);
        int[] pixels = new int[width * height];
        sourceImage.getPixels(pixels, 0 , sourceImage.getWidth(), 0 , 0 , sourceImage.getWidth(), sourceImage.getHeight());
        Image out = new Image(pixels,sourceImage.getHeight(),sourceImage.getWidth());
        sourceImage.recycle();
        return out;
    }

    /**
     * Edits and returns the same rect: left and top are raised to 0, and an inverted side becomes
     * 1 pixel long. (-3,5,-10,2) becomes (0,5,1,6). Right equal to left is left alone.
     */
    public static Rect correctRect(Rect rect) {
        if (rect.left < 0) {
            rect.left = 0;
        }
        if(rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right < rect.left) {
            rect.right = rect.left + 1;
        }
        if (rect.bottom < rect.top) {
            rect.bottom = rect.top + 1;
        }
        return rect;
    }


    /**
     * Computes a gradient magnitude per pixel from GX and GY, which weight the packed ARGB ints
     * themselves rather than separate channels. Pixels above 6% of the largest magnitude keep
     * their colour; the rest turn white.
     */
    public static Bitmap Sobel(Bitmap bm) {
        int width =  bm.getWidth();
        int height = bm.getHeight();
        int[] pixels = new int[width * height];
        double[] grayscaleMat = new double[width * height];
        int[] endPixels = new int[width * height];
        bm.getPixels(pixels, 0 , bm.getWidth(), 0 , 0 , bm.getWidth(), bm.getHeight());
        double max = Double.MIN_VALUE;

        for(int x = 0; x < width; x++) {
            for(int y = 0; y < height; y++) {
                double GX = GX(x, y, width, height, pixels);
                double GY = GY(x, y, width, height, pixels);
                grayscaleMat[y * width + x] = Math.sqrt(GX * GX + GY * GY);
                if(max < grayscaleMat[y * width + x]) {
                    max = grayscaleMat[y * width + x];
                }
            }
        }

        // For a largest magnitude of 1000, the threshold is 60.
        double threshold = max * 0.06;
        for(int x = 0; x < width; x ++) {
            for(int y = 0; y < height; y ++) {

                if(grayscaleMat[y * width + x] > threshold ){
                    endPixels[y * width + x] = pixels[y * width + x] ;
                }else {
                    endPixels[y * width + x] = 0xffffffff;
                }
            }
        }

        return Bitmap.createBitmap(endPixels, bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Same edge test as Sobel, but edge pixels become black instead of keeping their colour.
     */
    public static Bitmap SobelBlack(Bitmap bm) {
        int width =  bm.getWidth();
        int height = bm.getHeight();
        int[] pixels = new int[width * height];
        double[] grayscaleMat = new double[width * height];
        int[] endPixels = new int[width * height];
        bm.getPixels(pixels, 0 , bm.getWidth(), 0 , 0 , bm.getWidth(), bm.getHeight());
        double max = Double.MIN_VALUE;

        for(int x = 0; x < width; x++) {
            for(int y = 0; y < height; y++) {
                double GX = GX(x, y, width, height, pixels);
                double GY = GY(x, y, width, height, pixels);
                grayscaleMat[y * width + x] = Math.sqrt(GX * GX + GY * GY);
                if(max < grayscaleMat[y * width + x]) {
                    max = grayscaleMat[y * width + x];
                }
            }
        }

        double threshold = max * 0.06;
        for(int x = 0; x < width; x ++) {
            for(int y = 0; y < height; y ++) {

                if(grayscaleMat[y * width + x] > threshold ){
                    endPixels[y * width + x] = 0xff000000 ;
                }else {
                    endPixels[y * width + x] = 0xffffffff;
                }
            }
        }

        return Bitmap.createBitmap(endPixels, bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
    }


    /**
     * The centre column has zero weight, so only six neighbours are read.
     */
    protected static double GX(int x, int y, int width, int height, int[] pixels) {
        //  -1.0	0.0	+1.0
        // -sqrt2	0.0	+sqrt2
        // -1.0	0.0	+1.0
        double x1 = getPixel(x - 1, y - 1, width, height, pixels);
        double x2 = getPixel(x + 1, y - 1, width, height, pixels);
        double x3 = getPixel(x - 1, y, width, height, pixels);
        double x4 = getPixel(x + 1, y, width, height, pixels);
        double x5 = getPixel(x - 1, y + 1, width, height, pixels);
        double x6 = getPixel(x + 1, y + 1, width, height, pixels);

        return -1.0 * x1 + 1.0 * x2 + -Math.sqrt(2.0) * x3 + Math.sqrt(2.0) * x4 + -1.0 * x5 + 1.0 * x6;
    }


    protected static double GY(int x, int y, int width, int height, int[] pixels) {
        //  1.0	sqrt2	1.0
        //  0.0	0.0	    0.0
        //  -1.0	-sqrt2	-1.0
        double y1 = getPixel(x - 1, y - 1, width, height, pixels);
        double y2 = getPixel(x, y - 1, width, height, pixels);
        double y3 = getPixel(x + 1, y - 1, width, height, pixels);
        double y4 = getPixel(x - 1, y + 1, width, height, pixels);
        double y5 = getPixel(x, y + 1, width, height, pixels);
        double y6 = getPixel(x + 1, y + 1, width, height, pixels);

        return 1.0 * y1 + Math.sqrt(2.0) * y2 + 1.0 * y3 + -1.0 * y4 + -Math.sqrt(2.0) * y5 + -1.0 * y6;
    }


    /**
     * Positions outside the image read as 0.0, so border pixels are compared against zero.
     */
    protected static double getPixel(int x, int y, int width, int height, int[] pixels) {
        if(x < 0 || x >= width) {
            return 0.0;
        }
        if(y < 0|| y >= height) {
            return 0.0;
        }
        return (double)pixels[y * width + x];
    }
}
