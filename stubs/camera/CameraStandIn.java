// Stand-in for the Wi-Fi car camera (a device, not rebuilt). A small HTTP server on loopback that
// keeps the state the app's commands change and a folder that stands for its SD card (CARDV/MOVIE,
// CARDV/PHOTO). It answers "?custom=1&cmd=N[&par=P][&str=S]" (values percent-decoded) in the XML that XML/XMLPull reads
// (a Function with Cmd, Status and, where asked, Value or String; File records), and a GET of a
// file's path with the file's bytes. Status 0 is done, non-zero refused. The app reaches it through
// Java's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=getPort()). The request line is
// read from a plain socket, as some carry backslashes (str=A:\CARDV\MOVIE\x.MOV).
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CameraStandIn {
    public static final int OK = 0, REFUSED = -1;
    /** The card's size; the free space is this less what its files take. */
    public static final long CARD_BYTES = 8L << 30;
    private static final int MODE_PHOTO = 0, MODE_MOVIE = 1;

    private final File card;
    private final ServerSocket server;
    /** Settings by command, with the highest value each takes (par), or -1 for a number (str). */
    private final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, Integer> maxima = new LinkedHashMap<Integer, Integer>();
    private int mode = MODE_MOVIE;
    private boolean liveView = true;
    private long recordingSince = -1;
    private long clockOffset = 0;
    private String ssid = "CARDV", password = "12345678";

    public CameraStandIn(File card) throws IOException {
        this.card = card;
        int[][] table = {{1002, 7, 0}, {2002, 3, 0}, {2010, 4, 1}, {2013, -1, 1450}, {2014, -1, 800},
                {2007, 1, 1}, {2004, 1, 0}, {2006, 1, 0}, {2008, 1, 1}};
        for (int[] row : table) {
            maxima.put(row[0], row[1]);
            settings.put(row[0], row[2]);
        }
        new File(card, "CARDV/MOVIE").mkdirs();
        new File(card, "CARDV/PHOTO").mkdirs();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("camera") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread("camera request") {
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Fills the card with two videos and two photos, as recording and capturing would. */
    public synchronized void makeSampleFiles() throws IOException {
        writeVideo(3);
        writeVideo(5);
        writePhoto();
        writePhoto();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            while (in.readLine().length() > 0) {
                // headers are not needed
            }
            String target = line.split(" ")[1].replaceFirst("^http://[^/]*", "");
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new LinkedHashMap<String, String>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            OutputStream out = socket.getOutputStream();
            File file = new File(card, path);
            if ("4001".equals(query.get("cmd")) && file.isFile()) {
                byte[] thumbnail = thumbnail(file);
                reply(out, thumbnail == null ? 404 : 200, "image/jpeg", thumbnail == null ? new byte[0] : thumbnail);
            } else if (query.containsKey("cmd")) {
                reply(out, 200, "text/xml", command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str"))
                        .getBytes(StandardCharsets.UTF_8));
            } else if (file.isFile()) {
                reply(out, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                reply(out, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Carries out one command and returns its reply. */
    private synchronized String command(int cmd, String par, String str) throws IOException {
        boolean recording = recordingSince >= 0;
        int p = par == null ? -1 : parseOr(par, -2);
        switch (cmd) {
        case 3001: // mode: 0 photo, 1 movie, 2 playback
            if (p < 0 || p > 2 || recording && p != mode) {
                return function(cmd, REFUSED, null);
            }
            mode = p;
            return function(cmd, OK, null);
        case 2001: // record: 1 start, 0 stop (the video is written then)
            if (p == 1) {
                if (recording || mode != MODE_MOVIE) {
                    return function(cmd, REFUSED, null);
                }
                recordingSince = now();
            } else if (p == 0) {
                if (recording) {
                    writeVideo(Math.max(1, (int) ((now() - recordingSince) / 1000)));
                    recordingSince = -1;
                }
            } else {
                return function(cmd, REFUSED, null);
            }
            return function(cmd, OK, null);
        case 2016: // seconds recorded so far, at least 1 while recording; 0 when not
            return function(cmd, OK, "<Value>" + (recording ? Math.max(1, (now() - recordingSince) / 1000) : 0) + "</Value>");
        case 2015: // live view
            if (p != 0 && p != 1) {
                return function(cmd, REFUSED, null);
            }
            liveView = p == 1;
            return function(cmd, OK, null);
        case 3014: { // current state: a Cmd/Status pair per setting
            StringBuilder state = new StringBuilder();
            for (Map.Entry<Integer, Integer> setting : settings.entrySet()) {
                state.append("<Cmd>").append(setting.getKey()).append("</Cmd>\n<Status>").append(setting.getValue()).append("</Status>\n");
            }
            state.append("<Cmd>2001</Cmd>\n<Status>").append(recording ? 1 : 0).append("</Status>\n");
            state.append("<Cmd>2015</Cmd>\n<Status>").append(liveView ? 1 : 0).append("</Status>\n");
            state.append("<Cmd>3001</Cmd>\n<Status>").append(mode).append("</Status>\n");
            return xml("<Function>\n" + state + "</Function>");
        }
        case 3016: // heartbeat
            return function(cmd, OK, null);
        case 3019: // battery, 0 (full) to 5 (charging): always full here
            return function(cmd, OK, "<Value>0</Value>");
        case 3017: // bytes free on the card
            return function(cmd, OK, "<Value>" + (CARD_BYTES - used()) + "</Value>");
        case 1001: { // capture a photo (in photo mode)
            if (mode != MODE_PHOTO || recording) {
                return function(cmd, REFUSED, null);
            }
            File photo = writePhoto();
            return function(cmd, OK, "<File>\n<NAME>" + photo.getName() + "</NAME>\n<FPATH>" + fpath(photo) + "</FPATH>\n</File>");
        }
        case 3015: { // the files on the card
            StringBuilder list = new StringBuilder("<LIST>\n");
            for (File file : files()) {
                list.append("<File>\n<NAME>").append(file.getName()).append("</NAME>\n<FPATH>").append(fpath(file))
                        .append("</FPATH>\n<SIZE>").append(file.length()).append("</SIZE>\n<TIMECODE>")
                        .append(file.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                        .append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(file.lastModified())))
                        .append("</TIME>\n<ATTR>").append(file.canWrite() ? 32 : 33).append("</ATTR>\n</File>\n");
            }
            return xml(list + "</LIST>");
        }
        case 4003: { // delete the file at an FPATH
            File file = str == null ? null : new File(card, str.replaceFirst("^A:", "").replace('\\', '/'));
            if (file == null || !file.isFile() || !file.delete()) {
                return function(cmd, REFUSED, null);
            }
            return function(cmd, OK, null);
        }
        case 4004: // format the card
            if (recording) {
                return function(cmd, REFUSED, null);
            }
            for (File file : files()) {
                file.delete();
            }
            return function(cmd, OK, null);
        case 3003: // Wi-Fi name
            if (str == null || str.isEmpty()) {
                return function(cmd, REFUSED, null);
            }
            ssid = str;
            return function(cmd, OK, null);
        case 3004: // Wi-Fi password (WPA: at least 8)
            if (str == null || str.length() < 8) {
                return function(cmd, REFUSED, null);
            }
            password = str;
            return function(cmd, OK, null);
        case 3005: // date
        case 3006: // time
            try {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now()));
                String clock = new SimpleDateFormat("HH:mm:ss").format(new Date(now()));
                String set = cmd == 3005 ? str + " " + clock : today + " " + str;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setLenient(false);
                clockOffset += format.parse(set).getTime() - now();
            } catch (ParseException e) {
                return function(cmd, REFUSED, null);
            }
            return function(cmd, OK, null);
        case 3018: // reconnect with the Wi-Fi name and password set
            return function(cmd, OK, "<String>" + ssid + "</String>");
        default:
            if (!settings.containsKey(cmd)) {
                return function(cmd, REFUSED, null);
            }
            int max = maxima.get(cmd);
            int value = max < 0 ? (str == null ? -2 : parseOr(str, -2)) : p;
            if (par == null && str == null) { // a query: the current value
                return function(cmd, OK, "<Value>" + settings.get(cmd) + "</Value>");
            }
            if (recording || value < 0 || max >= 0 && value > max) {
                return function(cmd, REFUSED, null);
            }
            settings.put(cmd, value);
            return function(cmd, OK, null);
        }
    }

    private static int parseOr(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String xml(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + body + "\n";
    }

    private static String function(int cmd, int status, String more) {
        return xml("<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + (more == null ? "" : more + "\n")
                + "</Function>");
    }

    /** The camera's clock, as set by the date and time commands. */
    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private File[] files() {
        File[] movies = new File(card, "CARDV/MOVIE").listFiles(), photos = new File(card, "CARDV/PHOTO").listFiles();
        File[] all = new File[movies.length + photos.length];
        System.arraycopy(movies, 0, all, 0, movies.length);
        System.arraycopy(photos, 0, all, movies.length, photos.length);
        Arrays.sort(all);
        return all;
    }

    private long used() {
        long used = 0;
        for (File file : files()) {
            used += file.length();
        }
        return used;
    }

    private static String fpath(File file) {
        return "A:\\CARDV\\" + file.getParentFile().getName() + "\\" + file.getName();
    }

    private File newFile(String folder, String extension) {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date(now()));
        File file = new File(card, "CARDV/" + folder + "/" + name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(card, "CARDV/" + folder + "/" + name + "_" + i + extension);
        }
        return file;
    }

    /** A video of so many seconds: 400 KB a second of recorded data. */
    private File writeVideo(int seconds) throws IOException {
        File video = newFile("MOVIE", ".MOV");
        RandomAccessFile data = new RandomAccessFile(video, "rw");
        data.setLength(seconds * 400_000L);
        data.close();
        video.setLastModified(now());
        return video;
    }

    /** A 640x480 photo, a different colour for each, as the camera's sensor sees it. */
    private File writePhoto() throws IOException {
        File photo = newFile("PHOTO", ".JPG");
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((now() % 360) / 360f, 0.6f, 0.8f));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ImageIO.write(image, "jpg", photo);
        photo.setLastModified(now());
        return photo;
    }

    /** A 160x120 copy of a photo; a video has no frame to show here. */
    private static byte[] thumbnail(File file) throws IOException {
        BufferedImage image = file.getName().endsWith(".JPG") ? ImageIO.read(file) : null;
        if (image == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, 160, 120, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }
}
