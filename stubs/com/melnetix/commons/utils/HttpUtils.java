package com.melnetix.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for the commons utilities library: small HTTP client on HttpURLConnection. Replies to
 * a form post are read as one Java-serialized object, and only classes on the instance's list
 * (plus primitives, arrays of allowed types, String and Number) may be deserialized.
 */
public class HttpUtils {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;
    private static final String CHARSET = "UTF-8";

    private static final Set<String> ALWAYS_ALLOWED = new HashSet<String>(Arrays.asList(
            "boolean", "byte", "char", "short", "int", "long", "float", "double", "void",
            String.class.getName(), Number.class.getName()));

    private final Set<String> allowedClassNames = new HashSet<String>();

    private HttpUtils(List classNames) {
        if (classNames != null) {
            for (Object name : classNames) {
                allowedClassNames.add(String.valueOf(name));
            }
        }
    }

    /** A client that deserializes only the given class names (and the always allowed types). */
    public static HttpUtils getInstance(List classNames) {
        return new HttpUtils(classNames);
    }

    /**
     * POSTs the form as application/x-www-form-urlencoded and reads the reply as one
     * Java-serialized object. A non-2xx status is an IOException; a class that is not allowed is
     * an InvalidClassException.
     */
    public Object postFormObject(String url, Map form, KeyManager[] km, TrustManager[] tm)
            throws IOException, ClassNotFoundException {
        byte[] body = encodeForm(form).getBytes(CHARSET);
        HttpURLConnection conn = open(url, km, tm);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            checkStatus(conn, url);
            ObjectInputStream in = new FilteringObjectInputStream(conn.getInputStream());
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** GETs the body as UTF-8 text, with the JDK's default key and trust managers. */
    public String getString(String url) throws IOException {
        return getString(url, null, null);
    }

    /** GETs the body as UTF-8 text; km and tm are used for https URLs (null means JDK defaults). */
    public String getString(String url, KeyManager[] km, TrustManager[] tm) throws IOException {
        HttpURLConnection conn = open(url, km, tm);
        try {
            conn.setRequestMethod("GET");
            checkStatus(conn, url);
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, KeyManager[] km, TrustManager[] tm) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        if (conn instanceof HttpsURLConnection) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(km, tm, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot set up TLS for " + url, e);
            }
        }
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn, String url) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP status " + status + " from " + url);
        }
    }

    private static String encodeForm(Map form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = form.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), CHARSET));
            sb.append('=');
            sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
        }
        return sb.toString();
    }

    /** True when the class name, or an array's element type name, may be deserialized. */
    private boolean isAllowedName(String name) {
        String element = name;
        while (element.startsWith("[")) {
            element = element.substring(1);
        }
        if (element.length() != name.length()) {
            // An array: "L<name>;" for objects, a single letter for primitives.
            if (element.startsWith("L") && element.endsWith(";")) {
                element = element.substring(1, element.length() - 1);
            } else {
                return true;
            }
        }
        return ALWAYS_ALLOWED.contains(element) || allowedClassNames.contains(element);
    }

    /** ObjectInputStream that refuses classes which are not allowed by name. */
    private class FilteringObjectInputStream extends ObjectInputStream {

        FilteringObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!isAllowedName(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "Class not allowed for deserialization");
            }
            return super.resolveClass(desc);
        }
    }
}
