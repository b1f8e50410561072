package com.huawei.android.launcher.common.utils;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Map;

/**
 * Set utils
 *
 */
public class CollectionUtil {
    /**
     * determine if the input mapList is empty
     * @param mapList mapList
     * @return is input mapList empty header
     */
    public static boolean isMapEmpty(Map mapList) {
        // Null and empty are treated alike.
        return mapList == null || mapList.isEmpty();
    }

    /**
     * determine if the input list is empty
     * @param list list
     * @return is input list empty header
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * register input element to input elementList
     * @param elementList elementList
     * @param element element
     * @param <T> element type
     */
    public static <T> void registerElement(List<T> elementList, T element) {
        // A null list or element is logged and ignored, never thrown.
        if (elementList == null) {
            Logger.warn("registerElement: input elementList invalid");
            return;
        }
        if (element == null) {
            Logger.warn("registerElement: input element invalid");
            return;
        }
        // The contains check keeps the list free of duplicates, so registering an equal element
        // twice adds it only once.
        if (!elementList.contains(element)) {
            elementList.add(element);
        }
    }

    /**
     * unregister input element to input elementList
     * @param elementList elementList
     * @param element element
     * @param <T> element type
     */
    public static <T> void unregisterElement(List<T> elementList, T element) {
        if (elementList == null) {
            Logger.warn("unregisterElement: input elementList invalid");
            return;
        }
        if (element == null) {
            Logger.warn("unregisterElement: input element invalid");
            return;
        }
        if (elementList.contains(element)) {
            // Since element is typed T, this is remove(Object), never the index overload, even for
            // Integer lists; only the first equal element is removed.
            elementList.remove(element);
        }
    }
}
