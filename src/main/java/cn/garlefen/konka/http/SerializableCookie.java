package cn.garlefen.konka.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.k;

/**
 * Class to handle all serialization operations for cookies.
 */

class SerializableCookie implements Serializable {
    private transient final k cookie;
    private transient k decodedCookie;

    public SerializableCookie(k cookie) {
        this.cookie = cookie;
    }

    public k getCookie() {
        k bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }

        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.a());
        out.writeObject(cookie.b());
        out.writeLong(cookie.d());
        out.writeObject(cookie.f());
        out.writeObject(cookie.g());
        out.writeBoolean(cookie.i());
        out.writeBoolean(cookie.h());
        out.writeBoolean(cookie.e());
        out.writeBoolean(cookie.c());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // The last stored flag is read but not restored
        in.readBoolean();

        k.a_2 builder = new k.a_2().a(name).b(value).a(expiresAt);
        if (hostOnly) {
            builder = builder.d(domain);
        } else {
            builder = builder.c(domain);
        }
        builder = builder.e(path);
        if (secure) {
            builder = builder.a();
        }
        if (httpOnly) {
            builder = builder.b();
        }
        decodedCookie = builder.c();
    }
}
