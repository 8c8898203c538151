/*
 * Serves an expandable list whose group rows are the strings in groupList and whose child rows are
 * the lists that daysCollection holds under each group's string. Positions index straight into
 * these two collections, and ids are the positions themselves. Group and child rows both go
 * through getTextView, which reuses a recycled row when the list offers one, otherwise inflates a
 * platform single-text layout, and then writes the string into its text1 view.
 */
package org.zennonia.activity.schedule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Days as groups, each with that day's entries as children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies the layout inflater for rows that are not recycled.
     */
    private Activity activity;
    /**
     * The order of this list fixes the group positions, and every entry must be a key of
     * daysCollection; for a missing key the map lookup gives null and getChild or getChildrenCount
     * then throws.
     */
    private List<String> groupList;
    private Map<String, List<String>> daysCollection;

    public ExpandableListAdapter(Activity activity, List<String> groupList, Map<String, List<String>> daysCollection) {
        this.activity = activity;
        this.groupList = groupList;
        this.daysCollection = daysCollection;
    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * The group id is the position itself, so group 2 has id 2.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return daysCollection.get(groupList.get(groupPosition)).get(childPosition);
    }

    public int getChildrenCount(int groupPosition) {
        return daysCollection.get(groupList.get(groupPosition)).size();
    }

    /**
     * The child id is only the child position, so the first child of group 0 and the first child
     * of group 1 both get id 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups use the expandable-item layout, so they get its expand indicator; children use
        // the plain list-item layout. Both layouts contain android.R.id.text1, which getTextView
        // relies on.
        return getTextView(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getTextView(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View getTextView(int layout, String text, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself; parent is
            // passed only so that its layout params apply.
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
