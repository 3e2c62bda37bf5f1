package melmemex.com.sym.chat.chat_room;

/**
 * CustomInfoWindow 가 마커의 tag 에서 읽는 값: 닉네임, 거리, 걸리는 시간.
 */
public class CustomInfoWindow_Data {
    private String nickname;
    private String distance;
    private String time;

    public CustomInfoWindow_Data(String nickname, String distance, String time) {
        this.nickname = nickname;
        this.distance = distance;
        this.time = time;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }
}
