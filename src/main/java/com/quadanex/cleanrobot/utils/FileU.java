package com.quadanex.cleanrobot.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Directory listing.
 */
public class FileU {

    /**
     * The plain files directly inside a directory; empty when there are none.
     */
    public static List<File> getFiles(String dirPath) {
        List<File> files = new ArrayList<>();
        File[] list = new File(dirPath).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
