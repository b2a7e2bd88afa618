/*
 * Reads test.<package name>/test.txt under external storage and logs each of its lines. It returns
 * true once the whole file has been read, and false if the file cannot be opened or a read fails.
 */
package com.solvonex.translator.util;

import android.os.Environment;
import android.util.Log;

import com.solvonex.translator.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TestFileReader {
    public static boolean readTestFile() {
        String path = "";
        // When external storage is not mounted, path stays empty, opening new File("") throws
        // FileNotFoundException, and the method returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath();
            // For a package named com.example.app the path becomes <storage
            // root>/test.com.example.app/test.txt, but the log line below prints only the storage
            // root.
            path += "/test." + DeviceUtils.getPackageName(App.getInstance()) + "/test.txt";
            Log.e("文件读取", "path = "+Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File file = new File(path);
        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(file);
            // Decoding with a charset name replaces malformed UTF-8 bytes instead of throwing, so
            // bad bytes show up in the log rather than producing false.
            inputStreamReader = new InputStreamReader(in, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                Log.e("文件读取", "file info : "+line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("文件读取", "file info : FileNotFoundException false");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("文件读取", "file info : IOException false");
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }

        return true;
    }



}
