/*
 * Reads and writes files in an app-private directory obtained with Context.getDir, with extra
 * helpers for bundled assets and external storage. Every write goes through writeStreamToFile or
 * writeStreamToExternal, which delete any existing file first and copy the stream in 1024-byte
 * chunks. The string and JSON variants only wrap their text in a ByteArrayInputStream before
 * handing it on. Failures print a stack trace and come back as false or null rather than as
 * exceptions, and readStreamToString returns null for a null or unreadable stream.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

public class FileStorage
{

    /**
     * Checks whether file  exists in storage
     */
    public static boolean fileExists(Context context, String filename, String subfolderPath)
    {
        // getDir creates the named private directory when it does not exist, so even this check
        // can leave an empty folder behind.
        File dir = context.getDir(subfolderPath, Context.MODE_PRIVATE);
        File file = new File(dir, filename);
        return file.exists();
    }

    public static boolean deleteFile(Context context, String filename, String subfolderPath)
    {
        File dir = context.getDir(subfolderPath, Context.MODE_PRIVATE);
        File file = new File(dir, filename);
        // Returns false when the file is absent or cannot be removed; the log storage callers
        // ignore this result.
        return file.delete();
    }

    /**
     * Opens file  from storage
     */
    public static FileInputStream openFile(Context context, String filename, String subfolderPath)
    {

        File dir = context.getDir(subfolderPath, Context.MODE_PRIVATE);
        File file = new File(dir, filename);

        // A missing file yields null instead of an exception, so callers must null-check before
        // reading.
        if (file.exists())
        {
            FileInputStream fileInputStream = null;
            try
            {
                fileInputStream = new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                // If the file disappears between the exists check and the open, the stream stays
                // null and null is returned.
                e.printStackTrace();
            }
            return fileInputStream;
        }
        else
        {
            return null;
        }
    }

    public static void writeStringToFile(Context context, String data, String filename, String subfolderPath)
    {
        InputStream inputStream = new ByteArrayInputStream(data.getBytes());
        // The boolean result of writeStreamToFile is discarded, so callers of this method cannot
        // tell whether the write succeeded.
        writeStreamToFile(context, inputStream, filename, subfolderPath);
    }

    /**
     * Writes stream to storage
     *
     * @return true if the file was successfully saved in storage
     */
    public static boolean writeStreamToFile(Context context, InputStream is, String filename, String subfolderPath)
    {

        FileOutputStream outputStream = null;
        try
        {

            File dir = context.getDir(subfolderPath, Context.MODE_PRIVATE);
            File file = new File(dir, filename);
            // The old file is removed before the new stream opens, so a failed write leaves no
            // file or a partial one, never the earlier content.
            file.delete();
            file = new File(dir, filename);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // Copies until read returns -1; the input stream is not closed here, so closing it
            // stays with the caller.
            while ((length = is.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            // Returning true from inside try still runs the finally block, which closes the output
            // before the method returns.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // outputStream is null when getDir or the FileOutputStream constructor threw, so there
            // is nothing to close.
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readStreamToString(InputStream is) throws IOException
    {

        if (is != null)
        {
            try
            {
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try
                {
                    // Decodes the bytes as UTF-8 in 1024-char chunks and collects them in the
                    // StringWriter.
                    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1)
                    {
                        writer.write(buffer, 0, n);
                    }
                }
                finally
                {
                    // The caller's stream is closed here even when reading fails.
                    is.close();
                }

                return writer.toString();
            }
            catch (Exception e)
            {
                // a stream that cannot be read yields null
            }
        }

        // Reached for a null stream or after any exception, so null means unreadable; an empty
        // stream gives an empty string instead.
        return null;

    }

    public static boolean writeJsonToFile(Context context, JSONObject jsonObject, String filename, String subfolderPath)
    {
        try
        {
            // toString builds the whole JSON text and a byte copy of it in memory, so a very large
            // object can exhaust the heap, which is reported as false.
            InputStream inputStream = new ByteArrayInputStream(jsonObject.toString().getBytes());
            return writeStreamToFile(context, inputStream, filename, subfolderPath);
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            return false;
        }
    }

    public static InputStream openAsset(Context context, String filename, String subfolderPath)
    {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try
        {
            // The folder and name are joined with File.separator; a missing asset prints a trace
            // and returns null.
            inputStream = am.open(subfolderPath + File.separator + filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Unlike writeStreamToFile, this targets a subfolder of external storage and creates missing
     * folders.
     */
    public static boolean writeStreamToExternal(InputStream is, String filename, String subfolderPath)
    {

        try
        {

            FileOutputStream outputStream = null;
            try
            {

                File dir = Environment.getExternalStorageDirectory();
                File file = new File(dir, subfolderPath + File.separator + filename);
                // If this delete fails, the FileOutputStream constructor still truncates the
                // existing file.
                file.delete();
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + subfolderPath);
                // The mkdirs result is ignored; if the folder cannot be created, the
                // FileOutputStream constructor throws and false is returned.
                dir.mkdirs();
                file = new File(dir, filename);
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            // The outer catch turns an OutOfMemoryError during the copy into false as well.
            return false;
        }
    }

    public static boolean writeStringToExternal(String data, String filename, String subfolderPath)
    {
        try
        {
            InputStream inputStream = new ByteArrayInputStream(data.getBytes());
            return writeStreamToExternal(inputStream, filename, subfolderPath);
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            return false;
        }
    }

}
