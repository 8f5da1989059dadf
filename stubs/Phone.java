// Stand-in for the phone that hosts the app: starts MainActivity as the launcher does under
// Robolectric, plays the WAV named by -Dmic to its microphone, answers the permission request as
// the user would (-Danswer=allow or deny), prints what the screen shows and writes it to
// target/phone.png. Run: mvn -q test -Dtest=Phone [-Dmic=stubs/tone.wav] [-Danswer=allow]

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldedex.noisechecker.MainActivity;
import com.meldedex.noisechecker.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void run() throws Exception {
        ShadowAudioRecord.setSource(new WavMicrophone(System.getProperty("mic", "stubs/tone.wav")));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("permission request: " + String.join(", ", request.requestedPermissions)
                + " (code " + request.requestCode + ")");
        // Any answer other than exactly deny is taken as allow, including a missing or misspelt
        // one.
        boolean allow = !"deny".equals(System.getProperty("answer", "allow"));
        System.out.println("answer: " + (allow ? "allow" : "deny"));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});

        if (allow) {
            TextView led = activity.findViewById(R.id.ledview_clock_time);
            // Unlike a device, where the main looper runs by itself, the looper is idled here by
            // hand so that queued LED updates take effect before each print.
            for (int i = 1; i <= 5; i++) {
                Thread.sleep(400);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.printf("reading %d: LED shows %s dB in #%08x%n", i, led.getText(), led.getCurrentTextColor());
            }
        } else {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("started: " + intent.getAction() + " " + intent.getData());
            System.out.println("finishing: " + activity.isFinishing());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/phone.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/phone.png");
    }
}
