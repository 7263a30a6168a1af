package de.drasabex.mrrecord.android.player.httpstream;

import android.app.ProgressDialog;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import de.drasabex.mrrecord.android.player.stream.MetadataInputStream;
import de.drasabex.mrrecord.android.ui.dialogs.WaitDialog;
import de.drasabex.radio.StoppableThread;
import de.drasabex.radio.Utils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Serves the stream over local HTTP and keeps a byte backlog in pending, so a recording starts
 * with bytes buffered before startRecording.
 */
public class StreamRecorder extends StoppableThread implements RecordSink {

    private NanoHTTPD server;

    public class RecordServer extends NanoHTTPD {

        public RecordServer() {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Every request reads the same metadataStream, and that reading drives onChunk and so
            // the recording. Reading and recording are synchronized, so a second request or a
            // start or stop of the recording meanwhile cannot mix up buffer, backlog and state.
            Response res = new Response(Response.Status.OK, "audio/mpeg", metadataStream);
            res.setChunkedTransfer(true);
            return res;
        }
    }

    private final int port;
    private MetadataInputStream metadataStream;
    private Mp3FileStream recordStream;
    private RecordState state;
    private boolean pollingProgress;
    private WaitDialog progress;

    private int lastProgress;
    private LinkedList<Byte> pending;
    private int delayBytes;

    public StreamRecorder(MetadataInputStream metadataStream, int port, WaitDialog progress) {

        this.metadataStream = metadataStream;
        this.port = port;
        this.progress = progress;

        this.recordStream = null;
        this.state = RecordState.STOP;
        this.pollingProgress = true;
        this.server = null;
        this.lastProgress = 0;

        this.pending = new LinkedList<Byte>();
        this.delayBytes = 0;

        this.metadataStream.setSink(this);
    }

    /**
     * Afterwards metadataStream is null, so nothing may read from it again.
     */
    @Override
    public void requestStop() {
        super.requestStop();

        try {
            // A file that waits for the next chunk to be finished is finished before the stream
            // closes, since no chunk follows.
            if (state == RecordState.TOCLOSE)
                onChunk(new byte[0]);
            metadataStream.close();
            metadataStream = null;

            if (this.server != null)
                this.server.stop();

        } catch (IOException e) {
            Log.d(this.getClass().getName(), "Exception occoured.", e);
        }
    }

    public synchronized void startRecording(File file) throws IOException {
        // A second call while recording is ignored and keeps the current file.
        if (state == RecordState.REC)
            return;
        // A file that waits for the next chunk to be finished is finished now.
        if (state == RecordState.TOCLOSE)
            onChunk(new byte[0]);

        this.recordStream = new Mp3FileStream(file);
        this.state = RecordState.REC;
    }

    @Override
    public synchronized void finish(byte[] chunk) {

        if (this.state == RecordState.REC) {
            // At end of stream the whole backlog is drained into the file.
            byte[] backlog = new byte[pending.size()];

            try {
                for (int i = 0; i < backlog.length; i++) {
                    backlog[i] = pending.poll();
                }
            } catch (NullPointerException ignored) {}

            this.recordStream.finish(backlog);
        }
    }

    @Override
    public synchronized void onChunk(byte[] chunk) throws IOException {

        // Every chunk is queued first. While recording, the chunk is refilled from the oldest
        // queued bytes, so the file lags the live stream by the backlog length.
        for (byte b: chunk) {

            this.pending.add(b);
        }

        if (this.state == RecordState.REC) {
            try {
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = pending.poll();
                }
                this.recordStream.write(chunk);

            } catch (NullPointerException ignored) {}

        } else if (this.state == RecordState.TOCLOSE) {
            // On stop only the older half of the backlog is written, and finish looks for a frame
            // sync to end on.
            byte[] olderHalf = new byte[pending.size() / 2];

            try {
                for (int i = 0; i < olderHalf.length; i++) {
                    olderHalf[i] = pending.poll();
                }
            } catch (NullPointerException ignored) {}

            this.recordStream.finish(olderHalf);

            this.recordStream = null;
            this.state = RecordState.STOP;
        }

        // Trims the backlog to lastProgress + delayBytes bytes, oldest first. With lastProgress
        // 100000 and delayBytes 0, 100000 bytes remain.
        while (pending.size() - delayBytes > lastProgress) {
            pending.poll();
        }
    }

    public synchronized void stopRecording() {
        // Without a recording there is no file to finish.
        if (this.state != RecordState.REC)
            return;

        // Change state here, so onChunk can finish
        // the record file after it is done
        // with the last write.
        this.state = RecordState.TOCLOSE;

        // If thread is not running, we can close stream ourself.
        if (!this.isRunning()) {
            try {
                this.recordStream.close();
            } catch (Exception e) {
                Log.d(getClass().getName(), "Closing record file after thread stop failed");
            }
        }
    }

    public synchronized boolean isRecording() {
        return state == RecordState.REC;
    }

    /**
     * Ends the run loop without closing the stream or stopping the server, unlike requestStop.
     */
    public void terminate() {
        this.pollingProgress = false;
    }


    @Override
    public void run() {

        try {
            this.server = new RecordServer();
            server.start();

            // Polls every 100 ms, copying the stream's fill level into lastProgress and the
            // dialog.
            while (isRunning() && this.pollingProgress) {

                if (this.pollingProgress) {
                    lastProgress = metadataStream.getAudioBytes();
                    if (progress.getDialog() != null) {
                        ((ProgressDialog)progress.getDialog()).setProgress(lastProgress);
                    }
                }

                Utils.sleep(100);
            }

            // Only after the loop ends does a progress above 100000 raise the backlog limit by
            // 60000.
            if (lastProgress > 100000) {
                delayBytes = 60000;
            }

        } catch (IOException e) {
            Log.w(getClass().getName(), "Exception occoured.", e);
        }
    }
}
