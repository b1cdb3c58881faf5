/*
 * Writes a small file named like a downloaded package into the public downloads folder, turns it
 * into a content URI through the app's FileProvider authority, then reads it back through the
 * content resolver to show the provider serves exactly those bytes.
 */
package com.qualevik.jieqianhua189;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallFileProviderTest {
    @Test
    public void handsOutADownloadedPackageByContentUri() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Robolectric's external storage root is moved to the downloads folder's parent, so the
        // file lies under that root when the provider maps it.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        downloads.mkdirs();
        File apk = new File(downloads, "189.2.apk");
        byte[] bytes = {'P', 'K', 3, 4};
        Files.write(apk.toPath(), bytes);

        Context context = RuntimeEnvironment.getApplication();
        // getUriForFile throws IllegalArgumentException for a file outside every path configured
        // for this authority, so reaching the scheme check already shows the mapping worked.
        Uri uri = FileProvider.getUriForFile(context, "com.qualevik.jieqianhua189.fileprovider", apk);
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
