/*
 * Shows the rules layout and applies the font loaded from the fonts/foo.ttf asset to its title.
 * The screen does nothing else.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class Regles extends AkinatorAcademyActivity {
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,"Regles");
		setContentView(R.layout.regles);
		
		TextView titreReglesTextView = (TextView) findViewById(R.id.titreReglesTextView);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
		titreReglesTextView.setTypeface(tf);
		
	}	
}
