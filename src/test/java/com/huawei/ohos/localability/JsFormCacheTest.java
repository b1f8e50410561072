/*
 * Saves card data into the JsFormCache singleton under a form id and loads it back for the same
 * id. Binding JSON from successive saves is merged key by key, and pictures from an earlier save
 * are kept. Unused pictures can be pruned. Saves with mismatched picture arrays or non-object
 * binding data leave nothing to load.
 */
package com.huawei.ohos.localability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.huawei.ohos.localability.base.form.FormCacheData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The JS service-card cache: binding data and pictures saved on render and read back when a card
 * is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class JsFormCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The singleton is shared by both tests, so each uses its own form ids, 11 to 14, to keep data
     * apart.
     */
    private final JsFormCache cache = JsFormCache.getInstance();

    @Test
    public void savesMergeBindingDataAndKeepPictures() throws Exception {
        FileInputStream picture = picture("sun", "abc");
        // Arguments are binding JSON, picture byte lengths, picture names and picture descriptors;
        // lengths, names and descriptors line up by index.
        cache.saveFormData(11, context, new FormCacheData("{\"a\":1,\"b\":2}", new int[] {3},
                new String[] {"sun"}, new FileDescriptor[] {picture.getFD()}, null));
        // The second save carries only {"b":3}: b becomes 3, a keeps 1, and the first save's
        // picture stays.
        cache.saveFormData(11, context, new FormCacheData("{\"b\":3}", null, null, null, null));

        FormCacheData data = cache.loadLatestFormData(11, context);

        JSONObject binding = new JSONObject(data.jsFormBindingData);
        assertEquals(1, binding.getInt("a"));
        assertEquals(3, binding.getInt("b"));
        assertArrayEquals(new String[] {"sun"}, data.jsPicNameArray);
        assertArrayEquals(new int[] {3}, data.jsByteLenArray);
        byte[] read = new byte[3];
        // The loaded descriptor still reads the 3 bytes written as "abc".
        assertEquals(3, new FileInputStream(data.jsPicFdArray[0]).read(read));
        assertEquals("abc", new String(read, StandardCharsets.UTF_8));
    }

    @Test
    public void unusedPicturesAreDeletedAndBadDataIsNotSaved() throws Exception {
        cache.saveFormData(12, context, new FormCacheData("{}", new int[] {1, 2}, new String[] {"p1", "p2"},
                new FileDescriptor[] {picture("p1", "x").getFD(), picture("p2", "yy").getFD()}, null));
        cache.deleteUnusedPics(12, context, new String[] {"memory://p2"});
        assertArrayEquals(new String[] {"p2"}, cache.loadLatestFormData(12, context).jsPicNameArray);

        // Arrays of different lengths and binding data that is no JSON object are both refused.
        cache.saveFormData(13, context, new FormCacheData("{}", new int[] {1}, new String[0], null, null));
        // Lengths hold one entry but names hold none, so the save is refused and nothing loads for
        // id 13.
        assertNull(cache.loadLatestFormData(13, context));
        cache.saveFormData(14, context, new FormCacheData("not json", null, null, null, null));
        // "not json" is not a JSON object, so id 14 has nothing to load.
        assertNull(cache.loadLatestFormData(14, context));
    }

    private FileInputStream picture(String name, String content) throws IOException {
        // Picture files are written to the application's cache directory under the picture name.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        // The stream is returned open so its descriptor stays valid when handed to the cache.
        return new FileInputStream(file);
    }
}
