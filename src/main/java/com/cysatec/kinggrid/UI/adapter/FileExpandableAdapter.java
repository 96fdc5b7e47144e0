/*
 * Feeds an ExpandableListView with group names and, per group name, child strings of the form
 * "name,size". It also keeps each child's checkbox state in checkedStates, an array per group
 * position created when the first child of that group is drawn. Checkbox changes update that array
 * and are passed to OnCheckBoxClickListener. getNumberOfCheckedItemsInGroup counts the stored
 * checks. OnGroupClickListener is called each time a group row is drawn, with its expanded state.
 */
package com.cysatec.kinggrid.UI.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysatec.kinggrid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> groups;
    /**
     * Keyed by group name, not position; every name in groups needs an entry, or getChildrenCount
     * throws a NullPointerException.
     */
    private HashMap<String, List<String>> children;
    private GroupViewHolder groupViewHolder;
    private ChildViewHolder childViewHolder;

    private String groupName;
    private String childText;
    /**
     * Icons are indexed directly by groupPosition, so the list works with at most two groups.
     */
    private int[] groupIcons={R.mipmap.file_icon, R.mipmap.file_icon};
    /**
     * Group position maps to one flag per child, sized by the child count at first draw.
     */
    private HashMap<Integer, boolean[]> checkedStates;

    public FileExpandableAdapter(Context context, ArrayList<String> groups, HashMap<String, List<String>> children)
    {
        this.context = context;
        this.groups = groups;
        this.children = children;
        checkedStates=new HashMap<>();
    }
    
    private OnCheckBoxClickListener checkBoxListener;

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(boolean isChecked,int groupPosition,int childPosition);
    }

    public void setOnCheckBoxListener(OnCheckBoxClickListener listener){
        this.checkBoxListener = listener;
    }
    
    private OnGroupClickListener groupClickListener;
    
    public interface OnGroupClickListener{
        void onGroupClick(int groupPosition,boolean isExpand);
    }
    
    public void setOnGroupClick(OnGroupClickListener listener){
        this.groupClickListener = listener;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Counts the true flags for a group; a group whose children were never drawn has no array and
     * gives 0.
     */
    public int getNumberOfCheckedItemsInGroup(int groupPosition)
    {
        int result = 0;

        boolean[] checkedItems =  checkedStates.get(groupPosition);

        if(checkedItems != null)
        {
            for(int i=0; i< checkedItems.length; i++)
            {
                if(checkedItems[i] == true)
                    result += 1;
            }
        }

        return result;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }


    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // groupName and the view holders are shared fields that hold only the most recent call's
        // values.
        groupName = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the group layout's root layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.groups, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.container = convertView.findViewById(R.id.ll_group);
            groupViewHolder.titleView = convertView.findViewById(R.id.textGroup);
            groupViewHolder.iconView = convertView.findViewById(R.id.iv_sort);
            // The group holder uses the untagged slot; child views use the key R.layout.childs.
            convertView.setTag(groupViewHolder);
        }else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.titleView.setText(groupName);
        groupViewHolder.iconView.setImageResource(groupIcons[groupPosition]);

        // Runs on every draw of a group row, not only on a tap, so the listener sees each redraw
        // along with its expanded state.
        if (groupClickListener != null) {
            groupClickListener.onGroupClick(groupPosition,isExpanded);
        }
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Child count comes from the list stored under the group's name.
        return children.get(groups.get(groupPosition)).size();
    }


    @Override
    public String getChild(int groupPosition, int childPosition) {

        return children.get(groups.get(groupPosition)).get(childPosition);
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        
        childText = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.childs, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.text = convertView.findViewById(R.id.textChild);
            childViewHolder.checkBox = convertView.findViewById(R.id.cb_select_file);
            childViewHolder.sizeText = convertView.findViewById(R.id.tv_file_size);

            convertView.setTag(R.layout.childs,childViewHolder);
        }else {
            
            childViewHolder = (ChildViewHolder) convertView.getTag(R.layout.childs);
        }


        // The size follows the last comma; the name before it may hold commas itself.
        childViewHolder.text.setText(childText.substring(0, childText.lastIndexOf(",")));
        // Every child string needs a comma: "a,b.pdf,12KB" shows "a,b.pdf" as the name and "12KB"
        // as the size.
        childViewHolder.sizeText.setText(childText.substring(childText.lastIndexOf(",") + 1));

        //先移除监听，避免复用时setChecked触发回调
        childViewHolder.checkBox.setOnCheckedChangeListener(null);
        
        if (checkedStates.containsKey(groupPosition)) {

            boolean[] childCkecked =  checkedStates.get(groupPosition);
            childViewHolder.checkBox.setChecked(childCkecked[childPosition]);
        }else{
            // First draw of any child in this group creates its array with every flag false.
            boolean[] childCkecked = new boolean[getChildrenCount(groupPosition)];
            checkedStates.put(groupPosition,childCkecked);
            childViewHolder.checkBox.setChecked(false);
        }

        childViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    // Both branches store isChecked into the same array in place; the listener is
                    // notified after the flag is updated.
                    boolean[] childCkecked = checkedStates.get(groupPosition);
                    childCkecked[childPosition] = isChecked;

                    checkedStates.put(groupPosition,childCkecked);
                }else{

                    boolean[] childCkecked = checkedStates.get(groupPosition);
                    childCkecked[childPosition] = isChecked;

                    checkedStates.put(groupPosition,childCkecked);
                }

                if(null!=checkBoxListener){
                    checkBoxListener.onCheckBoxClick(isChecked,groupPosition,childPosition);
                }
            }

        });

        return convertView;

    }


    public final class GroupViewHolder{

        LinearLayout container;
        TextView titleView;
        ImageView iconView;
    }

    public final class ChildViewHolder {

        EditText text;
        CheckBox checkBox;
        TextView sizeText;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions, so they change when items move, which matches hasStableIds
        // returning false.
        return childPosition;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so interaction with a child goes through its checkbox.
        return false;
    }

}
