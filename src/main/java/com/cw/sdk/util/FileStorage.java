/*
 * Reads and writes small text files named after a key plus ".cw" on external storage. One pair of
 * methods uses the folder named by the SDK config value "config_dir", the other pair the fixed
 * folder "SystemCw". Writers need mounted storage, create the folder with a single mkdir and
 * replace the file's content as UTF-8 text. Readers join all lines without line breaks and return
 * an empty string if the file is missing or reading fails. The SystemCw pair also checks runtime
 * storage permission from Android M on.
 */
package com.cw.sdk.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cw.sdk.CwSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * SD卡上数据文件的读写
 */

public class FileStorage {
    //---------------------------------------- 公有的读写方法 ----------------------------------------//

    /**
     * 将游戏配置信息写入SD卡
     */
    public static void writeConfigFile(String config, String key) {
        // Without mounted external storage the write is skipped silently.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // mkdir creates only the last folder level, so its parent must already exist. A failed
        // mkdir throws RuntimeException outside the try block, so it reaches the caller.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + CwSdk.getInstance().getSdkConfig().getString("config_dir").trim();
        File dir = new File(dirPath);

        if (!dir.exists()) {
            boolean created = dir.mkdir();
            if (!created) throw new RuntimeException("mk dir failed!");
        }
        // For example, key "uid" gives the path <external storage>/<config_dir>/uid.cw.
        String fileName = "/" + key + ".cw";

        File file = new File(dirPath + fileName);
        OutputStreamWriter out = null;
        try {
            // Both branches write the whole string and drop any old content, since the stream
            // opens with append false. A failed createNewFile throws inside the try block, so it
            // is only printed.
            if (!file.exists()) {
                boolean created = file.createNewFile();
                if (!created) throw new RuntimeException("createNewFile failed!");
                out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                out.write(config);
                out.close();
            } else {
                out = new OutputStreamWriter(new FileOutputStream(file, false), "utf-8");
                out.write(config);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again after close inside the try has no effect; this close matters when
            // write threw first.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从SD卡读取游戏配置信息，没有写入则返回""
     *
     * @return 游戏配置字符串
     */
    public static String readConfigFile(String key) {
        // Unlike the writer, this does not check that storage is mounted; a file that cannot be
        // found simply gives an empty string.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + CwSdk.getInstance().getSdkConfig().getString("config_dir").trim();
        String file = "/" + key + ".cw";
        File target = new File(dirPath + file);
        if (!target.exists()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(target);
            StringBuilder sb = new StringBuilder();
            // readLine strips line endings, so a file holding "a\nb" comes back as "ab".
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The finally block still closes the reader after this return.
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * From API 23 on, a missing WRITE_EXTERNAL_STORAGE grant ends the call silently with nothing
     * written.
     */
    public static void writeSystemFile(String data, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CwSdk.getInstance().getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // This fixed folder does not depend on the SDK config, unlike the config file pair.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/SystemCw";
        File dir = new File(dirPath);

        if (!dir.exists()) {
            boolean created = dir.mkdir();
            if (!created) throw new RuntimeException("mk dir failed!");
        }
        String fileName = "/" + key + ".cw";

        File file = new File(dirPath + fileName);
        OutputStreamWriter out = null;
        try {
            if (!file.exists()) {
                boolean created = file.createNewFile();
                if (!created) throw new RuntimeException("createNewFile failed!");
                out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                out.write(data);
                out.close();
            } else {
                out = new OutputStreamWriter(new FileOutputStream(file, false), "utf-8");
                out.write(data);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing READ_EXTERNAL_STORAGE grant returns an empty string, the same result as a missing
     * file.
     */
    public static String readSystemFile(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CwSdk.getInstance().getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }

        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/SystemCw";
        String file = "/" + key + ".cw";
        File target = new File(dirPath + file);
        if (!target.exists()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(target);
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


}
