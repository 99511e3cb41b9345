package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

/**
 * The app's typeface, from the font in assets, and the writes of system settings.
 */
public class FontLoader {
	private static Typeface typeface;

	/** Loads the typeface once and hands the same one to every screen. */
	public static Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
		}
		return typeface;
	}

	/** The text in the app's typeface, for dialog titles and messages. */
	public static CharSequence applyFont(Context context, String text) {
		SpannableString styled = new SpannableString(text);
		styled.setSpan(new TypefaceSpan(getTypeface(context)), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}

	public static void putSystemSetting(Context context, String name, int value) {
		Settings.System.putInt(context.getContentResolver(), name, value);
	}
}
