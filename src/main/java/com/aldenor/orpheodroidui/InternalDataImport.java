/*
 * Copies everything under the internal folder of the ApplicationIntentFeatures data directory into
 * the app's private data directory by running cp through a shell, logging the command output. IO
 * errors, interruption and non-zero exit codes are logged by doImport rather than thrown to the
 * caller.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import files from non public data folder to application accessible data folder
 */

public class InternalDataImport {

    private final static Logger LOGGER = LoggerFactory.getLogger(InternalDataImport.class);

    public InternalDataImport() {
    }

    public void doImport(Context context) {
        LOGGER.debug("doImport()");
        try {
            File simsapDataDir = new File(ApplicationIntentFeatures.instance.getDataDir(), "internal");
            // Parent of getFilesDir, the app's own data root.
            File applicationDataDir = context.getFilesDir().getParentFile();

            // list() is null when the folder is missing or is not a directory; an empty folder is
            // skipped too, so cp never runs on an unexpanded glob.
            if (simsapDataDir.list() != null && simsapDataDir.list().length > 0) {
                // The glob is expanded by sh, so entries whose names start with a dot are not
                // copied.
                runCommand("cp -r " + simsapDataDir + "/* " + applicationDataDir);
            } else {
                LOGGER.debug("doImport: no file to import in " + simsapDataDir);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error("doImport: failed", e);
        }
    }

    private void runCommand(String command) throws IOException, InterruptedException {
        LOGGER.debug("runCommand: " + command);
        Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", command});

        // Output is drained before waitFor, all of stdout first and then stderr.
        readStream(p.getInputStream(), "[out] ");
        readStream(p.getErrorStream(), "[error] ");

        int value = p.waitFor();
        LOGGER.debug("runCommand: finished with code " + value);

        // A non-zero exit becomes an IOException, caught and logged in doImport.
        if (value != 0) {
            throw new IOException("Command returned error");
        }
    }

    private void readStream(InputStream is, String prefix) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            LOGGER.debug(prefix + line);
        }
    }

}
