/*
 * Shows one shared chat room as a ViewPager page: its title, interest hashtags, member count,
 * last-message time and a Glide-loaded thumbnail. setParameter hands in the room list and index
 * before onCreateView builds the card, and onAttach refreshes the context used for preferences,
 * image loading and starting activities. Tapping the card opens the room only when its type is
 * "joined". The join button, shown for "recos" rooms, asks for confirmation in a dialog and then
 * opens the room with a join mode extra.
 */
package melmemex.com.sym.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import melmemex.com.sym.Model.Share_main_item;
import melmemex.com.sym.R;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;

/**
 * Each instance renders a single page, and pageNumber indexes into items, which can hold every
 * room in the pager.
 */
public class Adapter_main_share_viewpager extends Fragment {
    private Context m_Context;
    private int pageNumber = -1;
    private SharedPreferences pref;
    private ArrayList<Share_main_item> items;
    private TextView child_share_tag, child_share_join, child_share_time,
            child_share_member_cnt, child_share_title;
    private ImageView child_share_image;
    private LinearLayout child_share_ly;
    /**
     * Must run before onCreateView, because the view is built from items.get(pageNumber). The page's
     * room is also kept in the arguments, for a page made again through the empty constructor.
     */
    public void setParameter(Context context, int pageNum, ArrayList<Share_main_item> data) {
        m_Context = context;
        pageNumber = pageNum;
        items = data;
        Bundle args = new Bundle();
        // Only the room at pageNum is stored, so a page restored from arguments sees a one-element
        // list read at index 0.
        args.putSerializable("item", data.get(pageNum));
        setArguments(args);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context replaces the one passed to setParameter, so later lookups and
        // launches use the current host.
        m_Context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vp_adapter_main_share, container, false);
        pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // 회전이나 복원으로 다시 만들어진 페이지는 setParameter 없이 오므로 인자에 둔 방을 쓴다
        if (items == null) {
            items = new ArrayList<>();
            items.add((Share_main_item) getArguments().getSerializable("item"));
            pageNumber = 0;
        }

        child_share_ly = rootView.findViewById(R.id.a_child_share_ly);
        child_share_image = rootView.findViewById(R.id.a_child_share_image);
        child_share_title = rootView.findViewById(R.id.a_child_share_title);
        child_share_tag = rootView.findViewById(R.id.a_child_share_tag);
        child_share_member_cnt = rootView.findViewById(R.id.a_child_share_member_cnt);
        child_share_time = rootView.findViewById(R.id.a_child_share_time);
        child_share_join = rootView.findViewById(R.id.a_child_share_join);

        // With the round drawable as background, setClipToOutline trims the thumbnail to the
        // drawable's outline.
        GradientDrawable drawable = (GradientDrawable) m_Context.getDrawable(R.drawable.imageview_round);
        child_share_image.setBackground(drawable);
        child_share_image.setClipToOutline(true);
        child_share_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Produces text such as "#a #b " with a trailing space, and an empty string when the
        // interest list is empty.
        String tag = "";
        for (int i = 0; i < items.get(pageNumber).interest_arr.size(); i++) {
            tag += "#" + items.get(pageNumber).interest_arr.get(i) + " ";
        }

        String time = "";

        // Null, empty and the literal text "null" all count as no time, leaving the time label
        // blank.
        if (items.get(pageNumber).info.last_msg_at != null &&
                !items.get(pageNumber).info.last_msg_at.equals("") &&
                !items.get(pageNumber).info.last_msg_at.equals("null")) {
            // Drops the first five and last three characters, so a 19-character value keeps
            // indexes 5 to 15. The value needs at least eight characters, or substring throws.
            time = items.get(pageNumber).info.last_msg_at.substring(5, items.get(pageNumber).info.last_msg_at.length()-3);
        }

        String thumb_img = "https://api.example/uploads/" +
                items.get(pageNumber).info.chat_profile;

        // The application context ties the image load to the application lifecycle, not to this
        // fragment's.
        Glide.with(m_Context.getApplicationContext())
                .load(thumb_img)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(child_share_image);

        child_share_title.setText(items.get(pageNumber).chat_title);
        child_share_tag.setText(tag);
        // Evaluation runs left to right, so size()+1 is added as integers before the label is
        // appended: three members show as 4. The extra one is counted on top of the members list.
        child_share_member_cnt.setText(items.get(pageNumber).members.size()+1 + "명");
        child_share_time.setText(time);

        // Any type other than these two keeps the button's visibility from the layout.
        if (items.get(pageNumber).info.type.equals("joined")) {
            child_share_join.setVisibility(View.INVISIBLE);
        } else if (items.get(pageNumber).info.type.equals("recos")) {
            child_share_join.setVisibility(View.VISIBLE);
        }


        // Card taps on rooms that are not joined do nothing, so the join button is the only way
        // into them.
        child_share_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // items and pageNumber are read when the tap happens, not when the listener is
                // created.
                if (items.get(pageNumber).info.type.equals("joined")) {
                    Intent intent = new Intent(m_Context, Activity_Share_Chat_Room.class);
                    intent.putExtra("chat_id", items.get(pageNumber).info.chat_id);
                    m_Context.startActivity(intent);
                }
            }
        });

        child_share_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap of the join button.
                final Dialog dialog = new Dialog(m_Context);
                dialog.setContentView(R.layout.dialog_select);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText("로컬채팅방 참여");
                TextView des = dialog.findViewById(R.id.dialog_des);
                des.setText("해당 방에 입장 하시겠습니까?");

                TextView btn_cancel = dialog.findViewById(R.id.dialog_select1);
                btn_cancel.setText(m_Context.getString(R.string.select_cancel));
                TextView btn_ok = dialog.findViewById(R.id.dialog_select2);
                btn_ok.setText(m_Context.getString(R.string.enter_ok));

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                // Only this path adds mode "join"; the card tap for joined rooms passes chat_id
                // alone.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the activity starts, so it is not left
                        // open behind the chat room.
                        dialog.dismiss();
                        Intent intent = new Intent(m_Context, Activity_Share_Chat_Room.class);
                        intent.putExtra("chat_id", items.get(pageNumber).info.chat_id);
                        intent.putExtra("mode", "join");
                        m_Context.startActivity(intent);
                    }
                });

                dialog.show();
            }
        });

        return rootView;
    }
}
