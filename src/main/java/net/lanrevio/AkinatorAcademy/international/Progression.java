/*
 * After a round, shows how the points just earned move the player along a four-stage gauge, and
 * stores the new progress in the default SharedPreferences. onCreate reads the earned points from
 * the intent extras and the stored level and points, then hands them to initUI. initUI draws the
 * bar at its stored width, picks the explanation text and, after 700 ms, calls
 * startJaugeAnimation. That method turns points into pixels, commits the new offset (or, when the
 * gauge fills, resets progress and moves up a level), then widens the bar one pixel at a time from
 * a background thread. A filled gauge ends with startPersoAnimation blinking the newly reached
 * stage's image.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.lanrevio.AkinatorAcademy.international.Factories.AdWhirlConfigurator;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;

/**
 * Passes TAG to the two-argument onCreate of AkinatorAcademyActivity; the preference keys
 * currentLevel, currentPointsInLevel, oldPixels and levelAdulteCompleted carry state from one
 * visit of this screen to the next.
 */
public class Progression extends AkinatorAcademyActivity{
	private static String TAG = "Progression";
	private ImageView bebeImageView;
	private ImageView enfantImageView;
	private ImageView adoImageView;
	private ImageView adulteImageView;
	private ImageView couleurJaugeImageView;
	private ImageView jaugeImageView;
	private ImageView debutJaugeImageView;
	private ImageView finJaugeImageView;
	private TextView scoreJaugeTextView;
	private TextView explicationTextView;
	private Button continuerBtn;
	private Button menuBtn;
	private SharedPreferences prefs;
	/**
	 * Alpha values made by the blink thread and taken one per posted runnable on the UI thread; a
	 * concurrent queue because one thread adds while the other removes, and FIFO order keeps the
	 * values applied in the order they were made.
	 */
	private Queue<Integer> alphaQueue;
	/**
	 * Stage image and drawable picked by startPersoAnimation; read later by the runnables it posts
	 * to the UI thread.
	 */
	private ImageView persoImageView;
	private int drawableRes;
	/**
	 * Step counter of the thread built by getJaugeThread, counting from 1 up to the number of
	 * pixels to add.
	 */
	private int jaugePixel;
	private Bundle extras;
	/**
	 * Screen density, used to turn the 8 dp inset and the 16 dp total inset of the gauge into
	 * pixels.
	 */
	private float density;
	/**
	 * The two buttons given listeners in onCreate; passed to CallbackCleaner in onDestroy.
	 */
	private ArrayList<View> clickableViews;
	private GameApp ga;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, TAG);
    	setContentView(R.layout.progression);
        clickableViews = new ArrayList<View>();
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Ads are shown unless the adsEnabled preference has been set to false.
        if(prefs.getBoolean("adsEnabled", true)){
			AdWhirlConfigurator adConfigurator = new AdWhirlConfigurator(this);
			AdWhirlLayout adWhirlLayout = adConfigurator.getAdWhirlLayout(14, 10);
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			root.addView(adWhirlLayout);
			if(adWhirlLayout!=null){
				adConfigurator.configurate(23, AdWhirlTargeting.Gender.MALE, new String[]{"games", "online", "gaming"}, "94123", false);
			}
        }
        
        ga = GameApp.getInstance();
        bebeImageView = (ImageView)findViewById(R.id.bebeImageView);
        enfantImageView = (ImageView)findViewById(R.id.enfantImageView);
        adoImageView = (ImageView)findViewById(R.id.adoImageView);
        adulteImageView = (ImageView)findViewById(R.id.adulteImageView);
        couleurJaugeImageView = (ImageView)findViewById(R.id.couleurJaugeImageView);
        jaugeImageView = (ImageView)findViewById(R.id.jaugeImageView);
        scoreJaugeTextView = (TextView)findViewById(R.id.scoreJaugeTextView);
        explicationTextView = (TextView)findViewById(R.id.explicationTextView);
        debutJaugeImageView = (ImageView)findViewById(R.id.debutJaugeImageView);
        finJaugeImageView = (ImageView)findViewById(R.id.finJaugeImageView);
        continuerBtn = (Button) findViewById(R.id.continuerBtn);
        menuBtn = (Button) findViewById(R.id.menuBtn);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
        menuBtn.setTypeface(tf);
        continuerBtn.setTypeface(tf);
        
        // The activity expects to be started with extras; getInt yields 0 when newPoints is
        // absent, and the level defaults to LEVEL_BEBE with 0 points on a first visit.
        extras = getIntent().getExtras();
        int newPoints = extras.getInt("newPoints");
        int currentLevel = prefs.getInt("currentLevel", GameApp.LEVEL_BEBE);
        int currentPointsInLevel = prefs.getInt("currentPointsInLevel", 0);
        initUI(currentLevel, currentPointsInLevel, newPoints);
        //Ajout des widgets à la liste des clickableViews
        clickableViews.add(menuBtn);
        clickableViews.add(continuerBtn);
        
        menuBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
    	        Intent menuActivity = new Intent(Progression.this, MainMenu.class);
        		//permet de vider toutes les actitivités au dessus de celle en cours
    	        menuActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        startActivity(menuActivity);
	        }
        });
        
        continuerBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent gameActivity = new Intent(Progression.this, Game.class);
        		// The shared GameApp instance is put into the NEWGAME state before Game is
        		// launched, and CLEAR_TOP reuses an existing Game activity below this one.
        		ga.setGameActivityState(GameApp.NEWGAME);
        		//permet de vider toutes les actitivités au dessus de celle en cours
        		gameActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(gameActivity);
        	}
        });
	}

	/**
	 * Stage images and gauge end caps are chosen from the stored level. The text is chosen from
	 * the total after adding newPoints. One of three branches then decides what the score label
	 * shows and whether the gauge grows partway or fills. All preference writes go through one
	 * editor shared with the delayed runnables.
	 */
	private void initUI(int level, int currentPoints, final int newPoints) {
		if(level == GameApp.LEVEL_BEBE){
			debutJaugeImageView.setImageResource(R.drawable.jauge1);
			finJaugeImageView.setImageResource(R.drawable.jauge2);
			bebeImageView.setImageResource(R.drawable.evolu1a);
			enfantImageView.setImageResource(R.drawable.evolu2b);
			adoImageView.setImageResource(R.drawable.evolu3b);
			adulteImageView.setImageResource(R.drawable.evolu4b);
		}
		else if(level == GameApp.LEVEL_ENFANT){
			debutJaugeImageView.setImageResource(R.drawable.jauge2);
			finJaugeImageView.setImageResource(R.drawable.jauge3);
			bebeImageView.setImageResource(R.drawable.evolu1a);
			enfantImageView.setImageResource(R.drawable.evolu2a);
			adoImageView.setImageResource(R.drawable.evolu3b);
			adulteImageView.setImageResource(R.drawable.evolu4b);
		}
		else if(level == GameApp.LEVEL_ADO){
			debutJaugeImageView.setImageResource(R.drawable.jauge3);
			finJaugeImageView.setImageResource(R.drawable.jauge4);
			bebeImageView.setImageResource(R.drawable.evolu1a);
			enfantImageView.setImageResource(R.drawable.evolu2a);
			adoImageView.setImageResource(R.drawable.evolu3a);
			adulteImageView.setImageResource(R.drawable.evolu4b);
		}
		else if(level == GameApp.LEVEL_ADULTE && !prefs.getBoolean("levelAdulteCompleted", false)){
			debutJaugeImageView.setImageResource(R.drawable.jauge4);
			finJaugeImageView.setImageResource(R.drawable.jauge5);
			bebeImageView.setImageResource(R.drawable.evolu1a);
			enfantImageView.setImageResource(R.drawable.evolu2a);
			adoImageView.setImageResource(R.drawable.evolu3a);
			adulteImageView.setImageResource(R.drawable.evolu4a);
		}
		else if(level == GameApp.LEVEL_ADULTE && prefs.getBoolean("levelAdulteCompleted", false)){
			debutJaugeImageView.setImageResource(R.drawable.jauge4);
			finJaugeImageView.setImageResource(R.drawable.jauge5);
			bebeImageView.setImageResource(R.drawable.evolu1a);
			enfantImageView.setImageResource(R.drawable.evolu2a);
			adoImageView.setImageResource(R.drawable.evolu3a);
			adulteImageView.setImageResource(R.drawable.evolu4a);
		}
		// The text uses the total after adding the new points, even though the bar starts at the
		// old width.
		generateSentence(level, currentPoints+newPoints);
		
        final SharedPreferences.Editor editor = prefs.edit();
		// oldPixels is the bar length already drawn for earlier rounds of this level, stored by
		// startJaugeAnimation; the bar is first laid out at that width so only the new share is
		// animated.
		int oldPixels = prefs.getInt("oldPixels", 0);
        // The 8 dp inset keeps the coloured bar inside the gauge frame image. The same value
        // serves as the bar's minimum width, here and in startJaugeAnimation.
        final int margin = (int) (8 * density);
    	RelativeLayout.LayoutParams lpOld = new RelativeLayout.LayoutParams(margin + oldPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lpOld.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.jaugeImageView);
        lpOld.addRule(RelativeLayout.ALIGN_TOP, R.id.jaugeImageView);
        lpOld.addRule(RelativeLayout.ALIGN_LEFT, R.id.jaugeImageView);
        lpOld.setMargins(margin, margin, 0, margin);
        couleurJaugeImageView.setLayoutParams(lpOld);
		
		// Once the last level is completed the gauge no longer fills: points keep adding up, the
		// label shows the raw total with no maximum, and the bar is stretched across the whole
		// gauge by aligning both left and right edges.
		if(level == GameApp.LEVEL_ADULTE && prefs.getBoolean("levelAdulteCompleted", false)){
			editor.putInt("currentPointsInLevel", currentPoints+newPoints);
        	scoreJaugeTextView.setText(""+(currentPoints+newPoints)+ " Gz");
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.jaugeImageView);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.jaugeImageView);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.jaugeImageView);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.jaugeImageView);
            lp.setMargins(margin, margin, margin, margin);
            couleurJaugeImageView.setLayoutParams(lp);
		}
		else if(currentPoints+newPoints < getMaxPoints(level)){
			//les points ajoutés ne permettent pas de finir de remplir la jauge
			scoreJaugeTextView.setText(""+ (currentPoints+newPoints)+"/"+getMaxPoints(level)+" Gz");
			final int finalCurrentPoints = currentPoints;
	        Handler h = new Handler();
	        Runnable r = new Runnable() {
				@Override
				public void run() {
					startJaugeAnimation(prefs.getInt("currentLevel", GameApp.LEVEL_BEBE), newPoints);
					editor.putInt("currentPointsInLevel", finalCurrentPoints+newPoints);
					editor.commit();
				}
			};
			// The 700 ms delay lets the layout pass measure jaugeImageView, whose width
			// startJaugeAnimation reads.
			h.postDelayed(r, 700);
		}
		else{
			//les points ajoutés permettent de finir de remplir la jauge
			scoreJaugeTextView.setText(""+ getMaxPoints(level)+"/"+getMaxPoints(level)+" Gz");
			if(level == GameApp.LEVEL_ADULTE){
				// Committed right away at the end of initUI, so by the time the gauge thread
				// finishes, the flag is set and no stage blink runs for completing the last level.
				editor.putBoolean("levelAdulteCompleted", true);
			}
			Handler h = new Handler();
	        Runnable r = new Runnable() {
				@Override
				public void run() {
					// Passing -1 tells startJaugeAnimation to fill the rest of the gauge and
					// advance the level instead of adding a point count.
					startJaugeAnimation(prefs.getInt("currentLevel", GameApp.LEVEL_BEBE), -1);
				}
			};
			h.postDelayed(r, 700);
		}
        // Commits the writes made directly in initUI; the partial-fill runnable commits its own
        // later write.
        editor.commit();
	}

	/**
	 * Point ceiling of a level; any level other than the four known ones gets 0.
	 */
	private int getMaxPoints(int level) {
		return (level == GameApp.LEVEL_BEBE) ? GameApp.POINTS_LEVEL_BEBE :
            ((level == GameApp.LEVEL_ENFANT) ? GameApp.POINTS_LEVEL_ENFANT : 
            ((level == GameApp.LEVEL_ADO) ? GameApp.POINTS_LEVEL_ADO :
            ((level == GameApp.LEVEL_ADULTE) ? GameApp.POINTS_LEVEL_ADULTE : 0)));
	}
	
	/**
	 * The share of the level's maximum picks one of five 20 % bands for the first three levels and
	 * ten 10 % bands for the last level. For instance, 90 points against a maximum of 200 gives 45
	 * %, which selects the 40–60 text. An unknown level matches no branch and leaves the text
	 * unchanged.
	 */
	private void generateSentence(int level, int currentPoints) {
		float maxPointsInLevel = getMaxPoints(level);
		// maxPointsInLevel is a float, so the division is done in floating point and fractions are
		// kept.
		float percentage = (currentPoints/maxPointsInLevel)*100;
		if(level == GameApp.LEVEL_BEBE){
			if(percentage <= 20){
				explicationTextView.setText(getString(R.string.texte_bebe_0_20));
			}
			else if(percentage>20 && percentage<=40){
				explicationTextView.setText(getString(R.string.texte_bebe_20_40));
			}
			else if(percentage > 40 && percentage<=60){
				explicationTextView.setText(getString(R.string.texte_bebe_40_60));
			}
			else if(percentage>60 && percentage<=80){
				explicationTextView.setText(getString(R.string.texte_bebe_60_80));
			}
			else if(percentage > 80){
				explicationTextView.setText(getString(R.string.texte_bebe_80_100));
			}
		}
		else if(level == GameApp.LEVEL_ENFANT){
			if(percentage <= 20){
				explicationTextView.setText(getString(R.string.texte_enfant_0_20));
			}
			else if(percentage>20 && percentage<=40){
				explicationTextView.setText(getString(R.string.texte_enfant_20_40));
			}
			else if(percentage > 40 && percentage<=60){
				explicationTextView.setText(getString(R.string.texte_enfant_40_60));
			}
			else if(percentage>60 && percentage<=80){
				explicationTextView.setText(getString(R.string.texte_enfant_60_80));
			}
			else if(percentage > 80){
				explicationTextView.setText(getString(R.string.texte_enfant_80_100));
			}
		}
		else if(level == GameApp.LEVEL_ADO){
			if(percentage <= 20){
				explicationTextView.setText(getString(R.string.texte_ado_0_20));
			}
			else if(percentage>20 && percentage<=40){
				explicationTextView.setText(getString(R.string.texte_ado_20_40));
			}
			else if(percentage > 40 && percentage<=60){
				explicationTextView.setText(getString(R.string.texte_ado_40_60));
			}
			else if(percentage>60 && percentage<=80){
				explicationTextView.setText(getString(R.string.texte_ado_60_80));
			}
			else if(percentage > 80){
				explicationTextView.setText(getString(R.string.texte_ado_80_100));
			}
		}
		else if(level == GameApp.LEVEL_ADULTE && !prefs.getBoolean("levelAdulteCompleted", false)){
			if(percentage <= 10){
				explicationTextView.setText(getString(R.string.texte_adulte_0_10));
			}
			else if(percentage>10 && percentage<=20){
				explicationTextView.setText(getString(R.string.texte_adulte_10_20));
			}
			else if(percentage>20 && percentage<=30){
				explicationTextView.setText(getString(R.string.texte_adulte_20_30));
			}
			else if(percentage>30 && percentage<=40){
				explicationTextView.setText(getString(R.string.texte_adulte_30_40));
			}
			else if(percentage > 40 && percentage<=50){
				explicationTextView.setText(getString(R.string.texte_adulte_40_50));
			}
			else if(percentage>50 && percentage<=60){
				explicationTextView.setText(getString(R.string.texte_adulte_50_60));
			}
			else if(percentage>60 && percentage<=70){
				explicationTextView.setText(getString(R.string.texte_adulte_60_70));
			}
			else if(percentage>70 && percentage<=80){
				explicationTextView.setText(getString(R.string.texte_adulte_70_80));
			}
			else if(percentage>80 && percentage<=90){
				explicationTextView.setText(getString(R.string.texte_adulte_80_90));
			}
			else if(percentage > 90){
				explicationTextView.setText(getString(R.string.texte_adulte_90_100));
			}
		}
		else if(level == GameApp.LEVEL_ADULTE && prefs.getBoolean("levelAdulteCompleted", false)){
			explicationTextView.setText(getString(R.string.texte_supergenie));
		}
	}

	/**
	 * Last alpha made by the blink thread; only that thread writes it, and the UI thread sees its
	 * values only through alphaQueue.
	 */
	private int oldAlpha;
	/**
	 * Shows the coloured image of the stage just reached and blinks it four times. In eight
	 * rounds, alpha runs from 255 down to 100 on even rounds and from 100 back up to 255 on odd
	 * rounds, in 155 one-unit steps with a 2 ms sleep each. That makes at least about 2.5 s in
	 * all.
	 */
	private void startPersoAnimation(final int newLevel) {
		// A fresh queue each time, so values left from an earlier run are not applied.
		alphaQueue = new ConcurrentLinkedQueue<Integer>();
		if(newLevel == GameApp.LEVEL_ENFANT){
			persoImageView = enfantImageView;
			drawableRes = R.drawable.evolu2a;
		}
		else if(newLevel == GameApp.LEVEL_ADO){
			persoImageView = adoImageView;
			drawableRes = R.drawable.evolu3a;
		}
		else if(newLevel == GameApp.LEVEL_ADULTE){
			persoImageView = adulteImageView;
			drawableRes = R.drawable.evolu4a;
		}
		Thread threadPerso = new Thread(){
			public void run(){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						persoImageView.setImageResource(drawableRes);
					}
				});
				// Each round first queues its start value (255 or 100) and posts a runnable for
				// it. Each inner step queues one value and posts one runnable, so pushes and
				// removals stay one to one.
				for(int i=0;i<8;i++){
					if(i%2==0){
						//On ajoute la valeur max alpha à la file d'attente
						oldAlpha = 255;
						alphaQueue.add(oldAlpha);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									int prevAlpha = alphaQueue.remove();
									persoImageView.setAlpha(prevAlpha);
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}
					else{
						oldAlpha = 100;
						alphaQueue.add(oldAlpha);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									int prevAlpha = alphaQueue.remove();
									persoImageView.setAlpha(prevAlpha);
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}
					// 155 steps take 255 down to exactly 100 and 100 back up to 255, so each round
					// ends where the next one starts.
					for(int j=0;j<155;j++){
						if(i%2==0)
							oldAlpha--;
						else
							oldAlpha++;
						//Ajout du oldAlpha à la file d'attente
						alphaQueue.add(oldAlpha);
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									//lecture du oldAlpha (de la file d'attente)
									int prevAlpha = alphaQueue.remove();
									//initialisation de l'alpha de l'imageView
									persoImageView.setAlpha(prevAlpha);
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		};
		threadPerso.start();
	}
	
	/**
	 * Converts a point count into bar pixels as points × width / maxPoints, where width is the
	 * measured gauge width less a 16 dp inset and the 8 dp minimum bar. Example with density 2, a
	 * gauge 600 px wide and a maximum of 100: maxWidth 568, width 552, 25 points give 138 px. The
	 * value -1 means fill the rest of the gauge.
	 */
	private void startJaugeAnimation(int level, final int points){
		int maxPoints = 0;
		if(level == GameApp.LEVEL_BEBE)
			maxPoints = GameApp.POINTS_LEVEL_BEBE;
		else if(level == GameApp.LEVEL_ENFANT)
			maxPoints = GameApp.POINTS_LEVEL_ENFANT;
		else if(level == GameApp.LEVEL_ADO)
			maxPoints = GameApp.POINTS_LEVEL_ADO;
		else if(level == GameApp.LEVEL_ADULTE)
			maxPoints = GameApp.POINTS_LEVEL_ADULTE;
		int minWidth = (int) (8 * density);
        final int margin = minWidth;
        int maxWidth = jaugeImageView.getMeasuredWidth() - (int) (16 * density);
        int width = maxWidth - minWidth;
		float nbPixelParPourcent = width/100f;
		float nbPointParPourcent = maxPoints/100f;
		float pixelsFloat = (points * nbPixelParPourcent)/nbPointParPourcent;
		int pixels = Math.round(pixelsFloat);
		
		// Read before the commit below, so on a fill this is still the completed level's points,
		// not the reset 0.
		int oldPoints = prefs.getInt("currentPointsInLevel", 0);
		float oldPixelsFloat = (oldPoints * nbPixelParPourcent)/nbPointParPourcent;
		int oldPixels = Math.round(oldPixelsFloat);
		final SharedPreferences.Editor editor = prefs.edit();
		
		// A partial fill adds its pixels to the stored offset. A fill resets offset and points,
		// and moves up one level unless the player is already on the last one.
		if(points != -1){
			editor.putInt("oldPixels", prefs.getInt("oldPixels", 0)+pixels);
		}
		else{
			editor.putInt("oldPixels", 0);
			editor.putInt("currentPointsInLevel", 0);
			if(prefs.getInt("currentLevel", GameApp.LEVEL_BEBE) != GameApp.LEVEL_ADULTE){
				editor.putInt("currentLevel", prefs.getInt("currentLevel", GameApp.LEVEL_BEBE)+1);
			}
		}
		// Committed before the thread starts, so the next visit to this screen and the level read
		// at the end of the thread both see the new values.
		editor.commit();
		
		if(points == -1){
			// Remaining distance to the right end. The thread ends at minWidth + oldPixels +
			// finalPixels, which equals maxWidth. Continuing the example, oldPixels 138 gives 568
			// − 138 − 16 = 414 and a final width of 568.
			int finalPixels = maxWidth - oldPixels - margin;
			Thread t = getJaugeThread(finalPixels, minWidth, oldPixels, true);
			t.start();
		}
		else{
			Thread t = getJaugeThread(pixels, minWidth, oldPixels, false);
			t.start();
		}
        
	}
	
	/**
	 * Builds, but does not start, a thread that grows the bar by one pixel every 30 ms from
	 * minWidth + oldPixels. For example, 138 pixels take about 4.1 s. When isFilledUp is set, it
	 * then blinks the stage image.
	 */
	private Thread getJaugeThread(final int pixels, final int minWidth, final int oldPixels, final boolean isFilledUp){
		return new Thread(){
            public void run(){
                try {
                    jaugePixel = 1;
                    while(jaugePixel<=pixels){
                    	Thread.sleep(30);
                    	// The field moves on before the posted runnable runs, so the current step
                    	// is copied into a final local for it.
                    	final int step = jaugePixel;
                    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int margin = (int) (8 * density);
								// The width always includes the 8 dp minimum and the offset drawn
								// earlier, so the bar grows from its drawn end rather than from
								// zero.
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(minWidth + oldPixels + step, RelativeLayout.LayoutParams.WRAP_CONTENT);
						        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.jaugeImageView);
						        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.jaugeImageView);
						        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.jaugeImageView);
						        lp.setMargins(margin, margin, 0, margin);
						        couleurJaugeImageView.setLayoutParams(lp); // set layout params
						        couleurJaugeImageView.invalidate();
							}
						});
                      jaugePixel++;
                    }
                    // currentLevel has already been advanced by startJaugeAnimation, so this
                    // blinks the image of the level just reached. The blink is skipped once the
                    // last level is marked complete.
                    if(isFilledUp){
                    	int level = prefs.getInt("currentLevel", GameApp.LEVEL_BEBE);
                    	if(level != GameApp.LEVEL_ADULTE || !prefs.getBoolean("levelAdulteCompleted", false)){
                    		startPersoAnimation(level);
                    	}
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back opens the main menu with CLEAR_TOP and consumes the key; any other key returns
	    // false.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        Intent menuActivity = new Intent(this, MainMenu.class);
	        menuActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(menuActivity);
	        return true;
	    }
	    return false;
	}
	
	public void onDestroy(){
		super.onDestroy();
		// After the superclass teardown, the two buttons registered in onCreate are passed to
		// CallbackCleaner.
		CallbackCleaner.clearClickListeners(clickableViews);
	}
}
