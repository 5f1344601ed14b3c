/* Stand-in for the iFlytek cloud text-to-speech SDK: "speaks" by writing the text to the log. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		Log.i("SpeechSynthesizer", String.valueOf(text));
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSpeakBegin();
					listener.onCompleted(null);
				}
			});
		}
		return 0;
	}

	/** Texts are logged at once, so there is nothing to stop. */
	public void stopSpeaking() {
	}

	public boolean destroy() {
		return true;
	}
}
