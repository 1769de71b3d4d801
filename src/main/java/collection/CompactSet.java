package collection;

import java.util.HashSet;

public class CompactSet<E> extends HashSet<E> {
}
