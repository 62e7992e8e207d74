/*
 * Text I/O helpers: read a file or an asset into a String, write a String to a file, turn a stream
 * into text, and test whether an asset exists. Failures are logged or printed and become a
 * fallback value (an empty string, null or false) instead of an exception.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class IO {

    public static String readFromFile(String filename) {

        // An empty string comes back for a missing, unreadable or empty file, so callers can't
        // tell these cases apart.
        String ret = "";

        try {
            File file = new File(filename);
            InputStream inputStream = new FileInputStream(file);

            // Decodes with the platform default charset, unlike readAssetToString, which forces
            // UTF-8.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine strips line endings and nothing is added back, so "a\nb" reads as "ab".
            while ( (receiveString = bufferedReader.readLine()) != null ) { stringBuilder.append(receiveString); }

            inputStream.close();
            ret = stringBuilder.toString();
        }
        catch (FileNotFoundException e) { Log.d(IO.class.getSimpleName(), "File not found: " + e.toString()); }
        catch (IOException e) { Log.d(IO.class.getSimpleName(), "Can not read file: " + e.toString()); }

        return ret;
    }

    public static void writeToFile(String filename, String data) {
        Log.d(IO.class.getSimpleName(), "writeToFile");

        try {
            File file = new File(filename);
            Log.d(IO.class.getSimpleName(), "file " + file.getAbsolutePath());
            // FileOutputStream would also create the file; opening it truncates any existing
            // content.
            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(file);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream);
            outputStreamWriter.write(data);
            // Closing the writer flushes the buffered text and closes the underlying stream.
            outputStreamWriter.close();

        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public static String inputStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Unlike readFromFile, every line keeps a trailing newline, so "a\nb" becomes
                // "a\nb\n".
                sb.append(line).append("\n");
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // null marks a read failure, distinct from "" for an empty stream.
            return null;
        }

        return sb.toString();
    }

    /**
     * Check if an assets exist in the application assets
     * @param context the context
     * @param assetName the asset file name
     * @return true if exist
     */
    public static boolean isAssetExists(Context context, String assetName) {
        boolean assetExists = false;

        AssetManager assets = context.getResources().getAssets();
        InputStream open = null;
        try {
            // Opening the asset is the existence test; the stream is closed and never read.
            open = assets.open(assetName);
            assetExists = true;
        } catch (IOException e) {
            assetExists = false;
        } finally {
            if(null != open)
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return assetExists;
    }

    public static String readAssetToString(Context context, String assetPathAndFileName) {
        StringBuilder body = new StringBuilder();
        BufferedReader reader = null;
        InputStream is;
        try {
            is = context.getAssets().open(assetPathAndFileName);
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                // Lines are joined with no separator, as in readFromFile.
                body.append(nextLine);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return body.toString();
    }
}
