/*
 * Shows the info screen with a custom font, plus a contact button that opens a mail chooser. The
 * recipient address depends on the language index held in GameApp. The button is collected in
 * clickableViews so onDestroy can pass it to CallbackCleaner.clearClickListeners.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;
import net.lanrevio.AkinatorAcademy.international.Helpers.CountryCodeHelper;

/**
* Crédits ecran
*
*/
public class Infos extends AkinatorAcademyActivity{
private ArrayList<View> clickableViews;
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState, "Infos");
setContentView(R.layout.infos);
final Button contactBtn = (Button)findViewById(R.id.contactBtn);
TextView titreInfosTextView = (TextView)findViewById(R.id.titreInfosTextView);

clickableViews = new ArrayList<View>();

// The typeface is loaded from assets on every onCreate and applied to both the title and the
// button.
Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
titreInfosTextView.setTypeface(tf);
contactBtn.setTypeface(tf);
clickableViews.add(contactBtn);

contactBtn.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

String emailText = getString(R.string.texte_contact_mail_subject);

// The message/rfc822 type asks for apps that handle email messages rather than any app that
// accepts plain text.
emailIntent.setType("message/rfc822");
emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailText); 
// The recipient is built by prefixing the string resource with a code that CountryCodeHelper
// derives from the stored language index. It therefore changes with the language chosen earlier.
emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { CountryCodeHelper.getCountryCodeForMail(GameApp.getInstance().getLanguageIndex()) + getString(R.string.texte_email_contact_address) });
startActivity(Intent.createChooser(emailIntent, getString(R.string.texte_send_mail)));					
}
});
}

@Override
public void onDestroy(){
super.onDestroy();

// The listeners are cleared after super.onDestroy, through the list filled in onCreate.
CallbackCleaner.clearClickListeners(clickableViews);
}
}
