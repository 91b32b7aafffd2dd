/*
 * Keeps OkHttp cookies in memory, grouped first by request host and then by a "name@domain" key,
 * and mirrors them into a private SharedPreferences file so they survive restarts. The constructor
 * rebuilds the memory map from preferences, saveCookie updates both the map and the file, and
 * getCookies reads only the map. Preferences hold two kinds of entry. A host key's value is a
 * comma-joined list of cookie keys, and a cookie key's value is the hex text of a serialized
 * SerializableCookie. encodeCookie, decodeCookie and the hex helpers convert between those forms.
 */
package cn.garlefen.konka.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Persistence of cookies in SharedPreferences.
 */

class PersistentCookieStore {
    private final SharedPreferences prefs;
    /**
     * The outer key is the exact host string from the request URL, and the inner key comes from
     * getCookieKey. The outer map is a plain HashMap that only the constructor creates.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies;

    /**
     * Construct a persistent cookie store.
     *
     * @param context {@link Context} to attach cookie store to
     */
    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("Cookies_Prefs", Context.MODE_PRIVATE);

        // Load any previously stored cookies into the store
        cookies = new HashMap<>();
        // Every stored entry is treated as a host entry and its value is split on commas. A cookie
        // entry's hex value names no stored key, so getString returns null and that entry adds
        // nothing. All stored values must be strings for the cast to succeed.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
            for (String name : cookieNames) {
                String encodedCookie = prefs.getString(name, null);
                if (encodedCookie != null) {
                    // A cookie whose text fails to decode yields null and is skipped, so one bad
                    // entry does not stop loading. A host's map is created only once a cookie for
                    // it decodes.
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        if (!cookies.containsKey(entry.getKey())) {
                            cookies.put(entry.getKey(), new ConcurrentHashMap<String, Cookie>());
                        }
                        cookies.get(entry.getKey()).put(name, decodedCookie);
                    }
                }
            }
        }
    }

    /**
     * Get key to use for specified cookie in the cookie jar.
     */
    protected String getCookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    /**
     * Add/Save a cookie to the cookie store.
     *
     * @param uri    URI for specified cookie
     * @param cookie cookie to save/store
     */
    public void saveCookie(HttpUrl uri, Cookie cookie) {
        String name = getCookieKey(cookie);

        // Update the in-memory store: keep the cookie until it expires, drop an expired one
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            if (!cookies.containsKey(uri.host())) {
                cookies.put(uri.host(), new ConcurrentHashMap<String, Cookie>());
            }
            cookies.get(uri.host()).put(name, cookie);
        } else {
            // If the host has no map yet, an expired cookie changes nothing in memory and no map
            // is created.
            if (cookies.containsKey(uri.host())) {
                cookies.get(uri.host()).remove(name);
            }
        }

        // Save cookie to persistent store
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // The host's list is rewritten from the current key set, so a removed key drops out of it.
        // If the host never had a map, no host entry is written at all.
        if (cookies.get(uri.host()) != null) {
            prefsWriter.putString(uri.host(), TextUtils.join(",", ((AbstractMap<String, Cookie>) cookies.get(uri.host())).keySet()));
        }
        // The encoded cookie is written even when it was expired and removed above. Because the
        // host list no longer names it, the constructor will not load it back for that host.
        prefsWriter.putString(name, encodeCookie(new SerializableCookie(cookie)));
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so this call does not block on disk.
        prefsWriter.apply();
    }

    /**
     * Get a list of all cookies for the specified URI.
     *
     * @param uri URI to get cookies for
     * @return list of all known cookies
     */
    public List<Cookie> getCookies(HttpUrl uri) {
        // Returns a fresh list, so callers may modify it. Only an exact host match counts, and
        // nothing checks expiry here, so a cookie that expired after being saved is still
        // returned.
        ArrayList<Cookie> ret = new ArrayList<>();
        if (cookies.containsKey(uri.host())) {
            ret.addAll(cookies.get(uri.host()).values());
        }
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Cookie transformer methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Transform cookie into a string for transport/storage.
     *
     * @param cookie cookie to encode
     * @return encoded string
     */
    protected String encodeCookie(SerializableCookie cookie) {
        // A null input and a failed write both return null instead of throwing.
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            return null;
        }
        return byteArrayToHex(os.toByteArray());
    }

    /**
     * Transform string representation of cookie into a usable cookie.
     *
     * @param cookieStr encoded cookie
     * @return decoded cookie
     */
    protected Cookie decodeCookie(String cookieStr) {
        // Returns null when the bytes are not a valid serialized SerializableCookie. The hex
        // conversion runs before the try block, so anything it throws is not caught here.
        byte[] bytes = hexToByteArray(cookieStr);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(byteStream);
            cookie = ((SerializableCookie) ois.readObject()).getCookie();
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d("PersistentCookieStore", "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Hex conversions
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Convert a byte array to an upper-case hex string.
     *
     * @param bytes byte array to be converted
     * @return string containing hex values
     */
    protected String byteArrayToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Masking with 0xff turns a negative byte into 0–255, so -1 becomes 255 and prints
            // "ff" rather than a sign-extended value. Values under 16 get a leading zero so every
            // byte takes exactly two characters, so 10 becomes "0a".
            int v = element & 0xff;
            if (v < 16) {
                stringBuilder.append('0');
            }
            stringBuilder.append(Integer.toHexString(v));
        }
        // Locale.US keeps the upper-casing independent of the device locale.
        return stringBuilder.toString().toUpperCase(Locale.US);
    }

    /**
     * Convert hex values from string to byte array.
     *
     * @param hexString string of hex-encoded values
     * @return decoded byte array
     */
    protected byte[] hexToByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        // Reads two characters per byte, so the input must have even length. For example, "1F"
        // becomes (1 << 4) + 15 = 31.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}
