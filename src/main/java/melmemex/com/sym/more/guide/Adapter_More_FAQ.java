/*
 * Drives a RecyclerView of expandable FAQ rows from a flat list in which each HEADER item is
 * followed by the CHILD items currently shown under it. A header's invisibleChildren list holds
 * its collapsed children and is null while the header is expanded, so that field alone records the
 * state and picks the arrow icon. Tapping a header moves its children between the flat list and
 * invisibleChildren and tells the RecyclerView which range changed. getItemViewType and
 * getItemCount read the same list, so they stay in step with each change.
 */
package melmemex.com.sym.more.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melmemex.com.sym.R;

public class Adapter_More_FAQ extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int HEADER = 0;
    public static final int CHILD = 1;

    Context context;

    SharedPreferences pref;
    private List<Item> data;

    /**
     * Keeps the caller's list itself rather than a copy, so the insertions and removals below are
     * visible to the activity that built it.
     */
    public Adapter_More_FAQ(Context context, List<Item> data) {
        this.context = context;
        this.data = data;
        this.pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Headers use adapter_faq_header; child rows reuse the adapter_guide_child layout and read
        // its child_notice ids.
        switch (viewType) {
            case HEADER: {
                View view = inflater.inflate(R.layout.adapter_faq_header, parent, false);
                return new ListHeaderViewHolder(view);
            }
            case CHILD: {
                View view = inflater.inflate(R.layout.adapter_guide_child, parent, false);
                return new ListChildViewHolder(view);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);

        switch (item.type) {
            case HEADER: {

                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;

                itemController.refferalItem = item;

                // Shows the group title only on headers flagged as the first of their group.
                if (itemController.refferalItem.faq_item.mainTitle_View) {
                    itemController.header_mainTitle.setVisibility(View.VISIBLE);
                } else {
                    itemController.header_mainTitle.setVisibility(View.GONE);
                }

                itemController.header_mainTitle.setText(itemController.refferalItem.faq_item.mainTitle);
                itemController.header_subTitle.setText(itemController.refferalItem.faq_item.subTItle);
                // A null invisibleChildren means the header is expanded, so the up arrow is shown;
                // otherwise the down arrow is shown.
                itemController.expand_img.setImageResource(item.invisibleChildren == null ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

                // Toggles the header: collapses visible children into invisibleChildren, or re-inserts them
                itemController.header_ly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapse path, taken while the header is expanded. indexOf finds this
                        // exact Item, since Item does not override equals. The loop removes each
                        // consecutive CHILD after the header and stops at the next HEADER or the
                        // end of the list. For example, with a header at 2, one child at 3 and a
                        // header at 4, it removes one row and reports the range (3, 1).
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            int pos = data.indexOf(itemController.refferalItem);
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            itemController.expand_img.setImageResource(R.drawable.ic_arrow_down);
                        } else {
                            // Expand path: the stored children are inserted in order right after
                            // the header. With the header at 2 and one hidden child, index goes
                            // from 3 to 4, so the inserted count is 4 - 2 - 1 = 1.
                            int pos = data.indexOf(itemController.refferalItem);
                            int index = pos + 1;
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            itemController.expand_img.setImageResource(R.drawable.ic_arrow_up);
                            // Cleared only after the insertion, which marks the header as expanded
                            // for the next tap and the next bind.
                            item.invisibleChildren = null;
                        }
                    }
                });
                break;
            }
            case CHILD:

                ListChildViewHolder child = (ListChildViewHolder) holder;
                child.child_Item = item;

                // Child rows show only the answer text from the Faq_item they share with their
                // header.
                child.child_des.setText(child.child_Item.faq_item.des);

                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the Item's own type, which is HEADER or CHILD for every item the FAQ screen
        // builds.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class Item {
        int type;
        Activity_More_FAQ.Faq_item faq_item;

        List<Item> invisibleChildren;

        Item(int type, Activity_More_FAQ.Faq_item faq_item) {
            this.type = type;
            this.faq_item = faq_item;
        }

    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        Item refferalItem;

        TextView header_mainTitle;
        TextView header_subTitle;
        LinearLayout expand_ly;
        ImageView expand_img;

        LinearLayout header_ly;

        ListHeaderViewHolder(View itemView) {
            super(itemView);

            header_ly = itemView.findViewById(R.id.header_faq_ly);

            header_mainTitle = itemView.findViewById(R.id.header_faq_mainTitle);
            header_subTitle = itemView.findViewById(R.id.header_faq_subTitle);
            expand_ly = itemView.findViewById(R.id.header_faq_expan_ly);
            expand_img = itemView.findViewById(R.id.header_faq_expan);
        }
    }

    private static class ListChildViewHolder extends RecyclerView.ViewHolder {
        Item child_Item;
        LinearLayout child_ly;
        TextView child_des;

        ListChildViewHolder(View itemView) {
            super(itemView);
            child_ly = itemView.findViewById(R.id.child_notice_ly);
            child_des = itemView.findViewById(R.id.child_notice_body);
        }
    }


}
