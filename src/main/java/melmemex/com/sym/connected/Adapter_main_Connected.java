/*
 * Drives a sectioned RecyclerView of connections. Header rows fold and unfold the child rows that
 * follow them. A child row shows the user's own card (index 0 of data), a connected person, or a
 * strip of up to three recommended people. The holders and click handlers all read and change the
 * shared data list: folding moves rows in place, and server replies in favorite_setting, Serv_send
 * and Serv_Connect remove or reinsert rows and then redraw. Recommended people are reached through
 * recommend_tmp, whose first three entries are indexes into recommend_list. Every request sends a
 * JWT read from the "user" preferences.
 */
package melmemex.com.sym.connected;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.Model.Recommend_item;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.recommend.Activity_Recommend_More;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.mypage.Activity_NickName_Change;

/**
 * Mixes two view types chosen by Item.type. getItemViewType returns that field unchanged, so
 * onCreateViewHolder only builds a holder when the stored type is HEADER or CHILD; any other value
 * leaves its viewHolder null.
 */
public class Adapter_main_Connected extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids that double as Item.type values, which lets getItemViewType return the stored
     * type directly.
     */
    public static final int HEADER = 0, CHILD = 1;

    /**
     * Flat list of headers and children in display order; a child belongs to the nearest header
     * above it. The adapter changes this list in place when folding, moving favorites and removing
     * rows, so the list object passed to the constructor shows the same changes.
     */
    private List<Item> data;
    /**
     * Receives taps on a recommended person's add button. It is set through
     * setOnItemClickListener_add and called with slot 0, 1 or 2.
     */
    private OnItemClickListener_add mClickListener_add = null;
    /**
     * Pool of recommended people. Only the entries whose indexes sit in recommend_tmp are drawn.
     */
    ArrayList<Recommend_item> recommend_list;

    /**
     * Maps slots to the pool: recommend_tmp[k] is the recommend_list index shown in card k (k =
     * 0..2). Serv_Connect rewrites one entry after a successful add.
     */
    int[] recommend_tmp;
    public Context context;
    /**
     * The "user" preference file. It supplies the user's own profile fields and id, and the
     * "jwt_new" token used by every request.
     */
    private SharedPreferences pref;

    public Adapter_main_Connected(Context context, List<Item> data, ArrayList<Recommend_item> recommend_list, int[] recommend_tmp) {
        this.context = context;
        this.data = data;
        this.recommend_list = recommend_list;
        this.recommend_tmp = recommend_tmp;
        pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }


    /**
     * Callback for a recommended person's add button. pos is the slot number, not a recommend_list
     * index, so a receiver maps it through recommend_tmp.
     */
    public interface OnItemClickListener_add {
        void OnItemClickListener_add(int pos);
    }

    public void setOnItemClickListener_add(OnItemClickListener_add onItemClickListener) {
        mClickListener_add = onItemClickListener;
    }

    /**
     * One row of data. HEADER rows use text and count. CHILD rows use connected_item and mode, and
     * the adapter checks mode for "friend_recommend", "recommend", "new" and "favorite";
     * favorite_setting also looks for "connected". invisibleChildren is non-null only while a
     * header is folded, and then holds the children taken out of data.
     */
    public static class Item {
        int type;
        String text;
        Connected_item connected_item;
        String count;
        String mode;
        List<Item> invisibleChildren;

        Item(int type, String text, Connected_item con, String count, String mode) {
            this.type = type;
            this.text = text;
            this.connected_item = con;
            this.count = count;
            this.mode = mode;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case HEADER:
                view = inflater.inflate(R.layout.adapter_connected_header, parent, false);
                viewHolder = new ListHeaderViewHolder(view);
                break;

            case CHILD:
                view = inflater.inflate(R.layout.adapter_connected_child, parent, false);
                viewHolder = new ListChildViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Item item = data.get(position);

        // Filled only for the own row and for connection rows; the recommend strip reads its
        // thumbnails directly from recommend_list.
        String profile = "";
        // Prefix joined to a stored image file name to form the address Glide loads.
        final String link = "https://api.app-backend.example/uploads/";
        switch (item.type) {
            case HEADER:
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                // Stores the header item on the holder so the fold handler can find the header's
                // current index at click time. That index changes when rows above it are folded or
                // moved.
                itemController.refferalItem = item;
                itemController.header_title.setText(item.text);
                itemController.header_count.setText(item.count);

                itemController.expand_ly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Null means the section is open, so this click folds it by moving every
                        // consecutive CHILD row after the header into invisibleChildren. Example:
                        // a header at 3 with children at 4, 5 and 6 and another header at 7. Three
                        // rows are removed, each time from index 4, and notifyItemRangeRemoved(4,
                        // 3) is sent.
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<>();

                            int count = 0;
                            int pos = data.indexOf(itemController.refferalItem);
                            // Stops at the end of data or at the next HEADER. Removing at pos + 1
                            // each time shifts the next child into that same index.
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            // The arrow points down while the section is folded and up while it is
                            // open.
                            itemController.expand_img.setImageResource(R.drawable.ic_arrow_down);
                        } else {
                            // Non-null means the section is folded. The saved children go back
                            // right after the header in their saved order. index - pos - 1 is how
                            // many were reinserted: with pos 3 and three children, index ends at 7
                            // and the count is 3. The list is then reset to null so the next click
                            // folds again.
                            int pos = data.indexOf(itemController.refferalItem);
                            int index = pos + 1;
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            itemController.expand_img.setImageResource(R.drawable.ic_arrow_up);
                            item.invisibleChildren = null;
                        }
                    }
                });
                break;

            case CHILD:
                final ListChildViewHolder itemCOntroller = (ListChildViewHolder) holder;
                itemCOntroller.child_Item = item;

                // Index 0 of data is the user's own card. The test uses the item's current index
                // in data, not the bound position.
                int child_pos = data.indexOf(itemCOntroller.child_Item);
                String nickname = "";
                String des = "";
                String lv = "";
                // The own row takes its nickname, intro, level and picture from preferences
                // instead of connected_item. It shows child_profile_my in place of child_profile.
                if (child_pos == 0) {
                    itemCOntroller.child_ly.setVisibility(View.VISIBLE);
                    itemCOntroller.child_connected_recommend_ly.setVisibility(View.GONE);

                    profile = pref.getString("profile", "");
                    nickname = pref.getString("nickname", "");
                    des = pref.getString("des", "");
                    lv = pref.getString("lv", "");

                    itemCOntroller.child_profile.setVisibility(View.GONE);
                    itemCOntroller.child_profile_my.setVisibility(View.VISIBLE);
                    // An empty stored profile name loads the default drawable instead of a remote
                    // image.
                    if (!profile.equals("")) {
                        Glide.with(context.getApplicationContext()).load(link + profile).into(itemCOntroller.child_profile_my);
                    } else {
                        Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemCOntroller.child_profile_my);
                    }
                } else {
                    // A "friend_recommend" row hides the person layout and fills the recommend
                    // cards. The break after the strip leaves the switch, so none of the person
                    // handlers further down are attached to this row.
                    if (item.mode.equals("friend_recommend")) {
                        itemCOntroller.child_ly.setVisibility(View.GONE);
                        itemCOntroller.child_connected_recommend_ly.setVisibility(View.VISIBLE);
                        // Runs once per recommended person, but only the first three passes do any
                        // work. Card k reads recommend_list.get(recommend_tmp[k]), and the break
                        // in the third branch ends the loop. With two people, only cards 0 and 1
                        // are filled.
                        for (int a = 0; a < recommend_list.size(); a++) {
                            if (a == 0) {

                                // A null or empty thumbnail name loads the default drawable.
                                if (recommend_list.get(recommend_tmp[0]).profile_thumb != null && !recommend_list.get(recommend_tmp[0]).profile_thumb.equals("")) {
                                    Glide.with(context.getApplicationContext()).load(link + recommend_list.get(recommend_tmp[0]).profile_thumb).into(itemCOntroller.recommend_profile1);
                                } else {
                                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemCOntroller.recommend_profile1);
                                }

                                itemCOntroller.recommend_nick1.setText(recommend_list.get(recommend_tmp[0]).nickname);
                                itemCOntroller.recommend_lv1.setText("Lv " + recommend_list.get(recommend_tmp[0]).lv);


                                // Opens the person's profile with type "non". recommend_tmp[0] is
                                // read when the card is tapped, so after Serv_Connect refills the
                                // slot the card opens the new person even before a rebind.
                                itemCOntroller.recommend_ly_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, Activity_Main_Profile.class);
                                        intent.putExtra("type", "non");
                                        intent.putExtra("target_id", recommend_list.get(recommend_tmp[0]).id);
                                        context.startActivity(intent);
                                    }
                                });

                                itemCOntroller.recommend_add1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reports slot 0 to the outside listener, which decides
                                        // what adding means for that person.
                                        mClickListener_add.OnItemClickListener_add(0);
                                    }
                                });

                            } else if (a == 1) {
                                // Card 1 repeats card 0's steps with the second card's views and
                                // recommend_tmp[1], including the tap-time lookup in its handlers.
                                if (recommend_list.get(recommend_tmp[1]).profile_thumb != null && !recommend_list.get(recommend_tmp[1]).profile_thumb.equals("")) {
                                    Glide.with(context.getApplicationContext()).load(link + recommend_list.get(recommend_tmp[1]).profile_thumb).into(itemCOntroller.recommend_profile2);
                                } else {
                                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemCOntroller.recommend_profile2);
                                }
                                itemCOntroller.recommend_nick2.setText(recommend_list.get(recommend_tmp[1]).nickname);
                                itemCOntroller.recommend_lv2.setText("Lv " + recommend_list.get(recommend_tmp[1]).lv);


                                itemCOntroller.recommend_ly_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, Activity_Main_Profile.class);
                                        intent.putExtra("type", "non");
                                        intent.putExtra("target_id", recommend_list.get(recommend_tmp[1]).id);
                                        context.startActivity(intent);
                                    }
                                });


                                itemCOntroller.recommend_add2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mClickListener_add.OnItemClickListener_add(1);
                                    }
                                });
                            } else if (a == 2) {
                                // Card 2 is the last card drawn; the break at the end of this
                                // branch stops the loop after it.
                                if (recommend_list.get(recommend_tmp[2]).profile_thumb != null && !recommend_list.get(recommend_tmp[2]).profile_thumb.equals("")) {
                                    Glide.with(context.getApplicationContext()).load(link + recommend_list.get(recommend_tmp[2]).profile_thumb).into(itemCOntroller.recommend_profile3);
                                } else {
                                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemCOntroller.recommend_profile3);
                                }

                                itemCOntroller.recommend_nick3.setText(recommend_list.get(recommend_tmp[2]).nickname);
                                itemCOntroller.recommend_lv3.setText("Lv " + recommend_list.get(recommend_tmp[2]).lv);


                                itemCOntroller.recommend_ly_3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, Activity_Main_Profile.class);
                                        intent.putExtra("type", "non");
                                        intent.putExtra("target_id", recommend_list.get(recommend_tmp[2]).id);
                                        context.startActivity(intent);
                                    }
                                });


                                itemCOntroller.recommend_add3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mClickListener_add.OnItemClickListener_add(2);
                                    }
                                });
                                break;
                            }
                        }

                        // Cards for missing people are made INVISIBLE rather than GONE, so the
                        // cards that remain keep their places in the row.
                        if (recommend_list.size() == 1) {
                            itemCOntroller.recommend_ly_2.setVisibility(View.INVISIBLE);
                            itemCOntroller.recommend_ly_3.setVisibility(View.INVISIBLE);
                        } else if (recommend_list.size() == 2) {
                            itemCOntroller.recommend_ly_3.setVisibility(View.INVISIBLE);
                        }
                        // The fourth card appears only when more than three people are
                        // recommended. It opens the full recommendation screen, which needs no
                        // extras.
                        if (recommend_list.size() > 3) {
                            itemCOntroller.recommend_ly_4.setVisibility(View.VISIBLE);
                            itemCOntroller.recommend_ly_4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, Activity_Recommend_More.class);
                                    context.startActivity(intent);
                                }
                            });

                        }


                        // Leaves the switch and skips the shared connection setup below.
                        break;
                    } else {
                        // Ordinary connection row: the fields come from connected_item, and the
                        // plain profile view is shown instead of the own-row view.
                        itemCOntroller.child_ly.setVisibility(View.VISIBLE);
                        itemCOntroller.child_connected_recommend_ly.setVisibility(View.GONE);

                        profile = item.connected_item.profile;
                        nickname = item.connected_item.set_name;
                        des = item.connected_item.des;
                        lv = item.connected_item.lv;

                        itemCOntroller.child_profile.setVisibility(View.VISIBLE);
                        itemCOntroller.child_profile_my.setVisibility(View.GONE);
                        // A null or empty profile name falls back to the default drawable.
                        if (profile != null && !profile.equals("")) {
                            Glide.with(context.getApplicationContext()).load(link + profile).into(itemCOntroller.child_profile);
                        } else {
                            Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemCOntroller.child_profile);
                        }
                    }
                }
                // Runs for the own row and for connection rows. It sets the text and picks views
                // by mode.
                if (!item.mode.equals("friend_recommend")) {
                    itemCOntroller.child_nick.setText(nickname);
                    itemCOntroller.child_intro.setText(des);
                    itemCOntroller.child_level.setText(lv);

                    // A null or empty intro hides the intro line instead of leaving a blank gap.
                    if (des != null && !des.equals("")) {
                        itemCOntroller.child_intro.setVisibility(View.VISIBLE);

                    } else {
                        itemCOntroller.child_intro.setVisibility(View.GONE);
                    }

                    // A "new" row gets the blue_back background. Every other mode sets white,
                    // which is needed because holders are reused and would otherwise keep the last
                    // row's color.
                    if (item.mode.equals("new")) {
                        itemCOntroller.child_ly.setBackgroundColor(context.getColor(R.color.blue_back));
                    } else {
                        itemCOntroller.child_ly.setBackgroundColor(context.getColor(R.color.colorWhite));
                    }

                    // A "recommend" row swaps the level block for the invite button. The row tap
                    // further down opens no profile for such a row.
                    if (item.mode.equals("recommend")) {
                        itemCOntroller.child_connected_lv_ly.setVisibility(View.GONE);
                        itemCOntroller.child_connected_invite.setVisibility(View.VISIBLE);
                    } else {
                        itemCOntroller.child_connected_lv_ly.setVisibility(View.VISIBLE);
                        itemCOntroller.child_connected_invite.setVisibility(View.GONE);
                    }

                    // Shares a plain-text invitation containing the person's set_name through the
                    // system chooser.
                    itemCOntroller.child_connected_invite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "웨이로 " + item.connected_item.set_name + "님을 초대합니다.\n" + "https://play.google.com/store/apps/details?id=melmemex.com.sym&hl=ko");
                            Intent shareIntent = Intent.createChooser(sendIntent, "친구에게 공유하기");
                            context.startActivity(shareIntent);
                        }
                    });

                    // The position is captured as it was at bind time and only tells the user's own
                    // row apart. Folding a section shifts later rows without rebinding them, and
                    // another reply may move rows before this one's comes, so the menu items hand
                    // over the row itself and the reply finds it in data.
                    final int finalChild_pos = child_pos;
                    itemCOntroller.child_ly.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The own row, judged by its index at bind time, gets no menu. The
                            // long press is still consumed, because true is returned in both
                            // cases.
                            if (finalChild_pos != 0) {
                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.dialog_round_popup);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                                // The first menu entry toggles: it shows the off label for a
                                // favorite row and the on label otherwise.
                                String favorite_mode = "";
                                if (item.mode.equals("favorite")) {
                                    favorite_mode = context.getString(R.string.connected_favorite_off);
                                } else {
                                    favorite_mode = context.getString(R.string.connected_favorite);
                                }

                                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);

                                TextView sub1 = (TextView) dialog.findViewById(R.id.dialog_sub1);
                                sub1.setText(favorite_mode);

                                TextView sub2 = (TextView) dialog.findViewById(R.id.dialog_sub2);
                                sub2.setText(context.getString(R.string.name_change));

                                TextView sub3 = (TextView) dialog.findViewById(R.id.dialog_sub3);
                                sub3.setText(context.getString(R.string.waye_hidden));

                                TextView sub4 = (TextView) dialog.findViewById(R.id.dialog_sub4);
                                sub4.setText(context.getString(R.string.waye_block));

                                title.setText(item.connected_item.set_name);

                                //즐겨찾기
                                sub1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        String mode = "";
                                        // Picks the server mode from the row's current mode. A
                                        // favorite is released with "favorite_ressolve", and any
                                        // other row becomes "favorite".
                                        if (item.mode.equals("favorite")) {
                                            mode = "favorite_ressolve";

                                        } else {
                                            mode = "favorite";
                                        }

                                        // item.mode changes only inside the reply, after a "200"
                                        // status. Until then, a new long press still shows the old
                                        // toggle label.
                                        favorite_setting(item.connected_item.target_id, mode, item);

                                    }
                                });

                                //이름 바꾸기
                                sub2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Renaming happens in Activity_NickName_Change. Nothing in
                                        // this adapter writes set_name, so the row keeps showing
                                        // the name it was bound with.
                                        Intent intent = new Intent(context, Activity_NickName_Change.class);
                                        intent.putExtra("target_id", item.connected_item.target_id);
                                        intent.putExtra("set_name", item.connected_item.set_name);
                                        context.startActivity(intent);
                                    }
                                });

                                //님유 숨기기
                                sub3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        // Serv_send removes this row from data once the server
                                        // confirms.
                                        Dialog_Select(item, "hidden");
                                    }
                                });

                                //님유 차단 하기
                                sub4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        // Blocking uses the same confirm dialog and Serv_send path
                                        // as hiding and differs only in mode.
                                        Dialog_Select(item, "block");
                                    }
                                });

                                dialog.show();
                            }
                            return true;
                        }
                    });

                    //connceted profile 버튼
                    itemCOntroller.child_ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String target_id;
                            String type = "";
                            // Position 0 opens the user's own profile with the id from preferences
                            // and type "me". Other rows open the connection's target_id with type
                            // "connected".
                            if (position == 0) {
                                target_id = pref.getString("id", "");
                                type = "me";
                            } else {
                                target_id = item.connected_item.target_id;
                                type = "connected";
                            }

                            // Recommend rows offer only the invite button, so tapping the body of
                            // such a row does nothing.
                            if (!item.mode.equals("recommend")) {
                                Intent intent = new Intent(context, Activity_Main_Profile.class);
                                intent.putExtra("type", type);
                                intent.putExtra("target_id", target_id);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns Item.type as stored, which matches the HEADER and CHILD cases in
        // onCreateViewHolder.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        // Counts headers and visible children only. Folded children are held in a header's
        // invisibleChildren, outside data, and are not counted.
        return data.size();
    }


    /**
     * Holds every view of the child layout, both the person layout and the three-card recommend
     * strip, because one layout serves both kinds of child row. Binding toggles which of the two
     * parts is visible.
     */
    private static class ListChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout child_ly;
        LinearLayout child_connected_recommend_ly;

        CircularImageView child_profile;
        CircularImageView child_profile_my;
        TextView child_nick;
        TextView child_intro;
        TextView child_level;
        LinearLayout child_connected_lv_ly;
        TextView child_connected_invite;


        //추천친구
        CardView recommend_ly_1;
        CircularImageView recommend_profile1;
        LinearLayout recommend_add1;
        TextView recommend_nick1;
        TextView recommend_lv1;

        CardView recommend_ly_2;
        CircularImageView recommend_profile2;
        LinearLayout recommend_add2;
        TextView recommend_nick2;
        TextView recommend_lv2;

        CardView recommend_ly_3;
        CircularImageView recommend_profile3;
        LinearLayout recommend_add3;
        TextView recommend_nick3;
        TextView recommend_lv3;
        CardView recommend_ly_4;


        /**
         * The item last bound to this holder. Binding uses it to find the row's current index in
         * data.
         */
        Item child_Item;

        ListChildViewHolder(View view) {
            super(view);
            child_ly = view.findViewById(R.id.child_connected_ly);
            child_connected_recommend_ly = view.findViewById(R.id.child_connected_recommend_ly);
            child_profile = view.findViewById(R.id.child_connected_profile);
            child_profile_my = view.findViewById(R.id.child_connected_profile_my);
            child_nick = view.findViewById(R.id.child_connected_nickname);
            child_intro = view.findViewById(R.id.child_connected_intro);
            child_level = view.findViewById(R.id.child_connected_level);
            child_connected_lv_ly = view.findViewById(R.id.child_connected_lv_ly);
            child_connected_invite = view.findViewById(R.id.child_connected_invite);

            recommend_ly_1 = view.findViewById(R.id.recommend_ly_1);
            recommend_profile1 = view.findViewById(R.id.recommend_profile1);
            recommend_add1 = view.findViewById(R.id.recommend_add1);
            recommend_nick1 = view.findViewById(R.id.recommend_nick1);
            recommend_lv1 = view.findViewById(R.id.recommend_lv1);

            recommend_ly_2 = view.findViewById(R.id.recommend_ly_2);
            recommend_profile2 = view.findViewById(R.id.recommend_profile2);
            recommend_add2 = view.findViewById(R.id.recommend_add2);
            recommend_nick2 = view.findViewById(R.id.recommend_nick2);
            recommend_lv2 = view.findViewById(R.id.recommend_lv2);

            recommend_ly_3 = view.findViewById(R.id.recommend_ly_3);
            recommend_profile3 = view.findViewById(R.id.recommend_profile3);
            recommend_add3 = view.findViewById(R.id.recommend_add3);
            recommend_nick3 = view.findViewById(R.id.recommend_nick3);
            recommend_lv3 = view.findViewById(R.id.recommend_lv3);
            recommend_ly_4 = view.findViewById(R.id.recommend_ly_4);
        }
    }

    /**
     * Header row views. expand_ly is the tap target for folding and unfolding, and expand_img
     * shows the arrow.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header_title;
        TextView header_count;
        LinearLayout header_ly;
        LinearLayout expand_ly;
        ImageView expand_img;
        /**
         * The header item last bound here, read by the fold handler when it is tapped.
         */
        Item refferalItem;

        ListHeaderViewHolder(View view) {
            super(view);
            header_ly = view.findViewById(R.id.header_connected_ly);
            header_title = view.findViewById(R.id.header_connected_title);
            header_count = view.findViewById(R.id.header_connected_count);
            expand_ly = view.findViewById(R.id.header_connected_expan_ly);
            expand_img = view.findViewById(R.id.header_connected_expan);
        }
    }


    /**
     * Sends a favorite or favorite_ressolve change for target_id. On a body status of "200", it
     * moves the row between sections in data and redraws. Network failures and other statuses
     * leave data and item.mode unchanged.
     */
    private void favorite_setting(final String target_id, final String mode, final Item item) {
        // Reads the token from the "jwt_new" key. An absent key gives an empty string, which is
        // still passed to Retrofits.createService.
        String JWT_key = pref.getString("jwt_new", "");

        // target_id and mode become path segments of the full address handed to UserService.
        final String url = "https://api.app-backend.example/index.php/user/connect_status/" + target_id + "/" + mode;

        UserService service = Retrofits.createService(UserService.class, JWT_key);
        Call<Basic_Model> call = service.connected_status(url);

        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        boolean is_favorite = false;
                        // Favoriting: the row takes mode "favorite", is removed, and is put back
                        // just before the first row whose mode is "favorite" or "connected".
                        // Example: if the first such row after removal is A at index 2, the row
                        // goes in at 2 and A moves to 3.
                        if (mode.equals("favorite")) {
                            item.mode = "favorite";
                            data.remove(item);
                            for (int a = 0; a < data.size(); a++) {
                                if (data.get(a).mode.equals("favorite") || data.get(a).mode.equals("connected")) {
                                    data.add(a, item);
                                    is_favorite = true;
                                    Toast.makeText(context, context.getString(R.string.favorite_des), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // 즐겨찾기도 연결 행도 없으면 (새 연결뿐일 때) 즐겨찾기 헤더를 끝에 새로 달고 그 밑에 둔다.
                            if (!is_favorite) {
                                // The new header gets the count text "1" and mode "". Later scans
                                // by mode therefore never stop at it.
                                data.add(new Item(HEADER, context.getString(R.string.connected_favorite), null, "1", ""));
                                data.add(item);
                            }
                        } else if (mode.equals("favorite_ressolve")) {
                            // Unfavoriting: the row takes mode "connected" and goes in before the
                            // first "connected" row. If there is none, a connected-section header
                            // with count "1" is appended, with the row after it.
                            item.mode = "connected";
                            data.remove(item);
                            for (int a = 0; a < data.size(); a++) {
                                if (data.get(a).mode.equals("connected")) {
                                    data.add(a, item);
                                    is_favorite = true;
                                    Toast.makeText(context, context.getString(R.string.favorite_off_des), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            if (!is_favorite) {
                                data.add(new Item(HEADER, context.getString(R.string.gnb_connected), null, "1", ""));
                                data.add(item);
                            }

                        }
                        // Redraws the whole list, because rows may have moved, a header may have
                        // been added, and a changed mode changes the background.
                        notifyDataSetChanged();
                    }
                }
            }

            // Failures are ignored, so the row keeps its place and its mode.
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });


    }


    /**
     * Confirmation dialog for hiding or blocking. The description depends on mode and stays empty
     * for any other mode. Cancel only closes the dialog; confirm calls Serv_send with the row's
     * target_id.
     */
    private void Dialog_Select(final Item item, final String mode) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String des = "";
        if (mode.equals("hidden")) {
            des = context.getString(R.string.connected_hidden_des);
        } else if (mode.equals("block")) {
            des = context.getString(R.string.block_des);
        }
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(item.connected_item.set_name);

        TextView des_text = (TextView) dialog.findViewById(R.id.dialog_des);
        des_text.setText(des);

        TextView select1 = (TextView) dialog.findViewById(R.id.dialog_select1);
        select1.setText(context.getString(R.string.select_cancel));

        TextView select2 = (TextView) dialog.findViewById(R.id.dialog_select2);
        select2.setText(context.getString(R.string.enter_ok));


        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Serv_send(item, item.connected_item.target_id, mode);
            }
        });

        dialog.show();
    }


    /**
     * Same confirm flow for hiding as Dialog_Select, but it sends connected_item.user_id instead
     * of target_id as the path id.
     */
    private void Dialog_Select_hidden(final Item item) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(item.connected_item.set_name);

        TextView des_text = (TextView) dialog.findViewById(R.id.dialog_des);
        des_text.setText(context.getString(R.string.connected_hidden_des));

        TextView select1 = (TextView) dialog.findViewById(R.id.dialog_select1);
        select1.setText(context.getString(R.string.select_cancel));

        TextView select2 = (TextView) dialog.findViewById(R.id.dialog_select2);
        select2.setText(context.getString(R.string.enter_ok));


        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Serv_send(item, item.connected_item.user_id, "hidden");
            }
        });

        dialog.show();
    }


    /**
     * Asks before adding a recommended person. position is the slot number, which is passed on to
     * Serv_Connect so the reply can refill that slot.
     */
    private void Dialog_Select_AddFriend(final Recommend_item item, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(item.nickname);

        TextView des_text = (TextView) dialog.findViewById(R.id.dialog_des);
        des_text.setText(context.getString(R.string.add_friend));

        TextView select1 = (TextView) dialog.findViewById(R.id.dialog_select1);
        select1.setText(context.getString(R.string.select_cancel));

        TextView select2 = (TextView) dialog.findViewById(R.id.dialog_select2);
        select2.setText(context.getString(R.string.enter_ok));


        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Serv_Connect(item.id, item.nickname, position);
            }
        });

        dialog.show();
    }

    /**
     * Sends a connect request with the chosen name. On body status "200", the person leaves
     * recommend_list, a new random index is chosen for the freed slot, and the strip is redrawn.
     */
    private void Serv_Connect(String target_id, String connected_name, final int position) {
        String JWT_key = pref.getString("jwt_new", "");

        final String url = "https://api.app-backend.example/index.php/user/connect/" + target_id + "/";

        UserService service = Retrofits.createService(UserService.class, JWT_key);
        Call<Basic_Model> call = service.connected_add(url, connected_name);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // This is the int overload of remove, so it removes by index: it takes out
                        // the person shown in the given slot.
                        recommend_list.remove(recommend_tmp[position]);
                        int first = 0;
                        while (true) {
                            // Draws indexes in [0, size) until one is neither 0 nor held by any of
                            // the three slots, then stores it in the freed slot. Example: removal
                            // leaves size 6, and the slots still hold {2, 4, 5}. Draws of 0, 2, 4
                            // or 5 are rejected, and a draw of 3 is accepted.
                            first = new Random().nextInt(recommend_list.size());
                            if (first != 0 && recommend_tmp[0] != first && recommend_tmp[1] != first && recommend_tmp[2] != first) {
                                recommend_tmp[position] = first;
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        Toast.makeText(context, context.getString(R.string.add_des), Toast.LENGTH_SHORT).show();
                    } else if (response.body().status.equals("400")) {
                        if (response.body().data.equals("blocked")) {
                            Toast.makeText(context, "차단중입니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });


    }


    /**
     * Hides or blocks a connection on the server. On a body status of "200" the given row is
     * removed from data and the list is redrawn. Failures and other statuses
     * change nothing.
     */
    private void Serv_send(final Item item, String target_id, final String mode) {
        // Uses the same "jwt_new" token source as the other requests.
        String JWT_key = pref.getString("jwt_new", "");

        final String url = "https://api.app-backend.example/index.php/user/connect_status/" + target_id + "/" + mode;

        UserService service = Retrofits.createService(UserService.class, JWT_key);
        Call<Basic_Model> call = service.connected_status(url);

        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // Removes by object, so the row is found wherever it now sits. If it is
                        // already gone, nothing is removed, but the list still redraws and the
                        // notice still shows.
                        data.remove(item);
                        notifyDataSetChanged();
                        if (mode.equals("hidden")) {
                            Toast.makeText(context, context.getString(R.string.result_hidden), Toast.LENGTH_SHORT).show();
                        } else if (mode.equals("block")) {
                            Toast.makeText(context, context.getString(R.string.result_block), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });


    }


    /**
     * Reads the asset demoplayer.json as UTF-8 text, or returns null after printing an I/O error.
     * The buffer is sized by available() and passed to a single read() call.
     */
    public String loadJSONFromAsset(Context c) {
        String json = null;
        try {
            InputStream is = c.getAssets().open("demoplayer.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Decodes an asset image into a Bitmap. Any exception is printed and null is returned.
     * decodeStream itself also returns null for data it cannot decode.
     */
    public Bitmap getBitmapFromAssets(String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
