/*
 * Static helpers that write, read and delete UTF-8 text files, with no state shared between them.
 * writeTxtToFile appends one line and only logs failures. writeToLocal replaces a file under
 * external storage and passes IOException to the caller. getFileContent reads a whole file back
 * and returns empty text on failure.
 */
package com.jalridor.pos.common;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 本地文件读写
 */
public class FileUtils {

    /**
     * 将字符串写入到文本文件中: appends strcontent and a line break to filePath + fileName, creating
     * the folder and the file when missing. Failures are only logged.
     */
    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // The line break is added here so each call's content ends on its own line, whatever the
        // caller passes.
        String strContent = strcontent + "\r\n";
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The path is joined by plain concatenation, so filePath must end with a separator:
            // "/logs" and "a.txt" give "/logsa.txt".
            File file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // In "rwd" mode each write to the file's content is pushed to the storage device
            // before write returns.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                // Seeking to the current length turns the write into an append; without it the
                // text would overwrite the file from its start.
                raf.seek(file.length());
                raf.write(strContent.getBytes("UTF-8"));
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入外部存储 folder/fileName, replacing what the file held (the guard app reads it).
     */
    public static void writeToLocal(String folder, String fileName, String content) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Passing false for append truncates the file first.
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName), false);
        try {
            fos.write(content.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    /**
     * 读取文本文件内容, lines joined with "\n"; "" when it cannot be read.
     */
    public static String getFileContent(File file) {
        StringBuilder content = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line, the last included, gets a "\n", so a file "a\nb" with no final
                    // break reads back as "a\nb\n".
                    content.append(line).append("\n");
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure partway through also clears the lines already read, so partial content is
            // never returned; a missing file lands here too.
            content.setLength(0);
        }
        return content.toString();
    }

    //删除文件
    public static void delFile(String filePath) {
        File file = new File(filePath);
        // A directory or a missing path is left alone, and the result of delete is ignored.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }
}
