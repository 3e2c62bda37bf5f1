/*
 * Binds alarm entries to rows with an optional date header, a relative time and an HTML body. Each
 * _at timestamp is read as yyyy-MM-dd HH:mm:ss: its first ten characters give the day, and
 * characters 11 to 16 give the hour and minute. Entries from today show minutes or hours elapsed
 * and no header. Older entries show no time, and they show a date header only when they start a
 * new day compared with the entry above.
 */
package melmemex.com.sym.more.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import melmemex.com.sym.Model.More_alarm;
import melmemex.com.sym.R;
import melmemex.com.sym.support.Chat_Date_Support;
import melmemex.com.sym.util.Date_Util;

public class Adapter_More_Alarm extends RecyclerView.Adapter<Adapter_More_Alarm.CustomViewHolder> {

    private ArrayList<More_alarm.Data> item_List;
    private Context context;
    private String today_date;
    private String now_time;

    public Adapter_More_Alarm(ArrayList<More_alarm.Data> item_List) {
        this.item_List = item_List;

        // Both values are fixed at construction, so relative times count from when the adapter was
        // created, not from when a row is drawn.
        today_date = Date_Util.getToday("yyyy-MM-dd");

        now_time = Date_Util.getToday("HH:mm");

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_more_alarm,parent,false);
        CustomViewHolder holder = new CustomViewHolder(view);

        context = parent.getContext();

        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position){

        Chat_Date_Support chat_date_support = new Chat_Date_Support();
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
        final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

        More_alarm.Data temp = item_List.get(position);

        // The yyyy-MM-dd part of _at, compared as a string with today's date.
        String temp_date = temp._at.substring(0,10);

        if(today_date.equals(temp_date)) {  //당일 알림일 경우

            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.KOREA);
            Date date_now ;
            Date date_at;
            String xtime = "";
            try {
                date_now = format.parse(now_time);
                date_at = format.parse(temp._at.substring(11,16));
                // Whole minutes, truncated. For example, now 14:30 and an alarm at 14:10 give 20,
                // shown as "20분 전". An alarm at 13:05 gives 85, and 85/60 truncates to "1시간 전".
                long date_diff = date_now.getTime() - date_at.getTime();
                date_diff = date_diff/(60 * 1000);

                if(date_diff < 60){

                    xtime = date_diff+"분 전";
                }else{

                    date_diff = date_diff/60;
                    xtime = date_diff+"시간 전";
                }

            } catch (Exception e) {
                // If either time fails to parse, xtime stays empty and the time text is blanked.
                e.printStackTrace();
            }

            // Today's rows never show a date header.
            holder.date_ly.setVisibility(View.GONE);
            holder.item_time.setText(xtime);

        }else{

            holder.item_time.setText("");

            // The first row always gets a header because there is no earlier entry to compare
            // with.
            if(position == 0){

                holder.date_ly.setVisibility(View.VISIBLE);
                holder.item_date.setText(temp._at.substring(0,10));

            }else {
                    // Headers are decided against the previous entry in list order, so they mark
                    // day changes only when the list arrives sorted by date.
                    String previous_temp = item_List.get(position - 1)._at;

                try {
                    Date date1 = sdf1.parse(previous_temp);
                    Date date2 = sdf1.parse(temp._at);
                    boolean difference = chat_date_support.isDifferentDate(date1, date2);

                    if (difference) {

                        holder.date_ly.setVisibility(View.VISIBLE);
                        holder.item_date.setText(temp._at.substring(0,10));

                    }else {
                        holder.date_ly.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Renders des as HTML, and the image getter loads any images it references into the same
        // view.
        holder.item_des.setHtml(temp.des, new HtmlHttpImageGetter(holder.item_des));

   }

    @Override
    public int getItemCount() {

        // A null list counts as no rows.
        if (item_List == null) {
            return 0;
        }

        return item_List.size();

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {


        LinearLayout date_ly;
        TextView item_date;
        TextView item_time;
        HtmlTextView item_des;


        public CustomViewHolder(View itemView) {
            super(itemView);

            date_ly = itemView.findViewById(R.id.more_alarm_ly);
            item_date = itemView.findViewById(R.id.more_alarm_date);
            item_time = itemView.findViewById(R.id.more_alarm_time);
            item_des = itemView.findViewById(R.id.more_alarm_des);

        }
    }

}
