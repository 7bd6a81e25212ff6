package jfr.list;

/**
 * Intrusive doubly linked node: each link belongs to at most one list at a time, and every insert
 * first removes it from its current list.
 */
public abstract class GenericLink {

    // successor:
    private GenericLink succ;
    // predecessor:
    private GenericLink pred;

    // header:
    private GenericList header;


    // the given link must be an element of a list; this link is
    // inserted into that list.
    // after insertAfter has been invoked, the element will be
    // successor of succ and predecessor of the old succ.succ
    public void insertAfter (GenericLink succ) {

      // remove from list, if it is an element of one:
      remove ();

      header = succ.header;

      this.succ = succ.succ;
      // The old successor has already been saved in this.succ, so overwriting succ.succ here loses
      // nothing.
      succ.succ = this;

      this.pred = succ;
      if (this.succ == null) {
	// Inserting after the old tail makes this the new tail.
	header.tail = this;
      } else {
	this.succ.pred = this;
      }

      // remove() has already decremented the old list's count, so the count stays correct when a
      // link moves between lists.
      header.element_count++;
    }

    // the given link must be an element of a list; this link is
    // inserted into that list.
    // after insertBefore has been invoked, the element will be
    // predecessor of succ and successor of the old succ.pred.
    public void insertBefore (GenericLink succ) {

      // remove from list, if it is an element of one:
      remove ();

      header=succ.header;

      this.succ = succ;
      this.pred = succ.pred;
      succ.pred = this;
      
      // This reads the field just copied from succ.pred, so null means succ was the head.
      if (pred == null) {
	header.head = this;
      } else {
	pred.succ = this;
      }

      header.element_count++;
    }


    // remove this from the list, it is an elemnt of:
    public void remove () {

      // not an element of a list:
      if (header == null) return;
      
      // decrease element counter:
      header.element_count--;

      // update head and tail of header list:
      // if this was the first element:
      if (header.head == this) {
	// When this was the only element, head and tail both become null here.
	header.head = succ;
      }
      // and this was the last:
      if (header.tail == this) {
	header.tail = pred;
      }

      // update pointers in predecessor and successor:
      if (pred != null) {
	pred.succ = succ;
      }
      if (succ != null) {
	succ.pred = pred;
      }

      // remove pointers to old list:
      header = null;
      // Clearing the pointers keeps a detached link from leaving stale references into the old
      // list.
      pred = null;
      succ = null;
    }


    // insert as first element into the given list:
    public void insertFirst (GenericList list) {
      
      // remove from list, if it is an element of one:
      remove ();

      // get pointer to list:
      header = list;

      // successor is old head:
      succ = header.head;
      // this is the new head:
      header.head = this;

      // update successor and tail pointer:
      if (succ != null) {
	succ.pred = this;
      }
      else {
	// The list was empty, so this is both head and tail.
	header.tail = this;
      }

      header.element_count++;
    }


    // insert as last element into the given list:
    public void insertLast (GenericList list) {
      
      // remove from list, if it is an element of one:
      remove ();

      // get pointer to list:
      header = list;

      // predecessor is old tail:
      pred = header.tail;
      // this is the new tail:
      header.tail = this;

      // update predecessor and head:
      if (pred != null) {
	pred.succ = this;
      } else {
	// The list was empty, so this is both head and tail.
	header.head = this;
      }
      header.element_count++;
    }




    // get successor in list:
    // return null, if it is the last element in list.
    public GenericLink getNext () {
      return succ;
    }


    // get predecessor in list:
    // return null, if it is the first element in list.
    public GenericLink getPrevious () {
      return pred;
    }

    public GenericList getHeader() {
	return header;
    }


}
