package de.drasabex.mrrecord.android.player.httpstream;

/**
 * These states are used by the recording thread.<br />
 * <table border="0" align="left">
 * <tr><td><b>STOP</b></td><td>No recording in progress</td></tr>
 * <tr><td><b>REC</b></td><td>Recording in progress</td></tr>
 * <tr><td><b>TOCLOSE</b></td><td>Recording in progress, stop requested</td></tr>
 * </table>
 * <br />
 *
 */
public enum RecordState {
    /**
     * TOCLOSE becomes STOP on the next onChunk, after the file is finished.
     */
    REC, STOP, TOCLOSE;
}
