// Stand-in for the Amazon home widget's GroupedListHeroWidget: a widget made of groups of list entries.
package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the widget's groups in an in-memory list, each inserted at a position checked against the
 * current number of groups; a group copies the entry list it is given, and list entries only hold
 * the values set on them.
 */
public class GroupedListHeroWidget {
    private final List<Group> groups = new ArrayList<Group>();

    /** Inserts the group at the position, which must lie between 0 and the number of groups. */
    public void addGroup(int position, Group group) throws IllegalIncrementalChangeException {
        if (group == null || position < 0 || position > groups.size()) {
            throw new IllegalIncrementalChangeException("cannot add a group at position " + position
                    + " of " + groups.size());
        }
        groups.add(position, group);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public enum VisualStyle {
        PEEKABLE
    }

    public static class IllegalIncrementalChangeException extends Exception {
        public IllegalIncrementalChangeException(String message) {
            super(message);
        }
    }

    public static class Group {
        private List<ListEntry> listEntries = new ArrayList<ListEntry>();

        public void setListEntries(List<ListEntry> listEntries) {
            this.listEntries = new ArrayList<ListEntry>(listEntries);
        }

        public List<ListEntry> getListEntries() {
            return listEntries;
        }
    }

    public static class ListEntry {
        private CharSequence primaryText;
        private CharSequence secondaryText;
        private Uri primaryIcon;
        private HeroWidgetActivityStarterIntent contentIntent;

        public ListEntry(Context context) {
        }

        public void setPrimaryText(CharSequence primaryText) { this.primaryText = primaryText; }
        public void setSecondaryText(CharSequence secondaryText) { this.secondaryText = secondaryText; }
        public void setPrimaryIcon(Uri primaryIcon) { this.primaryIcon = primaryIcon; }
        /** The look of the entry; this stand-in shows nothing. */
        public void setVisualStyle(VisualStyle visualStyle) { }
        public void setContentIntent(HeroWidgetActivityStarterIntent contentIntent) { this.contentIntent = contentIntent; }

        public CharSequence getPrimaryText() { return primaryText; }
        public CharSequence getSecondaryText() { return secondaryText; }
        public Uri getPrimaryIcon() { return primaryIcon; }
        public HeroWidgetActivityStarterIntent getContentIntent() { return contentIntent; }
    }
}
