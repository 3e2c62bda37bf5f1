package melmemex.com.sym.support;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import melmemex.com.sym.Model.Chat_Sentence_List;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.http.Retrofits;

/**
 * 채팅방마다 하나씩 여는 채팅 소켓(wss://socket.service.example/chat/&lt;chat_id&gt;).
 * 보낼 때는 {chat_id, type, msg, lat, lng} 를 보내고, 받은 이벤트(Chat_Sentence_List.Data 모양)는
 * 그 방의 소켓일 때만 화면의 addMessage 로 메인 스레드에서 넘긴다.
 */
public class SocketManager {
    private static final String SOCKET_URL = "wss://socket.service.example/chat/";
    private static final OkHttpClient client = new OkHttpClient();
    private static final HashMap<Integer, WebSocket> sockets = new HashMap<>();
    private static Activity_Chat_Room activity;

    /** 받은 이벤트를 넘길 화면. (kind 1: 채팅방 — 지금은 한 종류뿐이다) */
    public static void setCallingActivity(int kind, Activity_Chat_Room calling_activity) {
        activity = calling_activity;
    }

    /** 방의 소켓을 연다. 이미 열려 있으면 그대로 쓴다. 토큰은 REST 와 같이 Authorization 으로 간다. */
    public static synchronized void getSocket(final int chat_id, String jwt) {
        if (sockets.containsKey(chat_id)) return;
        Request request = new Request.Builder().url(SOCKET_URL + chat_id).header("Authorization", jwt).build();
        sockets.put(chat_id, client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                final Chat_Sentence_List.Data data = Retrofits.gson.fromJson(text, Chat_Sentence_List.Data.class);
                final Activity_Chat_Room target = activity;
                if (target == null || !String.valueOf(chat_id).equals(data.chat_id)) return;
                target.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stopSocket 뒤에 도착한 이벤트는 버린다.
                        if (isOpen(chat_id, webSocket)) target.addMessage(data);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                synchronized (SocketManager.class) {
                    if (sockets.get(chat_id) == webSocket) sockets.remove(chat_id);
                }
            }
        }));
    }

    private static synchronized boolean isOpen(int chat_id, WebSocket webSocket) {
        return sockets.get(chat_id) == webSocket;
    }

    /** 보내기는 큐에 넣기만 하므로 메인 스레드를 막지 않는다. */
    public static synchronized void sendMessage(int chat_id, String mode, String msg, String lat, String lng) {
        WebSocket socket = sockets.get(chat_id);
        if (socket == null) return;
        JsonObject json = new JsonObject();
        json.addProperty("chat_id", String.valueOf(chat_id));
        json.addProperty("type", mode);
        json.addProperty("msg", msg);
        json.addProperty("lat", lat);
        json.addProperty("lng", lng);
        socket.send(json.toString());
    }

    /** 큐에 남은 메시지("out" 등)를 보낸 뒤 닫는다. */
    public static synchronized void stopSocket(int chat_id) {
        WebSocket socket = sockets.remove(chat_id);
        if (socket != null) socket.close(1000, null);
    }
}
