/*
 * Wraps the list of restore entries. The list is null until setEntries is called, and then
 * toString prints "RestoreListnull".
 */
package paydata;

import java.util.List;

public class RestoreList {
    private List<RestoreEntry> entries;

    public List<RestoreEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<RestoreEntry> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        return "RestoreList" + entries;
    }
}
