package net.lanrevio.AkinatorAcademy.international;

import android.os.Bundle;

/**
 * Duel screen: the arcade wins to replay.
 */
public class Duel extends AkinatorAcademyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Duel");
	}
}
