/*
 * Deletes a directory tree recursively and reports whether every file and subdirectory inside it
 * could be removed; a missing path, a plain file or an unreadable listing gives false at once.
 */
package info.evravo.android.chocochip.util;

import java.io.File;

public class FileUtil {

    /**
     * 指定したディレクトリを中身ごと削除する。
     *
     * @param dir 削除するディレクトリ
     * @return 中身をすべて削除できた場合はtrue
     */
    public static boolean deleteDir(File dir) {
        if (!dir.exists()) {
            // ファイルが存在しない場合は失敗扱い
            return false;
        }
        if (!dir.isDirectory()) {
            // ディレクトリではなく、通常のファイルの場合
            return false;
        }

        // ディレクトリに含まれるファイルやディレクトリを再帰的に削除する
        boolean result = true;
        File[] files = dir.listFiles();
        if (files == null) {
            // 中身を取得できない場合は失敗扱い
            return false;
        }
        // Entries that are neither a file nor a directory are skipped and do not affect the
        // result.
        for (File file : files) {
            if (file.isFile()) {
                if (!file.delete()) {
                    result = false;
                }
            } else if (file.isDirectory()) {
                // A failure deep in the tree makes every ancestor call return false, though the
                // other entries are still attempted.
                if (!deleteDir(file)) {
                    result = false;
                }
            }
        }

        // 最後に中身が空になったディレクトリ自身を削除する
        dir.delete();
        // The result does not include whether dir itself was deleted; it reflects the contents
        // only.
        return result;
    }

}
