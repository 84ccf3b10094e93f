/*
 * Runs ICU letter shaping, then walks the result left to right and gives each of six Farsi letters
 * the form that its neighbours call for.
 */
package renraria.net.talavattebyan.util;

import android.icu.lang.UCharacter;
import android.icu.lang.UCharacter.DecompositionType;
import android.icu.lang.UProperty;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Joins Arabic-script letters into their presentation forms, for devices that do not shape them.
 */
public class ArabicUtilities {
	/** Peh, tcheh, jeh, gaf, keheh and farsi yeh, which ICU leaves unshaped. */
	private static final String FARSI = "\u067E\u0686\u0698\u06AF\u06A9\u06CC";
	/** Their isolated forms in Presentation Forms-A; final, initial and medial follow. */
	private static final char[] ISOLATED = { '\uFB56', '\uFB7A', '\uFB8A', '\uFB92', '\uFB8E', '\uFBFC' };

	public static String reshape(String text) {
		try {
			StringBuilder shaped = new StringBuilder(new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text));
			for (int i = 0; i < shaped.length(); i++) {
				int letter = FARSI.indexOf(shaped.charAt(i));
				if (letter < 0)
					continue;
				// If the letter before was Farsi, this loop has already rewritten it, so its form
				// can be read directly. The letter after has not been rewritten yet, which is why
				// a FARSI match counts as joining beside the form check.
				boolean joinsPrevious = i > 0 && isForm(shaped.charAt(i - 1), DecompositionType.INITIAL, DecompositionType.MEDIAL);
				// Jeh joins only to the letter before it.
				boolean joinsNext = letter != 2 && i + 1 < shaped.length() && (FARSI.indexOf(shaped.charAt(i + 1)) >= 0
						|| isForm(shaped.charAt(i + 1), DecompositionType.FINAL, DecompositionType.MEDIAL));
				// The offsets 1, 2 and 3 pick the final, initial and medial forms. For example,
				// peh between two joining letters gets FB56 + 1 + 2 = FB59.
				shaped.setCharAt(i, (char) (ISOLATED[letter] + (joinsPrevious ? 1 : 0) + (joinsNext ? 2 : 0)));
			}
			return shaped.toString();
		} catch (ArabicShapingException e) {
			// On a shaping failure the input comes back unchanged, with no Farsi forms applied
			// either.
			return text;
		}
	}

	private static boolean isForm(char letter, int form, int otherForm) {
		int type = UCharacter.getIntPropertyValue(letter, UProperty.DECOMPOSITION_TYPE);
		return type == form || type == otherForm;
	}
}
