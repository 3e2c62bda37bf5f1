/*
 * Binds the "more" menu rows, each a Fragment_main_More.MoreItem with a title and description,
 * into a RecyclerView. The update label can appear only on the row at position 5, and only when
 * its update flag is set. A row tap reports its adapter position to one listener. A tap on the
 * update button calls a second, argument-free listener, but only when the tagged item has update
 * set. The button's position is stored as its tag at bind time, because the holder is reused for
 * different rows.
 */
package melmemex.com.sym.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import melmemex.com.sym.R;

public class Adapter_main_More extends RecyclerView.Adapter<Adapter_main_More.CustomViewHolder>
        {
    //더보기 어뎁터

    Context context;
    /**
     * Both listeners stay null until set, and clicks are ignored until then.
     */
    private OnItemClickListener mClickListener = null;
    private OnItemClickListener_update mClickListener_update = null;
    ArrayList<Fragment_main_More.MoreItem> data;

    // 커스텀 리스너 인터페이스 정의
    public interface OnItemClickListener {
        void OnItemClickListener(int position);
    }
    public interface OnItemClickListener_update {
        void OnItemClickListener_update();
    }

    // 커스텀 리스너 추가
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }
    public void setOnItemClickListener_update(OnItemClickListener_update listener) {
        this.mClickListener_update = listener;
    }

    public Adapter_main_More(ArrayList<Fragment_main_More.MoreItem> data) {
        this.data = data;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_more,parent,false);
        CustomViewHolder holder = new CustomViewHolder(view);
        // Kept from the parent on each holder creation.
        context = parent.getContext();

        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Fragment_main_More.MoreItem moreItem = data.get(position);
        holder.item_title.setText(moreItem.title);
        holder.item_des.setText(moreItem.des);

        // Every branch sets visibility explicitly, because recycled holders would otherwise keep a
        // visible label from a previous row.
        if (position == 5){
            if (moreItem.update==true){
                holder.item_update.setVisibility(View.VISIBLE);
            }else {
                holder.item_update.setVisibility(View.GONE);
            }
        } else {
            holder.item_update.setVisibility(View.GONE);
        }
        // Refreshed on every bind so the button's click handler looks up the row it currently
        // shows.
        holder.item_update_btn.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows.
        if(data!=null){
            return data.size();
        } else {
            return 0;
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_ly;
        TextView item_title;
        TextView item_des;
        TextView item_update;
        RelativeLayout item_update_btn;

        public CustomViewHolder(View itemView) {
            super(itemView);
            item_ly = itemView.findViewById(R.id.more_adapter_ly);
            item_title =itemView.findViewById(R.id.more_adapter_title);
            item_update_btn =itemView.findViewById(R.id.more_update_btn);
            item_des =itemView.findViewById(R.id.more_adapter_des);
            item_update =itemView.findViewById(R.id.more_adapter_update);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    // NO_POSITION occurs while the holder is being removed or laid out, and such
                    // taps are dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        if (mClickListener != null) {
                            mClickListener.OnItemClickListener(pos);
                        }
                    }
                }
            });
            item_update_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position stored at bind time. The listener fires for any row whose
                    // item has update true, whether or not the label is visible.
                    final int pos = (int)item_update_btn.getTag();
                    if(data.get(pos).update){
                        if (mClickListener_update != null) {
                            mClickListener_update.OnItemClickListener_update();
                        }
                    }
                }
            });
        }
    }

}
