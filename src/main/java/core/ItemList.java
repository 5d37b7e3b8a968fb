/*
 * Holds SkinComponents in a growable array and answers queries about the Element each one carries.
 * Elements are identified by their key1 entry, and a key2 entry names another element's key1, so
 * findAll, findAllRecursive and findOwner follow that link downward or upward. sortAndGroup orders
 * items by key5 and then by key4 within each run of equal key5. run passes refresh work to some
 * items and nulls each slot it visits while count keeps its value.
 */
package core;

import java.util.Vector;

public final class ItemList
implements PropertyKeys, Runnable {

	/**
	 * Only slots 0 to count-1 are in use; the array may be longer.
	 */
	public SkinComponent items[];
	public int count;

	public final void add(SkinComponent d) {
		int i;
		int j;
		// With a full 50-slot array, adding the 51st item builds a 76-slot array ((50*3)/2+1) and
		// copies the old items over.
		if ((i = count + 1) > (j = items.length)) {
			SkinComponent oldItems[] = items;
			int k = (j * 3) / 2 + 1;
			if (k < i) {
				k = i;
			}
			items = new SkinComponent[k];
			System.arraycopy(oldItems, 0, items, 0, count);
		}
		items[count++] = d;
	}

	/**
	 * Compares by identity, not equals, and returns the first matching position.
	 */
	public final int indexOf(SkinComponent d) {
		for (int i = 0; i < count; i++) {
			if (items[i] == d) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Keeps each element once, in order of first appearance; Vector.contains compares with equals.
	 */
	public final Element[] distinctElements() {
		Vector<Element> vector = new Vector<Element>();
		for (int i = 0; i < count; i++) {
			if (!vector.contains(items[i].element)) {
				vector.addElement(items[i].element);
			}
		}

		int j = vector.size();
		Element elements[] = new Element[j];
		for (int j1 = 0; j1 < j; j1++) {
			elements[j1] = vector.elementAt(j1);
		}

		return elements;
	}

	public final Vector findAll(ElementId elementid, boolean prepend) {
		return findAllRecursive(elementid, prepend, false);
	}

	/**
	 * Collects elements whose key2 entry equals elementid. With prepend, direct matches are
	 * inserted at the front, so they come out reversed, but results of the recursive step are
	 * always appended at the end. With recursive, each match's own key1 is searched in turn, so
	 * descendants follow their ancestors.
	 */
	public final Vector findAllRecursive(ElementId elementid, boolean prepend, boolean recursive) {
		Vector<Element> vector = new Vector<Element>();
		for (int i = 0; i < count; i++) {
			if (!items[i].element.getEntry(key2).equals(elementid)) {
				continue;
			}
			if (prepend) {
				vector.insertElementAt(items[i].element, 0);
			} else {
				vector.addElement(items[i].element);
			}
			if (!recursive) {
				continue;
			}
			Vector<Element> vector1 = findAllRecursive(items[i].element.getEntry(key1), prepend, true);
			for (int j = 0; j < vector1.size(); j++) {
				vector.addElement(vector1.elementAt(j));
			}

		}

		return vector;
	}

	public final Element findFirst(ElementId elementid) {
		// Returns the first element whose key1 equals elementid, or null.
		for (int i = 0; i < count; i++) if (items[i].element.getEntry(key1).equals(elementid)) {
			return items[i].element;
		}

		return null;
	}

	public final Element findOwner(Element element) {
		// An element whose key1 kind is 0 has no owner. When its key2 kind is 18, the owner is the
		// first item whose key1 kind is 16 and whose level equals key2's index; otherwise it is
		// the first item whose key1 equals the element's key2.
		if (element.getEntry(key1).kind == 0) {
			return null;
		}
		if (element.getEntry(key2).kind == 18) {
			int i = element.getEntry(key2).index;
			for (int j = 0; j < count; j++) {
				if (items[j].element.getEntry(key1).kind == 16 && items[j].element.getEntry(key1).level == i) {
					return items[j].element;
				}
			}

		} else {
			for (int k = 0; k < count; k++) if (items[k].element.getEntry(key1).equals(element.getEntry(key2))) {
				return items[k].element;
			}

		}
		return null;
	}

	public final void run() {
		try {
			for (int i = 0; i < count; i++) {
				// Items with a negative key1 level get onRefresh. An exception ends the loop
				// silently, leaving later slots untouched.
				if (items[i].element.getEntry(key1).level < 0) {
					items[i].onRefresh();
				}
				items[i] = null;
			}

		} catch (Exception ex) {
		}
	}

	// Sorts by key5, then sorts each run of equal key5 values by key4
	public final void sortAndGroup() {
		// Returns on an empty list because items[0] is read below.
		if (count == 0) {
			return;
		}
		// Bubble sort by key5, ascending; it swaps only on strictly smaller, so equal keys keep
		// their order.
		for (int i = 0; i < count - 1; i++) {
			for (int j = 0; j < count - 1 - i; j++) {
				if (items[j + 1].element.getInt(key5) < items[j].element.getInt(key5)) {
					SkinComponent d = items[j];
					items[j] = items[j + 1];
					items[j + 1] = d;
				}
			}

		}

		Vector<ItemList> vector = new Vector<ItemList>();
		ItemList menulist = new ItemList();
		// Starting l 10 below the first key5 makes the first item open a group. Sorted key5 values
		// 1,2,2 yield groups [1] and [2,2].
		for (int l = items[0].element.getInt(key5) - 10, k1 = 0; k1 < count; k1++) {
			int k = items[k1].element.getInt(key5);
			if (l != k) {
				if (menulist.count > 0) {
					vector.addElement(menulist);
					menulist = new ItemList();
					menulist.add(items[k1]);
				} else {
					menulist.add(items[k1]);
				}
				l = k;
			} else {
				menulist.add(items[k1]);
			}
		}
		if (menulist.count > 0) {
			vector.addElement(menulist);
		}
		for (int i1 = 0; i1 < vector.size(); i1++) {
			ItemList menulist1 = vector.elementAt(i1);
			// Each group is located in items by indexOf of its first and last members and is
			// sorted in place by key4.
			sortRange(indexOf(menulist1.items[0]), indexOf(menulist1.items[menulist1.count - 1]));
		}

	}

	/**
	 * Bounds are inclusive: for i 3 and j 5 the passes compare positions 3-4 and 4-5, then 3-4,
	 * then nothing.
	 */
	private void sortRange(int i, int j) {
		for (int k = i; k <= j; k++) {
			for (int l = i; l < (j - k) + i; l++) {
				if (items[l + 1].element.getInt(key4) < items[l].element.getInt(key4)) {
					SkinComponent d = items[l];
					items[l] = items[l + 1];
					items[l + 1] = d;
				}
			}

		}

	}

	public ItemList() {
		// Starts with room for 50 items.
		items = new SkinComponent[50];
		count = 0;
	}
}
