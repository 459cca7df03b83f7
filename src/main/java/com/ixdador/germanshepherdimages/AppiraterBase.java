/*
 * Counts app starts in the default shared preferences and, once the count reaches the integer held
 * in the lanzamientosParaVotar string resource, shows a rating dialog from onCreate. Two
 * preference entries are shared by onCreate and the dialog buttons: the launch count and a
 * never-ask flag. Rating or refusing sets the flag, which stops all later counting and prompting;
 * postponing resets the count to zero, so the full number of launches must pass again.
 */
package com.ixdador.germanshepherdimages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

// Cuenta los lanzamientos de la app y, al llegar a lanzamientosParaVotar, pide votarla.
public class AppiraterBase extends Activity {
    private SharedPreferences preferencias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        // Once the flag is set, onCreate returns before counting, so the stored count stays where
        // it was.
        if (preferencias.getBoolean("appiraterNoPreguntar", false)) {
            return;
        }
        // With a stored 4 and a threshold of 5, this launch counts 5 and the prompt shows.
        int lanzamientos = preferencias.getInt("appiraterLanzamientos", 0) + 1;
        preferencias.edit().putInt("appiraterLanzamientos", lanzamientos).commit();
        // The check is >=, not ==, so every later launch prompts again until a button changes the
        // stored state; parseInt throws if the resource is not integer text.
        if (lanzamientos >= Integer.parseInt(getString(R.string.lanzamientosParaVotar))) {
            pedirVoto();
        }
    }

    // Diálogo con tres botones: votar, más tarde y nunca.
    public void pedirVoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.votar_app));
        builder.setMessage(getString(R.string.mensaje_votar_app));
        builder.setPositiveButton(getString(R.string.votar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is committed before the store is opened, so it is already saved
                        // if startActivity throws because nothing handles the market: link.
                        preferencias.edit().putBoolean("appiraterNoPreguntar", true).commit();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    }
                });
        builder.setNeutralButton(getString(R.string.mas_tarde),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferencias.edit().putInt("appiraterLanzamientos", 0).commit();
                    }
                });
        builder.setNegativeButton(getString(R.string.nunca),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferencias.edit().putBoolean("appiraterNoPreguntar", true).commit();
                    }
                });
        // Dismissing the dialog without a button changes nothing, so the count stays at or above
        // the threshold and the next launch prompts again.
        builder.create().show();
    }
}
