package oracle.essbase.platform.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {

    /**
     * Method to get a matching key for a given value from a sourceMap.
     * Sequential scan is performed over the sourceMap to locate a matching value.
     * Once first matching value is found, corresponding key is returned
     *
     * <p><em>This method is synchronized on the object passed to it thus safeguarding it from concurrent modification</em></p>
     * @param sourceMap Source map from which the key is returned
     * @param targetValue Target value whose corresponding key is returned
     * @param <K> Type of the key to be returned
     * @param <V> Type of the attained value
     * @return Key corresponding to the targetValue in passed in sourceMap, if it finds a match. null otherwise.
     */
    public static <K, V> K getMatchingKeyFromMap(Map<K, V> sourceMap, V targetValue) {
        // The lock excludes only code that also synchronizes on this map. Stored values must be
        // non-null because equals is called on each one. With several matches, the first in
        // iteration order wins.
        synchronized (sourceMap) {
            for (Map.Entry<K, V> sourceEntry : sourceMap.entrySet()) {
                if (sourceEntry.getValue().equals(targetValue)) {
                    return sourceEntry.getKey();
                }
            }
        }

        return null;
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return (collection == null || collection.isEmpty());
    }

    /**
     * Duplicate elements collapse to one.
     */
    public static <T> Set<T> getSetFromArray(T[] array) {
        return new HashSet<>(Arrays.asList(array));
    }

    /**
     * Method to get elements of source that are not present in others
     * @param source Source list
     * @param others Other list
     * @return list of elements from source that are not present in others
     */
    public static <T> List<T> getNewElements(List<T> source, List<T> others) {
        // removeAll drops every occurrence found in others. Order and duplicates of the rest are
        // kept: [a,a,b] minus [b] gives [a,a].
        List<T> newElements = new ArrayList<>(source);
        newElements.removeAll(others);
        return newElements;
    }

    /**
     * Method to get elements of source that are present in others
     * @param source Source list
     * @param others Other list
     * @return list of elements from source that are present in others
     */
    public static <T> List<T> getSameElements(List<T> source, List<T> others) {
        // retainAll keeps source order and duplicates: [a,a,b] with [a] gives [a,a].
        List<T> sameElements = new ArrayList<>(source);
        sameElements.retainAll(others);
        return sameElements;
    }

    /**
     * Converts an array into ArrayList
     * <p/>
     * Changes to ArrayList do not translate to array
     *
     * @param array Source array
     * @param <T> Type of array element
     * @return List of objects representing array
     */
    public static <T> List<T> convertArrayToModifiableList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Method to convert a Map's keys into a List
     * @param map Source map
     * @param <K> Key type
     * @param <V> Value type
     * @return List of keys present in the Map
     */
    public static <K, V> List<K> convertMapKeysToList(Map<K, V> map) {
        return new ArrayList<>(map.keySet());
    }

    /**
     * Method to convert a Map's values into a List
     * @param map Source map
     * @param <K> Key type
     * @param <V> Value type
     * @return List of values present in the Map
     */
    public static <K, V> List<V> convertMapValuesToList(Map<K, V> map) {
        return new ArrayList<>(map.values());
    }

    /**
     * Method to convert a collection of objects to a String containing comma separated stringified objects
     * <p/>
     * Consider a collection containing following elements
     * 1. Apple
     * 2. Mango
     * 3. Orange
     *
     * This method should return "Apple,Mango,Orange"
     *
     * @param objects All objects in the collection
     * @param <T> objects Type
     * @return Comma separated stringified objects
     */
    public static <T> String convertToCommaSeperatedString(Collection<T> objects) {
        StringBuilder returnValue = new StringBuilder();
        // A null or empty collection yields "". Elements must be non-null because toString is
        // called on each.
        if (!isCollectionEmpty(objects)) {
            for (T object : objects) {
                if (returnValue.length() > 0) {
                    returnValue.append(",");
                }
                returnValue.append(object.toString());
            }
        }

        return returnValue.toString();
    }

}
