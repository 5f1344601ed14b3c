/* Stand-in for the AMap search SDK: input suggestions (only the listener type is used). */
package com.amap.api.services.help;

import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}
