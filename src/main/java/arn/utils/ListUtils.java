package arn.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static <V> int getSize(List<V> sourceList) {
        return sourceList == null ? 0 : sourceList.size();
    }

    public static <V> boolean isEmpty(List<V> sourceList) {
        return sourceList == null || sourceList.size() == 0;
    }

    /** The same list when it already is an ArrayList, else a copy; null gives null. */
    public static <V> ArrayList<V> covert2ArrayList(List<V> sourceList) {
        if (sourceList == null || sourceList instanceof ArrayList) {
            return (ArrayList<V>) sourceList;
        }
        return new ArrayList<V>(sourceList);
    }
}
