package com.melnetix.lc;

import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.remote.RemoteRequestType;
import com.melnetix.commons.license.utils.LicenseConfigKeys;
import com.melnetix.commons.license.utils.cipher.MultiJDKBase64Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;

/**
 * Stand-in for the licence server, which is outside code that can't be had. An HTTP server on
 * 127.0.0.1 that always refuses: every POST under {@code <licensePath>/remote/license/} is answered
 * with a Java-serialized {@code Response(false, LICENSE_NOT_FOUND, reason)}, and the health check
 * GET with a short text. It makes an RSA key pair at start and prints the Base64 X.509 public key on
 * its first line, for the {@code publicKey} setting; it decrypts nothing and grants nothing.
 * <p>
 * Usage: {@code java -cp "target/classes:target/lib/*" com.melnetix.lc.LicenseServerStandIn <port>}
 */
public class LicenseServerStandIn {

    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        System.out.println(MultiJDKBase64Util.encode(generator.generateKeyPair().getPublic().getEncoded()));

        String root = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licensePathKey) + "/remote/license/";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext(root, LicenseServerStandIn::answer);
        server.start();
        System.out.println("licence server stand-in on 127.0.0.1:" + args[0] + root + ", refusing every licence");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new Response(false, ResultCodeEnum.LICENSE_NOT_FOUND.getCode(),
                        "No licence for this product: the licence server stand-in grants none."));
            }
            body = bytes.toByteArray();
        } else if (exchange.getRequestURI().getPath().endsWith(RemoteRequestType.CHECK_HEALTH.getPath())) {
            body = "ok".getBytes("UTF-8");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
