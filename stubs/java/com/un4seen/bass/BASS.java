// Stand-in for the BASS audio library (com.un4seen.bass.BASS, native libbass.so), which is not served here.
// Plain Java, no native code: it keeps the real channel state for the calls the app makes. A stream really
// opens its URL (HttpURLConnection, "Icy-MetaData: 1") and a reader thread consumes it, parsing ICY metadata
// (META tags and syncs). There is no decoder: playback time runs on the clock against the downloaded data
// (bitrate from "icy-br", else 128 kbps; output 44100 Hz stereo 16-bit), levels read as silence, STALL fires
// when the buffer runs dry, DOWNLOAD when the download ends and END when a finished download has been played.
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BASS {

    public static final int BASS_ERROR_ALREADY = 14;

    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;
    /**
     * This stub stores BASS_CONFIG_NET_PLAYLIST but never reads it, so a PLS or M3U url is not
     * expanded; in real BASS, with the option on, BASS_StreamCreateURL follows the playlist to the
     * stream it lists.
     */
    public static final int BASS_CONFIG_NET_PLAYLIST = 21;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    private static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_STALL = 6;
    public static final int BASS_SYNC_DOWNLOAD = 7;
    /**
     * BASS_SYNC_OGG_CHANGE can be set but is never fired here, whereas BASS fires it when a
     * chained Ogg stream starts a new logical stream; BASS_TAG_OGG likewise always gives null with
     * BASS_ERROR_NOTAVAIL in this stub.
     */
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_TAG_OGG = 2;
    public static final int BASS_TAG_META = 5;

    public static final int BASS_POS_BYTE = 0;

    private static final int BASS_OK = 0;
    private static final int BASS_ERROR_FILEOPEN = 2;
    private static final int BASS_ERROR_HANDLE = 5;
    private static final int BASS_ERROR_POSITION = 7;
    private static final int BASS_ERROR_INIT = 8;
    private static final int BASS_ERROR_ILLPARAM = 20;
    private static final int BASS_ERROR_NOPLAY = 24;
    private static final int BASS_ERROR_NOTAVAIL = 37;
    private static final int BASS_ERROR_TIMEOUT = 40;
    private static final int BASS_ERROR_FILEFORM = 41;

    private static final int BASS_CONFIG_NET_TIMEOUT = 11;
    private static final int BASS_CONFIG_NET_PREBUF_WAIT = 60;
    private static final int BASS_STREAM_AUTOFREE = 0x40000;
    private static final int BASS_STREAM_BLOCK = 0x100000;
    private static final int BASS_CTYPE_STREAM_OGG = 0x10002;
    private static final int BASS_CTYPE_STREAM_MP3 = 0x10005;

    private static final int FREQ = 44100;
    private static final int BYTES_PER_SECOND = FREQ * 4;
    private static final int UPDATE_PERIOD = 100;

    public static class BASS_CHANNELINFO {
        public int freq;
        public int chans;
        public int flags;
        public int ctype;
        public int origres;
        public int plugin;
        public int sample;
        public String filename;
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    private static final ThreadLocal<Integer> errorCode = ThreadLocal.withInitial(() -> BASS_OK);
    private static final Map<Integer, Object> config = new ConcurrentHashMap<>();
    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final Map<String, Integer> plugins = new HashMap<>();
    private static int nextHandle = 1;
    private static boolean initialized;

    static {
        config.put(BASS_CONFIG_NET_TIMEOUT, 5000);
        config.put(BASS_CONFIG_NET_BUFFER, 5000);
        config.put(BASS_CONFIG_NET_PREBUF, 75);
        config.put(BASS_CONFIG_NET_PREBUF_WAIT, 1);
        config.put(BASS_CONFIG_NET_AGENT, "BASS/2.4");
    }

    private static class Sync {
        final int handle;
        final int type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    private static class Channel {
        final int handle;
        final String url;
        final int flags;
        final DOWNLOADPROC downloadProc;
        final Object user;
        final ArrayList<Sync> syncs = new ArrayList<>();
        HttpURLConnection connection;
        int ctype;
        int bytesPerSecondIn; // compressed data rate
        long contentLength = -1;
        long downloaded; // audio bytes, ICY metadata excluded
        boolean downloadDone;
        int downloadError = BASS_OK;
        String meta;
        int state = BASS_ACTIVE_STOPPED;
        double played; // seconds
        long lastTick;
        boolean freed;

        Channel(int handle, String url, int flags, DOWNLOADPROC downloadProc, Object user) {
            this.handle = handle;
            this.url = url;
            this.flags = flags;
            this.downloadProc = downloadProc;
            this.user = user;
        }

        synchronized double downloadedSeconds() {
            return (double) downloaded / bytesPerSecondIn;
        }

        double prebufSeconds() {
            return (Integer) config.get(BASS_CONFIG_NET_BUFFER) / 1000.0 * (Integer) config.get(BASS_CONFIG_NET_PREBUF) / 100.0;
        }
    }

    private static boolean error(int code) {
        errorCode.set(code);
        return code == BASS_OK;
    }

    private static Channel channel(int handle) {
        Channel channel = channels.get(handle);
        error(channel == null ? BASS_ERROR_HANDLE : BASS_OK);
        return channel;
    }

    private static void fire(Channel channel, int type, int data) {
        ArrayList<Sync> syncs;
        synchronized (channel) {
            syncs = new ArrayList<>(channel.syncs);
        }
        for (Sync sync : syncs) {
            if (sync.type == type) {
                sync.proc.SYNCPROC(sync.handle, channel.handle, data, sync.user);
            }
        }
    }

    public static int BASS_ErrorGetCode() {
        return errorCode.get();
    }

    /**
     * device, freq and flags are ignored: no output device is opened and every channel reports
     * 44100 Hz, whereas BASS_Init opens the given device at the given output rate.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            return error(BASS_ERROR_ALREADY);
        }
        initialized = true;
        Thread updateThread = new Thread(BASS::update, "BASS update");
        updateThread.setDaemon(true);
        updateThread.start();
        return error(BASS_OK);
    }

    /**
     * Any option and value are stored and reported as a success, whereas BASS fails on an option
     * it does not support.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return error(BASS_OK);
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        config.put(option, value);
        return error(BASS_OK);
    }

    // HTTPS is done by HttpURLConnection, so the SSL add-on is built in; no other add-on (HLS...) exists here.
    public static synchronized int BASS_PluginLoad(String file, int flags) {
        if (!file.equals("libbass_ssl.so")) {
            error(BASS_ERROR_FILEOPEN);
            return 0;
        }
        if (!plugins.containsKey(file)) {
            plugins.put(file, nextHandle++);
        }
        error(BASS_OK);
        return plugins.get(file);
    }

    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        if (!initialized) {
            error(BASS_ERROR_INIT);
            return 0;
        }
        int timeout = (Integer) config.get(BASS_CONFIG_NET_TIMEOUT);
        HttpURLConnection connection;
        InputStream in;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("User-Agent", String.valueOf(config.get(BASS_CONFIG_NET_AGENT)));
            connection.setRequestProperty("Icy-MetaData", "1");
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                error(BASS_ERROR_FILEOPEN);
                return 0;
            }
            in = connection.getInputStream();
        } catch (SocketTimeoutException e) {
            error(BASS_ERROR_TIMEOUT);
            return 0;
        } catch (IOException | ClassCastException e) {
            error(BASS_ERROR_FILEOPEN);
            return 0;
        }
        // The format comes from the Content-Type header alone: "ogg" in the type gives the Ogg
        // type, anything else MP3, and a missing type is let through. BASS instead identifies the
        // format from the stream data and fails with BASS_ERROR_FILEFORM when it cannot.
        String type = connection.getContentType() == null ? "" : connection.getContentType().toLowerCase();
        if (!(type.isEmpty() || type.startsWith("audio/") || type.startsWith("application/ogg") || type.startsWith("application/octet-stream"))) {
            connection.disconnect();
            error(BASS_ERROR_FILEFORM);
            return 0;
        }

        Channel channel;
        synchronized (BASS.class) {
            channel = new Channel(nextHandle++, url, flags, proc, user);
        }
        channel.connection = connection;
        channel.ctype = type.contains("ogg") ? BASS_CTYPE_STREAM_OGG : BASS_CTYPE_STREAM_MP3;
        String bitrate = connection.getHeaderField("icy-br");
        channel.bytesPerSecondIn = (bitrate != null ? Integer.parseInt(bitrate.split(",")[0].trim()) : 128) * 1000 / 8;
        channel.contentLength = connection.getContentLengthLong();
        int metaint = connection.getHeaderFieldInt("icy-metaint", 0);
        channels.put(channel.handle, channel);
        Thread reader = new Thread(() -> read(channel, in, metaint), "BASS reader " + channel.handle);
        reader.setDaemon(true);
        reader.start();

        // with NET_PREBUF_WAIT the call returns once the pre-buffering is done
        synchronized (channel) {
            while (!channel.downloadDone && !channel.freed && (Integer) config.get(BASS_CONFIG_NET_PREBUF_WAIT) != 0
                    && channel.downloadedSeconds() < channel.prebufSeconds()) {
                try {
                    channel.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (channel.downloadDone && channel.downloaded == 0) {
                channels.remove(channel.handle);
                error(channel.downloadError != BASS_OK ? channel.downloadError : BASS_ERROR_FILEFORM);
                return 0;
            }
        }
        error(BASS_OK);
        return channel.handle;
    }

    private static void read(Channel channel, InputStream stream, int metaint) {
        DataInputStream in = new DataInputStream(stream);
        byte[] buffer = new byte[8192];
        int untilMeta = metaint;
        try {
            while (!channel.freed) {
                // a BLOCK stream keeps no more than NET_BUFFER of data ahead of playback
                while ((channel.flags & BASS_STREAM_BLOCK) != 0 && !channel.freed
                        && channel.downloadedSeconds() - channel.played > (Integer) config.get(BASS_CONFIG_NET_BUFFER) / 1000.0) {
                    Thread.sleep(UPDATE_PERIOD);
                }
                int length = in.read(buffer, 0, metaint > 0 ? Math.min(buffer.length, untilMeta) : buffer.length);
                if (length < 0) {
                    break;
                }
                if (channel.downloadProc != null) {
                    channel.downloadProc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, length), length, channel.user);
                }
                synchronized (channel) {
                    channel.downloaded += length;
                    channel.notifyAll();
                }
                if (metaint > 0 && (untilMeta -= length) == 0) {
                    byte[] meta = new byte[in.readUnsignedByte() * 16];
                    in.readFully(meta);
                    untilMeta = metaint;
                    if (meta.length > 0) {
                        synchronized (channel) {
                            channel.meta = new String(meta, StandardCharsets.UTF_8).trim();
                        }
                        fire(channel, BASS_SYNC_META, 0);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            channel.downloadError = BASS_ERROR_TIMEOUT;
        } catch (IOException e) {
            channel.downloadError = BASS_ERROR_FILEOPEN;
        } catch (InterruptedException e) {
            // freed
        }
        channel.connection.disconnect();
        synchronized (channel) {
            channel.downloadDone = true;
            channel.notifyAll();
        }
        if (!channel.freed) {
            if (channel.downloadProc != null) {
                channel.downloadProc.DOWNLOADPROC(null, 0, channel.user);
            }
            fire(channel, BASS_SYNC_DOWNLOAD, 0);
        }
    }

    // the playback clock, like BASS's update thread
    private static void update() {
        while (true) {
            try {
                Thread.sleep(UPDATE_PERIOD);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            for (Channel channel : channels.values()) {
                int event = -1;
                int data = 0;
                synchronized (channel) {
                    double available = channel.downloadedSeconds();
                    if (channel.state == BASS_ACTIVE_PLAYING) {
                        channel.played += (now - channel.lastTick) / 1000.0;
                        if (channel.played >= available) {
                            channel.played = available;
                            if (channel.downloadDone) {
                                channel.state = BASS_ACTIVE_STOPPED;
                                event = BASS_SYNC_END;
                            } else {
                                channel.state = BASS_ACTIVE_STALLED;
                                event = BASS_SYNC_STALL;
                            }
                        }
                    } else if (channel.state == BASS_ACTIVE_STALLED
                            && (channel.downloadDone || available - channel.played >= channel.prebufSeconds())) {
                        channel.state = BASS_ACTIVE_PLAYING;
                        event = BASS_SYNC_STALL;
                        data = 1;
                    }
                    channel.lastTick = now;
                }
                if (event != -1) {
                    fire(channel, event, data);
                }
                if (event == BASS_SYNC_END && (channel.flags & BASS_STREAM_AUTOFREE) != 0) {
                    BASS_StreamFree(channel.handle);
                }
            }
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return error(BASS_ERROR_HANDLE);
        }
        synchronized (channel) {
            channel.freed = true;
            channel.state = BASS_ACTIVE_STOPPED;
            channel.notifyAll();
        }
        channel.connection.disconnect();
        return error(BASS_OK);
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        // Always 44100 Hz stereo, the fixed output format of this stub, whereas BASS reports the
        // stream's own sample rate and channel count.
        info.freq = FREQ;
        info.chans = 2;
        info.flags = channel.flags;
        info.ctype = channel.ctype;
        info.origres = 0;
        info.plugin = 0;
        info.sample = 0;
        info.filename = channel.url;
        return true;
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channel(handle);
        if (channel == null) {
            return 0;
        }
        synchronized (BASS.class) {
            // param is ignored, and fire matches a sync only when its type equals the event
            // exactly, so a type that carries flag bits such as BASS_SYNC_ONETIME or
            // BASS_SYNC_MIXTIME never fires here, whereas BASS accepts those flags.
            Sync sync = new Sync(nextHandle++, type, proc, user);
            synchronized (channel) {
                channel.syncs.add(sync);
            }
            return sync.handle;
        }
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        synchronized (channel) {
            if (restart || channel.downloadDone && channel.played >= channel.downloadedSeconds()) {
                channel.played = 0;
            }
            if (channel.state == BASS_ACTIVE_STOPPED || channel.state == BASS_ACTIVE_PAUSED) {
                channel.state = channel.downloadedSeconds() > channel.played ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STALLED;
                channel.lastTick = System.currentTimeMillis();
            }
        }
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        synchronized (channel) {
            if (channel.state == BASS_ACTIVE_PAUSED) {
                return error(BASS_ERROR_ALREADY);
            }
            if (channel.state == BASS_ACTIVE_STOPPED) {
                return error(BASS_ERROR_NOPLAY);
            }
            channel.state = BASS_ACTIVE_PAUSED;
        }
        return true;
    }

    public static boolean BASS_ChannelStop(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        synchronized (channel) {
            channel.state = BASS_ACTIVE_STOPPED;
        }
        if ((channel.flags & BASS_STREAM_AUTOFREE) != 0) {
            BASS_StreamFree(handle);
        }
        return error(BASS_OK);
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return BASS_ACTIVE_STOPPED;
        }
        synchronized (channel) {
            return channel.state;
        }
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel channel = channel(handle);
        if (channel == null) {
            return null;
        }
        synchronized (channel) {
            if (tags == BASS_TAG_META && channel.meta != null) {
                return channel.meta;
            }
        }
        error(BASS_ERROR_NOTAVAIL);
        return null;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = channel(handle);
        if (channel == null) {
            return -1;
        }
        synchronized (channel) {
            if (mode != BASS_POS_BYTE || (channel.flags & BASS_STREAM_BLOCK) != 0 || channel.contentLength < 0 && !channel.downloadDone) {
                error(BASS_ERROR_NOTAVAIL);
                return -1;
            }
            long length = channel.downloadDone ? channel.downloaded : channel.contentLength;
            return (long) ((double) length / channel.bytesPerSecondIn * FREQ) * 4;
        }
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channel(handle);
        if (channel == null) {
            return -1;
        }
        if (mode != BASS_POS_BYTE) {
            error(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        synchronized (channel) {
            return (long) (channel.played * FREQ) * 4;
        }
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if (mode != BASS_POS_BYTE || (channel.flags & BASS_STREAM_BLOCK) != 0) {
            return error(BASS_ERROR_NOTAVAIL);
        }
        synchronized (channel) {
            double seconds = (double) pos / BYTES_PER_SECOND;
            if (pos < 0 || seconds > channel.downloadedSeconds()) {
                return error(BASS_ERROR_POSITION);
            }
            channel.played = seconds;
        }
        return true;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        if (channel(handle) == null) {
            return -1;
        }
        if (pos < 0) {
            error(BASS_ERROR_ILLPARAM);
            return -1;
        }
        // Uses a fixed 176,400 bytes per second (44100 Hz × 2 channels × 2 bytes) for every
        // channel, so 352,800 bytes are 2.0 s; BASS converts with the channel's own sample format.
        return (double) pos / BYTES_PER_SECOND;
    }

    // no decoder: a playing channel is silent
    public static boolean BASS_ChannelGetLevelEx(int handle, float[] levels, float length, int flags) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        synchronized (channel) {
            if (channel.state != BASS_ACTIVE_PLAYING) {
                return error(BASS_ERROR_NOPLAY);
            }
        }
        // length and flags are ignored and every element is set to 0, whereas BASS measures the
        // requested span of decoded sample data.
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 0;
        }
        return true;
    }
}
