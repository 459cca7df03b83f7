/*
 * Shows one bundled drawable at a time, picked at random on start, and steps forward or backward
 * through the list with wraparound on button taps. Drawables are gathered by name into imagenes
 * once in onCreate. cargarImagenEnContenedor displays one and records its resource id in
 * imagenResource, which the share and save menu actions decode to a bitmap and write out as JPEG.
 * A banner ad is added to the layout at start, and an interstitial is loaded on a cycle driven by
 * a counter kept in shared preferences, advanced by lanzadorInterstitial on start and on every
 * navigation tap. Back and the exit menu item both open a confirm dialog that resets that counter.
 */
package com.ixdador.germanshepherdimages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppiraterBase  {
	private AdView bannerAdmob;
	private AdRequest adRequest;
	private InterstitialAd interstitial;
	private ArrayList<Imagen> imagenes;
	private static int ULTIMA_IMAGEN;
	private Uri uri;
	private Context ctx;
	private Bitmap bitmap;
	private ImageView contenedorImagen;
	private Button btnSiguiente;
    private Button btnAtras;
	private LinearLayout contenedorAdd;
	private Intent shareIntent;
	private Intent shareAppIntent;
    private static String PACKAGE_NAME;
    private static String DEVELOPER_NAME;
    private static String APP_NAME;
    /**
     * Length of the interstitial cycle, read from a string resource; lanzadorInterstitial starts
     * one ad load per this many calls.
     */
    private int ESPERA_INTERSTITIAL;
    private SharedPreferences preferencias;
    /**
     * Index into imagenes of the image on screen; the buttons keep it in 0..size-1, and
     * guardarEnSd uses it to name the saved file.
     */
    private int posicionEnArray;
    /**
     * Drawable id of the shown image, set by cargarImagenEnContenedor and read by the share and
     * save menu actions.
     */
    private int imagenResource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ctx = getApplicationContext();
        PACKAGE_NAME = ctx.getPackageName();
        DEVELOPER_NAME = getString(R.string.developer);
        APP_NAME = getString(R.string.app_name);
        // Highest image suffix, inclusive: a value of 9 means drawables a0 to a9, so imagenes ends
        // up with 10 entries; parseInt throws NumberFormatException if the resource is not a
        // number.
        ULTIMA_IMAGEN = Integer.parseInt(getString(R.string.ultimaImagen));
        ESPERA_INTERSTITIAL = Integer.parseInt(getString(R.string.esperaInterstitial));
        contenedorAdd = findViewById(R.id.ContenedorAdd);
		contenedorImagen = findViewById(R.id.splash);
        btnSiguiente = findViewById(R.id.buttonSiguiente);
        btnAtras = findViewById(R.id.buttonAnterior);

		

		adRequest = new AdRequest.Builder().build();
		// banner
		bannerAdmob = new AdView(this);
		bannerAdmob.setAdUnitId(getString(R.string.addUnitId));
		bannerAdmob.setAdSize(AdSize.SMART_BANNER);
		contenedorAdd.addView(bannerAdmob);
		bannerAdmob.loadAd(adRequest);

        // Interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitialId));
        // Shows the interstitial as soon as a load completes, so each load started by
        // lanzadorInterstitial turns into a display with no further call.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        // Preferencias
        preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        // Must follow the setup of preferencias and interstitial, since it reads the one and may
        // load the other; a stored counter of 1 (the default, or after exiting through the dialog)
        // starts a load right away.
        lanzadorInterstitial();

		//ArrayList con imagenes
		imagenes = new ArrayList<Imagen>();
		// Must run before the random pick below, which indexes into the filled list.
		this.cargarImagenesEnArray();

        // Random
        Random randomGenerator = new Random();
        // nextInt(ULTIMA_IMAGEN + 1) returns 0..ULTIMA_IMAGEN, matching the list's indexes; with
        // ULTIMA_IMAGEN 9 it yields 0 to 9.
        posicionEnArray = randomGenerator.nextInt(ULTIMA_IMAGEN + 1);
        this.cargarImagenEnContenedor(posicionEnArray);

        // Botones siguiente y anterior
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Wraps forward: with 10 images, a tap at index 9 goes to 0.
                if(posicionEnArray == imagenes.size()-1) {
                    posicionEnArray = 0;
                } else {
                    posicionEnArray++;
                }
                cargarImagenEnContenedor(posicionEnArray);
                lanzadorInterstitial();
            }
        });
        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Wraps backward: a tap at index 0 jumps to the last index.
                if(posicionEnArray == 0) {
                    posicionEnArray = imagenes.size()-1;
                } else {
                    posicionEnArray--;
                }
                cargarImagenEnContenedor(posicionEnArray);
                lanzadorInterstitial();
            }
        });
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses, resumed after it resumes and destroyed
        // before it is destroyed, following the activity's lifecycle.
        bannerAdmob.pause();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        bannerAdmob.resume();
    }
    @Override
    public void onDestroy() {
        bannerAdmob.destroy();
        super.onDestroy();
    }

	@Override
	// Crear menú
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	// Clicks del menú
	public boolean onOptionsItemSelected(MenuItem item) {
		// A fresh intent on each selection, so the action, type and data from an earlier choice do
		// not carry over.
		shareAppIntent = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			Intent compartir = compartirImagen(imagenResource);
			// uri is null here only when the cache write in createCacheSharePicture failed; that
			// path has already shown an error toast, so no chooser opens.
			if (this.uri != null) {
				startActivity(Intent.createChooser(compartir,
						getString(R.string.mensaje_compartir)));
			}
			break;
		case R.id.submenu_guardar_sd:
			guardarEnSd(imagenResource);
			break;
		case R.id.submenu_compartir_app:
			shareAppIntent.setAction(Intent.ACTION_SEND);
			shareAppIntent.setType("text/plain");
			shareAppIntent.putExtra(Intent.EXTRA_TEXT,
					"http://play.google.com/store/apps/details?id="
							+ PACKAGE_NAME);
			startActivity(Intent.createChooser(shareAppIntent,
					getString(R.string.mensaje_compartir_app)));
			break;
		case R.id.submenu_votar_app:
			shareAppIntent.setAction(android.content.Intent.ACTION_VIEW);
			shareAppIntent
					.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
			startActivity(shareAppIntent);
			break;
		case R.id.submenu_mas_app:
			shareAppIntent.setAction(android.content.Intent.ACTION_VIEW);
			shareAppIntent.setData(Uri.parse("market://search?q=pub:"
					+ DEVELOPER_NAME));
			startActivity(shareAppIntent);
			break;
		case R.id.submenu_salir:
			salirAPP();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Método que llena el ArrayList con las imágenes
	public void cargarImagenesEnArray() {
		// Inclusive bound: builds ULTIMA_IMAGEN + 1 entries and looks each drawable up at runtime
		// by the name a0, a1 and so on, so the drawables must follow that naming.
		for (int i = 0; i <= ULTIMA_IMAGEN; i++) {
			String nombreImagen = "a" + String.valueOf(i);
			int drawableImagen = getResources().getIdentifier(nombreImagen,
					"drawable", getPackageName());
			Imagen imagen = new Imagen();
			imagen.setId(drawableImagen);
			imagenes.add(imagen);
		}
	}
    /**
     * Callers pass indexes already kept in range by the random pick or the wraparound logic.
     */
    public void cargarImagenEnContenedor(int posicion) {
        imagenResource = imagenes.get(posicion).getId();
        contenedorImagen.setImageResource(imagenResource);
    }

	// Método que comparte la imagen
	public Intent compartirImagen(int myDrawable) {

		// Decodes the drawable from resources again on each call instead of reusing the displayed
		// image.
		bitmap = BitmapFactory.decodeResource(ctx.getResources(), myDrawable);
		this.createCacheSharePicture(bitmap);

		this.shareIntent = new Intent(Intent.ACTION_SEND);
		this.shareIntent.setType("image/jpeg");
		this.shareIntent.putExtra(Intent.EXTRA_STREAM, this.uri);
		return this.shareIntent;
	}

	// Método que guarda la imagen en el dispositivo
	public void guardarEnSd(int myDrawable) {

		bitmap = BitmapFactory.decodeResource(ctx.getResources(), myDrawable);
        // Position 7 gives 07 and the file IMG_07.jpeg, while position 12 gives 012; saving the
        // same position again writes over the same file.
        String nombre = "0" + String.valueOf(posicionEnArray);
		if (this.createExternalStoragePublicPicture(bitmap, nombre)) {
			Toast.makeText(this, R.string.mensaje_guardado_sd_ok,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.mensaje_guardado_sd_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Crea el archivo a compartir
	 */
	public void createCacheSharePicture(Bitmap image) {

		String imgName = APP_NAME + "_share.jpeg";
		try {
			// Every share writes to the same file name in the app's external cache dir, replacing
			// the image shared before.
			File file = new File(ctx.getExternalCacheDir() + File.separator
					+ imgName);

			file.createNewFile();
			OutputStream fOut = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

			// uri is set only after the write finishes; on an IOException it is cleared, so no
			// other image is shared.
			this.uri = Uri.parse("file:///" + ctx.getExternalCacheDir()
					+ File.separator + imgName);

		} catch (IOException e) {
			this.uri = null;
			Toast.makeText(this, R.string.mensaje_compartir_error,
					Toast.LENGTH_SHORT).show();
			Log.w("ExternalStorage", "Error writing " + imgName, e);
		}
	}

	/*
	 * Guarda la imagen en la carpeta pública de imágenes.
	 */
	public boolean createExternalStoragePublicPicture(Bitmap image, String nombre) {

		// Saved files go to a folder named after the app under the public pictures directory.
		String imgName = "IMG_" + nombre + ".jpeg";
		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ File.separator + APP_NAME;
		File outputDir = new File(path);
		try {

			// The app folder is created on the first save, and later saves reuse it.
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			File file = new File(path + File.separator + imgName);
			file.createNewFile();

			OutputStream fOut = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close(); // do not forget to close the stream

			this.uri = Uri.parse("file:///" + path + File.separator + imgName);

			// Asks the media scanner to index the new file so it becomes visible to other apps;
			// the callback only logs the scanned path and uri.
			MediaScannerConnection.scanFile(this,
					new String[] { file.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});

			return true;
		} catch (IOException e) {

			Log.w("ExternalStorage", "Error writing " + imgName, e);
			return false;
		}
	}

    // Métodos para Interstitial
    public void displayInterstitial() {
        // Prevents show from being called before a load has completed.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    public void lanzadorInterstitial() {
        // The counter lives in preferences, so the cycle carries across launches, and it defaults
        // to 1 when absent. With ESPERA_INTERSTITIAL 3, successive calls read 1, 2, 3, 1 and store
        // 2, 3, 1, 2, so loads start on the first and fourth calls.
        int countInterstitial = preferencias.getInt("countInterstitial", 1);
        if (countInterstitial == 1) {
            interstitial.loadAd(adRequest);
        }
        SharedPreferences.Editor edit = preferencias.edit();
        // Reaching the cycle length resets the counter to 1, so the next call loads again; with
        // ESPERA_INTERSTITIAL 1, every call loads.
        if(countInterstitial == ESPERA_INTERSTITIAL) {
            edit.putInt("countInterstitial", 1);
        } else {
            edit.putInt("countInterstitial", countInterstitial+1);
        }
        // commit writes synchronously, so an immediately following call reads the updated count.
        edit.commit();
    }


    // Saliendo de la app
    public void salirAPP() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(getString(R.string.mensaje_salir_app));
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets the counter before finishing, so the next launch loads an
                        // interstitial at the lanzadorInterstitial call in onCreate.
                        SharedPreferences.Editor editor = preferencias.edit();
                        editor.putInt("countInterstitial", 1);
                        editor.commit();
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setTitle(getString(R.string.salirApp));
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onBackPressed() {
        salirAPP();
    }
}
