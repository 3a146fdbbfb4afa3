/*
 * Tests the image crop screen end to end. ImageCropActivity is launched through its static start
 * from a plain host activity and then built from the intent that start produced; inputs are
 * 600x400 PNGs written to a temporary folder, and touches arrive as a down, move, up sequence. The
 * tests check crop size after corner drags, the JPEG written on confirm, cropping when the image
 * is set after layout, and closing when the input file is missing.
 */
package com.draralio.tech.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.draralio.tech.app.R;
import com.draralio.tech.app.view.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ImageCropActivity start(File in, File out) {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The confirm test shows 120 becomes the output width and height.
        ImageCropActivity.start(host, in, out, 120, 7);
        return Robolectric.buildActivity(ImageCropActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private File image() throws Exception {
        File in = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(in)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return in;
    }

    /**
     * Every event has down time 0 and meta state 0, and the move jumps straight to the end point
     * in one event.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void cornerResizesCropDownToTheMinimum() throws Exception {
        CropImageView crop = start(image(), new File(tmp.getRoot(), "out.jpg")).findViewById(R.id.crop_image_view);
        int size = crop.getCroppedBitmap().getWidth();
        // Treats the cropped bitmap's width as the frame side on screen and aims one pixel inside
        // the lower right corner of a frame centred in the view.
        float corner = size / 2f - 1;
        float cx = crop.getWidth() / 2f;
        float cy = crop.getHeight() / 2f;
        // Pulling the corner 30 up and left shrinks the side by 30, within 1 for rounding.
        drag(crop, cx + corner, cy + corner, -30, -30);
        assertEquals(size - 30, crop.getCroppedBitmap().getWidth(), 1);
        // A further drag by the whole side leaves the width at size - 30.
        drag(crop, cx + corner - 30, cy + corner - 30, -size, -size);
        assertEquals(size - 30, crop.getCroppedBitmap().getWidth(), 1);
    }

    @Test
    public void confirmWritesScaledJpeg() throws Exception {
        // The crop subfolder does not exist yet, so confirming has to create it.
        File out = new File(tmp.getRoot(), "crop/out.jpg");
        ImageCropActivity activity = start(image(), out);
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        byte[] jpeg = Files.readAllBytes(out.toPath());
        // 0xFFD8 is the JPEG start-of-image marker, read big-endian from the first two bytes, so
        // the output is JPEG although the input was PNG.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        // inJustDecodeBounds reads only the size; 120x120 matches the value passed to start.
        assertEquals(120, bounds.outWidth);
        assertEquals(120, bounds.outHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageSetAfterLayoutCropsWithoutTheFrame() {
        CropImageView crop = new CropImageView(Robolectric.setupActivity(Activity.class));
        crop.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Laid out before setImageBitmap, the case where the image arrives after the view already
        // has a size.
        crop.layout(0, 0, 300, 300);
        Bitmap red = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        crop.setImageBitmap(red);
        Bitmap cropped = crop.getCroppedBitmap();
        assertNotNull(cropped);
        // Pixel (1,1) lies just inside the crop, so red there shows that no frame was drawn into
        // the result.
        assertEquals(Color.RED, cropped.getPixel(1, 1));
    }

    @Test
    public void missingInputCloses() {
        // The input file is never created, so the activity must finish during setup.
        assertTrue(start(new File(tmp.getRoot(), "none.png"), new File(tmp.getRoot(), "out.jpg")).isFinishing());
    }
}
