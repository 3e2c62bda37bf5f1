/*
 * Shows a flat list of header and child rows, where each header owns the CHILD rows directly below
 * it. Tapping a header moves those rows out of data into the header's invisibleChildren and later
 * puts them back right after it. A null invisibleChildren marks an expanded header and a non-null
 * one a collapsed header. Because the click handler edits data itself, positions shift for every
 * row after the header.
 */
package melmemex.com.sym.more.guide;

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

/**
 * 제목 줄과 내용 줄의 목록 (이용 가이드, 공지사항). 제목을 누르면 내용을 펼치고 접는다: 접힌 제목은
 * 내용을 invisibleChildren 에 들고 있다. 줄 모양은 FAQ 와 같다.
 */
public class Adapter_More_Guide extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types, also stored in Item.type; callers that build items with 0 and 1 rely on these
     * values.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;

    /**
     * The click handler adds to and removes from this list, so the list passed in must support
     * both.
     */
    private List<Item> data;

    public Adapter_More_Guide(List<Item> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            // Headers reuse the FAQ header layout, and children use the guide child layout.
            return new ListHeaderViewHolder(inflater.inflate(R.layout.adapter_faq_header, parent, false));
        }
        return new ListChildViewHolder(inflater.inflate(R.layout.adapter_guide_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The click handler keeps this Item rather than the bound position and finds its current
        // index at click time.
        final Item item = data.get(position);
        if (item.type == CHILD) {
            ((ListChildViewHolder) holder).child_des.setText(item.text);
            return;
        }
        final ListHeaderViewHolder header = (ListHeaderViewHolder) holder;
        header.header_title.setText(item.text);
        // An expanded header shows the up arrow and a collapsed one the down arrow.
        header.expand_img.setImageResource(item.invisibleChildren == null ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
        header.header_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 누른 순간의 위치를 찾는다: 다른 제목을 펼치고 접으면 줄이 밀린다.
                int pos = data.indexOf(item);
                // Collapsing moves every CHILD row directly after the header into
                // invisibleChildren and stops at the next header or at the end of the list.
                if (item.invisibleChildren == null) {
                    item.invisibleChildren = new ArrayList<>();
                    // With data [H0, C1, C2, H3] and pos 0, C1 and then C2 are removed from index
                    // 1, and the loop stops at H3, leaving [H0, H3].
                    while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                        item.invisibleChildren.add(data.remove(pos + 1));
                    }
                    // One notification covers the whole block; a header with no children notifies
                    // a range of length zero.
                    notifyItemRangeRemoved(pos + 1, item.invisibleChildren.size());
                    header.expand_img.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    // Expanding inserts the saved children directly below the header in their
                    // original order.
                    data.addAll(pos + 1, item.invisibleChildren);
                    notifyItemRangeInserted(pos + 1, item.invisibleChildren.size());
                    header.expand_img.setImageResource(R.drawable.ic_arrow_up);
                    // Cleared only after its size has been used for the notification.
                    item.invisibleChildren = null;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * invisibleChildren is public so callers can build a header that starts collapsed by filling
     * it in advance.
     */
    public static class Item {
        int type;
        String text;
        public List<Item> invisibleChildren;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout header_ly;
        TextView header_title;
        ImageView expand_img;

        ListHeaderViewHolder(View itemView) {
            super(itemView);
            // 가이드 제목에는 FAQ 의 묶음 제목이 없다.
            itemView.findViewById(R.id.header_faq_mainTitle).setVisibility(View.GONE);
            header_ly = itemView.findViewById(R.id.header_faq_ly);
            header_title = itemView.findViewById(R.id.header_faq_subTitle);
            expand_img = itemView.findViewById(R.id.header_faq_expan);
        }
    }

    private static class ListChildViewHolder extends RecyclerView.ViewHolder {
        TextView child_des;

        ListChildViewHolder(View itemView) {
            super(itemView);
            child_des = itemView.findViewById(R.id.child_notice_body);
        }
    }
}
