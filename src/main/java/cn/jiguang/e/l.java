/*
 * Finds installed services in other packages that answer one intent action and pass a permission,
 * metadata and service check, and starts background work on a new thread built from class m.
 * access$1800 queries PackageManager for services matching JCoreInterface.a, drops any that are
 * unexported, disabled or in the package held in cn.jiguang.b.a.c, and asks the private
 * a(PackageManager, String) to vet each package. The table z is filled once by the static
 * initializer. Its entries serve as the log tag, the log messages, a permission suffix, a metadata
 * key and a service class name.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;

import java.util.ArrayList;
import java.util.List;

public final class l {
    /**
     * Filled once by the static initializer. z[2] is the log tag everywhere, z[6] is appended to a
     * package name to form a permission name, z[8] is a metadata key, and z[4] is a service class
     * name; the rest are log messages.
     */
    static final String[] z;

    // Decodes the XOR-masked string table.
    static {
        // Sixteen slots, indexes 0 through 15; step decides which slot the next decoded string
        // lands in.
        String[] strings = new String[16];
        int index = 0;
        String text = "";
        // Starting at -1 sends the first string through the default branch into index 0 and moves
        // step to 0. Each later case stores at the current index and advances both by one, and
        // case 14 stores slot 15 and publishes the array to z.
        int step = -1;
        decode: while (true) {
            char[] chars = text.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decoded;
            if (length <= 1) {
                decoded = 0;
            } else {
                decoded = 1;
            }
            // Alternates between XOR-ing one character (decoded == 0) and checking whether pos has
            // reached length, so each character is processed exactly once before the string is
            // stored.
            while (true) {
                if (decoded == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key cycles over five values by position modulo 5. For example, the
                        // character at position 7 takes case 2 (7 % 5 = 2) and is XORed with 2.
                        switch (keyPos % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 87;
                                break;
                            case 2:
                                key = 2;
                                break;
                            case 3:
                                key = 32;
                                break;
                            default:
                                key = 60;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    decoded = 1;
                    continue;
                }
                // Once pos reaches length, every character has been XORed; the result is interned
                // and the step switch files it.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            strings[index] = value;
                            index = 2;
                            text = "";
                            step = 1;
                            continue decode;
                        case 1:
                            strings[index] = value;
                            index = 3;
                            text = "";
                            step = 2;
                            continue decode;
                        case 2:
                            strings[index] = value;
                            index = 4;
                            text = "";
                            step = 3;
                            continue decode;
                        case 3:
                            strings[index] = value;
                            index = 5;
                            text = "";
                            step = 4;
                            continue decode;
                        case 4:
                            strings[index] = value;
                            index = 6;
                            text = "";
                            step = 5;
                            continue decode;
                        case 5:
                            strings[index] = value;
                            index = 7;
                            text = "";
                            step = 6;
                            continue decode;
                        case 6:
                            strings[index] = value;
                            index = 8;
                            text = "";
                            step = 7;
                            continue decode;
                        case 7:
                            strings[index] = value;
                            index = 9;
                            text = "";
                            step = 8;
                            continue decode;
                        case 8:
                            strings[index] = value;
                            index = 10;
                            text = "";
                            step = 9;
                            continue decode;
                        case 9:
                            strings[index] = value;
                            index = 11;
                            text = "";
                            step = 10;
                            continue decode;
                        case 10:
                            strings[index] = value;
                            index = 12;
                            text = "";
                            step = 11;
                            continue decode;
                        case 11:
                            strings[index] = value;
                            index = 13;
                            text = "";
                            step = 12;
                            continue decode;
                        case 12:
                            strings[index] = value;
                            index = 14;
                            text = "";
                            step = 13;
                            continue decode;
                        case 13:
                            strings[index] = value;
                            index = 15;
                            text = "";
                            step = 14;
                            continue decode;
                        case 14:
                            strings[index] = value;
                            z = strings;
                            break decode;
                        default:
                            strings[index] = value;
                            index = 1;
                            text = "";
                            step = 0;
                            continue decode;
                    }
                }
                decoded = 0;
            }
        }
    }

    /**
     * Returns null when context is null, or when the query finds no service at all; otherwise it
     * returns a list, which may be empty if every candidate fails the filters. Callers must
     * therefore handle both null and empty.
     */
    static List access$1800(Context context) {
        cn.jiguang.c.d.c(z[2], z[13]);
        List list;
        if (context == null) {
            cn.jiguang.c.d.g(z[2], z[11]);
            list = null;
        } else {
            list = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(JCoreInterface.a);
            // Flags 0 asks for no extra match options, so only the action is matched.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
            if (resolveInfos != null && resolveInfos.size() != 0) {
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ServiceInfo serviceInfo = resolveInfos.get(i).serviceInfo;
                    String name = serviceInfo.name;
                    String packageName = serviceInfo.packageName;
                    // A service qualifies only if name and package are non-empty, it is exported
                    // and enabled, its package differs from cn.jiguang.b.a.c, and the package
                    // passes the permission, metadata and service check.
                    if (name != null && packageName != null && !TextUtils.isEmpty(name)
                            && !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled
                            && !cn.jiguang.b.a.c.equals(packageName) && a(packageManager, packageName)) {
                        cn.jiguang.c.d.c(z[2],
                                new StringBuilder(z[12]).append(packageName).append("").append(name).append("")
                                .toString());
                        // Components are added in the order PackageManager returned them;
                        // duplicates are not removed.
                        list.add(new ComponentName(packageName, name));
                    }
                }
            } else {
                list = null;
            }
        }
        return list;
    }

    /**
     * Runs m on a new thread so the caller does not block. Thread.start throws OutOfMemoryError
     * when no native thread can be created, and that error is only logged here rather than
     * propagated.
     */
    public static void a(Context context, long value) {
        try {
            cn.jiguang.c.d.c(z[2], z[14]);
            new Thread(new m(value, context)).start();
        } catch (OutOfMemoryError e) {
            cn.jiguang.c.d.g(z[2], z[15]);
        }
    }

    /**
     * Returns true only when the package holds the permission packageName + z[6], its metadata has
     * a string under z[8] that is exactly 24 characters long, and a service of class z[4] in that
     * package resolves. A null manager or an empty package name gives false.
     */
    private static boolean a(PackageManager manager, String packageName) {
        boolean result = true;
        if (manager != null && !TextUtils.isEmpty(packageName)) {
            try {
                // A result of 0 is PackageManager.PERMISSION_GRANTED, which the final test
                // requires.
                int checkPermission = manager.checkPermission(packageName + z[6], packageName);
                // 128 is PackageManager.GET_META_DATA; without it metaData would stay null and the
                // check would always fail.
                ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 128);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    String metaValue = applicationInfo.metaData.getString(z[8]);
                    Intent intent = new Intent();
                    intent.setClassName(packageName, z[4]);
                    List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
                    // Logs the permission result, the metadata value and the service count before
                    // deciding, writing z[5] in place of the count when the query returned null.
                    cn.jiguang.c.d.e(z[2],
                            new StringBuilder(z[7]).append(checkPermission).append(z[9]).append(metaValue)
                            .append(z[3])
                            .append(services == null ? (Object) z[5] : (Object) Integer.valueOf(services.size()))
                            .toString());
                    if (checkPermission == 0 && services != null && services.size() != 0
                            && !TextUtils.isEmpty(metaValue) && metaValue.length() == 24) {
                        return result;
                    }
                }
                // Reached when the metadata is absent or any of the conditions fails.
                result = false;
            } catch (PackageManager.NameNotFoundException e) {
                cn.jiguang.c.d.g(z[2], new StringBuilder(z[0]).append(packageName).toString());
                result = false;
            } catch (Exception e) {
                cn.jiguang.c.d.g(z[2], new StringBuilder(z[1]).append(e).toString());
                result = false;
            }
        } else {
            cn.jiguang.c.d.c(z[2], z[10]);
            result = false;
        }
        return result;
    }
}
