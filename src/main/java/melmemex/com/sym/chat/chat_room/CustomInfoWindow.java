/*
 * Builds the content of a Google Maps marker's info window from the CustomInfoWindow_Data stored
 * as the marker's tag, showing nickname, distance and time. getInfoWindow returns null, so the map
 * keeps its default window frame and calls getInfoContents for the inner view.
 */
package melmemex.com.sym.chat.chat_room;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import melmemex.com.sym.R;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public CustomInfoWindow(Context ctx){
        context = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The context is cast to Activity to reach its inflater, so this adapter must be created
        // with an Activity.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.infowindow_chat, null);

        TextView nickname = (TextView) view.findViewById(R.id.info_nickname);
        TextView distance = (TextView) view.findViewById(R.id.info_distance);
        TextView time = (TextView) view.findViewById(R.id.info_time);

        // Every marker shown through this adapter needs its tag set to a CustomInfoWindow_Data, or
        // this cast or the calls below fail.
        CustomInfoWindow_Data data = (CustomInfoWindow_Data) marker.getTag();

        nickname.setText(data.getNickname());
        distance.setText(data.getDistance());
        time.setText(data.getTime());

        return view;
    }

}
