package common;

import android.support.v4.content.FileProvider;

/**
 * FileProvider: Android 安全策略
 */

public class InstallFileProvider extends FileProvider {
}
