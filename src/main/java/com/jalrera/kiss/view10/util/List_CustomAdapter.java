/*
 * Adapts a list of List_GroupInfo to an ExpandableListView: the group count and group items come
 * straight from the list, and the children come from each group's product list. Rows use the
 * platform's simple layouts, and a recycled view is reused when one is given, with only its text
 * rewritten.
 */
package com.jalrera.kiss.view10.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the expandable lists: a group row shows the group name, a child row its sequence
 * and name.
 */
public class List_CustomAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Stored as given, not copied; groups and children are read from it on every call.
     */
    private ArrayList<List_GroupInfo> deptList;

    public List_CustomAdapter(Context context, ArrayList<List_GroupInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
    }

    @Override
    public int getGroupCount() {
        return deptList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's count is the size of its product list, so an empty list gives a group with no
        // children.
        return deptList.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deptList.get(groupPosition).getProductList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(deptList.get(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        List_ChildInfo child = deptList.get(groupPosition).getProductList().get(childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(child.getSequence() + ". " + child.getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
