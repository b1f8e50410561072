/*
 * Stores each card's render data on disk under the device-protected files directory, in a "lock"
 * or "unlock" subfolder chosen by the applock_status field of its binding JSON. saveFormData
 * merges new binding JSON into the stored copy, writes the lock status to the card folder, gives
 * each picture a fresh timestamp file name recorded in picInfos, and copies the picture bytes from
 * the given descriptors. loadFormData and loadLatestFormData read that data back and open an input
 * stream per picture, whose descriptors travel in the returned FormCacheData. All public calls
 * that touch one card synchronize on a per-id monitor taken from a bounded, access-ordered map
 * that cacheLock guards. A save that adds pictures marks the id pending cleanup, which enables
 * deleteUnusedPics and lets canRefresh return true once 5 seconds have passed since recordRender.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.ohos.localability.base.form.FormCacheData;
import com.huawei.ohos.localability.base.form.FormFileReader;
import com.huawei.ohos.localability.base.form.FormFileWriter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js卡片cache管理类
 */
public class JsFormCache {
    private static final String TAG = "JsFormCache";

    /**
     * Capacity of formLockMap. Once more than 64 ids hold a monitor, the least recently accessed
     * entry is evicted, and a later getFormLock for that id creates a new object.
     */
    private static final int AMOUNT_OF_FORM_LOCK_MAP = 64;

    /**
     * Limit checked by deleteDataIfTooManyPics: a picInfos with 51 or more entries makes a load
     * delete the whole card cache and return null.
     */
    private static final int MAX_NUM_OF_PIC = 50;

    /**
     * volatile so that the double-checked getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile JsFormCache instance = null;

    private static final Object instanceLock = new Object();

    /**
     * Old-layout binding file: its first line is the binding JSON and its second is the picture
     * count. convertOldCache names the new file by the part before ".txt".
     */
    static final String CACHE_LACK_TXT = "jsFormBindingData.txt";

    /**
     * Holds a JSON object keyed by picture name. Each value has picFileName, a file in the same
     * folder, and picByteLen, the expected size of that file.
     */
    static final String PIC_INFO_TXT = "picInfos";

    /**
     * Old-layout file with one byte length per line, in picture index order, read alongside
     * PIC_NAME_LACK_TXT.
     */
    static final String BYTE_LEN_LACK_TXT = "jsByteLenArray.txt";

    /**
     * Old-layout file with one picture name per line, in the same order as BYTE_LEN_LACK_TXT.
     */
    static final String PIC_NAME_LACK_TXT = "jsPicNameArray.txt";

    /**
     * Kept in the card folder, the parent of lock and unlock. It holds "true" or "false" as
     * written by String.valueOf.
     */
    private static final String LOCK_STATUS_TXT = "lastLockStatus";

    /**
     * Name of the locked subfolder, and also the applock_status value that counts as locked.
     */
    private static final String LOCK_STATUS = "lock";

    private static final String UNLOCK_STATUS = "unlock";

    /**
     * Root folder for all cards; each card gets a child folder named by its decimal id.
     */
    private static final String FORM_CACHE = "formCache";

    /**
     * Guards every read and write of formLockMap. The write lock is used even for lookups, because
     * get on an access-ordered LinkedHashMap reorders its entries.
     */
    private static final ReadWriteLock cacheLock = new ReentrantReadWriteLock();

    // 记录已有操作的卡片Id
    private static LruMap formLockMap;

    /**
     * Ids whose last save added pictures and that have not yet been cleaned or deleted. canRefresh
     * returns false for any id not in this set.
     */
    private final ConcurrentSkipListSet<Long> pendingCleanupIds = new ConcurrentSkipListSet<>();

    /**
     * Ids already checked for old-layout data by this instance, so conversion is attempted at most
     * once per id.
     */
    private final ConcurrentSkipListSet<Long> convertedIds = new ConcurrentSkipListSet<>();

    /**
     * Maps a form id to the wall-clock milliseconds of its last recordRender, for the 5 second
     * window in canRefresh.
     */
    private final Map<Long, Long> lastRenderTimes = new ConcurrentHashMap<>();

    private JsFormCache() {
        // formLockMap is static but assigned here. The constructor runs only once, through
        // getInstance.
        formLockMap = new LruMap(AMOUNT_OF_FORM_LOCK_MAP);
    }

    /**
     * JsFormCache获取单例实例
     *
     * @return JsFormCache的单例实例
     */
    public static JsFormCache getInstance() {
        // Double-checked locking: the unsynchronized read skips the monitor once the instance
        // exists, and the second check stops two threads from both constructing it.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new JsFormCache();
                }
            }
        }
        return instance;
    }

    /**
     * 删除卡片缓存中未被使用的图片数据
     *
     * @param formId 卡片id
     * @param context 上下文
     * @param usedPicNames 正在使用的图片名
     */
    public void deleteUnusedPics(long formId, Context context, String[] usedPicNames) {
        if (context == null) {
            Log.e(TAG, "deleteUnusedPics, context is null");
            return;
        }
        synchronized (getFormLock(formId)) {
            // Only ids marked by updatePicInfos are cleaned. The mark is removed first, so
            // repeated calls return early until another save adds pictures.
            if (pendingCleanupIds.contains(formId)) {
                pendingCleanupIds.remove(formId);
            } else {
                Log.i(TAG, formId + " no need to clean");
                return;
            }
            Set<String> namesOfUsingPics = new HashSet<>();
            if (usedPicNames != null) {
                Collections.addAll(namesOfUsingPics, usedPicNames);
            }
            Log.i(TAG, "deleteUnusedPics, formId: " + formId
                + ", namesOfUsingPics: " + namesOfUsingPics);
            // Both status folders are cleaned with the same set. isCreate is false, so a missing
            // card yields null and a missing subfolder is skipped inside deletePics.
            deletePics(formId, getStatusFolder(formId, context, false, true), namesOfUsingPics);
            deletePics(formId, getStatusFolder(formId, context, false, false), namesOfUsingPics);
        }
    }

    /**
     * 删除卡片缓存数据
     *
     * @param formId 卡片id
     * @param context 上下文
     */
    public void deleteFormData(long formId, Context context) {
        synchronized (getFormLock(formId)) {
            // Passing isCreate false means nothing is created. deleteFormFiles also drops the id's
            // monitor entry and pending mark before walking the folder.
            File cacheFolder = getFormCacheFolder(formId, context, false);
            deleteFormFiles(formId, cacheFolder, true);
        }
    }

    /**
     * 保存卡片数据
     *
     * @param formId 卡片ID
     * @param context 上下文
     * @param data 包含图片的数据
     */
    public void saveFormData(long formId, Context context, FormCacheData data) {
        // Every step runs under the per-id monitor, so a save never interleaves with a load or
        // delete of the same card.
        synchronized (getFormLock(formId)) {
            Log.i(TAG, "saveFormData start, formId = " + formId);
            // 对入参做非空校验
            if (context == null) {
                Log.e(TAG, "context is null");
                return;
            }
            if (data == null) {
                Log.e(TAG, "data is null");
                return;
            }
            String jsFormBindingData = data.jsFormBindingData;
            if (jsFormBindingData == null) {
                Log.e(TAG, "jsFormBindingData is null");
                return;
            }
            int dataByteLengthSize = data.jsByteLenArray == null ? 0 : data.jsByteLenArray.length;
            int dataPicNameSize = data.jsPicNameArray == null ? 0 : data.jsPicNameArray.length;
            int dataPicFdSize = data.jsPicFdArray == null ? 0 : data.jsPicFdArray.length;
            // All three arrays must have the same length, with null counting as 0. For example, 2
            // byte lengths, 2 names and 1 descriptor are rejected before anything is written.
            if (dataByteLengthSize != dataPicNameSize || dataPicNameSize != dataPicFdSize) {
                Log.e(TAG, "data sizes are not equal");
                return;
            }
            File cacheFolder = null;
            try {
                // Invalid binding JSON throws JSONException here, before cacheFolder is assigned.
                // The catch below then calls deleteFormFiles with null, which only logs.
                boolean isAppLocked = isApplockLocked(jsFormBindingData);
                // isCreate true creates the root and card folders if needed; the status subfolder
                // itself is created by mkdir on the next line.
                cacheFolder = getStatusFolder(formId, context, true, isAppLocked);
                if (cacheFolder != null && (cacheFolder.exists() || cacheFolder.mkdir())) {
                    // Reads the stored data without opening picture streams; only its binding JSON
                    // and picInfos are used, for merging and for renaming pictures.
                    FormCacheData oldData = loadData(cacheFolder, false);
                    String mergeJsFormBindingData = mergeBindingData(data, oldData);
                    int[] jsByteLenArray = data.jsByteLenArray;
                    int picNum = jsByteLenArray == null ? 0 : jsByteLenArray.length;
                    try (FormFileWriter jsFormBindingDataWriter = new FormFileWriter(cacheFolder, "jsFormBindingData");
                        FormFileWriter lockStatusWriter = new FormFileWriter(cacheFolder.getParentFile(), LOCK_STATUS_TXT)) {
                        // The lock status goes to the card folder, so that loadLatestFormData
                        // reads from the subfolder this save wrote.
                        lockStatusWriter.write(String.valueOf(isAppLocked));
                        jsFormBindingDataWriter.write(mergeJsFormBindingData);
                        // picInfos is written before the picture bytes are copied. If savePicData
                        // then throws, the catch below deletes the whole card.
                        List<String> newPicNames = updatePicInfos(cacheFolder, picNum, oldData, data, formId);
                        savePicData(cacheFolder, data, newPicNames);
                    }
                } else {
                    Log.e(TAG, "mkdir failed, formId = " + formId);
                    return;
                }
            } catch (JSONException | FormException e) {
                // isDeleteAll true is passed to DeleteFileVisitor. This also drops the id's
                // monitor entry and its pending-cleanup mark.
                deleteFormFiles(formId, cacheFolder, true);
                Log.e(TAG, "saveFormData catch exception: " + e.getMessage());
                return;
            }
            Log.i(TAG, "saveFormData end, formId = " + formId);
        }
    }

    /**
     * 读取指定锁屏状态下的卡片数据，并记录该锁屏状态
     *
     * @param formId 卡片ID
     * @param context 上下文
     * @param isLocked 是否读取锁屏状态下的数据
     * @return 包含图片的数据
     */
    public FormCacheData loadFormData(long formId, Context context, boolean isLocked) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }
        synchronized (getFormLock(formId)) {
            Log.i(TAG, "loadFormData start, formId = " + formId);
            FormCacheData data = null;
            // isCreate false, so a card that was never saved yields null and the method returns
            // null.
            File cacheFolder = getStatusFolder(formId, context, false, isLocked);
            if (cacheFolder != null) {
                // 首次读取时将旧格式的cache转换为新格式
                convertCacheIfNeeded(cacheFolder, formId);
                // Also returns true, after deleting the card, when picInfos is missing or empty. A
                // subfolder without picInfos therefore loads as null.
                if (deleteDataIfTooManyPics(formId, cacheFolder)) {
                    return null;
                }
                // The requested status is recorded before reading, so a later loadLatestFormData
                // uses the same subfolder. loadData is called with true, so it opens picture
                // streams that are returned inside FormCacheData.
                try (FormFileWriter statusWriter = new FormFileWriter(cacheFolder.getParentFile(), LOCK_STATUS_TXT)) {
                    statusWriter.write(String.valueOf(isLocked));
                    data = loadData(cacheFolder, true);
                } catch (FormException e) {
                    // A write or read failure leaves data null, and null is returned after the end
                    // log.
                    Log.e(TAG, "loadFormData catch exception: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "loadFormData cacheFolder is null, formId = " + formId);
                return null;
            }
            Log.i(TAG, "loadFormData end, formId = " + formId);
            return data;
        }
    }

    /**
     * 按最近一次的锁屏状态从卡片cache取数据
     *
     * @param formId 卡片ID
     * @param context 上下文
     * @return 包含图片的数据，获取失败时返回null
     */
    public FormCacheData loadLatestFormData(long formId, Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }
        synchronized (getFormLock(formId)) {
            Log.i(TAG, "loadLatestFormData start, formId = " + formId);
            FormCacheData data;
            try {
                // 从文件中读取最近锁屏状态
                boolean isLocked = isLastStatusLocked(formId, context);
                File cacheFolder = getStatusFolder(formId, context, false, isLocked);
                if (cacheFolder != null) {
                    // Unlike loadFormData, this path runs no old-layout conversion first.
                    if (deleteDataIfTooManyPics(formId, cacheFolder)) {
                        return null;
                    }
                    data = loadData(cacheFolder, true);
                } else {
                    Log.e(TAG, "loadLatestFormData, cacheFolder is null, formId = " + formId);
                    return null;
                }
            } catch (FormException e) {
                Log.e(TAG, "loadLatestFormData catch exception: " + e.getMessage());
                return null;
            }
            Log.i(TAG, "loadLatestFormData end, formId = " + formId);
            return data;
        }
    }

    // 刷新判断
    public boolean canRefresh(long formId) {
        // Quick check without the monitor. Only ids with a pending picture cleanup can refresh.
        if (!pendingCleanupIds.contains(formId)) {
            return false;
        }
        synchronized (getFormLock(formId)) {
            // -1 means no render has been recorded, which allows a refresh at once.
            long lastRenderTime = lastRenderTimes.getOrDefault(formId, -1L);
            // Elapsed milliseconds since the last render. For example, a record at 1000 checked at
            // 4000 gives 3000, which is not above 5000, so false; checked at 7000 it gives 6000,
            // so true.
            long now = System.currentTimeMillis() - lastRenderTime;
            if (lastRenderTime < 0 || now > 5000L) {
                return true;
            } else {
                // A negative elapsed time means the stored time is later than now. The record is
                // reset to now, so a fresh 5 second window starts.
                if (now < 0) {
                    lastRenderTimes.put(formId, System.currentTimeMillis());
                }
                Log.i(TAG, formId + " is less than 5 seconds form last render or update");
            }
        }
        return false;
    }

    // 记录最近一次渲染或更新的时间
    public void recordRender(long formId) {
        synchronized (getFormLock(formId)) {
            // Taken under the per-id monitor so that it orders with canRefresh for the same id.
            lastRenderTimes.put(formId, System.currentTimeMillis());
        }
    }

    /**
     * Returns null if the folder is missing, the binding file can't be read, or a number fails to
     * parse. With isInitFd false, no picture streams are opened.
     */
    private FormCacheData loadData(File cacheFolder, boolean isInitFd) {
        if (cacheFolder == null || !cacheFolder.exists()) {
            Log.w(TAG, "loadData, cacheFolder not exist");
            return null;
        }
        FormCacheData data = null;
        try (FormFileReader jsFormBindingDataReader = new FormFileReader(cacheFolder, "jsFormBindingData")) {
            // Only the first line is used; the binding JSON is stored on a single line.
            String jsFormBindingData = jsFormBindingDataReader.readLine();
            data = loadPicData(cacheFolder, jsFormBindingData, isInitFd);
        } catch (FormException | NumberFormatException e) {
            Log.w(TAG, "loadData catch exception: " + e.getMessage());
        }
        return data;
    }

    private void deleteFormFiles(long formId, File cacheFolder, boolean isDeleteAll) {
        if (cacheFolder == null) {
            Log.w(TAG, "deleteFormData, cacheFolder is null, formId = " + formId);
            return;
        }
        Log.i(TAG, "deleteFormData start, formId = " + formId);
        // The monitor entry is removed under the write lock, so the next getFormLock for this id
        // creates a new object.
        cacheLock.writeLock().lock();
        formLockMap.remove(formId);
        cacheLock.writeLock().unlock();
        // Clears the cleanup mark, so canRefresh returns false for this id until another save adds
        // pictures.
        this.pendingCleanupIds.remove(formId);
        try {
            // Visits the whole folder tree; what gets removed is decided by DeleteFileVisitor,
            // which receives isDeleteAll.
            Files.walkFileTree(cacheFolder.toPath(), new DeleteFileVisitor(this, isDeleteAll));
        } catch (IOException e) {
            Log.e(TAG, "deleteFormDataLocked failed, formId = " + formId);
        }
    }

    private FormCacheData loadPicData(File cacheFolder, String jsFormBindingData, boolean isInitFd) {
        if (TextUtils.isEmpty(jsFormBindingData)) {
            Log.e(TAG, "loadPicData, jsFormBindingData is null");
            return null;
        }
        // Collects every stream opened here, so they can all be closed together if a later picture
        // fails, or handed to FormCacheData on success.
        ArrayList<FileInputStream> fileInputStreams = new ArrayList<>();
        try (FormFileReader picInfosReader = new FormFileReader(cacheFolder, PIC_INFO_TXT)) {
            String picInfosString = picInfosReader.readLine();
            if (TextUtils.isEmpty(picInfosString)) {
                Log.e(TAG, "picInfosString is null");
                return null;
            }
            JSONObject picInfos = new JSONObject(picInfosString);
            int picNum = picInfos.length();
            // Arrays are sized by the key count of picInfos, one slot per stored picture.
            int[] jsByteLenArray = new int[picNum];
            String[] jsPicNameArray = new String[picNum];
            FileDescriptor[] jsPicFdArray = new FileDescriptor[picNum];
            // Starts at -1 and increments before any skip, so slot i always matches the i-th key
            // in iteration order.
            int i = -1;
            Iterator<String> iterator = picInfos.keys();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                i++;
                if (!(key instanceof String)) {
                    continue;
                }
                jsPicNameArray[i] = (String) key;
                JSONObject value = picInfos.getJSONObject(jsPicNameArray[i]);
                jsByteLenArray[i] = value.getInt("picByteLen");
                // Without descriptors, the descriptor slots stay null and only names and lengths
                // are filled.
                if (!isInitFd) {
                    continue;
                }
                // Returns null on a length mismatch or an IO error; the stream is added to
                // fileInputStreams before its descriptor is returned.
                FileDescriptor jsPicFileName = openPicDescriptor(cacheFolder, value.getString("picFileName"),
                    jsByteLenArray[i], fileInputStreams);
                if (jsPicFileName == null) {
                    // One bad picture fails the whole load, so the streams already opened are
                    // closed here.
                    for (FileInputStream stream : fileInputStreams) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w(TAG, "close stream failed");
                        }
                    }
                    return null;
                }
                jsPicFdArray[i] = jsPicFileName;
            }
            FormCacheData formCacheData =
                new FormCacheData(jsFormBindingData, jsByteLenArray, jsPicNameArray, jsPicFdArray, fileInputStreams);
            // Keeps the parsed picInfos so a following save can reuse and update it as oldData.
            formCacheData.setPicInfos(picInfos);
            return formCacheData;
        } catch (FormException | NumberFormatException | JSONException e) {
            Log.e(TAG, "loadPicData catch exception: " + e.getMessage());
            return null;
        }
    }

    // 每个卡片目录下按锁屏状态分为lock和unlock两个子目录：
    // 1. 子目录下包括jsFormBindingData和按时间戳命名的图片文件，由picInfos管理全部图片信息。
    // 2. lastLockStatus存放在卡片目录下，即子目录的父目录
    private File getStatusFolder(long formId, Context context, boolean isCreate, boolean isLocked) {
        // Only resolves the subfolder path without creating it; callers check exists or create it
        // themselves.
        File cacheFolder = getFormCacheFolder(formId, context, isCreate);
        if (cacheFolder == null) {
            return null;
        } else if (isLocked) {
            return new File(cacheFolder, LOCK_STATUS);
        } else {
            return new File(cacheFolder, UNLOCK_STATUS);
        }
    }

    private boolean isApplockLocked(String jsFormBindingData) throws JSONException {
        JSONObject object = new JSONObject(jsFormBindingData);
        // Only the exact value "lock" means locked. A missing key or any other value selects the
        // unlock folder; for example {"applock_status":"lock"} selects "lock".
        if (object.has("applock_status")) {
            return LOCK_STATUS.equals(object.getString("applock_status"));
        }
        Log.i(TAG, "jsFormBindingData doesn't has applock_status");
        return false;
    }

    private File getFormCacheFolder(long formId, Context context, boolean isCreate) {
        // 加密态下存入eBase目录
        File eBaseFile = new File(context.createDeviceProtectedStorageContext().getFilesDir(), FORM_CACHE);
        // The root folder is created whenever it is missing, regardless of isCreate; null only if
        // that mkdir fails.
        if (!eBaseFile.exists() && !eBaseFile.mkdir()) {
            return null;
        }
        File cacheFolder = new File(eBaseFile, String.valueOf(formId));
        // The card folder is created only when isCreate is true; otherwise a missing folder
        // returns null.
        if (!cacheFolder.exists() && (!isCreate || !cacheFolder.mkdir())) {
            return null;
        }
        return cacheFolder;
    }

    // 返回null说明获取失败
    private FileDescriptor openPicDescriptor(File cacheFolder, String picFileName, int byteLength,
        List<FileInputStream> fileInputStreams) {
        try {
            File picFile = new File(cacheFolder, picFileName);
            // File.length gives 0 for a missing file, so a missing picture with a nonzero recorded
            // length fails here as well as a truncated one.
            if (picFile.length() != byteLength) {
                Log.e(TAG, "byte length not equal, given len is "
                    + byteLength + ", real len is " + picFile.length());
                return null;
            }
            FileInputStream fileInputStream = new FileInputStream(picFile);
            // Ownership of the stream passes to the list, so the caller can close it or return it
            // with the data.
            fileInputStreams.add(fileInputStream);
            return fileInputStream.getFD();
        } catch (IOException e) {
            Log.e(TAG, "getFd failed");
            return null;
        }
    }

    private List<String> updatePicInfos(File cacheFolder, int picNum, FormCacheData oldData,
        FormCacheData newData, long formId) throws FormException, JSONException {
        List<String> newPicNames = new ArrayList<>();
        // Reuses and mutates the old picInfos object, keeping entries for pictures not in this
        // update.
        JSONObject picInfos =
            oldData == null || oldData.getPicInfos() == null ? new JSONObject() : oldData.getPicInfos();
        // With no new pictures, existing picInfos is rewritten unchanged and the id is not marked
        // for cleanup.
        if (picNum <= 0) {
            savePicInfos(cacheFolder, picInfos);
            return newPicNames;
        }
        // 标记该卡片有待清理的旧图片
        pendingCleanupIds.add(formId);
        try {
            // Every file name already in use, so a new name never overwrites a stored picture.
            Set<String> oldFileNames = new HashSet<>();
            Iterator<String> iter = picInfos.keys();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (!(key instanceof String)) {
                    continue;
                }
                oldFileNames.add(picInfos.getJSONObject((String) key).getString("picFileName"));
            }
            for (int i = 0; i < picNum; i++) {
                String picName = newData.jsPicNameArray[i];
                // The base name is the current milliseconds. If it is taken, for example by an
                // earlier picture in the same millisecond, a suffix such as "_417" from 0 to 999
                // is added and retried until unused.
                String baseFileName = String.valueOf(System.currentTimeMillis());
                String newFileName = baseFileName;
                while (oldFileNames.contains(newFileName)) {
                    newFileName = baseFileName + "_" + (int) (Math.random() * 1000);
                }
                oldFileNames.add(newFileName);
                JSONObject newValue;
                // A picture name already present keeps its entry, but its old file is deleted at
                // once and the entry points to the new name.
                if (picInfos.has(picName)) {
                    newValue = picInfos.getJSONObject(picName);
                    File oldPicFile = new File(cacheFolder, newValue.getString("picFileName"));
                    oldPicFile.delete();
                } else {
                    newValue = new JSONObject();
                    picInfos.put(picName, newValue);
                }
                newValue.put("picFileName", newFileName);
                // The recorded length is the one declared by the caller; savePicData later checks
                // the copied byte count against the same value.
                newValue.put("picByteLen", newData.jsByteLenArray[i]);
                newPicNames.add(newFileName);
            }
            // picInfos is written before any picture bytes exist in the new files.
            try (FormFileWriter picinfoWriter = new FormFileWriter(cacheFolder, PIC_INFO_TXT)) {
                picinfoWriter.write(picInfos.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "updatePicInfos catch exception: " + e.getMessage());
            // An empty list makes savePicData copy nothing.
            return Collections.emptyList();
        }
        return newPicNames;
    }

    private void deletePics(long formId, File cacheFolder, Set<String> namesOfUsingPics) {
        if (cacheFolder == null || !cacheFolder.exists()) {
            Log.i(TAG, "deletePics, cacheFolder not exist, formId: " + formId);
            return;
        }
        try (FormFileReader picInfosReader = new FormFileReader(cacheFolder, PIC_INFO_TXT)) {
            String picInfosString = picInfosReader.readLine();
            if (TextUtils.isEmpty(picInfosString)) {
                Log.e(TAG, "deletePics, picInfoString is null");
                return;
            }
            JSONObject picInfos = new JSONObject(picInfosString);
            Iterator<String> iter = picInfos.keys();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (!(key instanceof String)) {
                    continue;
                }
                String picName = (String) key;
                if (!namesOfUsingPics.contains("memory://" + picName)) {
                    String picNameValue = picInfos.getJSONObject(picName).getString("picFileName");
                    File cacheFile = new File(cacheFolder, picNameValue);
                    cacheFile.delete();
                    iter.remove();
                }
            }
            // Rewrites picInfos so it lists only the pictures kept.
            savePicInfos(cacheFolder, picInfos);
        } catch (FormException | JSONException e) {
            Log.e(TAG, "deletePics catch exception: " + e.getMessage() + ", formId: " + formId);
        }
    }

    private void savePicInfos(File cacheFolder, JSONObject picInfos) {
        // Write failures are only logged, leaving the previous file content in whatever state the
        // writer left it.
        try (FormFileWriter picinfoWriter = new FormFileWriter(cacheFolder, PIC_INFO_TXT)) {
            picinfoWriter.write(picInfos.toString());
        } catch (FormException e) {
            Log.e(TAG, "savePicInfos catch exception: " + e.getMessage());
        }
    }

    private void savePicData(File cacheFolder, FormCacheData data, List<String> newPicNames)
        throws FormException {
        // i对应每一个图片
        for (int i = 0, len = newPicNames.size(); i < len; i++) {
            try (FileInputStream testFileInputStream = new FileInputStream(data.jsPicFdArray[i]);
                FileOutputStream fileOutputStream =
                    new FileOutputStream(new File(cacheFolder, newPicNames.get(i)))) {
                // The buffer holds at most 128 bytes, for example 40 bytes for a 40-byte picture.
                byte[] buffer = new byte[Math.min(128, data.jsByteLenArray[i])];
                FileChannel channel = testFileInputStream.getChannel();
                if (channel != null) {
                    // Rewinds the given descriptor so the copy starts at byte 0, whatever its
                    // current offset.
                    channel.position(0);
                }
                int byteRead;
                int sumLen = 0;
                while ((byteRead = testFileInputStream.read(buffer)) != -1) {
                    sumLen += byteRead;
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                // The total copied must equal the declared length; otherwise FormException makes
                // saveFormData delete the card.
                if (sumLen != data.jsByteLenArray[i]) {
                    Log.e(TAG, "savePicData error, sumLen: " + sumLen
                        + ", byteLen: " + data.jsByteLenArray[i]);
                    throw new FormException(FormException.FormError.JS_FORM_CACHE_IO_ERROR, "savePicData byteLen not equal");
                }
            } catch (IOException e) {
                // IO errors are rethrown as FormException, which saveFormData catches to delete
                // the card.
                throw new FormException(FormException.FormError.JS_FORM_CACHE_IO_ERROR, "savePicData failed");
            }
        }
    }

    /**
     * Returns true after deleting the whole card folder, when picInfos is unreadable, empty or
     * lists more than MAX_NUM_OF_PIC pictures.
     */
    private boolean deleteDataIfTooManyPics(long formId, File cacheFolder) {
        boolean isRemove = false;
        try (FormFileReader picInfosReader = new FormFileReader(cacheFolder, PIC_INFO_TXT)) {
            String picInfosString = picInfosReader.readLine();
            if (TextUtils.isEmpty(picInfosString)) {
                Log.e(TAG, "deleteDataIfTooManyPics, picInfosString is null or empty");
                isRemove = true;
            } else {
                JSONObject picInfosJson = new JSONObject(picInfosString);
                int picNum = picInfosJson.length();
                if (picNum > MAX_NUM_OF_PIC) {
                    Log.i(TAG, "delete pics because they are too many, picNum is " + picNum);
                    isRemove = true;
                }
            }
        } catch (FormException | JSONException e) {
            Log.e(TAG, "deleteDataIfTooManyPics catch exception: " + e.getMessage());
            isRemove = true;
        }
        if (isRemove) {
            deleteFormFiles(formId, cacheFolder, true);
            return true;
        }
        return false;
    }

    /**
     * Merges top-level keys only: new values overwrite old ones and keys only in the old JSON
     * survive. For example, old {"a":1,"b":2} and new {"b":3} give {"a":1,"b":3}.
     */
    private String mergeBindingData(FormCacheData newData, FormCacheData oldData) throws JSONException {
        String result;
        if (oldData == null || oldData.jsFormBindingData == null) {
            Log.i(TAG, "mergeJsFormBindingData, oldData is null");
            result = newData.jsFormBindingData;
        } else {
            JSONObject oldJson = new JSONObject(oldData.jsFormBindingData);
            JSONObject updateJson = new JSONObject(newData.jsFormBindingData);
            Iterator<String> iter = updateJson.keys();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (key instanceof String) {
                    oldJson.put((String) key, updateJson.get((String) key));
                }
            }
            result = oldJson.toString();
        }
        return result;
    }

    private void convertCacheIfNeeded(File cacheFolder, long formId) {
        if (convertedIds.contains(formId)) {
            return;
        }
        Log.i(TAG, "convert cache of " + formId);
        // The id is marked before converting, so a failed conversion isn't retried by this
        // instance.
        convertedIds.add(formId);
        // Renames the old "lastLockStatus.txt" in the card folder to the current file name.
        File lockStatus = new File(cacheFolder.getParentFile(), LOCK_STATUS_TXT + ".txt");
        if (lockStatus.exists()) {
            lockStatus.renameTo(new File(cacheFolder.getParentFile(), LOCK_STATUS_TXT));
        }
        File oldFolder;
        // Also converts the sibling status folder, so both subfolders move to the new layout on
        // the first load.
        if (LOCK_STATUS.equals(cacheFolder.getName())) {
            oldFolder = new File(cacheFolder.getParentFile(), UNLOCK_STATUS);
        } else {
            oldFolder = new File(cacheFolder.getParentFile(), LOCK_STATUS);
        }
        convertOldCache(cacheFolder);
        if (oldFolder.exists()) {
            convertOldCache(oldFolder);
        }
    }

    private void convertOldCache(File cacheFolder) {
        File oldForm = new File(cacheFolder, CACHE_LACK_TXT);
        // Splitting at ".txt" leaves "jsFormBindingData", the file name that loadData reads.
        File newForm = new File(cacheFolder, CACHE_LACK_TXT.split(".txt")[0]);
        if (!oldForm.exists()) {
            Log.i(TAG, "no need to convert cache " + cacheFolder.getName());
            return;
        }
        // If the new file already exists, an earlier run got as far as writing it, so only the old
        // file is removed.
        if (newForm.exists()) {
            Log.i(TAG, "last convert failed and has generated new cache, just delete old cache");
            deleteFile(oldForm);
            return;
        }

        String oldJsFormBindingData;
        int oldPicNum = 0;
        try (FormFileReader jsFormBindingDataReader = new FormFileReader(oldForm)) {
            oldJsFormBindingData = jsFormBindingDataReader.readLine();
            String numberString = jsFormBindingDataReader.readLine();
            // The second line is the picture count; a parse failure aborts and leaves the old file
            // in place.
            oldPicNum = Integer.parseInt(numberString);
        } catch (FormException | NumberFormatException e) {
            Log.e(TAG, "convert jsFormBindingData catch exception: " + e.getMessage());
            return;
        }
        // The old file is deleted before the new one is written, so a failed write loses the
        // binding data.
        deleteFile(oldForm);
        try (FormFileWriter newJsFormBindingData = new FormFileWriter(newForm)) {
            newJsFormBindingData.write(oldJsFormBindingData);
        } catch (FormException e) {
            Log.e(TAG, "save jsFormBindingData catch exception: " + e.getMessage());
            return;
        }

        // picInfos is written even with no pictures; "{}" is not empty, so deleteDataIfTooManyPics
        // accepts it.
        JSONObject picInfos = new JSONObject();
        if (oldPicNum > 0) {
            File oldByteLen = new File(cacheFolder, BYTE_LEN_LACK_TXT);
            File oldPicName = new File(cacheFolder, PIC_NAME_LACK_TXT);
            try {
                try (FormFileReader lengthReader = new FormFileReader(oldByteLen);
                    FormFileReader nameReader = new FormFileReader(oldPicName)) {
                    for (int i = 0; i < oldPicNum; i++) {
                        // Old pictures are named by their index, "0", "1" and so on, and are
                        // renamed to nanosecond timestamps.
                        String oldPicFileName = String.valueOf(i);
                        String newPicFileName = String.valueOf(System.nanoTime());
                        File oldPicFile = new File(cacheFolder, oldPicFileName);
                        File newPicFile = new File(cacheFolder, newPicFileName);
                        oldPicFile.renameTo(newPicFile);
                        JSONObject value = new JSONObject();
                        value.put("picFileName", newPicFileName);
                        value.put("picByteLen", Integer.valueOf(lengthReader.readLine()));
                        // The length and name readers advance together, one line each per picture,
                        // so line i of both files describes picture i.
                        picInfos.put(nameReader.readLine(), value);
                    }
                }
                // The old list files are deleted only after every picture has been converted.
                deleteFile(oldByteLen);
                deleteFile(oldPicName);
            } catch (FormException | JSONException e) {
                Log.e(TAG, "convertCache catch exception: " + e.getMessage());
            }
        }
        try (FormFileWriter picInfosWriter = new FormFileWriter(cacheFolder, PIC_INFO_TXT)) {
            picInfosWriter.write(picInfos.toString());
        } catch (FormException e) {
            Log.e(TAG, "convertCache catch exception: " + e.getMessage());
        }
    }

    private void deleteFile(File file) {
        try {
            // A failed or refused delete is only logged; callers go on regardless.
            boolean result = file.delete();
            if (!result) {
                Log.w(TAG, "delete " + file.getName() + " failed");
            }
        } catch (SecurityException e) {
            Log.w(TAG, "delete " + file.getName() + " catch exception");
        }
    }

    /**
     * 若存在有效数据，表示目前锁屏状态
     *
     * @param formId 卡片id
     * @param context 上下文参数
     * @return 是否已锁屏
     * @throws FormException 文件读异常时上抛
     */
    private boolean isLastStatusLocked(long formId, Context context) throws FormException {
        File rootFile = getFormCacheFolder(formId, context, false);
        if (rootFile == null) {
            throw new FormException(FormException.FormError.JS_FORM_CACHE_IO_ERROR,
                "isLastStatusLocked, rootFile not exist, formId = " + formId);
        }
        try (FormFileReader lockStatusReader = new FormFileReader(rootFile, LOCK_STATUS_TXT)) {
            String lockStatusString = lockStatusReader.readLine();
            if (TextUtils.isEmpty(lockStatusString)) {
                throw new FormException(FormException.FormError.JS_FORM_CACHE_IO_ERROR, "lastLockStatus is null or empty");
            } else {
                // Only the exact string "true", as written by String.valueOf, counts as locked.
                return "true".equals(lockStatusString);
            }
        }
    }

    private Object getFormLock(long formId) {
        // Fast path: a monitor already in the map is returned without creating one.
        cacheLock.writeLock().lock();
        Object formLock = formLockMap.get(formId);
        cacheLock.writeLock().unlock();
        if (formLock != null) {
            return formLock;
        }
        cacheLock.writeLock().lock();
        // Checks again under the same lock, so two threads asking for a new id get one shared
        // monitor while it stays in the map.
        formLock = formLockMap.get(formId);
        if (formLock == null) {
            formLock = new Object();
            formLockMap.put(formId, formLock);
        }
        cacheLock.writeLock().unlock();
        return formLock;
    }

    class LruMap extends LinkedHashMap<Long, Object> {
        private final int maxSize;

        public LruMap(int maxSize) {
            // Access order true makes get move an entry to the most recent position, so eviction
            // removes the least recently used id.
            super(maxSize, 0.75f, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
            // Called after each put, so the map never holds more than maxSize entries.
            return size() > maxSize;
        }
    }
}
