package report.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A hash map (keys equal as they say) whose entries can be had in the order of a comparator.
 */
public class SortedMap<K, V> extends HashMap<K, V> {
    @NotNull
    private final Comparator<? super K> comparator;

    public SortedMap(@NotNull Comparator<? super K> comparator) {
        this.comparator = comparator;
    }

    @NotNull
    public List<Map.Entry<K, V>> entrySorted() {
        final List<Map.Entry<K, V>> entryList = new ArrayList<>(entrySet());
        entryList.sort(Map.Entry.comparingByKey(comparator));
        return entryList;
    }
}
