/*
 * Holds a reference to a TextView alongside two ints, line and pos. Changing line or pos through
 * the setters alters only this holder, not the view.
 */
package net.lanrevio.AkinatorAcademy.international.DataTypes;

import android.widget.TextView;

public class Lettre {
	private TextView tv;
	private int line;
	private int pos;

	public Lettre(TextView tv, int line, int pos) {
		this.tv = tv;
		this.line = line;
		this.pos = pos;
	}
	
	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public TextView getTv() {
		return tv;
	}

	public void setTv(TextView tv) {
		this.tv = tv;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
