/*
 * Renders text as a QR code into a 256x256 libGDX Pixmap using ZXing. Each module is painted with
 * the shared static dark or light color, and an encoding failure yields null.
 */
package app.support;

import com.badlogic.gdx.graphics.Pixmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 根据文本生成二维码 Pixmap 的工具（基于 ZXing）。
 */
public class QrCodeGenerator {
    /**
     * Colors are RGBA8888 ints as drawPixel expects, so 0x000000FF is opaque black.
     */
    public static int lightColor = 0xFFFFFFFF;
    public static int darkColor = 0x000000FF;

    public QrCodeGenerator() {
        new QRCodeWriter();
    }

    /**
     * 根据文本生成二维码 Pixmap，失败时返回 null。
     */
    public Pixmap createQrPixmap(String text) {
        BitMatrix matrix;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Null hints keep ZXing's default error correction and quiet zone; the returned matrix
            // is at least 256 on each side.
            matrix = writer.encode(text, BarcodeFormat.QR_CODE, 256, 256, null);
        } catch (Exception e) {
            return null;
        }

        // RGB565 has no alpha channel, so the alpha byte of the two colors has no visible effect
        // here.
        Pixmap pixmap = new Pixmap(256, 256, Pixmap.Format.RGB565);
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean isDark = matrix.get(x, y);
                pixmap.drawPixel(x, y, isDark ? darkColor : lightColor);
            }
        }

        return pixmap;
    }
}
