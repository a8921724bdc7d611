package cn.uc.gamesdk.core.command;

import android.os.Bundle;

/** A handler's reply: status 0 when the command is taken, -2 with "msg" when it is refused. */
final class Reply {
    static Bundle of(int status, String msg) {
        Bundle reply = new Bundle();
        reply.putInt("status", status);
        if (msg != null) {
            reply.putString("msg", msg);
        }
        return reply;
    }
}
