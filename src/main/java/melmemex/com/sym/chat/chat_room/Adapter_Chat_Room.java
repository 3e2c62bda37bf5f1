/*
 * Turns a list of chat entries into RecyclerView rows, picking one of two row layouts by comparing
 * each entry's user_id with the "id" saved in the "user" shared preferences. onBindViewHolder
 * fills each row with several parts: a date header when the day differs from the previous entry, a
 * clock time, an unread count, and body views switched by the entry's type string (msg, image,
 * geo_image, pin-insert, where, here). Rows from other users also get a name, a profile picture
 * and a like/dislike control, and that control's expanded or collapsed state lives only in view
 * visibility. Tap handlers in the two holders look up the tapped position and pass it, or a user
 * id, to whichever callback was registered through the setters at the end. The list given to the
 * constructor is reversed in place and shared with the caller.
 */
package melmemex.com.sym.chat.chat_room;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import melmemex.com.sym.Model.Chat_Sentence_List;
import melmemex.com.sym.R;
import melmemex.com.sym.support.Chat_Date_Support;
import melmemex.com.sym.util.String_Util;

/**
 * Declared over the base ViewHolder type, so onBindViewHolder must cast to MyMessageHolder or
 * MessageHolder by view type; getItemViewType and onCreateViewHolder must keep agreeing on 1 and 2
 * or that cast fails.
 */
public class Adapter_Chat_Room extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The very list object the caller passed, already reversed by the constructor. Binding and
     * every tap handler index into it, so a caller that edits it must notify the adapter before
     * positions in bound rows line up again.
     */
    private ArrayList<Chat_Sentence_List.Data> sentence_List;
    /**
     * Supplies the rounded background drawable to the holders and, through getApplicationContext,
     * the context for every Glide load, which ties those image requests to the application rather
     * than to one screen.
     */
    private Context context;
    /**
     * Opened once in the constructor and read on each getItemViewType call for the "id" key that
     * marks the current user's own messages.
     */
    private SharedPreferences pref;

    /**
     * Each callback kind below is optional and holds at most one listener. Every tap handler
     * checks for null before calling it, so an unset listener makes that tap do nothing.
     */
    public interface OnItemClickListener_Like{
        /**
         * Receives the adapter position of a row whose like icon was tapped while the control was
         * already expanded.
         */
        void OnItemClickListener_Like(int pos);
    }
    private OnItemClickListener_Like mClickListener_like = null;
    /**
     * Receives the adapter position of a row whose dislike icon was tapped while the control was
     * already expanded.
     */
    public interface OnItemClickListener_disLike{
        void OnItemClickListener_disLike(int pos);
    }
    private OnItemClickListener_disLike mClickListener_dislike = null;

    /**
     * Fires only for a location icon whose entry has type "here"; "where" and "pin-insert" rows
     * show the same icon view but their taps do not reach this callback.
     */
    public interface OnItemClickListener_where{
        void OnItemClickListener_where(int pos);
    }
    private OnItemClickListener_where mClickListener_where = null;

    /**
     * Fires for any tap on the message text in either layout, with no check of the entry type.
     */
    public interface OnItemClickListener_msg{
        void OnItemClickListener_msg(int pos);
    }
    private OnItemClickListener_msg mClickListener_msg = null;

    /**
     * Fires only when the tapped entry's type is "image" or "geo_image".
     */
    public interface OnItemClickListener_image{
        void OnItemClickListener_image(int pos);
    }
    private OnItemClickListener_image mClickListener_image = null;

    /**
     * Receives the entry's user_id rather than a position, and only from other users' rows,
     * because only MessageHolder has a profile view. The id passed may be null when the entry has
     * none.
     */
    public interface OnItemClickListener_profile{
        void OnItemClickListener_profile(String userId);
    }
    private OnItemClickListener_profile mClickListener_profile = null;

    public Adapter_Chat_Room(Context context, ArrayList<Chat_Sentence_List.Data> sentence_List){
        this.context = context;
        // Kept in a field so getItemViewType does not reopen the preferences for every row.
        pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.sentence_List = sentence_List;
        // Reverses the caller's list itself, not a copy, so the caller sees the new order too and
        // position 0 now holds what was the last element; a null list throws here. The date header
        // in onBindViewHolder compares each entry with the one at position-1, so it depends on
        // this order.
        Collections.reverse(sentence_List);
    }

    // view type 1: own message, 2: message from another user
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than 1 or 2 falls back to the other-user layout; getItemViewType only
        // ever returns 1 or 2, so this adapter never reaches the default.
        switch (viewType) {
            case 1:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_message_me, parent, false);
                return new MyMessageHolder(view1);
            case 2:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_message, parent, false);
                return new MessageHolder(view2);
            default:
                View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_message, parent, false);
                return new  MessageHolder(view3);
        }
    }

    /**
     * Fills a possibly recycled holder for one entry. Each type branch sets visibility for every
     * body view it touches, because the holder may still show another entry's state from an
     * earlier bind; a type matching no branch leaves the body views as they were. Timestamps in
     * _at are parsed with the pattern below, and parse errors are printed and skipped.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String nick = "";
        String read = "";
        final Chat_Sentence_List.Data data = sentence_List.get(position);
        // Both helpers are made fresh per bind and used only inside this call.
        Chat_Date_Support chat_Date_Support = new Chat_Date_Support();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the view type the holder was created for, so the cast in each case matches the
        // holder class built by onCreateViewHolder.
        switch (holder.getItemViewType()){
            case 1:
                MyMessageHolder my_messagehHolder = (MyMessageHolder) holder;

                // The first row always shows a header, since there is no previous entry to compare
                // with.
                if(position == 0) {
                    my_messagehHolder.my_Item_date.setVisibility(View.VISIBLE);
                    try {
                        Date d = sdformat.parse(data._at);
                        String date = chat_Date_Support.getDateMessage(d);
                        my_messagehHolder.my_Item_date.setText(date);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        // Compares with the entry just above in list order. The header is shown
                        // only when isDifferentDate reports the two timestamps differ, and is
                        // hidden otherwise so a recycled holder drops an old header. If either
                        // parse throws, the header keeps whatever visibility it had.
                        Date d1 = sdformat.parse(sentence_List.get(position-1)._at);
                        Date d2 = sdformat.parse(data._at);
                        if(chat_Date_Support.isDifferentDate(d1, d2)) {
                            my_messagehHolder.my_Item_date.setVisibility(View.VISIBLE);
                            String date = chat_Date_Support.getDateMessage(sdformat.parse(data._at));
                            my_messagehHolder.my_Item_date.setText(date);
                        }else{
                            my_messagehHolder.my_Item_date.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //시간처리
                try {
                    Date d = sdformat.parse(data._at);
                    // Pattern "a K:mm" yields the am/pm marker and an hour from 0 to 11, so every
                    // time in the noon hour comes out with hour 0.
                    String time = new SimpleDateFormat("a K:mm").format(d);
                    // Rewrites afternoon hour 0 to 12. The marker 오후 plus a space takes three
                    // characters and the 0 makes four, so for 12:30 in the afternoon "오후
                    // 0:30".substring(4) is ":30" and the label reads "오후 12:30". Morning hour 0
                    // and markers of other locales are left as formatted.
                    if(time.startsWith("오후 0")){
                        time = "오후 12" + time.substring(4);
                    }
                    my_messagehHolder.my_Item_time.setText(time);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // unread_cnt must be a decimal integer string; parseInt throws on null or
                // non-numeric text and nothing here catches it. A count of zero or below leaves
                // read empty, so the label shows no text while keeping its visibility.
                if(Integer.parseInt(data.unread_cnt) > 0){
                    read = data.unread_cnt;
                }
                my_messagehHolder.my_Item_read.setText(read);
                // type picks the body; own rows toggle the text view, the image frame, the image
                // and the location icon in each branch.
                if(data.type.equals("msg")){
                    my_messagehHolder.my_Item_msg.setVisibility(View.VISIBLE);
                    my_messagehHolder.my_item_img_ly.setVisibility(View.GONE);
                    my_messagehHolder.my_Item_image.setVisibility(View.GONE);
                    my_messagehHolder.my_item_where.setVisibility(View.GONE);
                    // Text goes through String_Util.getTenCharPerLineString before it is shown.
                    my_messagehHolder.my_Item_msg.setText(String_Util.getTenCharPerLineString(data.msg));
                }else if(data.type.equals("image")){
                    my_messagehHolder.my_Item_msg.setVisibility(View.GONE);
                    my_messagehHolder.my_item_img_ly.setVisibility(View.VISIBLE);
                    my_messagehHolder.my_Item_image.setVisibility(View.VISIBLE);
                    my_messagehHolder.my_item_where.setVisibility(View.GONE);
                    // Plain images hide the geo badge, which a recycled holder may still show from
                    // an earlier geo_image bind.
                    my_messagehHolder.my_Item_image_geo.setVisibility(View.GONE);
                    // For image entries data.msg holds the uploaded file name, appended to the
                    // uploads base URL. DiskCacheStrategy.ALL makes Glide keep both the fetched
                    // data and the resized result on disk.
                    Glide.with(context.getApplicationContext())
                            .load("https://api.sample-chat.example/uploads/" + data.msg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(my_messagehHolder.my_Item_image);
                }else if(data.type.equals("geo_image")){
                    my_messagehHolder.my_Item_msg.setVisibility(View.GONE);
                    my_messagehHolder.my_item_img_ly.setVisibility(View.VISIBLE);
                    my_messagehHolder.my_Item_image.setVisibility(View.VISIBLE);
                    my_messagehHolder.my_item_where.setVisibility(View.GONE);
                    // Same image load as "image", with the geo badge shown over the picture.
                    my_messagehHolder.my_Item_image_geo.setVisibility(View.VISIBLE);
                    Glide.with(context.getApplicationContext())
                            .load("https://api.sample-chat.example/uploads/" + data.msg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(my_messagehHolder.my_Item_image);
                }else if(data.type.equals("pin-insert")) {
                    my_messagehHolder.my_Item_msg.setVisibility(View.GONE);
                    my_messagehHolder.my_item_img_ly.setVisibility(View.GONE);
                    my_messagehHolder.my_Item_image.setVisibility(View.GONE);
                    my_messagehHolder.my_item_where.setVisibility(View.VISIBLE);
                    // pin-insert shows the location icon with the ic_pin_add_txt drawable; tapping
                    // it does nothing because the where callback only fires for "here".
                    my_messagehHolder.my_item_where.setImageResource(R.drawable.ic_pin_add_txt);
                }else if(data.type.equals("where") || data.type.equals("here")){
                    my_messagehHolder.my_Item_msg.setVisibility(View.GONE);
                    my_messagehHolder.my_item_img_ly.setVisibility(View.GONE);
                    my_messagehHolder.my_Item_image.setVisibility(View.GONE);
                    my_messagehHolder.my_item_where.setVisibility(View.VISIBLE);

                    if(data.type.equals("where")){
                        my_messagehHolder.my_item_where.setImageResource(R.drawable.ic_chat_where);
                    }else if(data.type.equals("here")){
                        my_messagehHolder.my_item_where.setImageResource(R.drawable.ic_chat_here);
                        // Only "here" clears the colour filter; a "where" icon keeps whatever
                        // filter the view already has.
                        my_messagehHolder.my_item_where.setColorFilter(null);
                    }
                }

                break;
            // Other users' rows repeat the date, time and body steps of case 1 and add the
            // sender's name, profile picture and like control.
            case 2:
                MessageHolder messageHolder = (MessageHolder) holder;

                if(position == 0) {
                    messageHolder.item_date.setVisibility(View.VISIBLE);
                    try {
                        Date d = sdformat.parse(data._at);
                        String date = chat_Date_Support.getDateMessage(d);
                        messageHolder.item_date.setText(date);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        Date d1 = sdformat.parse(sentence_List.get(position-1)._at);
                        Date d2 = sdformat.parse(data._at);
                        if(chat_Date_Support.isDifferentDate(d1, d2)) {
                            messageHolder.item_date.setVisibility(View.VISIBLE);
                            String date = chat_Date_Support.getDateMessage(sdformat.parse(data._at));
                            messageHolder.item_date.setText(date);
                        }else{
                            messageHolder.item_date.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //시간처리
                try {
                    Date d = sdformat.parse(data._at);
                    String time = new SimpleDateFormat("a K:mm").format(d);
                    // Same noon correction as for own rows, written as a comparison of the first
                    // four characters.
                    if(time.substring(0,4).equals("오후 0")){
                        time = "오후 12" + time.substring(4);
                    }
                    messageHolder.item_time.setText(time);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                String name = data.set_name;
                // set_name wins over nickname when present. Null, the literal text "null" and the
                // empty string all count as absent, so a set_name of "null" still falls back to
                // nickname.
                if(name == null || name.equals("null") || name.equals("")){
                    nick = data.nickname;
                }else{
                    nick = name;
                }
                messageHolder.item_nick.setText(nick);

                // Same absent-value rules for profile_thumb. Without one the bundled default
                // drawable is loaded through Glide, which replaces any earlier picture left in a
                // recycled holder.
                if(data.profile_thumb != null && !data.profile_thumb.equals("") && !data.profile_thumb.equals("null")){
                    Glide.with(context.getApplicationContext())
                            .load("https://api.sample-chat.example/uploads/" + data.profile_thumb)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(messageHolder.item_profile);
                }else{
                    Glide.with(context.getApplicationContext())
                            .load(R.drawable.ic_profile_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(messageHolder.item_profile);
                }

                // Unlike own rows, the read label is hidden entirely when the count is not
                // positive.
                if(Integer.parseInt(data.unread_cnt) > 0){
                    read = data.unread_cnt;
                    messageHolder.item_read.setVisibility(View.VISIBLE);
                }else{
                    messageHolder.item_read.setVisibility(View.GONE);
                }
                messageHolder.item_read.setText(read);

                // Records the bind-time position on the swipe handle; the handle's tap handler
                // reads this tag rather than getAdapterPosition to look up like_msg.
                messageHolder.item_like_swipe.setTag(position);
                // like_msg works as a three-way state: null or "null" means no reaction, "0" a
                // dislike and "1" a like. With a reaction the handle is hidden and only the
                // matching icon shows; with none the handle shows and both icons are hidden. Any
                // other value leaves all these views as they were.
                if(data.like_msg != null && !data.like_msg.equals("null")) {
                    if (data.like_msg.equals("0")) {
                        messageHolder.item_like_swipe.setVisibility(View.GONE);
                        Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_in_swipe).into(messageHolder.item_like_swipe_img);
                        messageHolder.item_like.setVisibility(View.GONE);
                        messageHolder.item_like_ly.setVisibility(View.GONE);
                        messageHolder.item_unlike.setVisibility(View.VISIBLE);
                        messageHolder.item_unlike_ly.setVisibility(View.VISIBLE);
                    } else if (data.like_msg.equals("1")) {
                        messageHolder.item_like_swipe.setVisibility(View.GONE);
                        Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_in_swipe).into(messageHolder.item_like_swipe_img);
                        messageHolder.item_like.setVisibility(View.VISIBLE);
                        messageHolder.item_like_ly.setVisibility(View.VISIBLE);
                        messageHolder.item_unlike.setVisibility(View.GONE);
                        messageHolder.item_unlike_ly.setVisibility(View.GONE);
                    }
                }else{
                    messageHolder.item_like_swipe.setVisibility(View.VISIBLE);
                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_in_swipe).into(messageHolder.item_like_swipe_img);
                    messageHolder.item_like.setVisibility(View.GONE);
                    messageHolder.item_like_ly.setVisibility(View.GONE);
                    messageHolder.item_unlike.setVisibility(View.GONE);
                    messageHolder.item_unlike_ly.setVisibility(View.GONE);
                }

                // Unlike own rows, item_msg_ly stays visible for text, pin-insert, where and here
                // bodies and is hidden only for the two image types.
                if(data.type.equals("msg")){
                    messageHolder.item_msg.setVisibility(View.VISIBLE);
                    messageHolder.item_img_ly.setVisibility(View.GONE);
                    messageHolder.Item_img.setVisibility(View.GONE);
                    messageHolder.item_msg_ly.setVisibility(View.VISIBLE);
                    messageHolder.item_where.setVisibility(View.GONE);
                    messageHolder.item_msg.setText(String_Util.getTenCharPerLineString(data.msg));
                }else if(data.type.equals("image")){
                    messageHolder.item_msg.setVisibility(View.GONE);
                    messageHolder.item_img_ly.setVisibility(View.VISIBLE);
                    messageHolder.Item_img.setVisibility(View.VISIBLE);
                    messageHolder.item_msg_ly.setVisibility(View.GONE);
                    messageHolder.item_where.setVisibility(View.GONE);
                    // The geo badge is hidden for plain images so a recycled geo_image state does
                    // not carry over.
                    messageHolder.item_image_geo.setVisibility(View.GONE);
                    Glide.with(context.getApplicationContext())
                            .load("https://api.sample-chat.example/uploads/" + data.msg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(messageHolder.Item_img);
                }else if(data.type.equals("geo_image")){
                    messageHolder.item_msg.setVisibility(View.GONE);
                    messageHolder.item_img_ly.setVisibility(View.VISIBLE);
                    messageHolder.Item_img.setVisibility(View.VISIBLE);
                    messageHolder.item_msg_ly.setVisibility(View.GONE);
                    messageHolder.item_where.setVisibility(View.GONE);
                    // Same load as "image", with the geo badge shown.
                    messageHolder.item_image_geo.setVisibility(View.VISIBLE);
                    Glide.with(context.getApplicationContext())
                            .load("https://api.sample-chat.example/uploads/" + data.msg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(messageHolder.Item_img);
                }else if(data.type.equals("pin-insert")) {
                    messageHolder.item_msg.setVisibility(View.GONE);
                    messageHolder.item_img_ly.setVisibility(View.GONE);
                    messageHolder.Item_img.setVisibility(View.GONE);
                    messageHolder.item_msg_ly.setVisibility(View.VISIBLE);
                    messageHolder.item_where.setVisibility(View.VISIBLE);
                    // As for own rows, this icon ignores taps since the entry's type is not
                    // "here".
                    messageHolder.item_where.setImageResource(R.drawable.ic_pin_add_txt);
                }else if (data.type.equals("where") || data.type.equals("here")){
                    messageHolder.item_msg.setVisibility(View.GONE);
                    messageHolder.item_img_ly.setVisibility(View.GONE);
                    messageHolder.Item_img.setVisibility(View.GONE);
                    messageHolder.item_msg_ly.setVisibility(View.VISIBLE);
                    messageHolder.item_where.setVisibility(View.VISIBLE);

                    if(data.type.equals("where")){
                        messageHolder.item_where.setImageResource(R.drawable.ic_chat_where);
                    }else if(data.type.equals("here")){
                        messageHolder.item_where.setImageResource(R.drawable.ic_chat_here);
                        // Only "here" clears the icon's colour filter.
                        messageHolder.item_where.setColorFilter(null);
                    }
                }

                break;
        }
    }

    /**
     * Returns 1 when the entry's user_id equals the "id" saved in the "user" preferences,
     * otherwise 2. A null user_id counts as another user's message. With no id saved the default
     * "" is compared, so an entry whose user_id is empty would be treated as the user's own.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 2;
        if(sentence_List.get(position).user_id == null){
            result = 2;
        }else{
            if(sentence_List.get(position).user_id.equals(pref.getString("id", ""))){
                result = 1;
            }else{
                result = 2;
            }
        }
        return result;
    }

    /**
     * A null list yields an empty adapter instead of an exception.
     */
    @Override
    public int getItemCount() {
        if(sentence_List == null){
            return 0;
        }else{
            return sentence_List.size();
        }
    }

    /**
     * Views of the own-message layout, looked up once per holder. This layout has no name, profile
     * picture or like control, so only the location, text and image taps are wired.
     */
    public class MyMessageHolder extends RecyclerView.ViewHolder {
        LinearLayout my_ItemLayout;
        TextView my_Item_read;
        TextView my_Item_time;
        TextView my_Item_msg;
        ImageView my_item_where;
        RelativeLayout my_item_img_ly;
        ImageView my_Item_image;
        ImageView my_Item_image_geo;
        TextView my_Item_date;

        MyMessageHolder(View view) {
            super(view);
            my_ItemLayout = (LinearLayout) view.findViewById(R.id.my_ItemLayout);
            my_Item_date = (TextView) view.findViewById(R.id.my_Item_date);
            my_Item_read = (TextView) view.findViewById(R.id.my_Item_read);
            my_Item_time = (TextView) view.findViewById(R.id.my_Item_time);
            my_Item_msg = (TextView) view.findViewById(R.id.my_Item_msg);
            my_item_where = (ImageView) view.findViewById(R.id.my_item_where);
            // Looks up through itemView, which super(view) sets to this same view, so the result
            // equals view.findViewById.
            my_item_img_ly = (RelativeLayout)itemView.findViewById(R.id.my_Item_image_ly);
            my_Item_image = (ImageView) view.findViewById(R.id.my_Item_image);
            my_Item_image_geo = (ImageView) itemView.findViewById(R.id.my_Item_image_geo);

            // view_round must be a GradientDrawable or this cast throws. It becomes the image's
            // background, and setClipToOutline clips the picture to that background's outline,
            // giving it the drawable's corners.
            GradientDrawable gradientDrawable = (GradientDrawable)context.getDrawable(R.drawable.view_round);
            my_Item_image.setBackground(gradientDrawable);
            my_Item_image.setClipToOutline(true);

            my_item_where.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time rather than captured at bind, so it follows
                    // moves in the list. NO_POSITION is returned while the row is being removed or
                    // an adapter update is pending, and the tap is then ignored.
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        // Fires only for "here" entries, matching the callback's contract above.
                        if(mClickListener_where != null && sentence_List.get(position).type.equals("here")){
                            mClickListener_where.OnItemClickListener_where(position);
                        }
                    }
                }
            });

            my_Item_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Text taps forward the position for every entry type.
                    if(position != RecyclerView.NO_POSITION && mClickListener_msg != null){
                        mClickListener_msg.OnItemClickListener_msg(position);
                    }
                }
            });

            my_Item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        // The image view can be tapped on any entry, so the type check keeps
                        // non-image rows from reaching the image callback.
                        if(mClickListener_image != null && (sentence_List.get(position).type.equals("image") || sentence_List.get(position).type.equals("geo_image"))){
                            mClickListener_image.OnItemClickListener_image(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Views of the other-user layout. Besides the body taps it carries the like control, whose
     * state lives only in these views' visibility and is rebuilt from like_msg on every bind.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        LinearLayout item_Layout;
        TextView item_date;
        CircularImageView item_profile;
        TextView item_nick;
        TextView item_msg;
        ImageView item_where;
        LinearLayout item_like_ly;
        LinearLayout item_unlike_ly;
        ImageView item_like;
        ImageView item_unlike;
        TextView item_read;
        TextView item_time;
        LinearLayout item_like_swipe;
        ImageView item_like_swipe_img;
        RelativeLayout item_img_ly;
        ImageView Item_img;
        ImageView item_image_geo;
        LinearLayout item_msg_ly;

        MessageHolder(View view) {
            super(view);
            item_Layout = (LinearLayout) view.findViewById(R.id.item_Layout);
            item_date = (TextView) view.findViewById(R.id.item_date);
            item_profile = (CircularImageView) view.findViewById(R.id.item_profile);
            item_nick = (TextView) view.findViewById(R.id.item_nick);
            item_msg = (TextView) view.findViewById(R.id.item_msg);
            item_where = (ImageView) view.findViewById(R.id.item_where);
            item_like_ly = (LinearLayout) view.findViewById(R.id.item_like_img_ly);
            item_unlike_ly = (LinearLayout) view.findViewById(R.id.item_unlike_img_ly);
            item_like = (ImageView) view.findViewById(R.id.item_like_img);
            item_unlike = (ImageView) view.findViewById(R.id.item_unlike_img);
            item_read = (TextView) view.findViewById(R.id.item_read);
            item_time = (TextView) view.findViewById(R.id.item_time);
            item_like_swipe = (LinearLayout) view.findViewById(R.id.item_like_swipe);
            item_like_swipe_img = (ImageView) view.findViewById(R.id.item_like_swipe_img);
            item_img_ly = (RelativeLayout)view.findViewById(R.id.Item_image_ly);
            Item_img = (ImageView) view.findViewById(R.id.Item_image);
            item_image_geo = (ImageView) view.findViewById(R.id.item_image_geo);
            item_msg_ly = (LinearLayout)view.findViewById(R.id.item_msg_ly);

            // Same rounded clipping as in MyMessageHolder.
            GradientDrawable gradientDrawable = (GradientDrawable)context.getDrawable(R.drawable.view_round);
            Item_img.setBackground(gradientDrawable);
            Item_img.setClipToOutline(true);

            item_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION && mClickListener_msg != null){
                        mClickListener_msg.OnItemClickListener_msg(position);
                    }
                }
            });

            Item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        if(mClickListener_image != null && (sentence_List.get(position).type.equals("image") || sentence_List.get(position).type.equals("geo_image"))){
                            mClickListener_image.OnItemClickListener_image(position);
                        }
                    }
                }
            });

            item_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        if(mClickListener_profile != null){
                            // Forwards the sender's user_id, read from the entry at tap time,
                            // rather than the position.
                            mClickListener_profile.OnItemClickListener_profile(sentence_List.get(position).user_id);
                        }
                    }
                }
            });

            item_where.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        if(mClickListener_where != null && sentence_List.get(position).type.equals("here")){
                            mClickListener_where.OnItemClickListener_where(position);
                        }
                    }
                }
            });

            // While the handle is hidden (the entry has a reaction), a tap expands the control:
            // the handle appears with the out-swipe image and both icons show. A tap once expanded
            // reports a like. For example, on a row bound with like_msg "1" only this icon is
            // visible, so the first tap expands and the second calls the like callback.
            item_like_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        if(item_like_swipe.getVisibility() == View.GONE){
                            item_like_swipe.setVisibility(View.VISIBLE);
                            Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_out_swipe).into(item_like_swipe_img);
                            item_like_ly.setVisibility(View.VISIBLE);
                            item_like.setVisibility(View.VISIBLE);
                            item_unlike_ly.setVisibility(View.VISIBLE);
                            item_unlike.setVisibility(View.VISIBLE);
                        }else {
                            if (mClickListener_like != null) {
                                mClickListener_like.OnItemClickListener_Like(position);
                            }
                        }
                    }
                }
            });
            // Mirrors the like handler: with like_msg "0" only this icon is visible, so one tap
            // expands the control and a second reports the dislike.
            item_unlike_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        if(item_like_swipe.getVisibility() == View.GONE){
                            item_like_swipe.setVisibility(View.VISIBLE);
                            Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_out_swipe).into(item_like_swipe_img);
                            item_like_ly.setVisibility(View.VISIBLE);
                            item_like.setVisibility(View.VISIBLE);
                            item_unlike_ly.setVisibility(View.VISIBLE);
                            item_unlike.setVisibility(View.VISIBLE);
                        }else {
                        if (mClickListener_dislike != null) {
                            mClickListener_dislike.OnItemClickListener_disLike(position);
                        }
                    }
                    }
                }
            });

            // Toggles the control. When the like container is visible it collapses, hiding both
            // icons, then restores the bound state from like_msg of the entry at the stored tag
            // position. Otherwise it expands to show both icons without calling any callback.
            item_like_swipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item_like_ly.getVisibility() == View.VISIBLE){
                        Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_in_swipe).into(item_like_swipe_img);
                        item_like_ly.setVisibility(View.GONE);
                        item_like.setVisibility(View.GONE);
                        item_unlike_ly.setVisibility(View.GONE);
                        item_unlike.setVisibility(View.GONE);

                        // Unboxes the Integer stored by the last bind of this holder.
                        int poss = (int) item_like_swipe.getTag();

                        // Same three-way reading of like_msg as in onBindViewHolder, so a collapse
                        // returns the row to exactly its bind-time look.
                        if(sentence_List.get(poss).like_msg != null && !sentence_List.get(poss).like_msg.equals("null")) {
                            if (sentence_List.get(poss).like_msg.equals("0")) {
                                item_like_swipe.setVisibility(View.GONE);
                                Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_in_swipe).into(item_like_swipe_img);
                                item_like.setVisibility(View.GONE);
                                item_like_ly.setVisibility(View.GONE);
                                item_unlike.setVisibility(View.VISIBLE);
                                item_unlike_ly.setVisibility(View.VISIBLE);
                            } else if (sentence_List.get(poss).like_msg.equals("1")) {
                                item_like_swipe.setVisibility(View.GONE);
                                Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_in_swipe).into(item_like_swipe_img);
                                item_like.setVisibility(View.VISIBLE);
                                item_like_ly.setVisibility(View.VISIBLE);
                                item_unlike.setVisibility(View.GONE);
                                item_unlike_ly.setVisibility(View.GONE);
                            }
                        }else{
                            // No reaction: the handle stays visible with both icons hidden, which
                            // is the no-reaction bind state.
                            item_like_swipe.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Expanding swaps in the out-swipe image and shows both icons; a later tap
                        // on either icon then reports through its callback.
                        Glide.with(context.getApplicationContext()).load(R.drawable.ic_chat_out_swipe).into(item_like_swipe_img);
                        item_like_ly.setVisibility(View.VISIBLE);
                        item_like.setVisibility(View.VISIBLE);
                        item_unlike_ly.setVisibility(View.VISIBLE);
                        item_unlike.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Each setter replaces the single stored listener of its kind; passing null turns those taps
     * into no-ops.
     */
    public void setOnItemClickListener_like(OnItemClickListener_Like listener){
        this.mClickListener_like = listener;
    }
    public void setOnItemClickListener_dislike(OnItemClickListener_disLike listener){
        this.mClickListener_dislike = listener;
    }
    public void setOnItemClickListener_where(OnItemClickListener_where listener){
        this.mClickListener_where = listener;
    }
    public void setOnItemClickListener_msg(OnItemClickListener_msg listener){
        this.mClickListener_msg = listener;
    }
    public void setOnItemClickListener_image(OnItemClickListener_image listener){
        this.mClickListener_image = listener;
    }
    /**
     * The profile listener receives a user id, not a position, unlike the other five.
     */
    public void setOnItemClickListener_profile(OnItemClickListener_profile listener){
        this.mClickListener_profile = listener;
    }
}
