// Stand-in for the app's server, which can't be had: how it reads a test-strip picture sent with up_decode=1.
// Plainly:
//  1. The bytes must decode as an image (javax.imageio); if not, the picture can't be read: code 1101.
//  2. A pixel is blue when blue - (red + green) / 2 > 40 (the app's own test in util2.enano_get_KT4_color). The
//     strip's border is the box around all blue pixels; under 1% blue pixels, or a box under 10 x 10, means no
//     strip was found: code 1102.
//  3. On the middle row of that box, the test spot is at 0.75 of its width and the background at 0.453 (the app's
//     positions). Redness = red - (green + blue) / 2, averaged over a 5 x 5 square around each point.
//  4. colour = redness at the spot - redness of the background, at least 0. As in the app, saliva = 3 x colour
//     and blood = 0.2 x colour (mmol/L).
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

final class Strip {

    /** The colour value, or -1101 (unreadable) or -1102 (no strip). */
    static double colour(byte[] picture) {
        BufferedImage img = null;
        try {
            if (picture != null) img = ImageIO.read(new ByteArrayInputStream(picture));
        } catch (Exception e) {
            img = null;
        }
        if (img == null) return -1101;
        int w = img.getWidth(), h = img.getHeight();
        int left = w, right = -1, top = h, bottom = -1;
        long blue = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y);
                int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                if (b - (r + g) / 2 > 40) {
                    blue++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (blue * 100 < (long) w * h || right - left < 10 || bottom - top < 10) return -1102;
        int y = (top + bottom) / 2;
        double spot = redness(img, left + (int) (0.75 * (right - left)), y);
        double background = redness(img, left + (int) (0.453 * (right - left)), y);
        return Math.max(0, spot - background);
    }

    private static double redness(BufferedImage img, int cx, int cy) {
        double sum = 0;
        int n = 0;
        for (int y = cy - 2; y <= cy + 2; y++) {
            for (int x = cx - 2; x <= cx + 2; x++) {
                if (x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight()) continue;
                int p = img.getRGB(x, y);
                sum += ((p >> 16) & 255) - (((p >> 8) & 255) + (p & 255)) / 2.0;
                n++;
            }
        }
        return sum / n;
    }
}
