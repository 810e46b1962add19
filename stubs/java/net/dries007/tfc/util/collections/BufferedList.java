// Stand-in for TFC BufferedList: a list whose additions are queued until flush().
package net.dries007.tfc.util.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BufferedList<T> implements Iterable<T> {
    private final List<T> values = new ArrayList<>();
    private final List<T> buffer = new ArrayList<>();

    public void add(T value) {
        buffer.add(value);
    }

    public void flush() {
        values.addAll(buffer);
        buffer.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }
}
