package jfr.list;

/**
 * The list only holds head, tail and count; all structural changes go through the GenericLink
 * insert and remove methods.
 */
public class GenericList {

    // pointers to head and tail of list:
    GenericLink head, tail;

    // number of elements in list:
    long element_count;


    // returns the first element, null if the list is empty:
    public GenericLink getFirst () {
      return head;
    }

    // returns the last element, null if the list is empty:
    public GenericLink getLast () {
      return tail;
    }

    // returns number of elements in this list:
    public long getNumberOfElements () {
      return element_count;
    }


    
}
