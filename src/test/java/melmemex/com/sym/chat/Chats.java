package melmemex.com.sym.chat;

import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.UserService;

/** Helpers of the chat tests: the app signed in as a user, connections, what the server lists. */
public final class Chats {
    private Chats() { }

    /** Signs the app in as jwt, with a stored position. */
    public static void signIn(String jwt) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("jwt_new", jwt).putString("id", id(jwt)).putString("policy", "complete")
                .putString("lat", "37.5").putString("lng", "127.0").commit();
    }

    public static ChatService as(String jwt) {
        return Retrofits.createService(ChatService.class, jwt);
    }

    /** from connects to the user of jwt under the name. */
    public static void connect(String from, String jwt, String name) {
        await(Retrofits.createService(UserService.class, from).connected_add(Url.CONNECTED_ADD + id(jwt) + "/", name));
    }

    /** The room as the user's list on the server shows it, or null. */
    public static Chat_Room_List.Data room(String jwt, String chatId) {
        for (Chat_Room_List.Data d : await(as(jwt).chat_list()).body().data) if (d.info.chat_id.equals(chatId)) return d;
        return null;
    }

    /** The shown child of g whose text view nameId reads name, or null. */
    public static View named(ViewGroup g, int nameId, String name) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && ((TextView) v.findViewById(nameId)).getText().toString().equals(name)) return v;
        }
        return null;
    }
}
