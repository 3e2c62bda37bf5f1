/*
 * Shows share chat rooms as one flat list of group headers, each followed by its room rows; each
 * `Item`'s type picks which layout is used. Tapping a header collapses its group by moving the
 * room rows that follow it out of `data` into that header's `invisibleChildren`, and a second tap
 * puts them back. A room row shows its title, a hashtag line, a member count, a trimmed
 * last-message time and a profile image. A tap either opens the chat room activity or calls the
 * add listener, and a long press calls the long-click listener. Both listeners receive the index
 * from `roomIndex`, which counts rooms with headers left out and hidden rooms still included.
 */
package melmemex.com.sym.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import melmemex.com.sym.Model.Share_main_item;
import melmemex.com.sym.R;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;

public class Adapter_main_share_text extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the caller's own list, not a copy, so collapsing and expanding groups adds and
         * removes rows in the list the caller holds.
         */
        private List<Item> data;
        public Context context;
        private SharedPreferences pref;
        /**
         * `HEADER` and `CHILD` are the values that `getItemViewType` returns and that
         * `onCreateViewHolder` and `onBindViewHolder` switch on.
         */
        public static final int HEADER = 0;
        public static final int CHILD = 1;
        private OnItemClickListener_add mClickListener_add = null ;
        private OnItemLongClickListener mListener = null ;

        public Adapter_main_share_text(Context context, List<Item> itemList) {
            super();
            this.context = context;
            this.data = itemList;
            pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        }

        /**
         * A single row of the list. `type` is either `HEADER` or `CHILD`. A header uses `text` and
         * `count`, while a room row uses `share_main_item`; both use `mode`.
         */
        public static class Item {
            int type;
            String text,count,mode;
            Share_main_item share_main_item;
            /**
             * Set only on headers. Null means the group is expanded; a list means the group is
             * collapsed and holds the room rows that were removed from `data`.
             */
            List<Item> invisibleChildren;

            Item(int type, String text, Share_main_item share_main_item, String count, String mode) {
                this.type = type;
                this.text = text;
                this.share_main_item = share_main_item;
                this.count = count;
                this.mode = mode;
            }
        }

        public interface OnItemLongClickListener {
            void OnItemLongClickListener(int pos);
        }
        public interface OnItemClickListener_add {
            void OnItemClickListener_add(int pos);
        }

        public void setOnItemClickListener_add(OnItemClickListener_add listener) {
            this.mClickListener_add = listener ;
        }

        public void setOnItemLongClickListener (OnItemLongClickListener listener) {
            this.mListener = listener;
        }

        // 각 항목의 뷰 유형을 설정합니다.
        @Override
        public int getItemViewType(int position) {
            return data.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case HEADER: {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.adapter_share_list_header, parent, false);
                    return new ListHeaderViewHolder(view);
                }
                case CHILD: {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.adapter_share_list_child, parent, false);
                    return new ListChildViewHolder(view);
                }
            }

            return null;
        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        final Item item = data.get(position);
        switch(item.type) {
            case HEADER: {
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                itemController.refferalItem = item;

                // In "join_share" mode every header hides its divider. In other modes only the
                // header at position 0 hides it, so the top of the list has no separator line.
                if (item.mode.equals("join_share")){
                    itemController.header_connected_divide.setVisibility(View.GONE);
                }
                else {
                    if (position == 0) {
                        itemController.header_connected_divide.setVisibility(View.GONE);
                    } else {
                        itemController.header_connected_divide.setVisibility(View.VISIBLE);
                    }
                }


                itemController.header_title.setText(item.text);
                itemController.header_count.setText(item.count);
                // 재활용된 헤더도 이 그룹의 접힘 상태를 보이게 한다
                itemController.expand_img.setImageResource(item.invisibleChildren == null ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
                itemController.expand_ly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<Item>();
                            int removeIndex = 0;
                            // The header is looked up by identity at click time instead of using
                            // the bound position, because collapsing an earlier group moves it.
                            // For example, with rows H0, C, C, H1, C, collapsing H0 moves H1 from
                            // position 3 to position 1.
                            int count = data.indexOf(itemController.refferalItem);
                            // Removes room rows one at a time until it reaches the next header or
                            // the end of the list. For example, with a header at 3, rooms at 4 and
                            // 5, and the next header at 6, it removes two rows and calls
                            // `notifyItemRangeRemoved(4, 2)`.
                            while (data.size() > count + 1 && data.get(count + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(count + 1));
                                removeIndex += 1;
                            }
                            notifyItemRangeRemoved(count + 1, removeIndex);
                            itemController.expand_img.setImageResource(R.drawable.ic_arrow_down);

                        } else {
                            int count = data.indexOf(itemController.refferalItem);
                            int insertIndex = count + 1;
                            // Puts the hidden rows back in their original order, directly after
                            // the header. `insertIndex - count - 1` ends up equal to the number of
                            // rows restored.
                            for (Item i : item.invisibleChildren) {
                                data.add(insertIndex, i);
                                insertIndex += 1;
                            }
                            notifyItemRangeInserted(count + 1, insertIndex - count - 1);
                            itemController.expand_img.setImageResource(R.drawable.ic_arrow_up);
                            // Setting this back to null marks the group as expanded, which is the
                            // state the next tap and the arrow icon check.
                            item.invisibleChildren = null;
                        }
                    }
                });
                break;
            }
            case CHILD: {

                ListChildViewHolder childController = (ListChildViewHolder) holder;
                childController.child_Item = item;

                String tag="";

                String date="";
                // Builds one hashtag line, with a trailing space. For example, the interests ["a",
                // "b"] give "#a #b ".
                for (int i=0;i < item.share_main_item.interest_arr.size();i++){
                    tag += "#"+ item.share_main_item.interest_arr.get(i)+" ";
                }


                    if (item.share_main_item.info.last_msg_at != null && !item.share_main_item.info.last_msg_at.equals("") && !item.share_main_item.info.last_msg_at.equals("null")){
                        // Drops the first 5 and the last 3 characters. A value laid out like
                        // "YYYY-MM-DD hh:mm:ss" becomes "MM-DD hh:mm".
                        date = item.share_main_item.info.last_msg_at.substring(5, item.share_main_item.info.last_msg_at.length()-3);

                    }


                // Both modes bind the same fields. A row with any other mode does not set these
                // views, so it keeps whatever its recycled holder showed last.
                if (item.mode.equals("join_share")){
                    childController.child_share_title.setText(item.share_main_item.chat_title);
                    childController.child_share_tag.setText(tag);
                    // Shows one more than the size of `members`. For example, 3 entries in
                    // `members` display as "4명".
                    childController.child_share_member_cnt.setText(item.share_main_item.members.size()+1+"명");
                    childController.child_share_time.setText(date);
                    Glide.with(context.getApplicationContext()).load("https://api.example/uploads/" + item.share_main_item.info.chat_profile).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(childController.child_share_image);
                    GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.imageview_round);
                    childController.child_share_image.setBackground(drawable);
                    childController.child_share_image.setClipToOutline(true);
                    childController.child_share_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else if (item.mode.equals("recommend_share")){
                    childController.child_share_title.setText(item.share_main_item.chat_title);
                    childController.child_share_tag.setText(tag);
                    childController.child_share_member_cnt.setText(item.share_main_item.members.size()+1+"명");
                    childController.child_share_time.setText(date);
                    Glide.with(context.getApplicationContext()).load("https://api.example/uploads/" + item.share_main_item.info.chat_profile).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(childController.child_share_image);
                    GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.imageview_round);
                    childController.child_share_image.setBackground(drawable);
                    childController.child_share_image.setClipToOutline(true);
                    childController.child_share_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }


                //알림스위치
                if (item.share_main_item.info.noti != null && item.share_main_item.info.noti.equals("0")){
                    childController.chat_List_alarm.setVisibility(View.VISIBLE);
                }
                else {
                    childController.chat_List_alarm.setVisibility(View.GONE);
                }


            childController.child_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "joined" opens the room by chat_id. "recos" hands the room's index (see
                    // roomIndex) to the add listener, which must be set before such a row is
                    // tapped. Other types do nothing.
                    if (item.share_main_item.info.type.equals("joined")){//참여 중인 공유 채팅방 열기
                        Intent intent = new Intent(context, Activity_Share_Chat_Room.class);
                        intent.putExtra("chat_id", item.share_main_item.info.chat_id);
                        context.startActivity(intent);
                    }
                    else if (item.share_main_item.info.type.equals("recos")){//추천 공유 채팅방 자세히보기
                        mClickListener_add.OnItemClickListener_add(roomIndex(item));

                    }
                }
            });
                childController.child_ly.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Uses the same room index as the tap handler, so the long-click listener
                        // and the add listener agree on which room is meant.
                        final int pos = roomIndex(item);

                        if(pos != RecyclerView.NO_POSITION){
                            if(mListener != null){
                                mListener.OnItemLongClickListener(pos);
                            }
                        }

                        // 길게 누르면 메뉴만 연다 (눌렀다 뗄 때 방이 열리지 않게).
                        return true;
                    }
                });

                break;
            }
        }
    }

    // 헤더를 빼고 센 방의 순서(접힌 방도 센다): 참여 방 다음 추천 방, 조각의 m_items 와 같은 순서
    private int roomIndex(Item item) {
        // Matches by reference, so two rows with equal content are never confused. For example,
        // with rows H0 (collapsed, 2 hidden), H1, C_a, C_b, the index of C_b is 2 + 1 = 3.
        int index = 0;
        for (Item i : data) {
            if (i == item) return index;
            if (i.type == CHILD) index++;
            else if (i.invisibleChildren != null) index += i.invisibleChildren.size();
        }
        // Returned when the item is not among the rows in `data`. The long-press handler then does
        // not call its listener.
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {

        // Counts only the rows currently in `data`; rows hidden inside a collapsed header are not
        // counted.
        return data.size();
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder{

        LinearLayout header_ly,expand_ly;
        TextView header_title,header_count,header_connected_divide;
        ImageView expand_img;
        /**
         * Rebound to the current header on every bind, so the click handler's `indexOf` finds that
         * header's present position.
         */
        Item refferalItem;

        ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_ly = (LinearLayout)itemView.findViewById(R.id.header_connected_ly);
            header_connected_divide = (TextView) itemView.findViewById(R.id.header_connected_divide);
            header_title = (TextView)itemView.findViewById(R.id.header_connected_title);
            header_count = (TextView) itemView.findViewById(R.id.header_connected_count);
            expand_ly = (LinearLayout) itemView.findViewById(R.id.header_connected_expan_ly);
            expand_img = (ImageView) itemView.findViewById(R.id.header_connected_expan);

        }

    }

    private static class ListChildViewHolder extends RecyclerView.ViewHolder {

        LinearLayout child_ly;
        TextView child_share_title, child_share_tag, child_share_member_cnt, child_share_time;
        ImageView child_share_image,chat_List_alarm;
        /**
         * Points at the `Item` bound most recently, which is updated each time the holder is
         * reused.
         */
        Item child_Item;

        ListChildViewHolder(View itemView) {
            super(itemView);
            child_ly = (LinearLayout)itemView.findViewById(R.id.child_share_ly);
            child_share_title = (TextView)itemView.findViewById(R.id.child_share_title);
            child_share_tag = (TextView) itemView.findViewById(R.id.child_share_tag);
            child_share_member_cnt = (TextView) itemView.findViewById(R.id.child_share_member_cnt);
            child_share_time = (TextView) itemView.findViewById(R.id.child_share_time);
            child_share_image = (ImageView)itemView.findViewById(R.id.child_share_image);
            chat_List_alarm = (ImageView)itemView.findViewById(R.id.chat_List_alarm);

        }
    }

}
