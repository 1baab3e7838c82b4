package com.cyvirix.substruct.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Lists {
    /**
     * A new list of the elements, in their order.
     */
    public static <E> List<E> of(E... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    /**
     * The last element; the list must not be empty.
     */
    public static <E> E last(List<E> list) {
        return list.get(list.size() - 1);
    }
}
