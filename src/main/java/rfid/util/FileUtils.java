/*
 * Writes a string to a file, first creating missing parent directories and the file, and reports
 * success as a boolean instead of throwing.
 */
package rfid.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class FileUtils {
    public static boolean writeFile(File targetFile, String content, boolean append) {
        try {
            // Null or empty content writes nothing and returns false, even if the file exists.
            if (content == null || content.length() == 0) {
                return false;
            }
            if (!targetFile.exists()) {//判断文件是否存在，如果不存在，创建。
                File parent = targetFile.getParentFile();//判断目录是否存在，如果不存在，创建。
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                targetFile.createNewFile();
            }
            if (targetFile.exists()) {
                // The FileWriter opens in append or overwrite mode according to the flag, and
                // try-with-resources closes it after the flush.
                try (Writer writer = new FileWriter(targetFile, append)) {
                    if (append) {//追加
                        writer.append(content);
                    } else {
                        writer.write(content);
                    }
                    writer.flush();
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("FileUtility", "FileUtility ex" + e.toString());
        }
        return false;
    }

}
