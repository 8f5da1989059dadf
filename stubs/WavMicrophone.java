// Stand-in for the phone's microphone, a device: plays a 16-bit PCM mono WAV file to what
// AudioRecord.read(short[], ...) reads under Robolectric, starting over at its end as a steady
// sound would.

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowAudioRecord;

public class WavMicrophone implements ShadowAudioRecord.AudioRecordSource {

    private final short[] samples;
    private int next;

    public WavMicrophone(String path) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF header is 12 bytes; then come chunks of a 4-byte id, a 4-byte size and the data.
        int chunk = 12;
        while (wav.getInt(chunk) != 0x61746164) { // "data"
            chunk += 8 + wav.getInt(chunk + 4);
        }
        samples = new short[wav.getInt(chunk + 4) / 2];
        wav.position(chunk + 8);
        wav.asShortBuffer().get(samples);
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) {
            audioData[i] = samples[next];
            next = (next + 1) % samples.length;
        }
        // Fills every requested sample at once and ignores isBlocking, whereas a real
        // AudioRecord's blocking read waits until that much audio has been captured.
        return sizeInShorts;
    }
}
