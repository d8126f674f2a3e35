/*
 * Draws one frame from horizontal strips of equal-width frames by clipping to the frame rectangle
 * and shifting the strip left, so the chosen frame lands at (x, y). One constructor splits a
 * single image into a given frame count. The other takes several strips and derives frames per
 * strip from the first strip's width.
 */
package ng.games.pacman.util.image;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ng.games.pacman.settings.Settings;

public class ImageFramer {

    private int frameWidth;
    private int frameHeight;
    private int imageWidth;
    private Image images[];
    private int framesPerImage;

    public ImageFramer(Image sourceImage, int imagesCount) {
        // Integer division drops leftover pixels; a 50-pixel strip with 3 frames gives 16-pixel
        // frames.
        frameWidth = sourceImage.getWidth() / imagesCount;
        frameHeight = sourceImage.getHeight();
        imageWidth = sourceImage.getWidth();

        images = new Image[1];
        images[0] = sourceImage;

        framesPerImage = imagesCount;
    }

    public ImageFramer(Image[] sourceImages, int frameWidth, int frameHeight) {
        images = sourceImages;

        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        imageWidth = sourceImages[0].getWidth();
        // Frames per strip come from the first image only, so every strip is indexed as if it had
        // that width.
        framesPerImage = imageWidth / frameWidth;
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {

        // With 4 frames per strip, frame 6 is strip 1 at position 2, drawn at x - 2 * frameWidth.
        int arrayIndex = frame / framesPerImage;
        int frameIndex = frame % framesPerImage;

        // Only frames starting at or past the right or bottom edge are skipped. The clip is reset
        // to the full screen afterwards so later drawing isn't confined to the frame.
        if ((x < Settings.SCREEN_WIDTH) && (y < Settings.SCREEN_HEIGHT)) {
            g.setClip(x, y, frameWidth, frameHeight);
            g.drawImage(images[arrayIndex], x - frameIndex * frameWidth, y, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, Settings.SCREEN_WIDTH, Settings.SCREEN_HEIGHT);
        }
    }
}
