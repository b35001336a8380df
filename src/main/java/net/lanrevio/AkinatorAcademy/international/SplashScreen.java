/*
 * Shows the start screen while a background thread stores device details in GameApp's static
 * fields, copies the bundled database and syncs ad splash screens: a JSON list from the server
 * goes into the tables, images go to private files and expired entries are deleted. If a language
 * was already chosen, that thread finishes by itself: it picks a random stored ad, closes the
 * tables, shows the ad briefly and then opens the welcome screen or the main menu. Otherwise a
 * language dialog is shown, and downloadEnigmasForSelectedCountry waits for the start-up thread,
 * downloads content and finishes in its place. The stop flag is shared by ad taps, back, onStop
 * and the delayed move so that only one of them leaves the screen.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evriza.capptain.android.sdk.CapptainAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import net.lanrevio.AkinatorAcademy.international.DataTypes.HttpParameters;
import net.lanrevio.AkinatorAcademy.international.DataTypes.SplashscreenObj;
import net.lanrevio.AkinatorAcademy.international.Dialogs.CustomDialog;
import net.lanrevio.AkinatorAcademy.international.Factories.AdSplashscreenFactory;
import net.lanrevio.AkinatorAcademy.international.Factories.CustomToastFactory;
import net.lanrevio.AkinatorAcademy.international.Factories.UrlFactory;
import net.lanrevio.AkinatorAcademy.international.Factories.UuidGenerator;
import net.lanrevio.AkinatorAcademy.international.Helpers.CountryCodeHelper;
import net.lanrevio.AkinatorAcademy.international.Helpers.Downloader;
import net.lanrevio.AkinatorAcademyDB.CopyTablesFromAssets;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AkinatorAcademyActivity{

	private static String TAG = "SplashScreen";

    private GameApp ga;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Tables tables;
	/**
	 * Set by an ad tap, onStop or back; read by the delayed move and the error dialog, both on the
	 * UI thread.
	 */
	private boolean stop = false;
	/**
	 * Set only when the content download fails, so that run does not finish the operation.
	 */
	private boolean stopApp = false;
	/**
	 * Kept so the download thread can join it before touching tables or the preferences.
	 */
	private Thread startupThread;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen);
		setSplashScreenBackground();
		ga = GameApp.getInstance();

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.editor = prefs.edit();

		// Locale.toString gives forms such as "en_US".
		GameApp.DEFAULT_LOCALE = Locale.getDefault().toString();
		Log.d("CHAR", GameApp.DEFAULT_LOCALE);

		// The flag is written only after a successful content download, so a failed first download
		// brings the dialog back on the next launch.
		if(!this.prefs.getBoolean("languageChoosedWithSuccess", false))
		{
			CustomDialog languageDialog = new CustomDialog(this, GameApp.LANGUAGE_SELECTION, R.style.Dialog);
			languageDialog.show();
		}

		onStartLongOperation();

		Thread thread = new Thread()
		{
			public void run()
			{
				prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
				editor = prefs.edit();
				// The id arrives through a callback rather than a return value, so nothing below
				// waits for CAPPTAIN_ID.
				CapptainAgent.getInstance(SplashScreen.this).getDeviceId(new CapptainAgent.Callback<String>(){
					public void onResult(String capptainId) {
						GameApp.CAPPTAIN_ID = capptainId;
					};
				});

				GameApp.ACCEPTS_PUSH = prefs.getBoolean("accepts_push", false);

				Account[] accounts = AccountManager.get(SplashScreen.this).getAccounts();
				// The first account whose name contains "@" becomes USER_EMAIL; with none, the
				// field keeps its earlier value.
				for(Account a : accounts)
				{
					if(a.name.contains("@"))
					{
						GameApp.USER_EMAIL = a.name;
						break;
					}
				}
				UuidGenerator uuidGen = new UuidGenerator();
				GameApp.UUID = uuidGen.getUUID(SplashScreen.this);

				GameApp.DEVICE_MODEL = Build.MODEL;
				GameApp.SYSTEM_VERSION = Build.VERSION.SDK;
				PackageManager manager = getPackageManager();
				try
				{
					PackageInfo info = manager.getPackageInfo(getPackageName(),0);
					GameApp.APP_VERSION = info.versionName;
				} catch (PackageManager.NameNotFoundException e)
				{
					// An empty version string stands for a failed package lookup.
					GameApp.APP_VERSION = "";
					e.printStackTrace();
				}

				Display display = getWindowManager().getDefaultDisplay();
				GameApp.SCREEN_WIDTH = display.getWidth();
				GameApp.SCREEN_HEIGHT = display.getHeight();

				CopyTablesFromAssets helper = new CopyTablesFromAssets(SplashScreen.this);
				boolean databaseOk = helper.createDataBase();
				if(!databaseOk)
				{
					runOnUiThread(new Runnable(){
						public void run()
						{
							CustomToastFactory fact = new CustomToastFactory(SplashScreen.this);
							Toast toast = fact.generateToast(getString(R.string.texte_database_copy_error), Gravity.TOP);
							toast.show();
						}
					});
					// The 3000 ms sleep keeps the activity open while the error toast shows.
					try {Thread.sleep(3000);} catch (InterruptedException e) {} 
					finish();
				}
				else
				{

					tables = new Tables(SplashScreen.this);

					try
					{
						// Ads count as enabled while the preference is unset.
						if(prefs.getBoolean("adsEnabled", true))
						{
							downloadSplashscreens();

							downloadSplashscreenDrawables();
						}

						// This shares the try with the downloads, so any exception from a download
						// also skips the deletion of expired entries.
						deleteDeprecatedSplashscreens();

					} 
					catch (ClientProtocolException e) {e.printStackTrace();} 
					catch (IOException e) {e.printStackTrace();} 
					catch (JSONException e) {e.printStackTrace();}
					catch(SQLiteException e) {e.printStackTrace();};

					
					// Without a chosen language this thread just ends, and finishing is left to
					// the content download.
					if(prefs.getBoolean("languageChoosedWithSuccess", false))
					{
						onFinishLongOperation();
					}
				}



			}
		};
		startupThread = thread;
		thread.start();
	}

	/**
	 * Exact sizes get their own image. Screens larger than 480x854 in both directions use 480x800,
	 * so 720x1280 gets 480x800. All others fall back to 320x480: 480x900 does, because its width
	 * is not above 480.
	 */
	private void setSplashScreenBackground()
	{
		RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		if (width == 240 && height == 320)
		{
			root.setBackgroundResource(R.drawable.splash240x320);
		}
		else if (width == 240 && height == 400)
		{
			root.setBackgroundResource(R.drawable.splash240x400);
		}
		else if(width == 240 && height == 432)
		{
			root.setBackgroundResource(R.drawable.splash240x432);
		}
		else if(width == 480 && height == 800)
		{
			root.setBackgroundResource(R.drawable.splash480x800);
		}
		else if(width == 480 && height == 854)
		{
			root.setBackgroundResource(R.drawable.splash480x854);
		}
		else if(width > 480 && height > 854)
		{
			root.setBackgroundResource(R.drawable.splash480x800);
		}
		else
		{
			root.setBackgroundResource(R.drawable.splash320x480);
		}
	}

	private void onStartLongOperation()
	{
		ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);


		// The custom loader drawable is set only from API level 8.
		if(Build.VERSION.SDK_INT >= 8)
		{
			Drawable drawable = this.getResources().getDrawable(R.drawable.progress_loader);
			progressBar.setIndeterminateDrawable(drawable);
		}

	}

	/**
	 * This runs on a background thread. The ad and its bitmap are read before the tables close,
	 * and only the launch is posted to the UI thread, so the game is marked initialized before the
	 * ad appears.
	 */
	private void onFinishLongOperation()
	{	

		final SplashscreenObj obj = this.getAdSplashscreen();

		tables.close();

		runOnUiThread(new Runnable() {
			public void run() 
			{
				launchAdSplashscreen(obj);
			}
		});
		

		ga.setGameInitialized(true);

	}
	
	private void downloadSplashscreens() throws ClientProtocolException, IOException, JSONException
	{
		// Connect and read timeouts come from GameApp.
		DefaultHttpClient httpclient = new DefaultHttpClient(HttpParameters.getHttpParamsWithTimeout(GameApp.CONNECT_TIMEOUT, GameApp.READ_TIMEOUT));
		UrlFactory urlFact = new UrlFactory();
		String url = UrlFactory.getSplashscreensURL();
		url = urlFact.refine(url);
		HttpGet getMethod = new HttpGet(url);
		HttpResponse reponse = httpclient.execute(getMethod);
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		// The whole body is buffered in memory, and toString decodes it with the platform default
		// charset.
		reponse.getEntity().writeTo(ostream);
		JSONObject allSplashScreenObj = new JSONObject(ostream.toString());
	
		JSONArray splashScreensArray =  allSplashScreenObj.getJSONArray("splash_screens");
		// A missing key in any entry throws JSONException. Entries stored before it stay, and the
		// later entries and the image download are skipped.
		for(int i = 0; i < splashScreensArray.length(); i++)
		{	
			JSONObject fields = splashScreensArray.getJSONObject(i);
			int id = fields.getInt("id");
			String pl = fields.getString("pl");
			String sd = fields.getString("sd");
			String ed = fields.getString("ed");
			
			tables.updateEntrySplashscreenTable(id, pl, sd, ed);
		}
	}
	
	private void downloadSplashscreenDrawables() throws IOException
	{
	
		AdSplashscreenFactory factory = new AdSplashscreenFactory(this);
		
		Cursor c = tables.selectFromSplashscreenTableWithPhoto(0);
		
		try
		{
			// Only rows whose photo column is 0 are fetched. A failed save leaves the row at 0, so
			// a later launch tries that image again.
			while(c.moveToNext())
			{
				int photo = c.getInt(c.getColumnIndex("photo"));
				if(photo == 0)
				{	
					int id_splashscreen = c.getInt(c.getColumnIndex("id_splashscreen"));
					boolean saved = factory.loadAndStoreAdBitmap(id_splashscreen);
					if(saved)
					{
						// Marks the image as stored, so getAdSplashscreen can now pick this row.
						tables.updateEntrySplashscreenTable(id_splashscreen, 1);
					}
				}
			}
		}
		finally
		{
			c.close();
		}
	}
	
	private void deleteDeprecatedSplashscreens()
	{
		ArrayList<Integer> deletedItems = tables.deleteEntryFromSplashscreenTable();
		for(int i=0; i<deletedItems.size(); i++)
		{
			// Image files are named by id, so id 7 removes "splash_7" from the app's private
			// files.
			String filename = "splash_" + String.valueOf(deletedItems.get(i));
			deleteFile(filename);
		}
	}
	
	private SplashscreenObj getAdSplashscreen()
	{
		Cursor c = this.tables.selectFromSplashscreenTableWithPhoto(1);
		
		if(c.getCount() > 0)
		{			
			Random randGen = new Random();
			
			// With 3 rows the index is 0, 1 or 2, each equally likely.
			int index = randGen.nextInt(c.getCount());
			
			if(c.moveToPosition(index))
			{
				SplashscreenObj obj = new SplashscreenObj();
				
				int id_splashscreen = c.getInt(c.getColumnIndex("id_splashscreen"));
				String url = c.getString(c.getColumnIndex("url"));
				c.close();
				obj.setUrl(url);
				AdSplashscreenFactory factory = new AdSplashscreenFactory(this);
				obj.setBitmap(factory.getAdBitmap(id_splashscreen));
				return obj;
			}
		}
		
		// Reached with no stored ad or a failed move, and the caller then gets null.
		c.close();
		return null;
	}

	private void launchAdSplashscreen(final SplashscreenObj obj)
	{
		// With ads off or no stored ad, the splash layout stays and only the delayed move below
		// runs.
		if(this.prefs.getBoolean("adsEnabled", true) && (obj != null))
		{
			Bitmap bmp = obj.getBitmap();
			final String url = obj.getUrl();
			
			setContentView(R.layout.ad_splashscreen);
			final LinearLayout root = (LinearLayout)findViewById(R.id.root);
			
			BitmapDrawable bmd = new BitmapDrawable(bmp);
			root.setBackgroundDrawable(bmd);
			
			root.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v)
				{
					// A tap opens the main menu and then the ad link in the browser; clearing the
					// listener stops a second tap from opening them again, and stop keeps the
					// delayed move below from opening the main menu once more.
					stop = true;
					Intent mainMenuActivity = new Intent(getBaseContext(), MainMenu.class); 
					startActivity(mainMenuActivity);

					Uri uriUrl = Uri.parse(url);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);

					root.setOnClickListener(null);
				}
			});	
		}

		// After 2000 ms the next screen is opened, unless the user tapped the ad or left the
		// screen.
		Handler h = new Handler();
		Runnable r = new Runnable(){
			public void run()
			{
				if(!stop)
				{
					// Only the key's presence is checked, so the welcome screen opens once, on the
					// first launch, and the main menu opens after that.
					if(!prefs.contains("ecranAccueil"))
					{
						Intent homeActivity = new Intent(getBaseContext(), EcranAccueil.class);
						startActivity(homeActivity);
						editor.putBoolean("ecranAccueil", true);
						editor.commit();
					}
					else
					{	
						Intent mainMenuActivity = new Intent(getBaseContext(), MainMenu.class); 
						startActivity(mainMenuActivity);
					}
				}
			}
		};
		h.postDelayed(r, 2000);
	}

	/**
	 * Runs its work on a new thread. Success stores the flags, failure shows a download error
	 * dialog, and both paths end with onFinishLongOperation unless the download failed.
	 */
	public void downloadEnigmasForSelectedCountry()
	{
		runOnUiThread(new Runnable(){ 
			public void run() 
			{
				CustomToastFactory fact = new CustomToastFactory(SplashScreen.this);
				Toast toast = fact.generateToast(getString(R.string.texte_telechargement_contenu), Gravity.TOP);
				toast.show();
			}
		});

		Thread thread = new Thread()
		{
			public void run()
			{
				// The start-up thread opens tables, and it must check the language flag before
				// this download sets it, or both threads would finish the operation.
				try {startupThread.join();} catch (InterruptedException e) {}
				// With v3 set, nothing is downloaded or cleared, and the operation finishes
				// straight away.
				if(prefs.getBoolean("v3", false))
				{
				}
				else
				{
					boolean result = false;
					Downloader dl = new Downloader();
					try
					{
						// The tables are cleared before the download, so a failed download leaves
						// them empty.
						tables.clearDatabase();
						
					    String countryCode = CountryCodeHelper.getCountryCodeForCategory(ga.getLanguageIndex());
						// A country code X gives the id
						// "com.lanrevio.akinator.academy.category.X.default".
						String categoryId = "com.lanrevio.akinator.academy.category."+countryCode+".default";

						result = dl.downloadAndStoreEnigmas(ga.getLanguageIndex(), tables, categoryId);
					} 
					catch (JSONException e) {result = false;e.printStackTrace(); }
					catch (IOException e) 
					{
						// Missing content for these languages: retry with their fallback language
						if(e instanceof FileNotFoundException)
						{
							// Only FileNotFoundException triggers a fallback, UK to US or MX to
							// ES. The new call starts its own thread, whose join returns at once
							// because the start-up thread has already ended. The return stops this
							// thread from finishing as well.
							if(ga.getLanguageIndex() == GameApp.UK)
							{
								ga.setLanguageIndex(GameApp.US);
								downloadEnigmasForSelectedCountry();
								return;
							}
							else if(ga.getLanguageIndex() == GameApp.MX)
							{
								ga.setLanguageIndex(GameApp.ES);
								downloadEnigmasForSelectedCountry();
								return;
							}
						}
						result = false; e.printStackTrace();
					}

					if(result)
					{
						// These flags let later launches skip the language dialog, and the
						// start-up thread then finishes by itself.
						editor.putBoolean("firstBootEnigmasRetrieval", true);
						editor.putBoolean("languageChoosedWithSuccess", true);
						editor.commit();
					}
					else
					{
						stopApp = true;
						runOnUiThread(new Runnable(){
							public void run()
							{
								// Skips the dialog if the user already left the screen.
								if(!stop)
								{
									CustomDialog dlDialog = new CustomDialog(SplashScreen.this, GameApp.DOWNLOAD_ERROR, R.style.Dialog);
									dlDialog.show();
								}
							}
						});	
					}
				}

				if(!stopApp)
				{
					onFinishLongOperation();
				}
			}
		};
		thread.start();
	}

	/**
	 * The activity finishes as soon as it is no longer visible, so it never returns when the user
	 * navigates back. Like back, this sets stop.
	 */
	public void onStop()
	{
		super.onStop();
		stop = true;
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			stop = true;
			finish();
		}
		// Returns false for every key, so no key event counts as handled here, back included.
		return false;
	}

}
