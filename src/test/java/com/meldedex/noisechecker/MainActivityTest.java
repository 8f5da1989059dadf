/*
 * Drives MainActivity under Robolectric through launch, the microphone permission answer,
 * recording across stop and start, a microphone that fails to initialize, and refusal. A fake
 * audio source fills every read with the amplitude field. A test can therefore set a constant
 * level and then pump the main looper until the LED text matches. The request code 1000 and
 * RECORD_AUDIO must match what the activity asks for, because a result with any other code is
 * handled like a denial.
 */
package com.meldedex.noisechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The only permission the activity requests; it is used both to check the activity's request
     * and to fake the answer.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};

    /** The sample value that the microphone gives for every sample. */
    private volatile short amplitude;

    private MainActivity allowedActivity() {
        // The source is static Robolectric state, so it must be set before the recorder first
        // reads. It ignores isBlocking and always returns the full size, so every read is a buffer
        // of identical samples.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, amplitude);
                return sizeInShorts;
            }
        });
        // setup() runs the activity through create, start and resume. The grant with code 1000 is
        // then delivered by hand, since Robolectric shows no permission dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1000, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /** Lets the main looper run until the LED shows the text, and returns the LED's colour. */
    private int awaitLed(MainActivity activity, String text) throws InterruptedException {
        TextView led = activity.findViewById(R.id.ledview_clock_time);
        // Up to 250 rounds of 20 ms, about five seconds. The sleep gives the recording side time
        // to produce a reading, and idle() runs any LED update queued on the main looper.
        for (int i = 0; i < 250 && !text.equals(led.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Repeated after the loop so that a timeout fails with the last text the LED showed.
        assertEquals(text, led.getText().toString());
        return led.getCurrentTextColor();
    }

    @Test
    public void launchShowsTheMeterAndAsksForTheMicrophone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.ledview));
        assertNotNull(activity.findViewById(R.id.sound));
        assertNotNull(activity.findViewById(R.id.watchview));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(Arrays.asList(AUDIO), Arrays.asList(request.requestedPermissions));
    }

    /** A constant amplitude A reads 20·log10(A) dB, truncated; the colour changes at 70 and 85. */
    @Test
    public void allowShowsDecibelsGreenBelow70YellowBelow85ThenRed() throws InterruptedException {
        MainActivity activity = allowedActivity();

        // 3162 gives 20·log10(3162) ≈ 69.9997, truncated to 69 and still green; 3163 gives ≈
        // 70.0025, the first value shown as 70 and in yellow.
        amplitude = 3162;
        assertEquals(0xff00ff00, awaitLed(activity, "69"));
        amplitude = 3163;
        assertEquals(0xffffff00, awaitLed(activity, "70"));
        // The 85 dB boundary lies at amplitude 10^4.25 ≈ 17782.8, so 17782 shows 84 in yellow and
        // 17783 shows 85 in red.
        amplitude = 17782;
        assertEquals(0xffffff00, awaitLed(activity, "84"));
        amplitude = 17783;
        assertEquals(0xffff0000, awaitLed(activity, "85"));
    }

    @Test
    public void grantedMicrophoneRecordsWithoutARequestUntilStopAndAgainAfterStart() throws InterruptedException {
        // Granting beforehand lets the activity record straight from setup without asking, which
        // the null last request confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.SoundRecorder first = controller.get().recorder;
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertTrue(first.recording);

        controller.pause().stop();
        // audioRecord is not necessarily cleared by the time stop() returns, so this polls for up
        // to about two seconds.
        for (int i = 0; i < 100 && first.audioRecord != null; i++) {
            Thread.sleep(20);
        }
        assertNull(first.audioRecord);

        controller.start();
        assertTrue(controller.get().recorder.recording);
    }

    /** A microphone that another app holds: the recorder fails to initialize. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * Robolectric matches shadow methods by name and parameter types, so these signatures must
         * follow AudioRecord's native methods for the SDK under test. A non-error minimum buffer
         * size lets construction go on to native setup.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 22050;
        }

        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int audioFormat, int bufferSize, int[] session, Parcel attribution, long nativeRecorder, int maxHistoryMs, int halFlags) {
            // ERROR from native setup leaves the AudioRecord uninitialized, so the activity must
            // not report that it is recording.
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneStartsNoRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.recorder.recording);
    }

    @Test
    public void denialOrAnotherRequestCodeOpensTheAppSettingsAndFinishes() {
        // Each row holds a request code and a result: a denial with the right code, and a grant
        // with an unknown code. Both must lead to the settings screen.
        int[][] results = {{1000, PackageManager.PERMISSION_DENIED}, {7, PackageManager.PERMISSION_GRANTED}};
        for (int[] result : results) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onRequestPermissionsResult(result[0], AUDIO, new int[]{result[1]});

            assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
            // The settings screen is opened for this app's own package through a package: URI.
            assertEquals("package:com.meldedex.noisechecker", intent.getDataString());
            assertTrue(activity.isFinishing());
        }
    }
}
