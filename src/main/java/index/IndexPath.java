package index;

/**
 * A position in a sectioned list: the section and the row within it (-1 is the section's header).
 */
public class IndexPath {
    public int sectionIndex;
    public int rowIndex;

    public IndexPath(int sectionIndex, int rowIndex) {
        this.sectionIndex = sectionIndex;
        this.rowIndex = rowIndex;
    }
}
