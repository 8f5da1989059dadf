/*
 * Shows a live loudness reading from the microphone. SoundRecorder reads 16-bit mono PCM on a
 * worker thread and turns each block into 10·log10 of its mean square. It stores the result as a
 * string in volumeText and posts message 1. The main-thread handler then pushes that value into
 * the LEDView text, the WatchView needle and a colour band. Before recording can start,
 * RECORD_AUDIO must be granted: on Android M and later, with a target of M or later, it is
 * requested at runtime. The worker runs until its recording flag is cleared in onStop, and onStart
 * then begins a fresh SoundRecorder.
 */
package com.meldedex.noisechecker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private LEDView ledView;
    private WatchView watchView;
    TextView soundView;
    SoundRecorder recorder;
    String volumeText;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. Here
     * that is the activity's main thread, so the worker thread can update views only through this
     * handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // volumeText is read when the message is handled, not when it was posted, so
                    // the latest value written by the worker is shown.
                    ledView.setText(volumeText);
                    watchView.setNumber(Integer.valueOf(volumeText));
                    // Colour bands: 65 is green, 70 to 84 are yellow, and 85 or more are red.
                    if (Integer.valueOf(volumeText) < 70) {
                        ledView.setColor(0xff00ff00);
                    } else if (Integer.valueOf(volumeText) < 85) {
                        ledView.setColor(0xffffff00);
                    } else {
                        ledView.setColor(0xffff0000);
                    }
                    break;
            }
        }

    };

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAudioPermission(){
        // Collects only the permissions still missing. An empty list starts recording at once,
        // otherwise the system dialog is opened with request code 1000, which
        // onRequestPermissionsResult checks.
        List<String> permissionsList = new ArrayList<>();

        //录音
        if (!hasPermission(this, Manifest.permission.RECORD_AUDIO))
            permissionsList.add(Manifest.permission.RECORD_AUDIO);

        if (permissionsList.size() == 0)
            recorder.start();
        else
            requestPermissions(permissionsList.toArray(new String[0]), 1000);
    }

    /**
     * Calls checkSelfPermission by reflection when SDK is M or later. On older devices, or if the
     * reflective call throws, it reports the permission as held.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Method checkSelfMethod = Context.class.getMethod("checkSelfPermission", String.class);
                return (int) checkSelfMethod.invoke(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns true unless an entry is PERMISSION_DENIED, so an empty result array counts as
     * granted.
     */
    private boolean allPermissionsGranted(int[] grantResults){
        for (int p : grantResults){
            if (p == PackageManager.PERMISSION_DENIED)
                return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            ledView = findViewById(R.id.ledview);
            watchView = findViewById(R.id.watchview);
            recorder = new SoundRecorder();
            // Runtime requests apply only when both the device and the app's target SDK are M or
            // later; otherwise the permission comes from the manifest and recording starts
            // directly.
            int targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
                requestAudioPermission();
            } else {
                recorder.start();
            }
            soundView = findViewById(R.id.sound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denied entry, takes the else path: a toast, the app's
        // settings page, then this activity finishes.
        if (requestCode==1000 && allPermissionsGranted(grantResults)){
            recorder.start();
        }
        else{
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: scheme plus this package name makes ACTION_APPLICATION_DETAILS_SETTINGS
            // open this app's own page.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back after onStop, recording starts again with a new recorder, as the old
        // thread may still be finishing with its own.
        if (!recorder.recording && hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            recorder = new SoundRecorder();
            recorder.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The recording thread ends within about 400 ms and releases the microphone.
        recorder.recording = false;
    }

    /**
     * Owns one recording session. The recording flag is written by the main thread (start, onStop)
     * and read by the worker loop, and clearing it is the only way the loop ends.
     */
    public class SoundRecorder {
        boolean recording;
        AudioRecord audioRecord;
        final int sampleRate = 44100;
        /**
         * getMinBufferSize returns bytes; four times that is passed to AudioRecord as its internal
         * buffer size.
         */
        final int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4;//缓冲区的大小（字节）
        /**
         * Used only as the monitor for the timed wait between readings.
         */
        Object lock = new Object();

        public void start() {

            if (recording) {
                Log.e("AudioRecord", "还在录着呢");
                return;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // If the AudioRecord cannot initialise, it is released and recording stays false, so a
            // later onStart with permission may try again.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e("sound", "mAudioRecord初始化失败");
                audioRecord.release();
                return;
            }
            // The flag is set before the thread starts, so an onStop that clears it at any point
            // is seen by the loop's next check.
            recording = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    audioRecord.startRecording();
                    // The short array has as many elements as bufferSize has bytes, and read asks
                    // for up to that many samples.
                    short[] buffer = new short[bufferSize];
                    while (recording) {
                        //r是实际读取的数据长度
                        int r = audioRecord.read(buffer, 0, bufferSize);
                        long v = 0;
                        // 将 buffer 内容取出，进行平方和运算
                        for (int i = 0; i < r; i++) {
                            // A sample is at most 32768 in magnitude, so one square is at most
                            // 2^30 and fits an int; the running sum is kept in a long.
                            v += buffer[i] * buffer[i];
                        }
                        // 平方和除以数据总长度，得到音量大小
                        double mean = v / ((double) r);
                        // Example: if every sample is ±1000, the mean square is 1,000,000, log10
                        // gives 6, and volume is 60.
                        double volume = 10 * Math.log10(mean);
                        Log.e("AudioRecord", "分贝值:" + volume);
                        // A failed read (r <= 0) is not shown.
                        if (r > 0) {
                            // The cast truncates, so 59.9 shows as 59. An all-zero block gives
                            // log10(0) = -Infinity, which the cast turns into Integer.MIN_VALUE.
                            volumeText = String.valueOf((int) volume);
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                        // 每次采样后等待约400毫秒
                        synchronized (lock) {
                            try {
                                // A timed wait needs the monitor of lock held, hence the
                                // synchronized block. It pauses the loop for up to 400 ms between
                                // readings.
                                lock.wait(400);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // These steps run on the worker only after the loop ends, so the microphone is
                    // released by the thread that used it.
                    audioRecord.stop();
                    audioRecord.release();//释放资源
                    audioRecord = null;
                }

            }).start();
        }

    }

}
