/*
 * Checks a first start with no stored user. The package's launcher intent names SplashActivity,
 * which opens LoginActivity and finishes once 1.5 s of looper time has passed. The login screen
 * then shows its two fields and two buttons.
 */
package br.com.telrefen;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void instalacaoNovaAbreSplashEChegaAoLogin() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // idleFor advances the looper's clock instead of sleeping, so the splash's delayed step
        // runs at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, proxima).setup().get();
        for (int id : new int[]{R.id.loginText, R.id.senhaText, R.id.btnEntrar, R.id.btnCadastrar}) {
            // isShown is true only if the view and every ancestor are visible and attached to a
            // window.
            assertTrue(login.findViewById(id).isShown());
        }
    }
}
