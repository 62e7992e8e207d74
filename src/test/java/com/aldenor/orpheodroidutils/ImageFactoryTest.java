/*
 * Checks ImageFactory's size conversions and bitmap decoding on a 320 × 470 dp xhdpi screen, where
 * one dp is two pixels. png() writes a square, fully compressed PNG with the given side into a
 * temporary folder and returns its path for the decoding test.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.graphics.Bitmap;

import com.aldenor.orpheodroidui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xhdpi")
public class ImageFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizesFollowTheScreenDensity() {
        Context context = RuntimeEnvironment.getApplication();

        // At xhdpi a dp is 2 px, so 10 dp gives 20 px and 20 px gives back 10 dp. With the default
        // font scale, an sp counts the same as a dp.
        assertEquals(20f, ImageFactory.convertDpToPixel(context, 10), 0.01);
        assertEquals(10f, ImageFactory.convertPixelToDp(context, 20f), 0.01);
        assertEquals(20, ImageFactory.convertSpToPixel(context, 10));
        Bitmap icon = ImageFactory.drawableToBitmap(context, R.drawable.title_back);
        // 24 dp × 2 = 48 px wide.
        assertEquals("a 24dp icon", 48, icon.getWidth());
    }

    @Test
    public void picturesAreDecodedNoLargerThanTheScreenNeeds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The screen is 470 dp × 2 = 940 px tall. A 2000 px picture halved to 1000 px still covers
        // it, but halving again to 500 px would not. The 600 px picture is already smaller and is
        // decoded at its own size.
        assertEquals("halved once: still covers the 940 px screen", 1000, ImageFactory.createBitmapFromFilePath(context, png(2000)).getWidth());
        assertEquals("kept", 600, ImageFactory.createBitmapFromFilePath(context, png(600)).getWidth());
    }

    private String png(int size) throws Exception {
        File file = folder.newFile(size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
