// Stand-in for the Capptain SDK's string hasher (no registry serves that SDK): the same hash as
// HashUtil.
package com.evriza.capptain.android.service;

import com.evriza.capptain.HashUtil;

final class StringHasher {

	static String hash(String text) {
		return HashUtil.hash(text);
	}
}
