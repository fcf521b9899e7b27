/*
 * Launches the login activity through AppTestBase's start helper and asserts that six of its
 * controls are shown: email, password, login, social login, sign-up and forgotten password. It
 * then draws the window's root view into a bitmap and writes it out as login.png.
 */
package com.gardebex.prtripsland_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gardebex.prtripsland_android.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The app's start: the launcher activity under Robolectric against the stub server. Writes a
 * screenshot of the first screen to target/screens/ (the README's start command runs this class).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        for (int id : new int[]{R.id.etEmail, R.id.etPassword, R.id.btnLogin, R.id.btnLoginFacebook, R.id.btnSignUp, R.id.tvForgetPassword}) {
            assertTrue(login.findViewById(id).isShown());
        }

        View decor = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so on the configured 360x640 dp xhdpi
        // screen it is 720 by 1280 pixels when the decor fills the screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshots.dir system property overrides the folder. The result of mkdirs is
        // ignored, so a folder that cannot be made only fails once the stream opens.
        File dir = new File(System.getProperty("screenshots.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "login.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
