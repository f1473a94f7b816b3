/*
 * Writes a string to a file inside a folder on external storage, replacing any existing file, and
 * reports where it went.
 */
package com.talleza.player.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Creates the folder path if needed, deletes and recreates the file, then writes the body in
     * the platform default charset; returns the absolute path, or "" on an IOException.
     */
    public static String writeToFile(String folder, String fileName, String body) {
        String absoluteFilePath;

        try {
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder + "/");
            if (!root.exists()) {
                root.mkdirs();
            }

            File file = new File(root, fileName);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(body.getBytes());
            }

            absoluteFilePath = file.getAbsolutePath();

        } catch (IOException e) {
            absoluteFilePath = "";
            e.printStackTrace();
        }

        return absoluteFilePath;
    }
}
