/*
 * Runs one launch of the app under Robolectric and saves a picture of the screen it reaches. The
 * activity goes through create, start, resume and visible. The service intent it started is then
 * read back and used to build the service, and each binding the activity opened is handed that
 * service's binder by hand. Only after the main looper has idled is the decor view drawn into a
 * bitmap of the screen's size and written out as a PNG.
 */
package carbone.software.application.privatelifedefender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher activity, then the
 * service that it starts and binds. The screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher
{
	@Test
	public void launch() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = shadowOf(application).getNextStartedService();
		CallRecordingService service = Robolectric.buildService(CallRecordingService.class, serviceIntent).create().startCommand(0, 1).get();
		// Android connects the activity's binding once the service exists.
		for (ServiceConnection connection : shadowOf(application).getBoundServiceConnections())
			connection.onServiceConnected(serviceIntent.getComponent(), service.onBind(serviceIntent));
		// Runs the work that the connection callbacks posted, so the drawn screen already shows
		// what the service delivered.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must exist for the stream to open, and the stream is closed even if
		// compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
