package com.welberex.marketing.moregames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class BasicImageDownloader {

    //region Listeners
    /**
     * An interface which defines image loader listener.
     */
    public interface OnImageLoaderListener {
        /**
         * Invoked when an error occurs.
         *
         * @param error The downloader error.
         */
        public void onError(ImageError error);

        /**
         * Invoked when the download progress has changed.
         *
         * @param percent The percentage progress in the form of an integer.
         */
        public void onProgressChange(int percent);

        /**
         * Invoked at the end of the download.
         *
         * @param result The downloaded image in Bitmap format.
         */
        public void onComplete(Bitmap result);

        /**
         * Invoked at the end of the download.
         *
         * @param result The downloaded image in Bitmap format.
         * @param sourceUrl The original URL of the downloaded image.
         */
        public void onComplete(Bitmap result, String sourceUrl);
    }

    /**
     * An interface which defines image read listener.
     */
    public interface OnImageReadListener {

        /**
         * Invoked when the image was read from disk successfully.
         *
         * @param bitmap The image read from disk.
         */
        public void onImageRead(Bitmap bitmap);

        /**
         * Invoked when the image could not be read from disk.
         */
        public void onReadFailed();
    }

    /**
     * An interface which defines on bitmap save listener.
     */
    public interface OnBitmapSaveListener {

        /**
         * Invoked at the end of the saving process when everything goes smoothly.
         */
        public void onBitmapSaved();

        /**
         * Invoked when an error occurred.
         *
         * @param error The error details.
         */
        public void onBitmapSaveError(ImageError error);
    }
    //endregion

    //region Fields
    private OnImageLoaderListener mImageLoaderListener;
    /**
     * Changed only in AsyncTask callbacks that run on the UI thread. download() should be called
     * there too, so the check and the add see the same state.
     */
    private Set<String> mUrlsInProgress = new HashSet<>();
    private final String TAG = this.getClass().getSimpleName();
    //endregion

    //region Constructor
    /**
     * Creates an instance with a provided image loading listener object.
     *
     * @param listener The image loading listener object.
     */
    public BasicImageDownloader(@NonNull OnImageLoaderListener listener) {
        mImageLoaderListener = listener;
    }
    //endregion

    //region Public methods
    /**
     * Reads an image from the specified path on disk asynchronously.
     *
     * @param path     A <b>File</b> object pointing to an image on disk.
     * @param listener The read listener object.
     */
    public static void readFromDiskAsync(
            @NonNull final File path,
            @NonNull final OnImageReadListener listener) {
        // Decoding runs on the thread pool, and the listener is called back on the UI thread.
        // decodeFile gives null for a missing or undecodable file, which ends in onReadFailed.
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    listener.onImageRead(result);
                }
                else {
                    listener.onReadFailed();
                }
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap result = BitmapFactory.decodeFile(params[0]);
                return result;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path.getAbsolutePath());
    }

    /**
     * Reads an image from the specified path on disk.
     *
     * @param path A <b>File</b> object pointing to an image on disk.
     */
    public static Bitmap readFromDisk(@NonNull File path) {
        Bitmap bitmapImage = null;

        // Returns null when the path is missing, is a directory, or cannot be decoded.
        if (path.exists() && !path.isDirectory()) {
            bitmapImage = BitmapFactory.decodeFile(path.getAbsolutePath());
        }

        return bitmapImage;
    }

    /**
     * Writes an image to the specified path on disk. The write operation will run asynchronously.
     * In case of error, the callback method <b>onBitmapSaveError()</b> will be executed.
     *
     * @param path      A <b>File</b> object pointing to the path of the new file.
     * @param bitmap    The bitmap that will be written to disk.
     * @param listener  The save listener object.
     * @param format    The format of the output image.
     * @param overwrite A boolean value which specifies whether an existing file at that location
     *                  should be overwritten or not.
     */
    public static void writeToDisk(
            @NonNull final File path,
            @NonNull final Bitmap bitmap,
            @NonNull final OnBitmapSaveListener listener,
            @NonNull final Bitmap.CompressFormat format,
            final boolean overwrite) {
        // All checks and the file creation run on the calling thread. Errors found here reach the
        // listener before this method returns, and only the compression runs in the background.
        if (path.isDirectory()) {
            listener.onBitmapSaveError(new ImageError("the specified path points to a directory, " +
                                                              "should be a file")
                                               .setErrorCode(ImageError.ERROR_IS_DIRECTORY));
            return;
        }
        else if (path.exists()) {
            if (!overwrite) {
                listener.onBitmapSaveError(new ImageError("file already exists, write operation " +
                                                                  "cancelled").setErrorCode(ImageError.ERROR_FILE_EXISTS));
                return;
            }
            else if (!path.delete()) {
                listener.onBitmapSaveError(new ImageError("could not delete existing file, " +
                                                                  "most likely the write permission was denied")
                                                   .setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                return;
            }
        }

        File parent = path.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            listener.onBitmapSaveError(new ImageError("could not create parent directory")
                                               .setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
            return;
        }

        try {
            // Returns false if a file appeared at this path after the delete above.
            if (!path.createNewFile()) {
                listener.onBitmapSaveError(new ImageError("could not create file")
                                                   .setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                return;
            }
        } catch (IOException e) {
            listener.onBitmapSaveError(new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION));
            return;
        }

        // On failure, cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
        // exactly one of the two listener methods runs.
        new AsyncTask<Void, Void, Void>() {
            private ImageError error;

            @Override
            protected void onPostExecute(Void result) {
                listener.onBitmapSaved();
            }

            @Override
            protected void onCancelled() {
                listener.onBitmapSaveError(error);
            }

            @Override
            protected Void doInBackground(Void... params) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(path);
                    // Quality 100 only matters for lossy formats. PNG ignores it.
                    bitmap.compress(format, 100, fos);
                } catch (IOException e) {
                    error = new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION);
                    this.cancel(true);
                } finally {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts downloading an image from the specified URL. To get the results, you should register
     * <i>OnImageLoaderListener</i> callback handlers.
     *
     * @param url               The URL of the file that will be downloaded. Make sure your URL
     *                          points directly to the file.
     * @param shouldShowProgress A boolean which specifies whether the callback method should
     *                          return the progress percentage.
     */
    public void download(
            @NonNull final String url,
            final boolean shouldShowProgress) {
        //test if we're already downloading the url
        if (mUrlsInProgress.contains(url)) {
            Log.w(TAG, "a download for this url is already running, " +
                    "no further download will be started");
            return;
        }

        // onPreExecute runs on the calling thread inside executeOnExecutor. An immediate second
        // call for the same url is therefore already rejected by the check above.
        new AsyncTask<Void, Integer, Bitmap>() {

            private ImageError error;

            @Override
            protected void onPreExecute() {
                mUrlsInProgress.add(url);
                Log.d(TAG, "starting download");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                mImageLoaderListener.onProgressChange(values[0]);
            }

            @Override
            protected void onCancelled() {
                // Removing the url here lets a failed download be started again.
                mUrlsInProgress.remove(url);
                mImageLoaderListener.onError(error);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result == null) {
                    Log.e(TAG, "factory returned a null result");
                    mImageLoaderListener.onError(new ImageError("downloaded file could not be " +
                                                                        "decoded as bitmap")
                                                         .setErrorCode(ImageError.ERROR_DECODE_FAILED)
                                                         .setImageUrl(url));
                }
                else {
                    Log.d(TAG, "download complete, " +
                            result.getByteCount() + " bytes transferred");
                    mImageLoaderListener.onComplete(result);
                    // Both overloads are called for every success, so listeners receive each
                    // result twice.
                    mImageLoaderListener.onComplete(result, url);
                }

                mUrlsInProgress.remove(url);

                System.gc();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection connection = null;
                InputStream is = null;
                ByteArrayOutputStream out = null;
                Bitmap bitmap = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Without progress, the stream is decoded directly and the content length is
                    // never needed.
                    if (!shouldShowProgress) {
                        is = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                    else {
                        connection.connect();
                        final int length = connection.getContentLength();
                        // Cancelling does not stop this method. Reading continues, but onCancelled
                        // runs instead of onPostExecute and reports this error.
                        if (length <= 0) {
                            error = new ImageError("Invalid content length. The URL is probably " +
                                                           "not pointing to a file")
                                    .setErrorCode(ImageError.ERROR_INVALID_FILE)
                                    .setImageUrl(url);
                            this.cancel(true);
                        }
                        is = new BufferedInputStream(connection.getInputStream(), 8192);
                        out = new ByteArrayOutputStream();
                        byte bytes[] = new byte[8192];
                        int count;
                        long read = 0;
                        while ((count = is.read(bytes)) != -1) {
                            read += count;
                            out.write(bytes, 0, count);
                            // read is a long, so read * 100 cannot overflow int. For example, 8192
                            // of 20000 bytes gives 819200 / 20000 = 40 percent.
                            publishProgress((int) ((read * 100) / length));
                        }
                        // The whole body is buffered in memory before decoding.
                        bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                    }
                } catch (Throwable e) {
                    // If the task was already cancelled, the earlier, more specific error is kept
                    // and not overwritten.
                    if (!this.isCancelled()) {
                        error = new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION)
                                .setImageUrl(url);
                        this.cancel(true);
                    }
                } finally {
                    try {
                        if (connection != null)
                            connection.disconnect();
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                        if (is != null)
                            is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A null bitmap from a failed decode is reported as ERROR_DECODE_FAILED in
                // onPostExecute, unless the task was cancelled.
                return bitmap;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    //endregion

    //region ImageError class
    /**
     * Used to indicate details about the error when one occurs.
     */
    public final static class ImageError extends Throwable {
        /**
         * An ImageError whose code was never set reports 0, the same value as ERROR_INVALID_FILE.
         */
        public final static int ERROR_INVALID_FILE = 0;
        public final static int ERROR_DECODE_FAILED = 1;
        public final static int ERROR_FILE_EXISTS = 2;
        public final static int ERROR_PERMISSION_DENIED = 3;
        public final static int ERROR_IS_DIRECTORY = 4;
        public final static int ERROR_GENERAL_EXCEPTION = -1;

        private int errorCode;
        private String imageUrl;

        /**
         * Initializes an instance with preset error message.
         *
         * @param error The error message.
         */
        public ImageError(@NonNull String error) {
            super(error);
        }

        /**
         * Initializes an instance with a <b>Throwable</b> cause.
         *
         * @param throwable The exception that caused this <b>ImageError</b> to be created.
         */
        public ImageError(@NonNull Throwable throwable) {
            // Takes over the message and the cause of the given throwable, not the throwable
            // itself. Its stack trace is copied so it points to where the original was thrown.
            super(throwable.getMessage(), throwable.getCause());
            this.setStackTrace(throwable.getStackTrace());
        }

        /**
         * Returns the error code.
         *
         * @return The error code of this error.
         */
        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Gets the URL of the image that couldn't be downloaded.
         *
         * @return String representation of the URL.
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * Sets the error code for this error.
         *
         * @param code The corresponding code.
         * @return This <i>ImageError</i> object.
         */
        public ImageError setErrorCode(int code) {
            // Both setters return this so calls can be chained after the constructor.
            this.errorCode = code;
            return this;
        }

        /**
         * Sets the URL of the image that caused this error.
         *
         * @param url The corresponding URL.
         * @return This <i>ImageError</i> object.
         */
        public ImageError setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }
    }
    //endregion
}
