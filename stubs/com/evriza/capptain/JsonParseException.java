// Stand-in for the Capptain SDK's JSON parse error (no registry serves that SDK).
package com.evriza.capptain;

public class JsonParseException extends Exception {

	public JsonParseException(Throwable cause) {
		super(cause);
	}
}
