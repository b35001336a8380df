/*
 * Shows the welcome titles in the asset font and a play button that opens the main menu and closes
 * this screen.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Welcome screen, shown once on the first start, before the main menu.
 */
public class EcranAccueil extends AkinatorAcademyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "EcranAccueil");
		setContentView(R.layout.ecran_accueil);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
		((TextView) findViewById(R.id.titre1)).setTypeface(tf);
		((TextView) findViewById(R.id.titre2)).setTypeface(tf);
		final Button jouerBtn = (Button) findViewById(R.id.jouer_Btn);
		jouerBtn.setTypeface(tf);
		jouerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dropping the listener on the first tap keeps a quick second tap from starting a
				// second main menu.
				jouerBtn.setOnClickListener(null);
				startActivity(new Intent(EcranAccueil.this, MainMenu.class));
				// Finishing takes this screen off the back stack, so Back from the menu does not
				// return to it.
				finish();
			}
		});
	}
}
