/*
 * Stand-in for the app's push server, which can't be had: the long connection that the app's TCP
 * push client (com.uc.base.push.tcp.PushTcpClient) keeps. It listens on a loopback port beside the
 * stand-in server, which starts and stops it and names it in the remote config ("push_tcp").
 *
 * A frame, as the client writes and reads it: 0xfe 0xf1, a version byte, a flags byte (0x80 the body
 * is AES encrypted and Base64 encoded as AesCipher does it, 0x40 the frame answers one of the other
 * side, 0x20 a heartbeat), the body's length in 4 bytes, big-endian, then the body, JSON text. The
 * client registers with an encrypted "register" whose body names its client_id, sends heartbeats and
 * answers each message with a "result". The server answers the register and each heartbeat, knows a
 * client's user by the uid that the requests of the same client id carry to the stand-in server, and
 * sends "usermsgnotify" messages to a user's clients (send).
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

class PushServer {
    private static final int ENCRYPTED = 0x80, ANSWER = 0x40, HEARTBEAT = 0x20;

    /** One client's connection: its socket and the sent messages that wait for its result. */
    private static class Client {
        final Socket socket;
        final Queue<CompletableFuture<String>> waiting = new ConcurrentLinkedQueue<>();

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(int flags, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(ByteBuffer.allocate(8 + bytes.length).put((byte) 0xfe).put((byte) 0xf1).put((byte) 1)
                    .put((byte) flags).putInt(bytes.length).put(bytes).array());
            out.flush();
        }
    }

    private final Store store;
    private final ServerSocket server;
    /** The connected clients, by the client id that each registered. */
    private final Map<String, Client> clients = new ConcurrentHashMap<>();

    PushServer(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(new Client(socket)));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread t = new Thread(task, "stand-in push server");
        t.setDaemon(true);
        t.start();
    }

    /** Where the client connects: host:port, as the config's "push_server" gives it. */
    String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
            for (Client c : clients.values()) c.socket.close();
        } catch (IOException ignored) {
        }
        clients.clear();
    }

    /**
     * Sends a "usermsgnotify" message with the body (none when null) to each connected client of the
     * user. Completes with the first client's result, or with null when none is connected or none
     * answers within ten seconds.
     */
    CompletableFuture<String> send(String uid, Object body) {
        CompletableFuture<String> result = new CompletableFuture<>();
        Map<String, Object> message = Api.map("type", "usermsgnotify");
        if (body != null) message.put("body", body);
        boolean sent = false;
        for (Map.Entry<String, String> device : store.devices.entrySet()) {
            Client c = uid.equals(device.getValue()) ? clients.get(device.getKey()) : null;
            if (c == null) continue;
            c.waiting.add(result);
            try {
                c.write(ENCRYPTED, Api.enc(message));
                sent = true;
            } catch (Exception e) {
                c.waiting.remove(result);
            }
        }
        if (!sent) result.complete(null);
        return result.completeOnTimeout(null, 10, TimeUnit.SECONDS);
    }

    /** Reads the client's frames until it goes, and answers them. */
    private void serve(Client c) {
        String clientId = null;
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                byte[] head = new byte[8];
                in.readFully(head);
                if ((head[0] & 0xff) != 0xfe || (head[1] & 0xff) != 0xf1) break;
                int flags = head[3] & 0xff;
                byte[] body = new byte[ByteBuffer.wrap(head, 4, 4).getInt()];
                in.readFully(body);
                if ((flags & HEARTBEAT) != 0) {
                    if ((flags & ANSWER) == 0) c.write(ANSWER | HEARTBEAT, "");
                    continue;
                }
                String text = new String(body, StandardCharsets.UTF_8);
                if ((flags & ENCRYPTED) != 0) text = Api.dec(text);
                JsonObject json = new JsonParser().parse(text).getAsJsonObject();
                if ((flags & ANSWER) != 0) {
                    CompletableFuture<String> result = c.waiting.poll();
                    if (result != null) result.complete(text);
                } else if ("register".equals(json.get("type").getAsString())) {
                    clientId = json.getAsJsonObject("body").get("client_id").getAsString();
                    clients.put(clientId, c);
                    c.write(ANSWER, Api.GSON.toJson(Api.map("type", "result", "body", Api.map("status", 1, "errmsg", ""))));
                } else {
                    c.write(ANSWER, Api.GSON.toJson(Api.map("type", "result", "body", Api.map("status", 0, "errmsg", "unknown type"))));
                }
            }
        } catch (Exception gone) {
            // The client closed the connection, or sent what is no frame.
        } finally {
            if (clientId != null) clients.remove(clientId, c);
            c.waiting.forEach(r -> r.complete(null));
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
