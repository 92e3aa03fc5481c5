// Stand-in for d.b.a.f.a, the list adapter of the pickerview library's WheelView (served by no
// registry here): the items a WheelView shows, read from the given list.
package d.b.a.f;

import java.util.List;

public class a<T> {
    private final List<T> items;

    public a(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    /**
     * An index outside the list throws in this stub; the library's list adapter returns an empty
     * string for it.
     */
    public T getItem(int index) {
        return items.get(index);
    }
}
