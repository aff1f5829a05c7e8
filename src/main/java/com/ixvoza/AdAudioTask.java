/*
 * Downloads one audio file over HTTP on a background thread and saves it to the app's private
 * storage. doInBackground returns a status code, and onPostExecute passes it to the AdController
 * on the main thread. The task needs the AdController and Context given to its constructor.
 */
package com.ixvoza;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdAudioTask extends AsyncTask<String, Integer, Integer> {

    private AdController adController;
    private Context context;

    /**
     * Status codes passed to audioAdRetrieved: 0 success, 2 malformed URL, 4 HTTP 404, and 3 for
     * I/O errors, other exceptions or any other HTTP status.
     */
    private final int resultSuccessCode    = 0;
    private final int resultMalformedUrlCode = 2;
    private final int resultIoErrorCode    = 3;
    private final int resultNotFoundCode   = 4;

    /**
     * Opening this name in MODE_PRIVATE without append truncates it, so each download replaces the
     * previous file.
     */
    private final String audioFileName = "audioads.mp3";

    public AdAudioTask(AdController adController, Context context){

        this.adController = adController;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... data) {

        HttpURLConnection urlConnection = null;
        try {

            // Only the first argument is read; calling with no arguments throws an index
            // exception, which the generic catch turns into code 3.
            URL audioFile = new URL(data[0]);
            urlConnection = (HttpURLConnection) audioFile.openConnection();
            urlConnection.setRequestMethod(AdController.decodeString(""));
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            // Any status other than 200 or 404 leaves the switch and reaches the final return of
            // 3.
            switch (urlConnection.getResponseCode()) {

                case HttpURLConnection.HTTP_OK:

                    InputStream inputStream = urlConnection.getInputStream();
                    FileOutputStream fos = context.openFileOutput(audioFileName, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[128];
                    int readBytes;

                    try {
                        // Copies 128 bytes at a time until read returns -1 at end of stream.
                        while ((readBytes = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, readBytes);
                        }
                    } finally {
                        // A failed write still flushes and closes the file, then reaches the outer
                        // catch as code 3, which can leave a partial file.
                        try {
                            inputStream.close();
                        } catch (IOException e){
                            // ignored; the output file is still flushed and closed below
                        } finally {
                            fos.flush();
                            fos.close();
                        }
                    }

                    return resultSuccessCode;

                case HttpURLConnection.HTTP_NOT_FOUND:

                    return resultNotFoundCode;

            }

        } catch (MalformedURLException e) {

            return resultMalformedUrlCode;

        } catch (IOException e) {

            return resultIoErrorCode;

        } catch (Exception e) {

            return resultIoErrorCode;

        } finally {

            // Runs on every return path, including the returns inside the try.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return resultIoErrorCode;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onCancelled() {

        // AsyncTask skips onPostExecute after cancellation, so the controller gets no result here.
        AdLog.d("LBAdController", AdEncryption.xorString(""));
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {

        adController.audioAdRetrieved(result);
    }

}
