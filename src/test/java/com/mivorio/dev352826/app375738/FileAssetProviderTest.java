/*
 * Checks, through the application's ContentResolver, that a provider URI naming an asset that does
 * not exist fails with FileNotFoundException rather than giving a stream.
 */
package com.mivorio.dev352826.app375738;

import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The provider's authority as a URI prefix; the asset path is appended after the final slash.
     */
    private static final String AUTHORITY = "content://com.mivorio.dev352826.app375738.provider.FileAssetProvider/";

    @Test(expected = FileNotFoundException.class)
    public void pathWithNoAssetIsNotFound() throws Exception {
        RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse(AUTHORITY + "Gallery42811/gallery_375738_352826_42811/missing.jpg"));
    }
}
