/*
 * Parallel arrays of option names, values and selection flags. The constructor keeps the caller's
 * selected array itself but copies it into savedSelection, so restoreSelection can return to the
 * starting state.
 */
package core;

public final class SelectionModel {

  public String names[];
  public Object values[];
  public boolean selected[];
  public boolean savedSelection[];
  public boolean enabled;
  public boolean editable;

  public SelectionModel(String names[], Object values[], boolean selected[], boolean editable, boolean unused, boolean enabled) {
    this.names = names;
    this.values = values;
    this.selected = selected;
    this.editable = editable;
    this.enabled = enabled;
    savedSelection = new boolean[selected.length];
    System.arraycopy(selected, 0, savedSelection, 0, selected.length);
  }

  public final int indexOfSelected() {
    for (int i = 0; i < selected.length; i++) {
      if (selected[i]) {
        return i;
      }
    }

    return -1;
  }

  public final boolean hasSelection() {
    for (int i = 0; i < selected.length; i++) {
      if (selected[i]) {
        return true;
      }
    }

    return false;
  }

  /**
   * Clears every flag before indexing, so an out-of-range ix throws after leaving nothing
   * selected.
   */
  public final void select(int ix) {
    for (int i = 0; i < selected.length; i++) {
      selected[i] = false;
    }
    selected[ix] = true;
  }

  /**
   * Restores the snapshot taken at construction, not one from any later select.
   */
  public final void restoreSelection() {
    System.arraycopy(savedSelection, 0, selected, 0, savedSelection.length);
  }
}
