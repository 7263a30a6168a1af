/*
 * Callback that receives each metadata block as plain text, with markup removed.
 */
package de.drasabex.mrrecord.android.player.stream;

public interface MetadataListener {
    void onMetadata(String metadata);
}
