/*
 * Tests BasicImageDownloader under Robolectric in two parts: downloads from a local ImageServer
 * reported through one listener, and the static helpers that write, read and asynchronously read a
 * bitmap on disk. The listener records progress percentages, finished bitmaps and error codes in
 * lists that each test awaits or compares. JUnit builds a new instance per test method, so these
 * lists start empty in each test. A TemporaryFolder rule gives each test a fresh directory that is
 * deleted afterwards.
 */
package com.welberex.marketing.moregames;

import android.graphics.Bitmap;

import com.telvinix.example.ImageServer;
import com.telvinix.example.ExampleGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasicImageDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> mProgress = new ArrayList<>();
    private final List<Bitmap> mImages = new ArrayList<>();
    private final List<Integer> mErrors = new ArrayList<>();

    /**
     * Only the onComplete overload that also takes the source URL records the bitmap, so the
     * download tests count their results through that one.
     */
    private final BasicImageDownloader mDownloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
        @Override
        public void onError(BasicImageDownloader.ImageError error) {
            mErrors.add(error.getErrorCode());
        }

        @Override
        public void onProgressChange(int percent) {
            mProgress.add(percent);
        }

        @Override
        public void onComplete(Bitmap result) {
        }

        @Override
        public void onComplete(Bitmap result, String sourceUrl) {
            mImages.add(result);
        }
    });

    @Test
    public void downloadsWithAndWithoutProgress() throws Exception {
        try (ImageServer server = new ImageServer()) {
            mDownloader.download(server.url("plain.png"), false);
            ExampleGame.await(() -> mImages.size() == 1);
            // A download started with false reports no progress at all.
            assertTrue(mProgress.isEmpty());

            mDownloader.download(server.url("progress.png"), true);
            ExampleGame.await(() -> mImages.size() == 2);
            // With progress turned on, the last reported percent is 100; the earlier values are
            // not checked.
            assertEquals(Integer.valueOf(100), mProgress.get(mProgress.size() - 1));
            assertTrue(mErrors.isEmpty());
        }
    }

    @Test
    public void writesToDiskThenReadsBack() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        // The images subfolder does not exist yet, so the save succeeding shows that the write
        // creates the missing parent directory.
        final File path = new File(folder.getRoot(), "images/banner.png");
        final boolean[] saved = new boolean[1];
        // The final false asks for no overwrite; this file is new, so it is still saved.
        BasicImageDownloader.writeToDisk(path, bitmap, new BasicImageDownloader.OnBitmapSaveListener() {
            @Override
            public void onBitmapSaved() {
                saved[0] = true;
            }

            @Override
            public void onBitmapSaveError(BasicImageDownloader.ImageError error) {
                mErrors.add(error.getErrorCode());
            }
        }, Bitmap.CompressFormat.PNG, false);
        ExampleGame.await(() -> saved[0]);
        // readFromDisk returns synchronously, and a width of 6 from the 6x3 bitmap shows that the
        // file decodes back at its original size.
        assertEquals(6, BasicImageDownloader.readFromDisk(path).getWidth());

        final Bitmap[] read = new Bitmap[1];
        BasicImageDownloader.readFromDiskAsync(path, new BasicImageDownloader.OnImageReadListener() {
            @Override
            public void onImageRead(Bitmap image) {
                read[0] = image;
            }

            @Override
            public void onReadFailed() {
            }
        });
        ExampleGame.await(() -> read[0] != null);
        assertNotNull(read[0]);
    }

    @Test
    public void refusesDirectoryAndExistingFileWithoutOverwrite() throws Exception {
        BasicImageDownloader.OnBitmapSaveListener listener = new BasicImageDownloader.OnBitmapSaveListener() {
            @Override
            public void onBitmapSaved() {
            }

            @Override
            public void onBitmapSaveError(BasicImageDownloader.ImageError error) {
                mErrors.add(error.getErrorCode());
            }
        };
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The folder root is a directory, which gives ERROR_IS_DIRECTORY; newFile creates an empty
        // taken.png, so the next call gives ERROR_FILE_EXISTS.
        BasicImageDownloader.writeToDisk(folder.getRoot(), bitmap, listener, Bitmap.CompressFormat.PNG, false);
        BasicImageDownloader.writeToDisk(folder.newFile("taken.png"), bitmap, listener, Bitmap.CompressFormat.PNG, false);
        // The list is compared with no waiting, so both errors must be reported before writeToDisk
        // returns, and in call order.
        assertEquals(List.of(BasicImageDownloader.ImageError.ERROR_IS_DIRECTORY,
                BasicImageDownloader.ImageError.ERROR_FILE_EXISTS), mErrors);
    }
}
