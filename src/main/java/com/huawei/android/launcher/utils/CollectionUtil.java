package com.huawei.android.launcher.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Null-tolerant checks: a null collection counts as empty, or as out of bounds.
 */
public class CollectionUtil {
    /**
     * Check if list is empty
     *
     * @param list list
     * @return is list empty
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Check if map is empty
     *
     * @param map map
     * @return is map empty
     */
    public static boolean isMapEmpty(Map<?, ?> map) {
        return  map == null || map.isEmpty();
    }

    /**
     * create Set With One Element
     *
     * @param element element
     * @param <T> element type
     * @return Set list
     */
    public static <T> Set<T> createSetWithOneElement(T element) {
        // Returns a mutable HashSet subclass holding only element. Null is accepted as that
        // element.
        return new HashSet<T>(1) {{ add(element); }};
    }

    /**
     * 判断集合列表长度是否满足条件
     *
     * @param collection list
     * @param length 限制的长度值
     * @return true;false;
     */
    public static boolean isListSizeSatisfy(List<?> collection,int length) {
        // A null list never satisfies the check. A length of 0 or less is satisfied by any
        // non-null list.
        return collection != null && collection.size() >= length;
    }

    /**
     * 判断下标是否越界
     *
     * @param collection list
     * @param index 参照角标
     * @return true;false;
     */
    public static boolean isArrayIndexOutOfBounds(List<?> collection, int index) {
        return collection == null || index < 0 || index >= collection.size();
    }

    /**
     * use the given function grouping stream
     *
     * @param collection  collection
     * @param f           function
     * @param <K>         Key类型
     * @param <T>         数据类型
     * @return Map {@code Map<K, List<T>>} 指定类型的映射
     */
    public static <K, T> Map<K, List<T>> groupBy(Iterable<T> collection, Function<? super T, ? extends K> f) {
        // Null input gives an empty mutable map. A key function that returns null makes groupingBy
        // throw NullPointerException.
        if (collection == null || f == null) {
            return new HashMap<>();
        }
        return StreamSupport.stream(collection.spliterator(), false)
                .collect(Collectors.groupingBy(f));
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
