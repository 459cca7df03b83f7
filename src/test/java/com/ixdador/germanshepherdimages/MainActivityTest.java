/*
 * Robolectric tests that drive MainActivity through its buttons, menu items, dialogs and key
 * events, and check what they start, write, show and store. Each test instance creates one
 * activity in a field initializer, which already counts as a launch and as a first interstitial
 * step. Default shared preferences carry over between activities set up within one test, which is
 * what the launch-count and interstitial tests rely on. Interstitial shows are counted from the
 * log lines that InterstitialAd.show writes, and dialogs are read back through ShadowAlertDialog.
 */
package com.ixdador.germanshepherdimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs once per test instance, so every test starts with one launch already recorded.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final String paquete = activity.getPackageName();

    // Posición en la lista (a0..a9) de la imagen que muestra splash.
    private int posicion() {
        ImageView splash = activity.findViewById(R.id.splash);
        int id = shadowOf(splash.getDrawable()).getCreatedFromResId();
        // A drawable entry named like "a3" loses its first character and parses to 3.
        return Integer.parseInt(activity.getResources().getResourceEntryName(id).substring(1));
    }

    private Intent menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // Null when the click started no activity, which the share-failure check relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Presses a dialog button and runs what it posts.
    private static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        // Idling the main looper runs the work the click posted, so dismissal and finishing are
        // visible to the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shows() {
        // Each InterstitialAd.show writes one log line under this tag, so the size is the number
        // of shows so far.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    // The JPEG holds the colour of the image on screen.
    private void assertJpegOfScreen(File file) throws Exception {
        ImageView splash = activity.findViewById(R.id.splash);
        // Samples the same pixel on screen and in the file so the two can be compared.
        int esperado = ((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(32, 32);
        int leido = ImageIO.read(file).getRGB(32, 32);
        // Shifts 0, 8 and 16 select blue, green and red, and alpha is skipped; a difference under
        // 8 per channel allows for lossy JPEG, so red 200 read back as 195 passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((esperado >> shift & 0xff) - (leido >> shift & 0xff)) < 8);
        }
    }

    @Test
    public void startShowsAnImageOfTheListAndTheBanner() {
        // The list has ten images, positions 0 to 9.
        assertTrue(posicion() >= 0 && posicion() <= 9);
        LinearLayout contenedorAdd = activity.findViewById(R.id.ContenedorAdd);
        assertTrue(contenedorAdd.getChildAt(0) instanceof AdView);
    }

    @Test
    public void nextAndPreviousFollowTheListAndWrap() {
        int inicio = posicion();
        for (int i = 1; i <= 10; i++) {
            activity.findViewById(R.id.buttonSiguiente).performClick();
            // The modulo checks the wrap: starting at 7, the third press gives (7 + 3) % 10 = 0.
            assertEquals((inicio + i) % 10, posicion());
        }
        for (int i = 1; i <= 10; i++) {
            activity.findViewById(R.id.buttonAnterior).performClick();
            // Adding 10 before the modulo keeps the value non-negative: starting at 0, the first
            // press back gives 9.
            assertEquals((inicio + 10 - i) % 10, posicion());
        }
    }

    @Test
    public void shareImageWritesTheJpegAndWrapsItInAChooser() throws Exception {
        Intent chooser = menu(R.id.menu_item_share);
        File file = new File(activity.getExternalCacheDir(), activity.getString(R.string.app_name) + "_share.jpeg");
        assertJpegOfScreen(file);
        assertEquals(activity.getString(R.string.mensaje_compartir), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertEquals(file, new File(stream.getPath()));

        // A folder where the file should go makes the write fail: nothing is shared.
        assertTrue(file.delete() && file.mkdir());
        assertNull(menu(R.id.menu_item_share));
        assertEquals(activity.getString(R.string.mensaje_compartir_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageWritesScansAndToasts() throws Exception {
        File carpeta = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        // Position 4 gives IMG_04.jpeg.
        File file = new File(carpeta, "IMG_0" + posicion() + ".jpeg");
        menu(R.id.submenu_guardar_sd);
        assertJpegOfScreen(file);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
        assertEquals(activity.getString(R.string.mensaje_guardado_sd_ok), ShadowToast.getTextOfLatestToast());

        // A folder where the file should go makes the write fail.
        activity.findViewById(R.id.buttonSiguiente).performClick();
        assertTrue(new File(carpeta, "IMG_0" + posicion() + ".jpeg").mkdir());
        menu(R.id.submenu_guardar_sd);
        assertEquals(activity.getString(R.string.mensaje_guardado_sd_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRateAndMoreAppsOpenTheStore() {
        Intent chooser = menu(R.id.submenu_compartir_app);
        assertEquals(activity.getString(R.string.mensaje_compartir_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the shared text is checked, so any link prefix passes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + paquete));

        Intent votar = menu(R.id.submenu_votar_app);
        assertEquals(Intent.ACTION_VIEW, votar.getAction());
        assertEquals(Uri.parse("market://details?id=" + paquete), votar.getData());

        Intent masApps = menu(R.id.submenu_mas_app);
        assertEquals(Intent.ACTION_VIEW, masApps.getAction());
        assertEquals(Uri.parse("market://search?q=pub:" + activity.getString(R.string.developer)),
                masApps.getData());
    }

    @Test
    public void exitAsksFromTheMenuAndFromBack() {
        shadowOf(activity).clickMenuItem(R.id.submenu_salir);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Not cancelable, so the dialog can only be closed with one of its buttons.
        assertFalse(shadowOf(dialogo).isCancelable());
        assertEquals(activity.getString(R.string.salirApp), shadowOf(dialogo).getTitle().toString());
        assertEquals(activity.getString(R.string.mensaje_salir_app), shadowOf(dialogo).getMessage().toString());
        pulsar(dialogo, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialogo.isShowing());
        assertFalse(activity.isFinishing());

        // Both key-down and key-up are sent, as in a full press of back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming the exit leaves the stored countInterstitial at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("countInterstitial", 0));
    }

    @Test
    public void interstitialLoadsAndShowsOnEveryThirdStepAcrossStarts() {
        // The start read 1 and showed one ad; the presses read 2, 3, 1, 2, 3.
        int[] esperados = {1, 1, 2, 2, 2};
        for (int esperado : esperados) {
            activity.findViewById(R.id.buttonSiguiente).performClick();
            // The asserted total is cumulative over the whole test, including the show at start.
            assertEquals(esperado, shows());
        }
        // The count carries over: the next start reads 1 and shows an ad.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(3, shows());
        Robolectric.setupActivity(MainActivity.class);
        // This start reads 2, so no show is added.
        assertEquals(3, shows());
    }

    // Starts the app n times and returns the dialog the last start showed, if any.
    private static AlertDialog lanzar(int n) {
        // Resetting first means the returned dialog, or null, comes from these launches alone.
        ShadowAlertDialog.reset();
        for (int i = 0; i < n; i++) {
            Robolectric.setupActivity(MainActivity.class);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratePromptAtTheThresholdOfLaunches() {
        // This test's activity was launch 1; the prompt comes at launch 5.
        assertNull(lanzar(3));
        AlertDialog dialogo = lanzar(1);
        assertEquals(activity.getString(R.string.votar_app), shadowOf(dialogo).getTitle().toString());

        // Later: the count starts over.
        pulsar(dialogo, AlertDialog.BUTTON_NEUTRAL);
        // After the reset to 0, four launches are still below the threshold; the next one prompts.
        assertNull(lanzar(4));

        // Rate: opens the store page, and the prompt does not come back.
        pulsar(lanzar(1), AlertDialog.BUTTON_POSITIVE);
        Intent votar = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, votar.getAction());
        assertEquals(Uri.parse("market://details?id=" + paquete), votar.getData());
        // With the flag set, even ten more launches show nothing.
        assertNull(lanzar(10));

        // Never: the prompt does not come back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        pulsar(lanzar(5), AlertDialog.BUTTON_NEGATIVE);
        assertNull(lanzar(10));
    }
}
