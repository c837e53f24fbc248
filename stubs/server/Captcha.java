/*
 * Part of the server stand-in (see ApiServer): draws a captcha code as a PNG, digit by digit from a
 * 3x5 pixel font.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Captcha {
    /** Rows of each digit, top to bottom, three bits a row. */
    private static final int[] FONT = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071222, 075757, 075717};
    private static final int SCALE = 6;

    static byte[] png(String code) throws IOException {
        int width = (code.length() * 4 + 1) * SCALE;
        BufferedImage image = new BufferedImage(width, 7 * SCALE, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int glyph = FONT[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph >> ((4 - row) * 3 + (2 - col)) & 1) == 1) {
                        fill(image, (i * 4 + 1 + col) * SCALE, (row + 1) * SCALE);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void fill(BufferedImage image, int left, int top) {
        for (int x = left; x < left + SCALE; x++) {
            for (int y = top; y < top + SCALE; y++) {
                image.setRGB(x, y, 0x203080);
            }
        }
    }
}
