/*
 * Pairs an IndexedTable with an EntryGroup: index queries are passed straight to the table, and
 * entry lookups map an index through toLayoutIndex or selectedLayoutIndex before reading
 * layout.entries. Equality and hashing cover both parts.
 */
package app.camera;

public final class IndexedTableView implements IndexedTable {
    public final EntryGroup layout;
    public final IndexedTable table;

    public IndexedTableView(IndexedTable table, EntryGroup layout) {
        this.table = table;
        this.layout = layout;
    }

    @Override
    public final int toLayoutIndex(int index) {
        return this.table.toLayoutIndex(index);
    }

    @Override
    public final int fromLayoutIndex(int trackIndex) {
        return this.table.fromLayoutIndex(trackIndex);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IndexedTableView)) {
            return false;
        }
        IndexedTableView other = (IndexedTableView) o;
        // Both parts must be equal, matching the hash below.
        return this.table.equals(other.table) && this.layout.equals(other.layout);
    }

    @Override
    public final int hashCode() {
        // Computes 31 * (527 + layout hash) + table hash; for layout hash 0 and table hash 1 this
        // gives 16338.
        return this.table.hashCode() + ((this.layout.hashCode() + 527) * 31);
    }

    @Override
    public final int selectedLayoutIndex() {
        return this.table.selectedLayoutIndex();
    }

    @Override
    public final int length() {
        return this.table.length();
    }

    @Override
    public final FormatEntry entryAt(int index) {
        // A mapped index outside layout.entries throws ArrayIndexOutOfBoundsException.
        return this.layout.entries[this.table.toLayoutIndex(index)];
    }

    @Override
    public final FormatEntry selectedEntry() {
        return this.layout.entries[this.table.selectedLayoutIndex()];
    }

    @Override
    public final EntryGroup getLayout() {
        return this.layout;
    }
}
