/*
 * Checks, deletes, reads and writes files in a private app directory. Each method resolves the
 * directory anew through ContextWrapper.getDir with MODE_PRIVATE, which creates the directory if
 * it is missing, and then resolves the file name against it. String writes wrap the bytes in a
 * stream and pass them to writeInputStreamToFile, which replaces the file by copying in 1024-byte
 * chunks. Reads hand back a FileInputStream, and inputStreamToString decodes such a stream as
 * UTF-8. Failures are printed or swallowed rather than thrown, so callers only see false or null.
 */
package com.elderex.log.util;

import android.content.Context;
import android.content.ContextWrapper;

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

/**
 * This class provides functions to read/write files
 */
public class FileUtil {

    public static boolean fileExists(Context context, String file_name, String directory_name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(directory_name, Context.MODE_PRIVATE);
        File file_to_check = new File(directory, file_name);
        return file_to_check.exists();
    }

    public static boolean deleteFile(Context context, String file_name, String directory_name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(directory_name, Context.MODE_PRIVATE);
        File file_to_delete = new File(directory, file_name);
        return file_to_delete.delete();
    }

    public static InputStream getInputStreamFromFile(Context context, String file_name, String directory_name) {
        // Returns null both when the file is absent and when opening it fails. The caller owns the
        // returned stream and must close it.
        if(fileExists(context, file_name, directory_name)) {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir(directory_name, Context.MODE_PRIVATE);
            File f = new File(directory, file_name);
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void writeDataStringStreamToFile(Context context, String data, String file_name, String directory_name) {
        InputStream stream = new ByteArrayInputStream(data.getBytes());
        // The boolean result is discarded, so this method gives the caller no sign of whether the
        // write succeeded.
        writeInputStreamToFile(context, stream, file_name, directory_name);
    }

    public static boolean writeInputStreamToFile(Context context, final InputStream input, String file_name, String directory_name) {
        int read;
        byte[] bytes = new byte[1024];

        boolean didWriteSucceed = false;
        FileOutputStream output = null;

        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir(directory_name, Context.MODE_PRIVATE);
            // Any existing file is removed before the new one is opened. The result of delete is
            // ignored, so a missing file is not an error.
            new File(directory, file_name).delete();
            File f = new File(directory, file_name);
            output = new FileOutputStream(f);

            // read returns -1 at end of stream, and only the count just read is written. For 2500
            // bytes the chunks are 1024, 1024 and 452.
            while ((read = input.read(bytes)) != -1) {
                output.write(bytes, 0, read);
            }

            output.flush();
            // This is set only after every chunk is written and flushed, so an exception at any
            // earlier step leaves the result false.
            didWriteSucceed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // output stays null if getDir or opening the file threw. The input stream is never
            // closed here.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return didWriteSucceed;
    }

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        // A null stream skips decoding and yields null.
        if (inputStream != null) {
            try {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    // The stream is closed even when reading fails. A read or close failure is
                    // then caught below, so null is returned instead of partial text.
                    inputStream.close();
                }
                return writer.toString();
            } catch (Exception e) {
                // Read or close failures yield null
            }
        }
        return null;
    }
}
